/*
 * Holds one service request definition: its descriptive, cost, date and favorite fields, its
 * questions and its actions. It also works out from the questions which ones are shown and whether
 * the form is complete. updateVisibleQuestions groups the questions by questionnaire id into
 * questionsByQuestionnaire, then walks the tree from the "root" group. It descends into a
 * sub-questionnaire whenever a question reports a met condition and flags every non-hidden
 * question it reaches as shown. processDynamicQueryQuestions uses getQuestion to link each dynamic
 * query question to the questions it depends on, and isAllRequiredQuestionsAnswered inspects the
 * answers of required, active questions. Equality and hashing depend on id alone.
 */
package com.zaldetra.myit.vo;

import android.text.TextUtils;

import com.zaldetra.myit.components.favorite.FavoriteModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Service request definition object
 */
public class ServiceRequestDefinition implements FavoriteModel
{

    /** Unique service request id */
    private String id;

    /** Service request id */
    private String serviceRequestId;

    /** Service request title */
    private String title;

    /** Service request description */
    private String description;

    /** Questions */
    private List<ServiceRequestDefinitionQuestion> questions = new ArrayList<>();

    /**
     * Questions currently on screen, in display order. updateVisibleQuestions rebuilds this list,
     * and every entry in it has its show flag set to true.
     */
    private List<ServiceRequestDefinitionQuestion> visibleQuestions = new ArrayList<>();

    /** List of service request definitions actions */
    private List<ServiceRequestDefinitionAction> actions = new ArrayList<>();

    /** Turn around time */
    private int turnAroundTime;

    /** Turn around time units */
    private int turnAroundTimeUnits;

    /** Enabled file attachment */
    private boolean isAttachmentEnabled;

    /** Source name */
    private String providerSourceName;

    /** Expected date */
    private long expectedDate;

    /** OBO Person */
    private OBOPerson oboPerson;

    private boolean hasObo;

    private boolean hasOboPrivileges;

    /** Instructions */
    private String instructions;

    /** Map of questions by questionnaire */
    private Map<String, List<ServiceRequestDefinitionQuestion>> questionsByQuestionnaire = new HashMap<>();

    /** Quantity */
    private Integer quantity;

    /** Completion date */
    private Long completionDate;

    /** Date required */
    private Long dateRequired;

    /** Cost */
    private Double cost;

    /** Cost currency code */
    private String costCurrencyCode;

    /** Number of decimal places in a cost */
    private int costFractionDigits;

    /** Represent if this service request definition is hidden to clients */
    private boolean isHidden;

    /** Online status */
    private int onlineStatus;

    // Favorite
    private boolean favoriteEnabled;
    /**
     * A non-empty value is what isFavorited reports as favorited; favoriteEnabled is kept
     * separately.
     */
    private String favoriteId;

    public boolean isHasOboPrivileges() {
        return hasOboPrivileges;
    }

