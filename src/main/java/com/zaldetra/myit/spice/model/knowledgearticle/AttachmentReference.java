/*
 * Points to one attachment by its id and the id of its data source, held in public fields, and
 * supports transfer through an Android Parcel.
 */
package com.zaldetra.myit.spice.model.knowledgearticle;

import android.os.Parcel;
import android.os.Parcelable;

public class AttachmentReference implements Parcelable {
  public String attachmentId;
  public String dataSourceId;

  public AttachmentReference() {
    super();
  }

  /**
   * Reads attachmentId and then dataSourceId, the order writeToParcel writes them. Changing the
   * order on only one side would swap the two values.
   */
  protected AttachmentReference(Parcel in) {
    attachmentId = in.readString();
    dataSourceId = in.readString();
  }

  public static final Creator<AttachmentReference> CREATOR = new Creator<AttachmentReference>() {
    @Override
    public AttachmentReference createFromParcel(Parcel in) {
      return new AttachmentReference(in);
    }

    @Override
    public AttachmentReference[] newArray(int size) {
      return new AttachmentReference[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(attachmentId);
    dest.writeString(dataSourceId);
  }
}
