/*
 * Holds the response to a cart update (id, content and the two dates, all as strings) and carries
 * it between Android components as a Parcelable.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdateCartResponse implements Parcelable {
    private String id;
    private String content;
    /**
     * Dates are strings here, unlike the long timestamps in ShoppingCartWrapperItem.
     */
    private String createDate;
    private String modifiedDate;

    /**
     * The only constructor; it reads the four strings in the order writeToParcel writes them.
     */
    protected UpdateCartResponse(Parcel in) {
        id = in.readString();
        content = in.readString();
        createDate = in.readString();
        modifiedDate = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(content);
        dest.writeString(createDate);
        dest.writeString(modifiedDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UpdateCartResponse> CREATOR = new Creator<UpdateCartResponse>() {
        @Override
        public UpdateCartResponse createFromParcel(Parcel in) {
            return new UpdateCartResponse(in);
        }

        @Override
        public UpdateCartResponse[] newArray(int size) {
            return new UpdateCartResponse[size];
        }
    };
}
