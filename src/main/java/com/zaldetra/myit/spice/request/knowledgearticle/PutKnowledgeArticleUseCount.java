/*
 * Follows the same flow as the not-useful request but targets the use-count endpoint: a PUT keyed
 * by provider source name and ID, whose response yields one article.
 */
package com.zaldetra.myit.spice.request.knowledgearticle;

import com.zaldetra.myit.spice.model.knowledgearticle.KnowledgeArticle;
import com.zaldetra.myit.spice.model.knowledgearticle.response.KnowledgeArticleResponse;
import com.zaldetra.myit.spice.request.BaseRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class PutKnowledgeArticleUseCount extends BaseRequest<KnowledgeArticle> {

    private static final String PATH = "/rest/myit/knowledge/useCount/{providerSourceName}/{id}";

    private String mProviderSourceName;
    private String mId;

    public PutKnowledgeArticleUseCount(String providerSourceName, String id) {
        super(KnowledgeArticle.class);
        this.mProviderSourceName = providerSourceName;
        this.mId = id;
    }

    @Override
    public KnowledgeArticle loadData() throws Exception {
        // Nothing from this request goes into the body, so a placeholder Object is sent and its
        // encoding is left to the configured converters.
        HttpEntity<?> requestEntity = new HttpEntity<Object>(new Object());
        ResponseEntity<KnowledgeArticleResponse[]> knowledgeArticleResponse =
                getRestTemplate().exchange(
                        buildUriString(PATH),
                        HttpMethod.PUT, requestEntity,
                        KnowledgeArticleResponse[].class,
                        mProviderSourceName,
                        mId);

        // Unwraps the body, then the first wrapper, then its first item; an empty array at either
        // level throws ArrayIndexOutOfBoundsException.
        return knowledgeArticleResponse.getBody()[0].getItems()[0];
    }

}
