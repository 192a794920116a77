/*
 * Holds a categorization name and a tiers value typed as Object, and can be sent through an
 * Android Parcel.
 */
package com.zaldetra.myit.spice.model.knowledgearticle;

import android.os.Parcel;
import android.os.Parcelable;

public class Categorization implements Parcelable {
  private String name;
  /**
   * tiers is neither written to nor read from the Parcel, so a copy rebuilt from a Parcel always
   * has it null.
   */
  private Object tiers;

  protected Categorization(Parcel in) {
    name = in.readString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<Categorization> CREATOR = new Creator<Categorization>() {
    @Override
    public Categorization createFromParcel(Parcel in) {
      return new Categorization(in);
    }

    @Override
    public Categorization[] newArray(int size) {
      return new Categorization[size];
    }
  };
}
