/*
 * Pairs each comparison operator with its SQL-style symbol text and finds an operator back from
 * that text.
 */
package com.zaldetra.myit.vo;

public enum RequestQuestionOperator {
    TEXT_LIKE("LIKE"),
    TEXT_NOT_LIKE("NOT LIKE"),
    EQUAL("="),
    NOT_EQUAL("!="),
    MORE_OR_EQUAL(">="),
    MORE(">"),
    LESS("<"),
    LESS_OR_EQUAL("<=");

    private String mOperator;

    /**
     * Private constructor
     *
     * @param operator operator
     */
    RequestQuestionOperator(String operator) {
        this.mOperator = operator;
    }

    /**
     * @return operator
     */
    public String getOperator() {
        return mOperator;
    }

    /**
     * Matching ignores case, so "like" and "LIKE" both give TEXT_LIKE; null or any unmatched text,
     * such as "NOTLIKE" without the space, gives null rather than an exception.
     */
    public static RequestQuestionOperator getRequestQuestionOperatorByString(String operatorString) {
        if (operatorString == null) {
            return null;
        }

        for (RequestQuestionOperator operator: RequestQuestionOperator.values()) {
            if (operator.getOperator().equalsIgnoreCase(operatorString)) {
                return operator;
            }
        }
        return null;
    }
}
