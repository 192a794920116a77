/*
 * Adds a text comment to one knowledge item by PUT and checks the outcome twice. The HTTP status
 * must be 2xx, or null is returned. The first returned comment's StatusInfo must report Success,
 * or a RestClientException carrying the server's message is thrown.
 */
package com.zaldetra.myit.spice.request.knowledgearticle;

import com.zaldetra.myit.spice.model.knowledgearticle.requestentities.KnowledgeComment;
import com.zaldetra.myit.spice.model.knowledgearticle.response.KnowledgeCommentResponse;
import com.zaldetra.myit.spice.model.knowledgearticle.response.StatusInfo;
import com.zaldetra.myit.spice.model.knowledgearticle.response.WrappedKnowledgeCommentResponse;
import com.zaldetra.myit.spice.request.BaseRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestClientException;

public class PutKnowledgeComment extends BaseRequest<KnowledgeCommentResponse> {

    private static final String PATH = "/rest/myit/knowledge/worknote/{id}";
    /**
     * Inclusive bounds of the success range.
     */
    private static final int MIN_SUCCESS_CODE_RANGE = 200;
    private static final int MAX_SUCCESS_CODE_RANGE = 299;

    private final String mComment;
    private final String mKnowledgeId;

    public PutKnowledgeComment(String comment, String knowledgeId) {
        super(KnowledgeCommentResponse.class);
        mComment = comment;
        mKnowledgeId = knowledgeId;
    }

    @Override
    public KnowledgeCommentResponse loadData() throws Exception {
        // The comment text is wrapped in a KnowledgeComment, which the template serializes as the
        // PUT body.
        HttpEntity<?> requestEntity = new HttpEntity<>(new KnowledgeComment(mComment));
        ResponseEntity<WrappedKnowledgeCommentResponse[]> result = getRestTemplate().exchange(
                buildUriString(PATH),
                HttpMethod.PUT,
                requestEntity,
                WrappedKnowledgeCommentResponse[].class,
                mKnowledgeId);

        // A missing status or one outside 200–299 returns null before the body is read. The
        // body and StatusInfo are read only when the status is within 200–299.
        if (result.getStatusCode() == null || !isSuccessfulResult(result)) {
            return null;
        }

        // First item of the first wrapper; an empty array at either level throws
        // ArrayIndexOutOfBoundsException.
        KnowledgeCommentResponse knowledgeCommentResponse = result.getBody()[0].getItems()[0];

        StatusInfo response = knowledgeCommentResponse.getStatusInfo();
        // A 2xx reply can still carry a failure StatusInfo; throwing turns it into a request
        // failure with the server's message instead of a result.
        if (StatusInfo.Type.Success != response.getType()) {
            throw new RestClientException(response.getMessage());
        }
        return knowledgeCommentResponse;
    }

    /**
     * Both bounds are inclusive: 200 and 299 pass, and 300 fails.
     */
    private boolean isSuccessfulResult(final ResponseEntity<WrappedKnowledgeCommentResponse[]> result) {
        return result.getStatusCode().value() >= MIN_SUCCESS_CODE_RANGE &&
               result.getStatusCode().value() <= MAX_SUCCESS_CODE_RANGE;
    }

}
