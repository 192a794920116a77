package com.zaldetra.myit.dialogs;

import android.support.v7.app.AppCompatActivity;

import java.io.Serializable;
import java.lang.ref.WeakReference;

/**
 * A class implementing this interface is responsible for creating/configuring a view.
 * @param <T> A class implementing this T will receive some callbacks from the view configured
 *           by an implementation of this interface
 * @param <I> Data required by an implementation of this interface to be instantiated
 */
public interface FragmentDataPresenter<T, I extends FragmentData> extends Serializable{

  /**
   * Instantiates, configures and populates with data the view contained in this class.
   */
  void init();
  /**
   * Refreshes view's data using fragmentData
   * @param fragmentData data to refresh the view with
   */
  void refresh(I fragmentData);

  /**
   *
   * @return view's ID
   */
  int getViewID();

  /**
   * A weak reference, so the presenter does not keep the activity alive.
   */
  void setTargetActivity(WeakReference<AppCompatActivity> args);

  /**
   * This interface receives events triggered by a view configured by an implementation of this
   * FragmentDataPresenter. A view controlled by an implementation of this interface should push
   * callbacks to this object.
   * @param listener A listener receiving view's callbacks
   */
  void setListener(T listener);
}
