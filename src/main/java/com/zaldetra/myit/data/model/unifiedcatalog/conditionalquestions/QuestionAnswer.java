/*
 * Public-field holder of a question's answers and its three owning ids.
 */
package com.zaldetra.myit.data.model.unifiedcatalog.conditionalquestions;

import java.util.List;

public class QuestionAnswer {
    public String questionnaireId;
    public String questionId;
    public String serviceRequestId;
    public List<String> answers;

}
