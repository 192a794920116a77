/*
 * Sample JSON and the constants used to build it, as a test example for SBERequestAnswer data.
 */
package com.zaldetra.myit.data.model.unifiedcatalog.shoppingcart;

/**
 * {@link SBERequestAnswer} JSON test example
 */
public class SBERequestAnswerMock {
    public static final long QUESTIONNAIRE_ID = 314L;
    public static final long QUESTION_ID = 2L;
    public static final String QUESTION_TYPE = "Dropdown";
    public static final String LABEL = "No. of Accounts (Max 20)";

    /**
     * Builds a one-element array: the ids become the quoted strings "314" and "2", options hold
     * one pair with data and display "1", answers holds the bare number 1, and metadata is empty.
     */
    public static final String JSON = "[{" +
            "\"questionnaireId\": \"" + QUESTIONNAIRE_ID + "\"," +
            "\"questionId\": \"" + QUESTION_ID + "\"," +
            "\"questionType\": \"" + QUESTION_TYPE + "\"," +
            "\"label\": \"" + LABEL + "\"," +
            "\"options\": [{" +
                "\"dataValue\": \"1\"," +
                "\"displayValue\": \"1\"" +
            "}]," +
            "\"answers\": [1]," +
            "\"metadata\": []" +
    "}]";
}
