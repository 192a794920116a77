/*
 * Builds a date-only question: an edit field showing the page item's default answer, parsed as
 * year-month-day, and a date picker opened by tapping or focusing the field. Picking a date
 * updates the field's text and reports the choice through notifyCalendarAnswerSelected with the
 * same year-month-day formatter. The picker is shown through the fragment's child fragment
 * manager, so the fragment given to the constructor must be attached when the field is used.
 */
package com.zaldetra.myit.unifiedcatalog.questionnaire.questionviewbuilders;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.dialogs.DatePickerDialogFragment;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.PageItem;
import com.zaldetra.myit.unifiedcatalog.interfaces.IConditionalQuestionFragment;
import com.zaldetra.myit.unifiedcatalog.questionnaire.ConditionalQuestionFragment;
import com.zaldetra.myit.util.DateUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFieldBuilder extends ViewBuilder {
    private final static String DATE_FIELD_FORMAT = "yyyy-MM-dd";

    /**
     * Held strongly; used only to reach the child fragment manager for the picker.
     */
    private ConditionalQuestionFragment mFragment;

    public DateFieldBuilder (ConditionalQuestionFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public View create(@NonNull final ViewGroup parent) {
        return create(parent, R.layout.conditional_question_date_field);
    }

    @Override
    public void bind(@NonNull final View view,
                     @NonNull final PageItem pageItem,
                     @NonNull final IConditionalQuestionFragment fragment) {

        final TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        final EditText dateEditText = (EditText) view.findViewById(R.id.dateEditText);
        final TextView descriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);

        setTextForTitle(pageItem, titleTextView, pageItem.getLabel());
        setDescriptionText(descriptionTextView, pageItem.getDescription());
        setEnabled(dateEditText, pageItem);

        // Uses the device's default time zone, so parsing gives local midnight of the given day.
        final DateFormat dateFormat = new SimpleDateFormat(DATE_FIELD_FORMAT);
        final String defaultDate = pageItem.getDefaultAnswer();
            Calendar calendar = Calendar.getInstance();
            // An empty or missing default leaves the field blank. A string that does not parse is
            // logged, and the field also stays blank.
            if (!TextUtils.isEmpty(defaultDate)) {
                try {
                    Date date = dateFormat.parse(defaultDate);
                    calendar.setTime(date);
                    dateEditText.setText(DateUtil.getDateString(date.getTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        // The callback starts from the current moment and replaces only year, month and day, so
        // the time of day stays at now. The month is the picker's zero-based value, which is what
        // Calendar expects.
        final DatePickerDialogFragment picker = DatePickerDialogFragment.newInstance(DateUtil.getMinSupportedDate(), (datePicker, year, month, dayOfMonth) -> {
            final Calendar date = Calendar.getInstance();
            date.set(Calendar.YEAR, year);
            date.set(Calendar.MONTH, month);
            date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            dateEditText.setText(DateUtil.getDateString(date.getTime().getTime()));
            notifyCalendarAnswerSelected(date, pageItem, dateFormat, fragment);
        });

        dateEditText.setOnClickListener(v -> picker.show(mFragment.getChildFragmentManager(), DatePickerDialogFragment.class.getSimpleName()));

        // Focus also opens the picker, so reaching the field by keyboard navigation shows it too.
        dateEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                picker.show(mFragment.getChildFragmentManager(), DatePickerDialogFragment.class.getSimpleName());
            }
        });
    }
}
