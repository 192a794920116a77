/*
 * Pairs an integer code with a text label, which Gson maps to the JSON keys "code" and "label". It
 * supports Android Parcel transfer, writing the code before the label on both sides.
 */
package com.zaldetra.myit.spice.model.knowledgearticle;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FeedbackRange implements Parcelable {

  /**
   * The m-prefixed field names differ from the JSON keys, so these annotations are what link each
   * field to its key.
   */
  @SerializedName("code")
  private int mCode;

  @SerializedName("label")
  private String mLabel;

  public FeedbackRange() {
  }

  public int getCode() {
    return mCode;
  }

  public void setCode(int code) {
    mCode = code;
  }

  public String getLabel() {
    return mLabel;
  }

  public void setLabel(String label) {
    mLabel = label;
  }


  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(mCode);
    dest.writeString(mLabel);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  protected FeedbackRange(Parcel in) {
    mCode = in.readInt();
    mLabel = in.readString();
  }

  public static final Parcelable.Creator<FeedbackRange> CREATOR = new Parcelable.Creator<FeedbackRange>() {
    @Override
    public FeedbackRange createFromParcel(Parcel source) {
      return new FeedbackRange(source);
    }

    @Override
    public FeedbackRange[] newArray(int size) {
      return new FeedbackRange[size];
    }
  };

  /**
   * Holds the same two key strings as the SerializedName values above. The annotations use
   * literals rather than these constants, so changing one does not change the other.
   */
  public class RestKeys {

    public static final String CODE = "code";
    public static final String LABEL = "label";
  }
}
