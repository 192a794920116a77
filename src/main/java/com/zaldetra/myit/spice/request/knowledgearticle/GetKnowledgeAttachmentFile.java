/*
 * Downloads one knowledge attachment's raw bytes with a GET keyed by the data source and
 * attachment IDs from the given AttachmentInfo. It packs the bytes, the response Content-Type and
 * the attachment's stored name into a Response.
 */
package com.zaldetra.myit.spice.request.knowledgearticle;

import com.zaldetra.myit.spice.model.knowledgearticle.AttachmentInfo;
import com.zaldetra.myit.spice.request.BaseRequest;

import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class GetKnowledgeAttachmentFile extends BaseRequest<GetKnowledgeAttachmentFile.Response> {

    private static final String PATH = "/rest/myit/attachment/file/knowledge/?dataSourceId={dataSourceId}&attachmentId={attachmentId}";
    private static final String TAG = "GetKnowledgeAttachmentFile";
    private AttachmentInfo mAttachmentInfo;
    public static final Object REQUEST_KEY = GetKnowledgeAttachmentFile.class.getName();

    public GetKnowledgeAttachmentFile(AttachmentInfo attachmentInfo) {
        super(Response.class);
        mAttachmentInfo = attachmentInfo;
    }

    @Override
    public Response loadData() throws Exception {
        RestTemplate restTemplate = getRestTemplate();

        // A null request entity sends the GET without a body, and asking for byte[] keeps the
        // content undecoded.
        ResponseEntity<byte[]> responseEntity = restTemplate.exchange(
                buildUriString(PATH),
                HttpMethod.GET,
                null,
                byte[].class,
                mAttachmentInfo.attachmentReference.dataSourceId,
                mAttachmentInfo.attachmentReference.attachmentId);

        Response fileResponse = new Response();
        // Requires a Content-Type header: HttpHeaders.getContentType returns null without one, and
        // toString then throws.
        fileResponse.contentType = responseEntity.getHeaders().getContentType().toString();
        fileResponse.content = responseEntity.getBody();
        fileResponse.fileName = mAttachmentInfo.name;
        return fileResponse;
    }

    /**
     * An inner, non-static class, so each Response holds a reference to the request that created
     * it.
     */
    public class Response {
        public String contentType;
        public String fileName;
        public byte[] content;
    }
}
