/*
 * Posts an ArticleFeedbackRequest for one article and returns the raw response body as a String.
 * The provider source name and article id fill the two placeholders of the path template, and the
 * request object becomes the JSON body.
 */
package com.zaldetra.myit.spice.request.knowledgearticle.feedback;

import com.zaldetra.myit.spice.request.BaseRequest;

public class PostArticleFeedback extends BaseRequest<String> {

    /**
     * Placeholders are filled by position from the varargs of postForObject, so providerSourceName
     * must come first; for example, "X" and "42" give ".../feedback/X/42".
     */
    private static final String PATH = "/rest/myit/knowledge/feedback/{providerSourceName}/{id}";
    private String mProviderSourceName;
    private String mArticleId;
    private ArticleFeedbackRequest mFeedbackRequest;

    public PostArticleFeedback(String providerSourceName, String articleId, ArticleFeedbackRequest mFeedbackRequest) {
        super(String.class);
        this.mProviderSourceName = providerSourceName;
        this.mArticleId = articleId;
        this.mFeedbackRequest = mFeedbackRequest;
    }

    @Override
    public String loadData() throws Exception {
        // The body is written by the template's message converters, and the String.class response
        // type makes the reply come back unparsed.
        return getRestTemplate().postForObject(buildUriString(PATH), mFeedbackRequest, String.class, mProviderSourceName, mArticleId);

    }
}
