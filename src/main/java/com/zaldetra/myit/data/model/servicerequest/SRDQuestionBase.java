/*
 * Shares an id, order and question id with its subclasses in the package, which assign these
 * protected fields directly.
 */
package com.zaldetra.myit.data.model.servicerequest;

class SRDQuestionBase {

    protected String id;

    protected int order;

    protected String questionId;

    public String getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }

    public String getQuestionId() {
        return questionId;
    }
}
