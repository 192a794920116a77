/*
 * Binds a cursor of question/answer rows to list items: newView inflates one row layout per item
 * and bindView fills it, showing the question and then an answer chosen by the row's FORMAT. The
 * three date and time formats are rendered from the raw VALUE through buildDateText, while every
 * other format shows the DISPLAYVALUE column as it is.
 */
package com.zaldetra.myit.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.vo.ServiceRequestDefinitionQuestion;

import java.util.Calendar;

/**
 * Cursor adapter for fills preference list with Triplemap dynamic data
 */
public class ServiceRequestQuestionsAndAnswersCursorAdapter extends CursorAdapter {

    public ServiceRequestQuestionsAndAnswersCursorAdapter(Context context, Cursor c) {
        // Flags of 0 register no content observer and enable no auto-requery, so the caller must
        // swap in a new cursor for changes to show.
        super(context, c, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list adds the returned row itself.
        return LayoutInflater.from(context).inflate(R.layout.service_request_question_and_answer_list_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView questionTextView = (TextView) view.findViewById(R.id.questionTextView);

        TextView answerTextView = (TextView) view.findViewById(R.id.answerTextView);
        String question = cursor.getString(cursor.getColumnIndex("QUESTIONTEXT"));
        String answer = cursor.getString(cursor.getColumnIndex("VALUE"));
        int dataType = cursor.getInt(cursor.getColumnIndex("FORMAT"));

        questionTextView.setText(question);

        switch (dataType) {
            // date/time, date and time formats
            case ServiceRequestDefinitionQuestion.QUESTION_TYPE_DATE_TIME:
            case ServiceRequestDefinitionQuestion.QUESTION_TYPE_DATE_ONLY:
            case ServiceRequestDefinitionQuestion.QUESTION_TYPE_TIME_ONLY: {
                // A null result, from an empty or non-numeric VALUE, leaves the answer view blank.
                String dateTimeFormatted = buildDateText(dataType, answer);
                answerTextView.setText(dateTimeFormatted);
                break;
            }
            default: {
                // Formats other than the three date types show the prepared DISPLAYVALUE rather
                // than the raw VALUE.
                answer = cursor.getString(cursor.getColumnIndex("DISPLAYVALUE"));
                answerTextView.setText(answer);
                break;
            }
        }
    }

    /**
     * Visualize date/time field for user
     *
     * @param dataType - type of value
     * @param value    - value itself
     * @return visualization of the value
     */
    private String buildDateText(int dataType, String value) {
        if (TextUtils.isEmpty(value))
            return null;
        long miliseconds;
        try {
            miliseconds = Long.parseLong(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
        Calendar cal = Calendar.getInstance();
        // VALUE holds seconds, so it is scaled to milliseconds; for example "1500000000" becomes
        // 1500000000000 ms.
        cal.setTimeInMillis(miliseconds * 1000);
        switch (dataType) {
            case ServiceRequestDefinitionQuestion.QUESTION_TYPE_DATE_ONLY: {
                // %tD yields month/day/two-digit year, such as 07/14/17.
                return String.format("%1$tD", cal);
            }

            case ServiceRequestDefinitionQuestion.QUESTION_TYPE_TIME_ONLY: {
                // %tI is the two-digit 12-hour clock and %Tp an upper-case AM/PM marker, giving a
                // result like "09:05 PM".
                return String.format("%1$tI:%1$tM %1$Tp", cal);
            }

            case ServiceRequestDefinitionQuestion.QUESTION_TYPE_DATE_TIME: {
                return String.format("%1$tD %1$tI:%1$tM %1$Tp", cal);
            }

            default:
                // bindView only passes the three date types, so this branch is reached only by
                // another caller.
                throw new IllegalArgumentException("Value " + dataType + " is not date type");
        }
    }
}
