package com.zaldetra.myit.data.model.request;

/**
 * An image to upload: file name, MIME type and the bytes.
 */
public class ImageRequest {

    private String fileName;
    private String mimeType;
    private byte[] fileContent;

    public ImageRequest(String fileName, String mimeType, byte[] fileContent) {
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.fileContent = fileContent;
    }

    public String getMimeType() {
        return mimeType;
    }

    public byte[] getFileContent() {
        return fileContent;
    }
}
