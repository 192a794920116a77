package com.zaldetra.myit.vo;

/**
 * A broadcast as the notifications table holds it; only its id and title are read here.
 */
public class Broadcast extends BaseVO {

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
