package com.zaldetra.myit.vo;

import android.text.Spanned;
import android.text.TextUtils;

import com.zaldetra.myit.data.model.servicerequest.SRDQuestionChoiceOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Class represents application object Service Request Definition Question. It
 * combines the question properties and its answer.
 * 
 */
public class ServiceRequestDefinitionQuestion {
	// display types
	public static final int QUESTION_TYPE_TEXT = 0;
	public static final int QUESTION_TYPE_RADIO_BUTTONS = 1;
	// checkboxes has this type and multi select has type QUESTION_TYPE_MULTI_SELECT( 13)
	public static final int QUESTION_TYPE_CHECK_BOXES = 2;
	public static final int QUESTION_TYPE_RANGE_CHOICE = 3;
	public static final int QUESTION_TYPE_STATIC_MENU = 4;
	// list options
	public static final int QUESTION_TYPE_QUERY_MENU = 5;
	public static final int QUESTION_TYPE_DYNAMIC_QUERY = 6;

	public static final int QUESTION_TYPE_DATE_TIME = 7;
	public static final int QUESTION_TYPE_DATE_ONLY = 8;
	public static final int QUESTION_TYPE_TIME_ONLY = 9;
	public static final int QUESTION_TYPE_ATTACHMENT = 11;
	public static final int QUESTION_TYPE_MULTI_SELECT = 13;

	private boolean isOnFocus;

	private String id;
	private String label;
	private boolean isHidden;
	private boolean isRequired;
	private boolean isReadOnly;
	private int type;
	/**
	 * The answer starts non-null so setId and setType can copy id and type into it. Only
	 * setAnswer(null) can make it null.
	 */
	private ServiceRequestDefinitionAnswer answer = new ServiceRequestDefinitionAnswer();
	private String defaultValue;
	private int maxChars;
	private int numLines;
	private String validationExpression;
	private List<SRDQuestionChoiceOption> choiceOptions = new ArrayList<SRDQuestionChoiceOption>();
	/** block of condition for parent question */
	private String questionnaireId;
	/** block of condition for sub question */
	private boolean showQuestion;
	/** block of condition for parent questions */
	private List<ServiceRequestDefinitionQuestionCondition> questionConditions = new ArrayList<ServiceRequestDefinitionQuestionCondition>();

	/**
	 * Starts as an empty array, so callers can loop over related ids without a null check.
	 */
	private String[] relatedQuestionIds = new String[0];
	private List<String> affectedQuestionIds = new ArrayList<String>();

	private boolean hasDate;
	private boolean hasTime;
	private int rangeMinValue;
	private int rangeMaxValue;
	private String rangeMinValueLabel;
	private String rangeMaxValueLabel;

	/** human readable Instructions */
	private Spanned instructions;
	private String confidentiality;

	/** mark as an editable question */
	private boolean isEditing;

	/** integer default value for question type 3 */
	private Integer rangeDefaultValue;


	public boolean isHasDate() {
		return hasDate;
	}

	public void setHasDate(boolean hasDate) {
		this.hasDate = hasDate;
	}

	public boolean isHasTime() {
		return hasTime;
	}

	public void setHasTime(boolean hasTime) {
		this.hasTime = hasTime;
	}

	public int getRangeMinValue() {
		return rangeMinValue;
	}

	public void setRangeMinValue(int rangeMinValue) {
		this.rangeMinValue = rangeMinValue;
	}

	public int getRangeMaxValue() {
		return rangeMaxValue;
	}

	public void setRangeMaxValue(int rangeMaxValue) {
		this.rangeMaxValue = rangeMaxValue;
	}

	public String getRangeMinValueLabel() {
		return rangeMinValueLabel;
	}

	public void setRangeMinValueLabel(String rangeMinValueLabel) {
		this.rangeMinValueLabel = rangeMinValueLabel;
	}

	public String getRangeMaxValueLabel() {
		return rangeMaxValueLabel;
	}

	public void setRangeMaxValueLabel(String rangeMaxValueLabel) {
		this.rangeMaxValueLabel = rangeMaxValueLabel;
	}

	/**
	 * Empty constructor. The answer created at the field has no question id or type until setId
	 * and setType run.
	 */
	public ServiceRequestDefinitionQuestion() {

	}

