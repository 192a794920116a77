/*
 * Pairs a work note with status information, and exposes only the status.
 */
package com.zaldetra.myit.spice.model.knowledgearticle.response;

public class KnowledgeCommentResponse {

    private WorkNote workNote;
    private StatusInfo statusInfo;

    public StatusInfo getStatusInfo() {
        return statusInfo;
    }
}
