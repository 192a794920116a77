/*
 * Fills the survey layout once, in its constructor, to show a survey that was already answered. It
 * sets the request title and the question, the text of the chosen rate and the server's stored
 * answer as the comment, and it hides the rating part. No reference to the activity is kept.
 */
package com.zaldetra.myit.components.survey;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.data.model.response.SurveyResponse;

import java.lang.ref.WeakReference;

/**
 * The completed screen of a survey that was already rated (layout activity_survey): the request,
 * the chosen rate and the comment given.
 */
public class SurveyRatingCompletedStub {

    private static final int[] RATE_STRINGS = {R.string.rate1, R.string.rate2, R.string.rate3,
            R.string.rate4, R.string.rate5};

    /**
     * @param position of the chosen rate, 0 to 4
     */
    public SurveyRatingCompletedStub(WeakReference<AppCompatActivity> activityRef, SurveyResponse surveyResponse, int position) {
        AppCompatActivity activity = activityRef.get();
        // If the activity is gone, there are no views to fill, so the constructor does nothing.
        if (activity == null) {
            return;
        }
        ((TextView) activity.findViewById(R.id.survey_request_title)).setText(surveyResponse.requestTitle);
        ((TextView) activity.findViewById(R.id.survey_question)).setText(surveyResponse.question);
        activity.findViewById(R.id.survey_container).setVisibility(View.GONE);
        // A position outside 0 to 4, such as -1 for no rate, leaves the rate text as the layout
        // has it.
        if (position >= 0 && position < RATE_STRINGS.length) {
            ((TextView) activity.findViewById(R.id.survey_completed_rate)).setText(RATE_STRINGS[position]);
        }
        ((TextView) activity.findViewById(R.id.survey_completed_comment)).setText(surveyResponse.answer);
        activity.findViewById(R.id.survey_completed_container).setVisibility(View.VISIBLE);
    }
}
