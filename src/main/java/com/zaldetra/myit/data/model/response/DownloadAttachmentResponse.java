package com.zaldetra.myit.data.model.response;

import com.zaldetra.myit.data.provider.activitystream.HeaderParserUtils;
import com.zaldetra.myit.data.storage.FileStorageUtils;

import org.apache.commons.lang3.StringUtils;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * A downloaded attachment: the file it was saved to and its MIME type.
 */
public class DownloadAttachmentResponse {

    private String filePath;
    private String mimeType;

    /**
     * Saves the body to the cache as "Attachment" with the extension of its Content-Type, which
     * becomes the MIME type (application/octet-stream when the header is missing). The file path
     * stays null when the body could not be saved.
     */
    public static DownloadAttachmentResponse fromResponse(Response<ResponseBody> response) {
        DownloadAttachmentResponse result = new DownloadAttachmentResponse();
        String contentType = HeaderParserUtils.getContentType(response.headers());
        result.setMimeType(contentType == null ? FileStorageUtils.DEFAULT_MIME_TYPE
                : StringUtils.substringBefore(contentType, ";").trim());
        if (response.body() != null) {
            result.setFilePath(FileStorageUtils.saveFile("Attachment",
                    HeaderParserUtils.getExtension(result.getMimeType()), response.body().byteStream()));
        }
        return result;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
