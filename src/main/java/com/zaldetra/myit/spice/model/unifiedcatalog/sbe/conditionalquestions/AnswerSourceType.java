package com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions;

/**
 * Where a question's current answer comes from: the question's default, an earlier request
 * (prefilled), or the user's answer saved on the server.
 */
public enum AnswerSourceType {
    DEFAULT, PREFILLED, SAVED
}
