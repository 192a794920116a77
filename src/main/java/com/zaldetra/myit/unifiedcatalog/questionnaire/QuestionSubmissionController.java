/*
 * Sends a question answer to the server and, when it replies, updates the page item so the
 * questionnaire can be rebuilt from local state. On success the item's default answers, error and
 * answer source are rewritten and the server's actions are passed on. On the one recognised
 * failure the attempted answers are kept along with an error message. An optional TextInputLayout
 * mirrors the item's error text.
 */
package com.zaldetra.myit.unifiedcatalog.questionnaire;

import android.support.design.widget.TextInputLayout;

import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.errorprovider.ErrorProviderFactory;
import com.zaldetra.myit.data.model.response.unifiedcatalog.SubmitAnswerResponse;
import com.zaldetra.myit.data.model.unifiedcatalog.conditionalquestions.QuestionAnswer;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.AnswerSourceType;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.PageItem;
import com.zaldetra.myit.unifiedcatalog.data.QuestionAnswerAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class QuestionSubmissionController {
    private static final int SINGLE_ANSWER = 1;
    private final EventsListener mEventsListener;

    public QuestionSubmissionController(EventsListener eventsListener) {
        if (eventsListener == null)
            throw new IllegalArgumentException("eventsListener == null.");

        mEventsListener = eventsListener;
    }

    // Uploads answer to the server. Supports both multi-selection and single-selection.
    public void submit(final PageItem item, final QuestionAnswer answer, final String id) {
        // Same as the four-argument form with no input layout, so no field error is shown or
        // cleared.
        this.submit(item, answer, id, null);
    }

    public void submit(final PageItem item, final QuestionAnswer answer, final String id, final TextInputLayout textInputLayout) {
        DataProvider dataProvider = DataProviderFactory.create();
        dataProvider.submitAnswer(new DataListener<SubmitAnswerResponse>() {
            @Override
            public void onSuccess(SubmitAnswerResponse data) {
                // Exactly one answer fills both the single default and a new one-element list;
                // otherwise the single default is null and the answer list itself is used. For
                // example, [A] gives A and [A], while [A, B] or an empty list gives null and that
                // same list.
                boolean isDefaultSingleAnswer = answer.answers.size() == SINGLE_ANSWER;

                // Local update of Page Item state is necessary to reconstruct the questionnaire.
                item.setDefaultAnswer(isDefaultSingleAnswer ? answer.answers.get(0) : null);
                item.setDefaultAnswers(isDefaultSingleAnswer ? new ArrayList<>(Arrays.asList(answer.answers.get(0))) : answer.answers);
                item.setErrorDescription(null);
                item.setAnswerSource(AnswerSourceType.SAVED);
                if (textInputLayout != null){
                    // Passes the item's error description, which was just set to null, so any
                    // earlier field error is removed.
                    textInputLayout.setError(item.getErrorDescription());
                }
                mEventsListener.onQuestionSubmitted(item, data.getActions());
            }

            @Override
            public void onError(ErrorCode errorCode) {
                handleSubmitAnswerError(item, answer, errorCode, textInputLayout);
            }
        }, id, answer);
    }

    private void handleSubmitAnswerError(PageItem item, QuestionAnswer answer,
                                         ErrorCode errorCode, TextInputLayout textInputLayout) {
        String error = null;
        // Only this one error code is handled; any other code, or a null message from the error
        // provider, returns without changing the item or calling the listener.
        if (errorCode == ErrorCode.CONDITIONAL_QUESTION_ANSWER_SUBMITTING_FAILED)
            error = ErrorProviderFactory.create().getError(ErrorCode.CONDITIONAL_QUESTION_ANSWER_SUBMITTING_FAILED);

        if (error == null)
            return;

        // Keeps the attempted answers as defaults so the user's input survives the failed submit.
        item.setDefaultAnswers(answer.answers);
        item.setErrorDescription(error);
        if (textInputLayout != null){
            textInputLayout.setError(error);
        }
        mEventsListener.onQuestionSubmitFailed(item);
    }

    /**
     * onQuestionSubmitted receives the server's actions map; onQuestionSubmitFailed fires only for
     * the handled error code.
     */
    public interface EventsListener {
        void onQuestionSubmitted(PageItem pageItem, Map<String, List<QuestionAnswerAction>> actions);
        void onQuestionSubmitFailed(PageItem pageItem);
    }
}
