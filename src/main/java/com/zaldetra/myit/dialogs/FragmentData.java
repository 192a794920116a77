package com.zaldetra.myit.dialogs;

import java.io.Serializable;

/**
 * Data that a {@link FragmentDataPresenter} requires to operate.
 */
public class FragmentData implements Serializable {

  //ID of the view the fragmentDataPresenter is controlling
  private final int mId;

  /**
   * Serializable so it can be stored in a Bundle alongside its presenter.
   */
  public FragmentData(int id) {
    this.mId = id;
  }

  public int getViewID() {
    return mId;
  }
}
