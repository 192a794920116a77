/*
 * Option for a choice question, built entirely by its constructor and read-only afterwards. It is
 * not Parcelable.
 */
package com.zaldetra.myit.data.model.servicerequest;

public class SRDQuestionChoiceOption extends SRDQuestionBase {

    private boolean isDefault;

    private String label;

    private String value;

    /**
     * Fills the inherited id and order. questionId is never set here, so it stays null.
     */
    public SRDQuestionChoiceOption(final String id, final String label, final String value, final int order, final boolean isDefault) {

        this.id = id;
        this.label = label;
        this.value = value;
        this.order = order;
        this.isDefault = isDefault;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the label, so code that renders the option through toString shows its label and not
     * its value.
     */
    @Override
    public String toString() {
        return label;
    }
}
