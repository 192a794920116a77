/*
 * Holds one condition attached to a question: the sub questionnaire to show, the value to compare
 * with the answer, and an optional comparison operator.
 * ServiceRequestDefinitionQuestion.getQuestionConditionMet walks its list of these in order and
 * returns the first one that matches its answer.
 */
package com.zaldetra.myit.vo;

/**
 * RequestQuestionCondition helper
 * 
 */
public class ServiceRequestDefinitionQuestionCondition {

	/** id from service */
	private String mSubQuestionnaireId;
	/** value to check */
	private String mQuestionConditionValues;
	/** comparison operator */
	private RequestQuestionOperator mRequestQuestionOperator;

	/**
	 * No argument is checked here. A null sub questionnaire id or a null value makes the
	 * question's check skip this condition, and a null operator makes it compare the value to the
	 * answer ignoring case.
	 */
	public ServiceRequestDefinitionQuestionCondition(String subQuestionnaireId, String questionConditionValues, RequestQuestionOperator requestQuestionOperator) {
		mSubQuestionnaireId = subQuestionnaireId;
		mQuestionConditionValues = questionConditionValues;
		mRequestQuestionOperator = requestQuestionOperator;
	}

	public String getSubQuestionnaireId() {
		return mSubQuestionnaireId;
	}
	
	public void setSubQuestionnaireId(String subQuestionnaireId) {
		this.mSubQuestionnaireId = subQuestionnaireId;
	}

	public String getQuestionConditionValues() {
		return mQuestionConditionValues;
	}
	
	public void setQuestionConditionValues(String questionConditionValues) {
		this.mQuestionConditionValues = questionConditionValues;
	}

	public RequestQuestionOperator getRequestQuestionOperator() {
		return mRequestQuestionOperator;
	}

	public void setRequestQuestionOperator(RequestQuestionOperator requestQuestionOperator) {
		this.mRequestQuestionOperator = requestQuestionOperator;
	}
}
