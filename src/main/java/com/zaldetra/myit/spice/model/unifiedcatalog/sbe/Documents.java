/*
 * Describes a document and its attachment, and moves it between Android components as a Parcel.
 * All six fields are strings, read in the same order that writeToParcel writes them. getMineType
 * maps the attachment's file extension, taken by getFileExt from attachmentName, to a MIME type
 * string, and falls back to text/plain for anything it does not list.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.sbe;

import android.os.Parcel;
import android.os.Parcelable;

public class Documents implements Parcelable {

    private String name;
    private String documentType;
    private String url;
    private String attachmentName;
    private String attachmentUrl;
    /**
     * Kept as the string it was given; nothing here parses it as a number.
     */
    private String size;

    /**
     * The read order must mirror writeToParcel. Because every field is a string, swapping two
     * reads would put values in the wrong fields without any error.
     */
    public Documents(Parcel in) {
        name = in.readString();
        documentType = in.readString();
        url = in.readString();
        attachmentName = in.readString();
        attachmentUrl = in.readString();
        size = in.readString();
    }

    public static final Parcelable.Creator<Documents> CREATOR = new Parcelable.Creator<Documents>() {
        @Override
        public Documents createFromParcel(Parcel source) {
            return new Documents(source);
        }

        @Override
        public Documents[] newArray(int size) {
            return new Documents[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(documentType);
        parcel.writeString(url);
        parcel.writeString(attachmentName);
        parcel.writeString(attachmentUrl);
        parcel.writeString(size);
    }

    public String getName() {
        return name;
    }

    public String getDocumentType() {
        return documentType;
    }

    public String getUrl() {
        return url;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public String getSize() {
        return size;
    }

    /**
     * Matching ignores case and the first match wins, so "Report.PDF" yields application/pdf. An
     * unlisted extension such as "zip" keeps the default text/plain. A name without a dot is
     * compared as a whole, so "readme" also falls back to text/plain. attachmentName must be
     * non-null because getFileExt calls methods on it.
     */
    public String getMineType() {
        String type = "text/plain";
        String attachementType = getFileExt(getAttachmentName());
        if (attachementType.equalsIgnoreCase("txt")) {
            type = "text/plain";
        } else if (attachementType.equalsIgnoreCase("pdf")) {
            type = "application/pdf";
        } else if (attachementType.equalsIgnoreCase("ai")) {
            type = "application/postscript";
        } else if (attachementType.equalsIgnoreCase("psd")) {
            type = "image/vnd.adobe.photoshop";
        } else if (attachementType.equalsIgnoreCase("jpeg") || attachementType.equalsIgnoreCase("jpg")) {
            type = "image/jpeg";
        } else if (attachementType.equalsIgnoreCase("gif"))
            type = "image/gif";
        else if (attachementType.equalsIgnoreCase("bmp")) {
            type = "image/bmp";
        } else if (attachementType.equalsIgnoreCase("tiff")) {
            type = "image/tiff";
        } else if (attachementType.equalsIgnoreCase("tif")) {
            type = "image/tiff";
        } else if (attachementType.equalsIgnoreCase("png")) {
            type = "image/png";
        } else if (attachementType.equalsIgnoreCase("docx")) {
            type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        } else if (attachementType.equalsIgnoreCase("doc")) {
            type = "application/msword";
        } else if (attachementType.equalsIgnoreCase("ppt")) {
            type = "application/vnd.ms-powerpoint";
        } else if (attachementType.equalsIgnoreCase("pptx")) {
            type = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
        } else if (attachementType.equalsIgnoreCase("pps")) {
            type = "application/vnd.ms-powerpoint";
        } else if (attachementType.equalsIgnoreCase("ppsx")) {
            type = "application/vnd.openxmlformats-officedocument.presentationml.slideshow";
        } else if (attachementType.equalsIgnoreCase("vsd")) {
            type = "application/vnd.visio";
        } else if (attachementType.equalsIgnoreCase("wmv")) {
            type = "video/x-ms-wmv";
        } else if (attachementType.equalsIgnoreCase("avi")) {
            type = "video/x-msvideo";
        } else if (attachementType.equalsIgnoreCase("mp4")) {
            type = "application/mp4";
        }
        return type;
    }

    /**
     * Returns everything after the last dot: "a.b.pdf" gives "pdf" and "notes." gives "". A name
     * with no dot comes back whole, because lastIndexOf's -1 plus one is 0. The argument must not
     * be null.
     */
    public static String getFileExt(String Attachmentname) {
        return Attachmentname.substring(Attachmentname.lastIndexOf(".") + 1, Attachmentname.length());
    }
}
