/*
 * Wraps a listener and forwards a single event once count submissions have reported back, whether
 * each one succeeded or failed. Only the last event's page item and fields reach the wrapped
 * listener, and a failure that arrives last is forwarded as onQuestionSubmitted with null fields.
 */
package com.zaldetra.myit.unifiedcatalog.fragment;

import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.PageItem;
import com.zaldetra.myit.unifiedcatalog.data.QuestionAnswerAction;
import com.zaldetra.myit.unifiedcatalog.questionnaire.QuestionSubmissionController;

import java.util.List;
import java.util.Map;

public class MultiTaskListener implements QuestionSubmissionController.EventsListener {

    private final QuestionSubmissionController.EventsListener mListener;
    private int mTasksCount;

    public MultiTaskListener(int count, QuestionSubmissionController.EventsListener listener) {
        if (count <= 0) {
            throw new IllegalArgumentException("count <= 0");
        }

        if (listener == null) {
            throw new IllegalArgumentException("listener is null.");
        }

        this.mTasksCount = count;
        this.mListener = listener;
    }

    @Override
    public void onQuestionSubmitted(PageItem pageItem, Map<String, List<QuestionAnswerAction>> requestFields) {
        // With count 3 the first two events only decrement; the third brings the count to 0 and
        // forwards. Later events push the count below 0 and are never forwarded.
        if (--mTasksCount == 0) {
            mListener.onQuestionSubmitted(pageItem, requestFields);
        }
    }

    @Override
    public void onQuestionSubmitFailed(PageItem pageItem) {
        if (--mTasksCount == 0) {
            mListener.onQuestionSubmitted(pageItem, null);
        }
    }
}
