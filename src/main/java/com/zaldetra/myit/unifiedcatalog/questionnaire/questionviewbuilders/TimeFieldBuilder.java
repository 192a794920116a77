/*
 * Shows a time question as an edit text that opens a time picker on tap or on focus. The default
 * answer is parsed as "HH:mm:ss" to fill the field and to seed the picker's start time. The picked
 * hour and minute, with seconds zeroed, are shown through DateUtil and reported in the same
 * "HH:mm:ss" form through the base class's calendar helper.
 */
package com.zaldetra.myit.unifiedcatalog.questionnaire.questionviewbuilders;

import android.app.TimePickerDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.PageItem;
import com.zaldetra.myit.unifiedcatalog.interfaces.IConditionalQuestionFragment;
import com.zaldetra.myit.util.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeFieldBuilder extends ViewBuilder {
    private static final String TIME_FIELD_FORMAT = "HH:mm:ss";

    @Override
    public View create(ViewGroup parent) {
        return super.create(parent, R.layout.conditional_question_time_field);
    }

    @Override
    public void bind(View itemView, PageItem item, IConditionalQuestionFragment questionViewCallback) {
        TextView labelTextView = itemView.findViewById(R.id.titleTextView);
        EditText timeEditText = itemView.findViewById(R.id.timeEditText);
        TextView descriptionTextView = itemView.findViewById(R.id.descriptionTextView);

        setTextForTitle(item, labelTextView, item.getLabel());
        setDescriptionText(descriptionTextView, item.getDescription());
        setEnabled(timeEditText, item);
        // One pattern both parses the default and formats the reply, so a stored answer such as
        // "14:30:00" is read and written the same way.
        final SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_FIELD_FORMAT);

        String defaultAnswer = item.getDefaultAnswer();

        // Defaults to the current time, which the picker opens at when there is no default or it
        // fails to parse.
        Calendar calendar = Calendar.getInstance();

        if (!TextUtils.isEmpty(defaultAnswer)){
            Date dateTime = null;
            try {
                // On a parse error the field text is left unchanged and the calendar keeps the
                // current time.
                dateTime = timeFormat.parse(defaultAnswer);
                calendar.setTime(dateTime);
                timeEditText.setText(DateUtil.getTimeString(dateTime.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        TimePickerDialog.OnTimeSetListener dateListener = (view, hour, minute) -> {
            // Starts from now, so only the hour and minute come from the picker, and seconds and
            // milliseconds are forced to 0.
            Calendar time = Calendar.getInstance();
            time.set(Calendar.HOUR_OF_DAY, hour);
            time.set(Calendar.MINUTE, minute);
            time.set(Calendar.SECOND, 0);
            time.set(Calendar.MILLISECOND, 0);

            timeEditText.setText(DateUtil.getTimeString(time.getTime().getTime()));
            notifyCalendarAnswerSelected(time, item, timeFormat, questionViewCallback);
        };

        // The false argument gives a 12-hour picker display; the reported value still uses the
        // 24-hour "HH" pattern.
        TimePickerDialog timePickerDialog = new TimePickerDialog(itemView.getContext(), dateListener, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), false);

        // Opened both from a click and from gaining focus; both show the one dialog built for this
        // bind.
        timeEditText.setOnClickListener(v -> timePickerDialog.show());
        timeEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                timePickerDialog.show();
            }
        });
    }

}
