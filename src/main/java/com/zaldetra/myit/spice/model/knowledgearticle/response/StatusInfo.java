/*
 * Status result holding a type, a number and a message. The nested Type enum has the single
 * constant Success, and only type and message have getters.
 */
package com.zaldetra.myit.spice.model.knowledgearticle.response;

public class StatusInfo {

    private Type type;
    private int number;
    private String message;

    public enum Type{
        Success
    }

    public Type getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
