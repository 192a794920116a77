/*
 * Wraps a single comment title so it can be passed between Android components as a Parcelable.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart;

import android.os.Parcel;
import android.os.Parcelable;

public class ShoppingCartComment implements Parcelable {

    private String title;

    public ShoppingCartComment(String title) {
        this.title = title;
    }

    /**
     * Reads the one string writeToParcel writes; a null title comes back as null.
     */
    public ShoppingCartComment (Parcel parcel){
        this.title = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
    }

    public static final Creator<ShoppingCartComment> CREATOR = new Creator<ShoppingCartComment>(){

        public ShoppingCartComment createFromParcel(Parcel source) {
            return new ShoppingCartComment(source);
        }

        public ShoppingCartComment[] newArray(int size) {
            return new ShoppingCartComment[size];
        }
    };

}
