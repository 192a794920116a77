/*
 * Collects the message data and the form-state handlers for a MessagePresenter. Calls return the
 * builder so they can be chained. When no handler was added, a single comment handler is used, and
 * the collected list is passed to the new presenter.
 */
package com.zaldetra.myit.comments.message;

import android.util.Log;

import com.zaldetra.myit.comments.SendFormCommentHandler;
import com.zaldetra.myit.comments.SendFormStateHandler;

import java.util.ArrayList;
import java.util.List;

public class MessagePresenterBuilder {

    private static final String LOG_TAG = MessagePresenterBuilder.class.getSimpleName();
    private MessageData messageData;
    private List<SendFormStateHandler> mSendFormStateHandler = new ArrayList<>();

    public MessagePresenterBuilder addSendFormStateHandler(SendFormStateHandler sendFormStateHandler){
        // A null handler is logged and skipped rather than thrown, so the chain continues.
        if(sendFormStateHandler == null){
            Log.w(LOG_TAG, "sendFormStateHandler = " + sendFormStateHandler + " is not valid");
        } else {
            mSendFormStateHandler.add(sendFormStateHandler);
        }
        return this;
    }

    public MessagePresenterBuilder setMessageData(MessageData messageData){
        // Unlike a handler, missing data is an error and is thrown at once.
        if(messageData == null){
            throw new IllegalArgumentException("MessageData can not be messageData = " + messageData);
        }
        this.messageData = messageData;
        return this;
    }

    public MessagePresenter createMessagePresenter(){

        // The list is empty when nothing was added or every handler passed was null.
        if(mSendFormStateHandler.size() == 0) {
            addDefaultStateFormHandler();
        }

        return new MessagePresenter(messageData, mSendFormStateHandler);
    }

    /**
     * Adds to the builder's own list, so a second create call finds it non-empty and adds no
     * second default.
     */
    private void addDefaultStateFormHandler() {
        mSendFormStateHandler.add(new SendFormCommentHandler());
    }
}
