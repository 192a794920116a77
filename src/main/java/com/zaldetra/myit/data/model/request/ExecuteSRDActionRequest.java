/*
 * Turns a list of ServiceRequestDefinitionAnswer objects into a lighter list of question-id and
 * value pairs, and sends it together with a customer string. Gson writes the pairs under the key
 * ServiceRequestAnswer.
 */
package com.zaldetra.myit.data.model.request;

import com.zaldetra.myit.vo.ServiceRequestDefinitionAnswer;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused","unchecked"})
public class ExecuteSRDActionRequest {

    @SerializedName("ServiceRequestAnswer")
    private List<Answer> answers;
    private String customer;

    // Copies only the question id and value of each answer, keeping their order. An empty input
    // gives an empty list, and a null input throws when the loop starts.
    public ExecuteSRDActionRequest(List<ServiceRequestDefinitionAnswer> oldAnswers, String customer) {
        this.customer = customer;
        answers = new ArrayList<>();
        for (ServiceRequestDefinitionAnswer oldAnswer : oldAnswers) {
            answers.add(new Answer(oldAnswer.getQuestionId(), oldAnswer.getValue()));
        }
    }

    private static class Answer {
        private String questionId;
        /**
         * Typed Object so it keeps whatever type getValue returns.
         */
        private Object value;

        public Answer(String questionId, Object value) {
            this.questionId = questionId;
            this.value = value;
        }
    }
}
