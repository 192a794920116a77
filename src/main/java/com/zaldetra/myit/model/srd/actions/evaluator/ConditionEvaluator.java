/*
 * Contract for evaluating trigger conditions to true or false against previously set question
 * answers.
 */
package com.zaldetra.myit.model.srd.actions.evaluator;

import java.util.Map;

public interface ConditionEvaluator {

	public void setQuestionValues(Map<String, String> questionWithValues);

	public boolean evaluateTriggerCondition(String condition)
			throws EvaluationException;
}