	public ServiceRequestDefinitionQuestion(String id) {
		this();
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
		// Keeps the answer's question id in step with this question. Skipped if the answer was
		// replaced by null.
		if (answer != null) {
			answer.setQuestionId(id);
		}
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isRequired() {
		return isRequired;
	}

	public void setRequired(boolean isRequired) {
		this.isRequired = isRequired;
	}

	public boolean isReadOnly() {
		return isReadOnly;
	}

	public void setReadOnly(boolean isReadOnly) {
		this.isReadOnly = isReadOnly;
	}
	
	public boolean isHidden() {
		return isHidden;
	}

	public void setHidden(boolean isHidden) {
		this.isHidden = isHidden;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
		// The answer carries its own copy of the type, so it is updated here as well.
		if (answer != null) {
			answer.setType(type);
		}
	}

	public ServiceRequestDefinitionAnswer getAnswer() {
		return answer;
	}

	public void setAnswer(ServiceRequestDefinitionAnswer answer) {
		this.answer = answer;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;

		// A null answer is rebuilt from the current id and type. Set those before the default
		// value, or the new answer gets stale ones.
		if (getAnswer() == null) {
			setAnswer(new ServiceRequestDefinitionAnswer(id, type));
		}
		// The default goes into both the value and the display value only while the answer is null
		// or empty. A value already entered or loaded is kept. A non-null value is cast to String
		// here.
		if (getAnswer().getValue() == null || ((String) getAnswer().getValue()).length() == 0) {
			getAnswer().setValue(defaultValue);
			getAnswer().setDisplayValue(defaultValue);
		}

	}

	public int getMaxChars() {
		return maxChars;
	}

	public void setMaxChars(int maxChars) {
		this.maxChars = maxChars;
	}

	public int getNumLines() {
		return numLines;
	}

	public void setNumLines(int numLines) {
		this.numLines = numLines;
	}

	public String getValidationExpression() {
		return validationExpression;
	}

	public void setValidationExpression(String validationExpression) {
		this.validationExpression = validationExpression;
	}

	public List<SRDQuestionChoiceOption> getChoiceOptions() {
		return choiceOptions;
	}

	public void setChoiceOptions(List<SRDQuestionChoiceOption> choiceOptions) {
		this.choiceOptions = choiceOptions;
	}

	public void setQuestionnaireId(String questionnaireId) {
		this.questionnaireId = questionnaireId;
	}

	public String getQuestionnaireId() {
		return questionnaireId;
	}

	/**
	 * Is this a main parent question?
	 */
	public boolean isTopLevel() {
		// A question with no questionnaire id belongs to the main questionnaire.
		return questionnaireId == null;
	}

	/**
	 * Is this question visible?
	 */
	public boolean isQuestionActive() {
		// Top-level questions are always active. Sub-questions are active only after
		// setShowQuestion(true).
		return questionnaireId == null || showQuestion;
	}

	public void setShowQuestion(boolean showQuestion) {
		this.showQuestion = showQuestion;
	}

	public List<ServiceRequestDefinitionQuestionCondition> getQuestionConditions() {
		return questionConditions;
	}

	public void setQuestionContions(List<ServiceRequestDefinitionQuestionCondition> questionConditions) {
		this.questionConditions = questionConditions;
	}

	public ServiceRequestDefinitionQuestionCondition getQuestionConditionMet() {
		// Returns the first condition, in list order, that has a sub questionnaire id, whose value
		// equals the answer ignoring case or that has an operator, and that passes conditionMet.
		// Returns null if none matches or the answer has no value.
		for (ServiceRequestDefinitionQuestionCondition q : questionConditions) {
			if (q.getSubQuestionnaireId() != null) {
				if (q.getQuestionConditionValues() != null && answer.getValue() != null) {
					if (q.getRequestQuestionOperator() != null
							|| q.getQuestionConditionValues().equalsIgnoreCase(answer.getValue().toString())) {
						if(conditionMet(q)) {
							return q;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Use the conditions operator to determine if this condition is met.  Is fault tolerant.
	 * @param condition containing questions operator
	 * @return true if condition is met false otherwise
	 */
	private boolean conditionMet(ServiceRequestDefinitionQuestionCondition condition) {
		// With an operator, the decision is left to parseOperator. Without one, plain
		// case-insensitive equality is used.
		if (condition.getRequestQuestionOperator() != null) {
			//don't create the instance of condition if operator check fails.
			return parseOperator(condition) != null;
		} else {	//If operator is not present use the question equality.
			return condition.getQuestionConditionValues().equalsIgnoreCase(answer.getValue().toString());
		}
	}

	/**
	 * Use the questions operator to determine if the subquestion should be shown.
	 *
	 * This function is fault tolerant.  If the question type is not numeric, the operator
	 * is unknown or the values can't be parsed, an equals is used to compare the answer
	 * value and the condition value.
	 *
	 * @param condition to compare with the question's answer
	 * @return the passed in condition if the condition is met, null otherwise.
	 */
	private ServiceRequestDefinitionQuestionCondition parseOperator(ServiceRequestDefinitionQuestionCondition condition) {
		boolean isConditionMet = false;
		//compare condition answer and condition value as Longs - different for each compare operator
		boolean isInstanceOfLong = false; //First check if this is an instance of a long - if not use the equals.
		// Only date, time and range answers are compared as numbers. For other types the
		// relational operators keep the equality result.
		if (type == QUESTION_TYPE_DATE_TIME || type == QUESTION_TYPE_DATE_ONLY || type == QUESTION_TYPE_TIME_ONLY || type == QUESTION_TYPE_RANGE_CHOICE) {
			isInstanceOfLong = true;
		}
		// This equality result is what is returned for unknown operators, non-numeric types and
		// values that fail to parse.
		isConditionMet = condition.getQuestionConditionValues().equalsIgnoreCase(answer.getValue().toString()); //default
		try {
			switch (condition.getRequestQuestionOperator()) {
				// Substring match ignoring case. For example, the answer "Laptop Pro" matches the
				// condition value "laptop".
				case TEXT_LIKE:
					return answer.getValue().toString().toLowerCase().contains(condition.getQuestionConditionValues().toLowerCase()) ? condition : null;
				case TEXT_NOT_LIKE:
					isConditionMet = !answer.getValue().toString().toLowerCase().contains(condition.getQuestionConditionValues().toLowerCase());
					return isConditionMet ? condition : null;
				case LESS_OR_EQUAL:
					if (isInstanceOfLong) {
						// The answer value is cast to String and both sides are parsed as longs.
						// For example, "5" <= "10" is true here.
						return getLongValue((String) answer.getValue())
								<= getLongValue(condition.getQuestionConditionValues()) ? condition : null;
					}
					break;
				case LESS:
					if (isInstanceOfLong) {
						return getLongValue((String) answer.getValue())
								< getLongValue(condition.getQuestionConditionValues()) ? condition : null;
					}
					break;
				case MORE:
					if (isInstanceOfLong) {
						return getLongValue((String) answer.getValue())
								> getLongValue(condition.getQuestionConditionValues()) ? condition : null;
					}
					break;
				case MORE_OR_EQUAL:
					if (isInstanceOfLong) {

						return getLongValue((String) answer.getValue())
								>= getLongValue(condition.getQuestionConditionValues()) ? condition : null;
					}
					break;
				case NOT_EQUAL:
					if(isInstanceOfLong) {
						return getLongValue((String) answer.getValue())
								!= getLongValue(condition.getQuestionConditionValues()) ? condition : null;
					} else {
						isConditionMet = !condition.getQuestionConditionValues()
								.equalsIgnoreCase(answer.getValue().toString());
					}
					break;
				case EQUAL:
					if(isInstanceOfLong) {
						return getLongValue((String) answer.getValue())
								== getLongValue(condition.getQuestionConditionValues()) ? condition : null;
					} else {
						isConditionMet = condition.getQuestionConditionValues()
								.equalsIgnoreCase(answer.getValue().toString());
					}
					break;
				default:
					break;	//operator doesn't match, keep the equality result
			}
		} catch (NumberFormatException error) {
			//keep the equality result if the values can't be parsed as numbers.
		}
		return isConditionMet ? condition : null;
	}

	/**
	 * Get the long value of the string.
	 *
	 * @param value of long to get.
	 * @return the parsed long from string.
	 * @throws NumberFormatException if the string can't be parsed.
	 */
	private long getLongValue(String value) {
		// Accepts an optional sign and digits only. "12.5" or " 3" throws NumberFormatException,
		// which parseOperator catches.
		return Long.parseLong(value);
	}

	/**
	 * Stores related question ids, separated by '|'
	 *
	 * @param relatedQuestionIds IDs form service's data
	 */
	public void setRelatedQuestionIds(String relatedQuestionIds) {
		// A null or empty input keeps the current array. The pipe is escaped because split takes a
		// regex. For example, "q1|q2" gives {"q1", "q2"}, and trailing empty parts are dropped.
		if (!TextUtils.isEmpty(relatedQuestionIds)) {
			this.relatedQuestionIds = relatedQuestionIds.split("\\|");
		}
	}

	public String[] getRelatedQuestionIds() {
		return this.relatedQuestionIds;
	}

	public void addAffectedQuestionIds(String affectedQuestionId) {
		// A question is never listed as affecting itself. Duplicates are not filtered, and a null
		// argument throws.
		if (!affectedQuestionId.equals(id)) {
			this.affectedQuestionIds.add(affectedQuestionId);
		}
	}

	public List<String> getAffectedQuestionIds() {
		return this.affectedQuestionIds;
	}

	@Override
	public int hashCode() {
		// The hash uses only the id, matching equals. Changing the id of a question held in a hash
		// set or map hides it from lookups.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ServiceRequestDefinitionQuestion other = (ServiceRequestDefinitionQuestion) obj;
		// Two questions with the same id, or both with a null id, are equal regardless of their
		// answers.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	public boolean isOnFocus() {
		return isOnFocus;
	}

	public void setOnFocus(boolean isOnFocus) {
		this.isOnFocus = isOnFocus;
	}

	/**
	 * Set instructions in human readable form
	 */
	public void setInstructions(Spanned instructions) {
		this.instructions = instructions;
	}

	/**
	 * Get instructions in human readable form
	 */
	public Spanned getInstructions() {
		return this.instructions;
	}

	public void setConfidentiality(String confidentiality) {
		this.confidentiality = confidentiality;
	}

	public String getConfidentiality() {
		return confidentiality;
	}

	public boolean isEditing() {
		return this.isEditing;
	}

	public void setIsEditing(boolean isEditing) {
		this.isEditing = isEditing;
	}
}