    public boolean isHidden()
    {
        return isHidden;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public void setHasObo(boolean hasObo)
    {
        this.hasObo = hasObo;
    }

    public boolean isHasObo()
    {
        return hasObo;
    }

    public Integer getQuantity()
    {
        return quantity;
    }

    public Long getCompletionDate()
    {
        return completionDate;
    }

    public Long getDateRequired()
    {
        return dateRequired;
    }

    public Double getCost()
    {
        return cost;
    }

    public String getCostCurrencyCode()
    {
        return costCurrencyCode;
    }

    public void setQuantity(Integer quantity)
    {
        this.quantity = quantity;
    }

    public void setCompletionDate(Long completionDate)
    {
        this.completionDate = completionDate;
    }

    public void setDateRequired(Long dateRequired)
    {
        this.dateRequired = dateRequired;
    }

    public void setCost(Double cost)
    {
        this.cost = cost;
    }

    public void setCostCurrencyCode(String costCurrencyCode)
    {
        this.costCurrencyCode = costCurrencyCode;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getServiceRequestId()
    {
        return serviceRequestId;
    }

    public void setServiceRequestId(String serviceRequestId)
    {
        this.serviceRequestId = serviceRequestId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setAttachmentEnabled(boolean isAttachmentEnabled)
    {
        this.isAttachmentEnabled = isAttachmentEnabled;
    }

    public boolean isAttachmentEnabled()
    {
        return isAttachmentEnabled;
    }

    public List<ServiceRequestDefinitionQuestion> getQuestions()
    {
        return questions;
    }

    public void setQuestions(List<ServiceRequestDefinitionQuestion> questions)
    {
        this.questions = questions;
    }

    /**
     * Scans questions in list order and returns the first one whose id equals questionId, or null
     * when none matches. For example, with ids ["a", "b"], "b" returns the second question and "c"
     * returns null.
     */
    public ServiceRequestDefinitionQuestion getQuestion(String questionId) {
        for (ServiceRequestDefinitionQuestion question : getQuestions()) {
            if (question.getId().equals(questionId))
                return question;
        }

        return null;
    }

    public int getTurnAroundTime()
    {
        return turnAroundTime;
    }

    public void setTurnAroundTime(int turnAroundTime)
    {
        this.turnAroundTime = turnAroundTime;
    }

    public int getTurnAroundTimeUnits()
    {
        return turnAroundTimeUnits;
    }

    public void setTurnAroundTimeUnits(int turnAroundTimeUnits)
    {
        this.turnAroundTimeUnits = turnAroundTimeUnits;
    }

    /**
     * Checks only questions that are both required and active, and returns false at the first one
     * that fails. With no such questions, including an empty list, the result is true.
     */
    public boolean isAllRequiredQuestionsAnswered()
    {
        for (ServiceRequestDefinitionQuestion question : questions) {
            if (question.isRequired() && question.isQuestionActive())
            {
                // An answer counts as present only when it exists, its value is non-null and its
                // display value is non-empty, so a set value with a blank display text still
                // fails. The text-type branch below casts the value to String.
                if (question.getAnswer() != null && question.getAnswer().getValue() != null
                        && !TextUtils.isEmpty(question.getAnswer().getDisplayValue()))
                {
                    // Type 0: text answer must not be empty
                    if (question.getType() == ServiceRequestDefinitionQuestion.QUESTION_TYPE_TEXT
                            && ((String)question.getAnswer().getValue()).length() == 0) {
                        return false;
                    }
                    // Type 3: placeholder values count as unanswered
                    else if (question.getType() == ServiceRequestDefinitionQuestion.QUESTION_TYPE_RANGE_CHOICE && (
                            question.getAnswer().getValue().equals("-") ||
                            question.getAnswer().getValue().equals("+") ||
                                    question.getAnswer().getValue().equals(""))) {
                        return false;
                    }
                }
                else
                {
                    return false;
                }
            }
        }

        return true;
    }

    /** Will update visible questions list, taking into account questions' condition */
    public void updateVisibleQuestions()
    {
        // Will map questions by questionnaire id
        if (questionsByQuestionnaire.size() == 0) {
            // Null questionnaire ids go under "root", and each group keeps the questions' original
            // order. For example, q1 (null), q2 ("A"), q3 (null) give root: [q1, q3] and A: [q2].
            // Grouping runs only while the map is empty, so it reflects the question list at the
            // first call.
            for (ServiceRequestDefinitionQuestion question : questions)
            {
                // If value is null, will put at the questionnaire root
                String key = question.getQuestionnaireId() != null ? question.getQuestionnaireId() : "root";

                if (!questionsByQuestionnaire.containsKey(key)) {
                    questionsByQuestionnaire.put(key, new ArrayList<ServiceRequestDefinitionQuestion>());
                }
                questionsByQuestionnaire.get(key).add(question);
            }
        }

        // Clean visible questions property
        for (ServiceRequestDefinitionQuestion question : visibleQuestions)
        {
            // Previously shown questions are unflagged before the list is cleared, so a question
            // that is no longer reachable does not keep a true show flag. Reachable ones are
            // flagged again by the walk below.
            question.setShowQuestion(false);
        }
        visibleQuestions.clear();

        // The walk starts at "root". Questions in a sub-questionnaire appear only when a shown
        // question's met condition points to it.
        addVisibleQuestion("root");
    }

    /**
     * Depth-first: the questions of a sub-questionnaire are appended right after the question
     * whose condition opened it. For example, root [q1, q2] where q1's met condition names "A" =
     * [a1] gives [q1, a1, q2]. An id with no group adds nothing.
     */
    private void addVisibleQuestion(String questionnaireId) {
        List<ServiceRequestDefinitionQuestion> questionsFromQuestionnaire = questionsByQuestionnaire.get(questionnaireId);

        if (questionsFromQuestionnaire == null)
        {
            return;
        }

        for (ServiceRequestDefinitionQuestion question : questionsFromQuestionnaire) {

            // The flag is reset first so that a hidden question ends up not shown; the conditions
            // of hidden questions are never followed.
            question.setShowQuestion(false);

            // Skip hidden questions
            if (question.isHidden())
            {
                continue;
            }

            // Add question to the visible question list
            this.visibleQuestions.add(question);
            question.setShowQuestion(true);

            // Looking for more questions to show
            ServiceRequestDefinitionQuestionCondition condition = question.getQuestionConditionMet();

            if (condition != null)
            {
                addVisibleQuestion(condition.getSubQuestionnaireId());
            }
        }
    }

    /**
     * Returns the internal list itself. It stays empty until updateVisibleQuestions has run.
     */
    public List<ServiceRequestDefinitionQuestion> getVisibleQuestions()
    {
        return this.visibleQuestions;
    }

    /**
     * Registers each dynamic query question (type 6) as affected by its related questions
     */
    public void processDynamicQueryQuestions()
    {
        // For each dynamic query question, every related id found by getQuestion gets this
        // question's id added as affected, so the related question carries the ids of the dynamic
        // queries that depend on it. Null or empty id arrays and unknown ids are skipped.
        for (ServiceRequestDefinitionQuestion question : questions)
        {
            if (question.getType() == ServiceRequestDefinitionQuestion.QUESTION_TYPE_DYNAMIC_QUERY)
            {
                String[] questionIds = question.getRelatedQuestionIds();

                if (questionIds == null || questionIds.length == 0)
                {
                    continue;
                }

                for (String questionId : questionIds)
                {
                    ServiceRequestDefinitionQuestion definedQuestion = getQuestion(questionId);
                    if (definedQuestion != null)
                    {
                        definedQuestion.addAffectedQuestionIds(question.getId());
                    }
                }
            }
        }
    }

    /** Remove focus from any focused question */
    public void clearOnFocusQuestion()
    {
        // Goes through all questions, not only the visible ones.
        for (ServiceRequestDefinitionQuestion question : questions)
        {
            if (question.isOnFocus())
            {
                question.setOnFocus(false);
            }
        }
    }

    // Default

    @Override
    public int hashCode()
    {
        // Only id feeds the hash, which matches equals. A null id gives 31 * 1 + 0 = 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Two definitions are equal when their ids are equal, including when both ids are null.
        // The getClass comparison means a subclass instance never equals a plain instance.
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        ServiceRequestDefinition other = (ServiceRequestDefinition)obj;
        if (id == null)
        {
            if (other.id != null) return false;
        }
        else if (!id.equals(other.id)) return false;
        return true;
    }

    public String getProviderSourceName()
    {
        return providerSourceName;
    }

    public void setProviderSourceName(String providerSourceName)
    {
        this.providerSourceName = providerSourceName;
    }

    /**
     * Returns the internal map. It stays empty until the first updateVisibleQuestions call.
     */
    public Map<String, List<ServiceRequestDefinitionQuestion>> getQuestionsByQuestionnaire() {
        return questionsByQuestionnaire;
    }

    /**
     * @return The list of service request definitions actions
     */
    public List<ServiceRequestDefinitionAction> getActions()
    {
        return actions;
    }

    /**
     * @param actions The list of service request definitions actions
     */
    public void setActions(List<ServiceRequestDefinitionAction> actions)
    {
        this.actions = actions;
    }

    //region OBO

    public OBOPerson getOboPerson()
    {
        return oboPerson;
    }

    public void setOboPerson(OBOPerson oboPerson)
    {
        this.oboPerson = oboPerson;
    }

    //endregion

    /**
     * @return Instructions
     */
    public String getInstructions()
    {
        return instructions;
    }

    /**
     * @param instructions Instructions
     */
    public void setInstructions(String instructions)
    {
        this.instructions = instructions;
    }

    /** @param expectedDate The expected date */
    public void setExpectedDate(long expectedDate)
    {
        this.expectedDate = expectedDate;
    }

    /** @return The expected date */
    public long getExpectedDate()
    {
        return expectedDate;
    }

    /**
     * @return The number of decimal places in a cost
     */
    public int getCostFractionDigits()
    {
        return costFractionDigits;
    }

    // region Favorite

    @Override
    public void setFavoriteEnabled(boolean isEnabled) {
        this.favoriteEnabled = isEnabled;
    }

    @Override
    public boolean isFavoriteEnabled() {
        return favoriteEnabled;
    }

    @Override
    public String getFavoriteId() {
        return favoriteId;
    }

    @Override
    public void setFavoriteId(String favoriteId) {
        this.favoriteId = favoriteId;
    }

    @Override
    public boolean isFavorited() {
        // True only for a non-null, non-empty favoriteId; favoriteEnabled is not consulted.
        return !TextUtils.isEmpty(favoriteId);
    }

    // endregion
}
