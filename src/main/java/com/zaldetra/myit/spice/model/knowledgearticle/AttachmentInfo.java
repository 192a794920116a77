/*
 * Describes an attachment by name, size, thumbnail, id and a nested AttachmentReference, all held
 * in public fields, and can be written to and read from an Android Parcel.
 */
package com.zaldetra.myit.spice.model.knowledgearticle;

import android.os.Parcel;
import android.os.Parcelable;

public class AttachmentInfo implements Parcelable {
  public String name;
  public long size;
  public String thumbnail;
  public AttachmentReference attachmentReference;
  public String id;

  /**
   * Leaves every field at its default, so callers set the public fields directly.
   */
  public AttachmentInfo() {
    super();
  }

  /**
   * Reads values in writeToParcel's order. The nested reference is rebuilt using
   * AttachmentReference's class loader, and a reference written as null comes back null.
   */
  protected AttachmentInfo(Parcel in) {
    name = in.readString();
    size = in.readLong();
    thumbnail = in.readString();
    attachmentReference = in.readParcelable(AttachmentReference.class.getClassLoader());
    id = in.readString();
  }

  public static final Creator<AttachmentInfo> CREATOR = new Creator<AttachmentInfo>() {
    @Override
    public AttachmentInfo createFromParcel(Parcel in) {
      return new AttachmentInfo(in);
    }

    @Override
    public AttachmentInfo[] newArray(int size) {
      return new AttachmentInfo[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name);
    dest.writeLong(size);
    dest.writeString(thumbnail);
    dest.writeParcelable(attachmentReference, flags);
    dest.writeString(id);
  }
}
