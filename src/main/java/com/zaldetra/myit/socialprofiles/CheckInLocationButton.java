/*
 * Wraps one AssetActionButton in a frame and drives it as a check-in/check-out toggle. Each
 * constructor builds the inner button from the same arguments, then initUI adds and styles it and
 * leaves it disabled. setStatus and reverseStatus both enable the button and pick its label.
 */
package com.zaldetra.myit.socialprofiles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zaldetra.myit.R;
import com.zaldetra.myit.components.AssetActionButton;

public class CheckInLocationButton extends FrameLayout {

  private AssetActionButton buttonImpl;

  public CheckInLocationButton(Context context) {
    super(context);
    this.buttonImpl = new AssetActionButton(context);
    initUI(context);
  }

  public CheckInLocationButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.buttonImpl = new AssetActionButton(context, attrs);
    initUI(context);
  }

  public CheckInLocationButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.buttonImpl = new AssetActionButton(context, attrs, defStyleAttr);
    initUI(context);
  }

  private void initUI(Context context) {
    addView(buttonImpl);

    buttonImpl.configureProgressBar(true);
    buttonImpl.setTextColor(context.getResources().getColor(R.color.shape_button_orange_text_color));
    buttonImpl.setButtonBackground(R.drawable.orange_shape_button);
    buttonImpl.disableButton();
  }

  /**
   * Can switch the button off again after a status is set. Setting a status enables it once more.
   */
  public void disable() {
    buttonImpl.disableButton();
  }

  public void enable() {
    buttonImpl.enableButton();
  }

  public void setStatus(boolean canCheckIn) {
    if (canCheckIn) {
      setCheckIn();
    } else {
      setCheckOut();
    }
  }

  /**
   * Shows the opposite label to setStatus: true gives check out, and false gives check in.
   */
  public void reverseStatus(boolean canCheckIn) {
    if (canCheckIn) {
      setCheckOut();
    } else {
      setCheckIn();
    }
  }

  private void setCheckOut() {
    buttonImpl.enableButton();
    buttonImpl.setText(R.string.profile_detail_check_out_btn);
  }

  private void setCheckIn() {
    buttonImpl.enableButton();
    buttonImpl.setText(R.string.profile_detail_check_in_btn);
  }
}
