/*
 * Holds an id and a permission string and can be carried in an Android Parcel, with id written and
 * read before permission. Its one constructor takes a Parcel, and it has no getters or setters.
 */
package com.zaldetra.myit.spice.model.knowledgearticle;

import android.os.Parcel;
import android.os.Parcelable;

public class AccessMapping implements Parcelable {
  private String id;
  private String permission;

  protected AccessMapping(Parcel in) {
    id = in.readString();
    permission = in.readString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeString(permission);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<AccessMapping> CREATOR = new Creator<AccessMapping>() {
    @Override
    public AccessMapping createFromParcel(Parcel in) {
      return new AccessMapping(in);
    }

    @Override
    public AccessMapping[] newArray(int size) {
      return new AccessMapping[size];
    }
  };
}
