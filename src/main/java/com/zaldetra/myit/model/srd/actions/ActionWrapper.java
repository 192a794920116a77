/*
 * Wraps one action with its parsed TriggerCondition and a non-null related-question array. Getters
 * delegate to the action, and condition checks delegate to the condition. Wrappers sort by action
 * order, which fixes the order in which ActionProcessorImpl's set visits them.
 */
package com.zaldetra.myit.model.srd.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldetra.myit.vo.ServiceRequestDefinitionAction;
import com.zaldetra.myit.vo.ServiceRequestDefinitionQuestion;

import java.util.List;

public class ActionWrapper implements Comparable<ActionWrapper> {

    private final ServiceRequestDefinitionAction mAction;
    private final TriggerCondition mTriggerCondition;
    private final String[] mRelatedQuestions;

    public ActionWrapper(ServiceRequestDefinitionAction action) {
        mAction = action;
        // The condition text is parsed once here, not on each check.
        mTriggerCondition = new TriggerCondition(action.getTriggerCondition());

        String[] relatedQuestions = action.getRelatedQuestions();
        // A null array becomes an empty one, so callers can loop over it without a null check.
        if (relatedQuestions == null) {
            mRelatedQuestions = new String[0];
        } else {
            mRelatedQuestions = relatedQuestions;
        }
    }

    public boolean isQuestionObservableByAction(String questionId) {
        return mTriggerCondition.isQuestionObservableByTriggerCondition(questionId);
    }

    public int getOrder() {
        return mAction.getOrder();
    }

    public String[] getRelatedQuestions() {
        return mRelatedQuestions;
    }

    public boolean checkCondition(@NonNull List<ServiceRequestDefinitionQuestion> questions) {
        return mTriggerCondition.checkCondition(questions);
    }

    @Nullable
    public String getName() {
        return mAction.getTitle();
    }

    public String getId() {
        return mAction.getId();
    }

    public String getSrdId() {
        return mAction.getSrdId();
    }

    public ServiceRequestDefinitionAction.TriggerType getTriggerType() {
        return mAction.getTriggerType();
    }

    @Override
    public int compareTo(ActionWrapper another) {
        // Ascending by order: orders 2 and 5 give -3, so the order-2 action comes first. Equal
        // orders give 0 and count as one element in a sorted set.
        return this.getOrder() - another.getOrder();
    }
}
