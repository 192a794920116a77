package com.zaldetra.myit.components.survey;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.data.model.response.SurveyResponse;

import java.io.Serializable;
import java.lang.ref.WeakReference;

/**
 * The rate screen of a survey (layout activity_survey): five rate options, from the worst
 * (position 0) to the best (position 4), and a comment. The activity must implement
 * {@link SurveyViewResult}.
 */
public class SurveyRating implements View.OnClickListener {

    public interface SurveyViewResult {
        void onSendPressed(SurveyData surveyData);

        void onSmileSelected();
    }

    /**
     * What the user has entered so far, kept across a recreation of the activity.
     */
    public static class SurveyRatingUserDataState implements Serializable {
        int selectedItem = -1;
        String comment;
    }

    private static final int[] OPTION_IDS = {R.id.survey_rate_1, R.id.survey_rate_2, R.id.survey_rate_3,
            R.id.survey_rate_4, R.id.survey_rate_5};

    private final WeakReference<AppCompatActivity> mActivityRef;
    private final SurveyResponse mSurveyResponse;
    private final SurveyViewResult mListener;
    private final TextView[] mOptions = new TextView[OPTION_IDS.length];
    private final EditText mComment;
    private final View mSurveyContainer;
    private final View mCompletedContainer;
    private int mSelectedItem = -1;

    public SurveyRating(WeakReference<AppCompatActivity> activityRef, SurveyResponse surveyResponse) {
        mActivityRef = activityRef;
        mSurveyResponse = surveyResponse;
        AppCompatActivity activity = activityRef.get();
        mListener = (SurveyViewResult) activity;

        ((TextView) activity.findViewById(R.id.survey_request_title)).setText(surveyResponse.requestTitle);
        ((TextView) activity.findViewById(R.id.survey_question)).setText(surveyResponse.question);
        mSurveyContainer = activity.findViewById(R.id.survey_container);
        mCompletedContainer = activity.findViewById(R.id.survey_completed_container);
        mComment = (EditText) activity.findViewById(R.id.survey_comment);
        for (int i = 0; i < OPTION_IDS.length; i++) {
            mOptions[i] = (TextView) activity.findViewById(OPTION_IDS[i]);
            mOptions[i].setOnClickListener(this);
        }
        mSurveyContainer.setVisibility(View.VISIBLE);
        mCompletedContainer.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < OPTION_IDS.length; i++) {
            if (OPTION_IDS[i] == v.getId()) {
                setActiveOption(i);
            }
        }
    }

    /**
     * @param position 0 to 4
     */
    public void setActiveOption(int position) {
        mSelectedItem = position;
        for (int i = 0; i < mOptions.length; i++) {
            mOptions[i].setSelected(i == position);
        }
        mListener.onSmileSelected();
    }

    /**
     * @return the chosen position, -1 while none is chosen
     */
    public int getSelectedItem() {
        return mSelectedItem;
    }

    public SurveyRatingUserDataState getUserDataState() {
        SurveyRatingUserDataState state = new SurveyRatingUserDataState();
        state.selectedItem = mSelectedItem;
        state.comment = mComment.getText().toString();
        return state;
    }

    public void setUserDataState(SurveyRatingUserDataState state) {
        mComment.setText(state.comment);
        if (state.selectedItem >= 0) {
            setActiveOption(state.selectedItem);
        }
    }

    /**
     * Hands the chosen rate and the comment to the activity, which sends them.
     */
    public void performSurvey() {
        mListener.onSendPressed(new SurveyData(mSelectedItem, mComment.getText().toString(),
                mSurveyResponse.question));
    }

    /**
     * After the survey was sent: the rate options give way to the completed state.
     */
    public void hideSurveyContainer() {
        mSurveyContainer.setVisibility(View.GONE);
        AppCompatActivity activity = mActivityRef.get();
        if (activity != null && mSelectedItem >= 0) {
            ((TextView) activity.findViewById(R.id.survey_completed_rate)).setText(mOptions[mSelectedItem].getText());
            ((TextView) activity.findViewById(R.id.survey_completed_comment)).setText(mComment.getText());
        }
        mCompletedContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the completed state again for a survey already sent before the activity was recreated.
     */
    public void restoreCompletedSurveyContainer() {
        hideSurveyContainer();
    }
}
