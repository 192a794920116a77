/*
 * Describes content that is either HTML or a file, chosen by an int type, with the HTML text, the
 * file value and a MIME type as separate properties.
 */
package com.zaldetra.myit.data.model.response;

public class HowToServerSideResponse {

    /**
     * Values for mType; nothing in this class links the chosen type to which of mHtml or mFile is
     * filled.
     */
    public static final int TYPE_HTML = 0;
    public static final int TYPE_FILE = 1;

    /**
     * Starts at 0, which equals TYPE_HTML when it is never set.
     */
    private int mType;
    private String mHtml;
    private String mFile;
    private String mMimeType;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public String getHtml() {
        return mHtml;
    }

    public void setHtml(String html) {
        this.mHtml = html;
    }

    public String getFile() {
        return mFile;
    }

    public void setFile(String file) {
        this.mFile = file;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void setMimeType(String mimeType) {
        this.mMimeType = mimeType;
    }
}
