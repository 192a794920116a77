/*
 * Holds one user profile that Gson fills from the JSON keys given in @SerializedName, and that
 * Android can pass between components as a Parcel. writeToParcel writes every field as a tagged
 * value and CREATOR reads them back in the same order, so the two lists must match field for
 * field; a field added to one and not the other shifts every value after it.
 */
package com.zaldetra.myit.menu.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class User implements Parcelable {
    @Expose
    @SerializedName("jid")
    private String jid;
    @Expose
    @SerializedName("elementId")
    private String elementId;
    @Expose
    @SerializedName("firstName")
    private String firstName;
    @Expose
    @SerializedName("lastName")
    private String lastName;
    @Expose
    @SerializedName("displayName")
    private String displayName;
    @Expose
    @SerializedName("profileType")
    private String profileType;
    @Expose
    @SerializedName("tenantId")
    private String tenantId;
    @Expose
    @SerializedName("deleted")
    private boolean deleted;
    @Expose
    @SerializedName("extraData")
    private String extraData;
    @Expose
    @SerializedName("thumbnail")
    private String thumbnail;
    @Expose
    @SerializedName("thumbnailMime")
    private String thumbnailMime;
    @Expose
    @SerializedName("totalFollowing")
    private int totalFollowing;
    /**
     * The blank line does not detach the annotations; they still apply to totalFollowingUsers.
     */
    @Expose
    @SerializedName("totalFollowingUsers")

    private int totalFollowingUsers;
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("createDate")
    private long createDate;
    @Expose
    @SerializedName("modifiedDate")
    private long modifiedDate;

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getElementId() {
        return elementId;
    }

    public void setElementId(String elementId) {
        this.elementId = elementId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getProfileType() {
        return profileType;
    }

    public void setProfileType(String profileType) {
        this.profileType = profileType;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getThumbnailMime() {
        return thumbnailMime;
    }

    public void setThumbnailMime(String thumbnailMime) {
        this.thumbnailMime = thumbnailMime;
    }

    public int getTotalFollowing() {
        return totalFollowing;
    }

    public void setTotalFollowing(int totalFollowing) {
        this.totalFollowing = totalFollowing;
    }

    public int getTotalFollowingUsers() {
        return totalFollowingUsers;
    }

    public void setTotalFollowingUsers(int totalFollowingUsers) {
        this.totalFollowingUsers = totalFollowingUsers;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getCreateDate() {
        return createDate;
    }

    /**
     * Takes an int that is widened to long, so this setter only stores values within int range;
     * Gson and the Parcel set the field directly.
     */
    public void setCreateDate(int createDate) {
        this.createDate = createDate;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    /**
     * Same int-to-long widening as setCreateDate.
     */
    public void setModifiedDate(int modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    public int describeContents() { return 0; }

    /**
     * writeValue boxes primitives and writes a type tag before each value, so readValue can
     * rebuild Boolean, Integer and Long objects without a separate schema.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(jid);
        out.writeValue(elementId);
        out.writeValue(firstName);
        out.writeValue(lastName);
        out.writeValue(displayName);
        out.writeValue(profileType);
        out.writeValue(tenantId);
        out.writeValue(deleted);
        out.writeValue(extraData);
        out.writeValue(thumbnail);
        out.writeValue(thumbnailMime);
        out.writeValue(totalFollowing);
        out.writeValue(totalFollowingUsers);
        out.writeValue(id);
        out.writeValue(createDate);
        out.writeValue(modifiedDate);
    }

    /**
     * Parcelable requires this public static field named CREATOR to rebuild User objects from a
     * Parcel.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {

        public User createFromParcel(Parcel in) {

            // Fields are set directly, bypassing the setters and their int parameters for the
            // dates.
            User user = new User();
            // Each readValue returns Object; the cast must match the type written at the same
            // position, or a ClassCastException is thrown.
            user.jid = (String) in.readValue(String.class.getClassLoader());
            user.elementId = (String) in.readValue(String.class.getClassLoader());
            user.firstName = (String) in.readValue(String.class.getClassLoader());
            user.lastName = (String) in.readValue(String.class.getClassLoader());
            user.displayName = (String) in.readValue(String.class.getClassLoader());
            user.profileType = (String) in.readValue(String.class.getClassLoader());
            user.tenantId = (String) in.readValue(String.class.getClassLoader());
            // The Boolean read back is unboxed by the cast; boolean.class has a null class loader,
            // so readValue falls back to its default, which these built-in types do not need.
            user.deleted = (boolean) in.readValue(boolean.class.getClassLoader());
            user.extraData = (String) in.readValue(String.class.getClassLoader());
            user.thumbnail = (String) in.readValue(String.class.getClassLoader());
            user.thumbnailMime = (String) in.readValue(String.class.getClassLoader());
            // Integer values are unboxed the same way; a null here would throw
            // NullPointerException, but writeToParcel writes boxed primitives, never null, at
            // these positions.
            user.totalFollowing = (int) in.readValue(int.class.getClassLoader());
            user.totalFollowingUsers = (int) in.readValue(int.class.getClassLoader());
            user.id = (String) in.readValue(String.class.getClassLoader());
            // dates are written as Long values
            user.createDate = (long) in.readValue(long.class.getClassLoader());
            user.modifiedDate = (long) in.readValue(long.class.getClassLoader());
            return user;
        }

        // Used by Parcel to build typed arrays of User.
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
