/*
 * Shows a date picker whose minimum date comes from the caller and whose maximum comes from
 * DateUtil.getMaxSupportedDate(), with an optional preselected date. It opens on today unless a
 * default date was set. The chosen date goes to the listener passed to newInstance or, if there is
 * none, to the host activity when it implements DateListenerProvider. Only the minimum date is
 * saved in the instance state, so after recreation the listener and default date are lost and the
 * activity fallback is used.
 */
package com.zaldetra.myit.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.zaldetra.myit.util.DateUtil;

import java.util.Calendar;

public final class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

  private static String BUNDLE_MIN_DATE = "minDate";

  private DatePickerDialog.OnDateSetListener mOnDateSetListener;
  private long mMinDateMillis;
  private long mDefaultDateInMillis;

  public static DatePickerDialogFragment newInstance(long minDateMillis) {
    return newInstance(minDateMillis, null);
  }

  public static DatePickerDialogFragment newInstance(long minDateMillis, final DatePickerDialog.OnDateSetListener listener) {
    DatePickerDialogFragment fragment = new DatePickerDialogFragment();
    fragment.mMinDateMillis = minDateMillis;
    fragment.mOnDateSetListener = listener;
    return fragment;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putLong(BUNDLE_MIN_DATE, mMinDateMillis);
  }

  @Override
  @NonNull
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
    // Restores the minimum date written by onSaveInstanceState when the fragment is recreated.
    if (savedInstanceState != null) {
      mMinDateMillis = savedInstanceState.getLong(BUNDLE_MIN_DATE);
    }
    final Calendar c = Calendar.getInstance();
    final int year = c.get(Calendar.YEAR);
    final int month = c.get(Calendar.MONTH);
    final int day = c.get(Calendar.DAY_OF_MONTH);
    // Starts at today; the min and max limits are applied afterwards, and updateDefaultDate may
    // move the selection.
    DatePickerDialog dateDialog = new DatePickerDialog(getActivity(), this, year, month, day);
    dateDialog.getDatePicker().setCalendarViewShown(false);
    dateDialog.getDatePicker().setMinDate(mMinDateMillis);
    dateDialog.getDatePicker().setMaxDate(DateUtil.getMaxSupportedDate());
    // 0 means no default date was set, so a default of exactly the epoch start is ignored.
    if (mDefaultDateInMillis != 0) {
      updateDefaultDate(dateDialog);
    }
    return dateDialog;
  }

  @Override
  public void onDateSet(final DatePicker datePicker, final int year, final int month, final int dayOfMonth) {
    // Month is 0-based as in Calendar, so March arrives as 2. If there is neither a listener nor a
    // DateListenerProvider host, the picked date is dropped.
    if (mOnDateSetListener != null) {
      mOnDateSetListener.onDateSet(datePicker, year, month, dayOfMonth);
    } else if (getActivity() instanceof DateListenerProvider) {
      ((DateListenerProvider) getActivity()).getDateListener().onDateSet(datePicker, year, month, dayOfMonth);
    }
  }

  private void updateDefaultDate(DatePickerDialog dateDialog) {
    Calendar defaultCal = Calendar.getInstance();
    defaultCal.setTimeInMillis(mDefaultDateInMillis);
    dateDialog.getDatePicker().updateDate(defaultCal.get(Calendar.YEAR), defaultCal.get(Calendar.MONTH),
            defaultCal.get(Calendar.DAY_OF_MONTH));
  }

  /**
   * Read only in onCreateDialog, so it must be called before the dialog is created to take effect.
   */
  public void setDefaultDate(long timeInMillis) {
    mDefaultDateInMillis = timeInMillis;
  }

  public interface DateListenerProvider {
    DatePickerDialog.OnDateSetListener getDateListener();
  }
}
