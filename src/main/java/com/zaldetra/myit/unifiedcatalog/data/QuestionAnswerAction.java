package com.zaldetra.myit.unifiedcatalog.data;

import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.Options;

import java.util.List;

/**
 * A change to another question that answering a question causes: new default answers, new
 * options, or showing or hiding it.
 */
public class QuestionAnswerAction {

    public enum Type {
        ANSWER_CHANGE,
        OPTIONS_CHANGE,
        VISIBILITY_CHANGE
    }

    private Type type;
    private List<String> answers;
    private List<Options> options;
    private boolean visible;

    public Type getType() {
        return type;
    }

    public List<String> getAnswers() {
        return answers;
    }

    public List<Options> getOptions() {
        return options;
    }

    public boolean isVisible() {
        return visible;
    }
}
