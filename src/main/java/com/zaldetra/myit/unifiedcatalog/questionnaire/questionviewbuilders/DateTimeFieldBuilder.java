/*
 * Builds a date-and-time question with separate date and time fields, each opening its own
 * platform picker on tap or focus. Both pickers write into one shared Calendar, seeded from the
 * ISO 8601 default answer when present, so choosing a date keeps the time already set and the
 * other way round. After each pick the shown text is updated and the other field is filled if it
 * is still empty. The calendar is then reported to the fragment as the answer, using a UTC
 * formatter.
 */
package com.zaldetra.myit.unifiedcatalog.questionnaire.questionviewbuilders;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.PageItem;
import com.zaldetra.myit.unifiedcatalog.interfaces.IConditionalQuestionFragment;
import com.zaldetra.myit.util.DateUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeFieldBuilder extends ViewBuilder {
    private final static String DATE_TIME_FIELD_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    @Override
    public View create(@NonNull final ViewGroup parent) {
        return create(parent, R.layout.conditional_question_date_time_field);
    }

    @Override
    public void bind(@NonNull final View view,
                     @NonNull final PageItem pageItem,
                     @NonNull final IConditionalQuestionFragment fragment) {

        final TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        final EditText dateTextView = (EditText) view.findViewById(R.id.dtDateEditText);
        final EditText timeTextView = (EditText) view.findViewById(R.id.dtTimeEditText);
        final TextView descriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);

        setTextForTitle(pageItem, titleTextView, pageItem.getLabel());
        setDescriptionText(descriptionTextView, pageItem.getDescription());
        setEnabled(dateTextView, pageItem);
        setEnabled(timeTextView, pageItem);

        // Set to UTC so the literal Z in the pattern agrees with the zone the formatter works in.
        final DateFormat dateFormat = new SimpleDateFormat(DATE_TIME_FIELD_FORMAT);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        final String defaultAnswer = pageItem.getDefaultAnswer();
        // Shared by both picker callbacks. It starts at the current moment and moves to the
        // default answer if that parses. Its values at this point also set the pickers' initial
        // selections.
        Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(defaultAnswer)) {
            try {
                // A default that fails to parse is logged and leaves both fields empty, with the
                // calendar still at now.
                Date date = DateUtil.ISO8601.toCalendar(defaultAnswer).getTime();
                calendar.setTime(date);
                dateTextView.setText(DateUtil.getDateString(date.getTime()));
                timeTextView.setText(DateUtil.getTimeString(date.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(view.getContext(), (datePicker, year, month, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            Date date = calendar.getTime();
            dateTextView.setText(DateUtil.getDateString(date.getTime()));
            // Filling the time from the calendar shows the time that will be submitted: the seeded
            // or current time when none was picked.
            if (timeTextView.getText().length() == 0)
                timeTextView.setText(DateUtil.getTimeString(date.getTime()));
            fragment.onAnswerSelected(pageItem, getCalendarQuestionAnswer(calendar, pageItem, dateFormat));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Selectable dates are bounded by the supported range at both ends.
        datePickerDialog.getDatePicker().setMinDate(DateUtil.getMinSupportedDate());
        datePickerDialog.getDatePicker().setMaxDate(DateUtil.getMaxSupportedDate());
        dateTextView.setOnClickListener(v -> datePickerDialog.show());
        dateTextView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                datePickerDialog.show();
            }
        });

        Dialog timePickerDialog = new TimePickerDialog(view.getContext(), (timePicker, hour, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            // Seconds and milliseconds are zeroed so a picked time is exact to the minute.
            // Example: picking 14:30 gives 14:30:00.000 local time.
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            Date date = calendar.getTime();
            timeTextView.setText(DateUtil.getTimeString(date.getTime()));
            if (dateTextView.getText().length() == 0)
                dateTextView.setText(DateUtil.getDateString(date.getTime()));
            fragment.onAnswerSelected(pageItem, getCalendarQuestionAnswer(calendar, pageItem, dateFormat));
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        timeTextView.setOnClickListener(v -> timePickerDialog.show());
        timeTextView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                timePickerDialog.show();
            }
        });
    }
}
