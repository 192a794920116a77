/*
 * A serializable record of one survey answer with its question, rating, request and user, held in
 * public mutable fields.
 */
package com.zaldetra.myit.data.model.response;

import java.io.Serializable;

public class SurveyResponse implements Serializable{

    public String id;
    /**
     * Boxed Longs, so these dates may be null, unlike the primitive completed flag.
     */
    public Long createDate;
    public Long modifiedDate;
    public String answer;
    public String rate;
    public String question;
    public String requestId;
    public String requestTitle;
    public String imageUrl;
    public String userId;
    public boolean completed;

}
