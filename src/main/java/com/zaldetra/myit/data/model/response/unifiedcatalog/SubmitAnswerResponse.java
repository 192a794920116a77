/*
 * Maps each question key to the actions its answer produces. The LinkedHashMap keeps insertion
 * order for callers that iterate getActions, which returns the live map; adding the same question
 * twice replaces its list.
 */
package com.zaldetra.myit.data.model.response.unifiedcatalog;

import com.zaldetra.myit.unifiedcatalog.data.QuestionAnswerAction;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SubmitAnswerResponse {

    private Map<String, List<QuestionAnswerAction>> mActions = new LinkedHashMap<>();

    public void addAction(String question, List<QuestionAnswerAction> actions) {
        mActions.put(question, actions);
    }

    public Map<String, List<QuestionAnswerAction>> getActions() {
        return mActions;
    }
}
