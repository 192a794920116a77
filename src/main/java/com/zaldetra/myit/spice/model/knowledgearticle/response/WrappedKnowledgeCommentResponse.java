/*
 * Response type whose payload is a KnowledgeCommentResponse.
 */
package com.zaldetra.myit.spice.model.knowledgearticle.response;

import com.zaldetra.myit.spice.model.Response;

public class WrappedKnowledgeCommentResponse extends Response<KnowledgeCommentResponse> {
}
