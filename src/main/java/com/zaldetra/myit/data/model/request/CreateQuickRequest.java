/*
 * Holds the text and type of a quick request, set once in the constructor.
 */
package com.zaldetra.myit.data.model.request;

@SuppressWarnings({"unused","unchecked"})
public class CreateQuickRequest {
    private String text;
    private String type;
    public CreateQuickRequest(String text, String type) {
        this.text = text;
        this.type = type;
    }
}
