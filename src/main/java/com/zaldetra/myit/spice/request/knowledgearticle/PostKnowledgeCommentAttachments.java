/*
 * Posts a comment with attached files to one knowledge item as a multipart form. Each file path
 * becomes a "file[]" part and the comment becomes a "text" part, and the raw response body is
 * returned as a string. MultipartData only carries the text and file paths into the request.
 */
package com.zaldetra.myit.spice.request.knowledgearticle;

import com.zaldetra.myit.spice.request.BaseRequest;

import java.util.ArrayList;
import java.util.List;

import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class PostKnowledgeCommentAttachments extends BaseRequest<String> {

    private static final String PATH = "/rest/myit/attachment/file/knowledge/{id}/worknote";

    private static final String FILE = "file[]";
    private static final String TEXT = "text";

    private final MultipartData mMultipartData;
    private final String mKnowledgeId;

    public PostKnowledgeCommentAttachments(MultipartData multipartData, String knowledgeId) {
        super(String.class);
        mMultipartData = multipartData;
        mKnowledgeId = knowledgeId;
    }

    @Override
    public String loadData() throws Exception {
        // Multipart content type for the upload; any response type is accepted because the body is
        // read as a plain String.
        final HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        List<MediaType> acceptableMediaTypes = new ArrayList<>();
        acceptableMediaTypes.add(MediaType.ALL);
        headers.setAccept(acceptableMediaTypes);

        final MultiValueMap<String, Object> multipartData = new LinkedMultiValueMap<>();

        // LinkedMultiValueMap keeps insertion order and repeats the key, so the files go out first
        // under the same name, one part per path. An empty list sends only the text part.
        for (String fileName: mMultipartData.getFileNames()) {
            // FileSystemResource opens the file when the body is written, not here.
            multipartData.add(FILE, new FileSystemResource(fileName));
        }

        multipartData.add(TEXT, mMultipartData.getCommentText());

        HttpEntity<MultiValueMap<String, Object>> requestEntity =
            new HttpEntity<>(multipartData, headers);

        ResponseEntity<String> entity = getRestTemplate().exchange(buildUriString(PATH),
                HttpMethod.POST,
                requestEntity,
                String.class,
                mKnowledgeId);

        return entity.getBody();
    }

    public static class MultipartData {
        private final String mCommentText;
        private final List<String> mFileNames;

        /**
         * Keeps the given list itself rather than a copy, so later changes to it are seen when
         * loadData runs.
         */
        public MultipartData(String commentText, List<String> fileNames) {
            mCommentText = commentText;
            mFileNames = fileNames;
        }

        public List<String> getFileNames() {
            return mFileNames;
        }

        public String getCommentText() {
            return mCommentText;
        }
    }

}
