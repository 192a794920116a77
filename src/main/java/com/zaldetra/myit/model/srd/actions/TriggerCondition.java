/*
 * Extracts the question ids an action's trigger condition refers to and evaluates the condition
 * against current answers. A null condition reacts to every question and always holds. Otherwise
 * checkCondition maps each referenced question to its answer's display value, or an empty string,
 * and passes that map to the evaluator. It then evaluates the condition text, and an evaluation
 * error counts as true.
 */
package com.zaldetra.myit.model.srd.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldetra.myit.model.srd.actions.evaluator.ConditionEvaluator;
import com.zaldetra.myit.model.srd.actions.evaluator.EvaluationException;
import com.zaldetra.myit.model.srd.actions.evaluator.JEvalConditionEvaluator;
import com.zaldetra.myit.vo.ServiceRequestDefinitionQuestion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TriggerCondition {
    private static final String TAG = TriggerCondition.class.getSimpleName();

    @Nullable
    private final String mTriggerCondition;
    /**
     * Null when there is no condition; each use checks mTriggerCondition first.
     */
    private List<String> mTriggerQuestionsIds;
    private ConditionEvaluator mConditionEvaluator;

    public TriggerCondition(@Nullable String triggerCondition) {
        mTriggerCondition = triggerCondition;

        if (mTriggerCondition != null) {
            mTriggerQuestionsIds = new ArrayList<>();
            // Collect question ids referenced as #RQ:<id># in the condition
            Matcher matcher = Pattern.compile("(?<=#RQ:).+?(?=#)").matcher(mTriggerCondition);
            while (matcher.find()) {
                String group = matcher.group();
                mTriggerQuestionsIds.add(group);
            }
            mConditionEvaluator = new JEvalConditionEvaluator();
        }
    }

    public boolean isQuestionObservableByTriggerCondition(String questionId) {
        // Without a condition, the action reacts to any question.
        return mTriggerCondition == null ||
                mTriggerQuestionsIds.contains(questionId);
    }

    public boolean checkCondition(@NonNull List<ServiceRequestDefinitionQuestion> questions) {
        if (mTriggerCondition == null) {
            return true;
        }
        Map<String, String> questionsAndResponesesValues = new HashMap<>();
        for (ServiceRequestDefinitionQuestion question : questions) {
            // Only questions the condition names go into the map. A named id absent from the list
            // gets no entry.
            if (mTriggerQuestionsIds.contains(question.getId())) {
                if (question.getAnswer() != null) {
                    String displayValue = question.getAnswer().getDisplayValue();
                    // A missing answer or display value is passed as an empty string, not null.
                    questionsAndResponesesValues.put(question.getId(), displayValue != null ? displayValue : "");
                } else {
                    questionsAndResponesesValues.put(question.getId(), "");
                }
            }
        }
        // The values are held by the evaluator instance, so they are set right before evaluating.
        mConditionEvaluator.setQuestionValues(questionsAndResponesesValues);
        try {
            return mConditionEvaluator.evaluateTriggerCondition(mTriggerCondition);
        } catch (EvaluationException e) {
            // A condition that cannot be evaluated lets the action run.
            return true;
        }
    }
}
