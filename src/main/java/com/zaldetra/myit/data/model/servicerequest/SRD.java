/*
 * Model that adds display, cost, date and favorite fields to BaseItem, is Parcelable and
 * implements FavoriteModel. Many fields are boxed Double, Integer or Long so they can be null when
 * no value was supplied, and several flags, such as isQuickPick, isProblem and isHidden, are
 * Integers rather than booleans. A Parcel round trip writes BaseItem's state first and then this
 * class's fields in one fixed order, which the Parcel constructor reads back in the same order.
 * The favorite state comes from favoriteId, with favoriteEnabled kept as a separate flag.
 */
package com.zaldetra.myit.data.model.servicerequest;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaldetra.myit.components.favorite.FavoriteModel;
import com.zaldetra.myit.data.model.BaseItem;

public class SRD extends BaseItem implements Parcelable, FavoriteModel {

    private String providerSourceName;
    private String instructions;
    private boolean phoneHidden;
    /**
     * Cost, costCurrencyCode and costFractionDigits are separate fields; nothing in this class
     * combines them into a formatted price.
     */
    private Double cost;
    private Integer quantity;
    /**
     * Integer flags such as this one, isProblem and isHidden can be null as well as a number; of
     * their getters, only isHidden() maps null to 0.
     */
    private Integer isQuickPick;
    private String icon;
    private boolean isSupported;
    private Integer isProblem;
    /**
     * The three dates are boxed Long values and stay null when unset.
     */
    private Long expectedDate;
    private Long dateRequired;
    private String title;
    private boolean attachmentEnabled;
    private String costCurrencyCode;
    private Integer costFractionDigits;
    private boolean hasOboPrivileges;
    private Integer quickPickOrder;
    private String imageUrl;
    private Integer turnaroundTimeUnits;
    private Long completionDate;
    private boolean emailHidden;
    private Integer turnaroundTime;
    private String desc;
    private Integer isHidden;
    private Integer onlineStatus;

    /**
     * Kept apart from favoriteId: setting this flag does not change isFavorited, and clearing
     * favoriteId does not change this flag.
     */
    private boolean favoriteEnabled;
    private String favoriteId;

    /**
     * Empty no-argument constructor; every field keeps its default until a setter runs, which is
     * null for Strings and boxed numbers and false for booleans.
     */
    @SuppressWarnings("unused")
    public SRD() {
    }

    /**
     * Reads BaseItem's fields first through super(in), then this class's own fields in the order
     * writeToParcel writes them. The Double, Integer and Long fields are read as values, so a
     * null written by writeToParcel comes back null.
     */
    protected SRD(Parcel in) {
        super(in);
        providerSourceName = in.readString();
        instructions = in.readString();
        phoneHidden = in.readByte() != 0;
        icon = in.readString();
        isSupported = in.readByte() != 0;
        title = in.readString();
        attachmentEnabled = in.readByte() != 0;
        costCurrencyCode = in.readString();
        // readValue returns whatever type writeValue stored at this position, so if the read and
        // write orders drift apart, the cast can throw ClassCastException instead of reading a
        // wrong number.
        costFractionDigits = (Integer) in.readValue(Integer.class.getClassLoader());
        hasOboPrivileges = in.readByte() != 0;
        imageUrl = in.readString();
        emailHidden = in.readByte() != 0;
        desc = in.readString();
        expectedDate = (Long) in.readValue(Long.class.getClassLoader());
        completionDate = (Long) in.readValue(Long.class.getClassLoader());
        dateRequired = (Long) in.readValue(Long.class.getClassLoader());
        isHidden = (Integer) in.readValue(Integer.class.getClassLoader());
        onlineStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        // A byte flag sits between the boxed values here; moving it on one side only shifts every
        // later read.
        favoriteEnabled = in.readByte() != 0;
        cost = (Double) in.readValue(Double.class.getClassLoader());
        quantity = (Integer) in.readValue(Integer.class.getClassLoader());
        isQuickPick = (Integer) in.readValue(Integer.class.getClassLoader());
        isProblem = (Integer) in.readValue(Integer.class.getClassLoader());
        quickPickOrder = (Integer) in.readValue(Integer.class.getClassLoader());
        turnaroundTime = (Integer) in.readValue(Integer.class.getClassLoader());
        turnaroundTimeUnits = (Integer) in.readValue(Integer.class.getClassLoader());
        // Read last, as writeToParcel writes it last.
        favoriteId = in.readString();
    }

    public static final Creator<SRD> CREATOR = new Creator<SRD>() {
        @Override
        public SRD createFromParcel(Parcel in) {
            return new SRD(in);
        }

        @Override
        public SRD[] newArray(int size) {
            return new SRD[size];
        }
    };

    /**
     * Writes the superclass first to match super(in) in the constructor. The Double, Integer and
     * Long fields are written with writeValue, so each one may be null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay first, since the Parcel constructor starts with super(in) and reads BaseItem's
        // fields before this class's own.
        super.writeToParcel(dest, flags);
        dest.writeString(providerSourceName);
        dest.writeString(instructions);
        dest.writeByte((byte) (phoneHidden ? 1 : 0));
        dest.writeString(icon);
        dest.writeByte((byte) (isSupported ? 1 : 0));
        dest.writeString(title);
        dest.writeByte((byte) (attachmentEnabled ? 1 : 0));
        dest.writeString(costCurrencyCode);
        dest.writeValue(costFractionDigits);
        dest.writeByte((byte) (hasOboPrivileges ? 1 : 0));
        dest.writeString(imageUrl);
        dest.writeByte((byte) (emailHidden ? 1 : 0));
        dest.writeString(desc);
        dest.writeValue(expectedDate);
        dest.writeValue(completionDate);
        dest.writeValue(dateRequired);
        dest.writeValue(isHidden);
        dest.writeValue(onlineStatus);
        dest.writeByte((byte) (favoriteEnabled ? 1 : 0));
        dest.writeValue(cost);
        dest.writeValue(quantity);
        dest.writeValue(isQuickPick);
        dest.writeValue(isProblem);
        dest.writeValue(quickPickOrder);
        dest.writeValue(turnaroundTime);
        dest.writeValue(turnaroundTimeUnits);
        dest.writeString(favoriteId);
    }

    public String getProviderSourceName() {
        return providerSourceName;
    }

    public void setProviderSourceName(String providerSourceName) {
        this.providerSourceName = providerSourceName;
    }

    public String getInstructions() {
        return instructions;
    }

    public boolean isPhoneHidden() {
        return phoneHidden;
    }

    public Double getCost() {
        return cost;
    }

    public Integer getQuantity() {
        return quantity;
    }

    /**
     * Returns the raw Integer, so an unset value comes back null.
     */
    public Integer isQuickPick() {
        return isQuickPick;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isSupported() {
        return isSupported;
    }

    public Integer isProblem() {
        return isProblem;
    }

    public Long getExpectedDate() {
        return expectedDate;
    }

    public Long getDateRequired() {
        return dateRequired;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAttachmentEnabled() {
        return attachmentEnabled;
    }

    public String getCostCurrencyCode() {
        return costCurrencyCode;
    }

    public Integer getCostFractionDigits() {
        return costFractionDigits;
    }

    public boolean hasOboPrivileges() {
        return hasOboPrivileges;
    }

    public Integer getQuickPickOrder() {
        return quickPickOrder;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Integer getTurnaroundTimeUnits() {
        return turnaroundTimeUnits;
    }

    public Long getCompletionDate() {
        return completionDate;
    }

    public boolean isEmailHidden() {
        return emailHidden;
    }

    public Integer getTurnaroundTime() {
        return turnaroundTime;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Maps a null flag to 0 so callers can unbox or compare it without a null check, unlike the
     * other Integer getters, which return null as stored; for example, an unset flag gives 0 and a
     * stored 1 gives 1.
     */
    public Integer isHidden() {
        return isHidden == null ? 0 : isHidden;
    }


    public Integer getOnlineStatus() {
        return onlineStatus;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public void setPhoneHidden(boolean phoneHidden) {
        this.phoneHidden = phoneHidden;
    }

    public void setCost(Double cost) {
        this.cost = cost;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public void setQuickPick(Integer quickPick) {
        isQuickPick = quickPick;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setSupported(boolean supported) {
        isSupported = supported;
    }

    public void setProblem(Integer problem) {
        isProblem = problem;
    }

    public void setExpectedDate(Long expectedDate) {
        this.expectedDate = expectedDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAttachmentEnabled(boolean attachmentEnabled) {
        this.attachmentEnabled = attachmentEnabled;
    }

    public void setCostCurrencyCode(String costCurrencyCode) {
        this.costCurrencyCode = costCurrencyCode;
    }

    public void setCostFractionDigits(Integer costFractionDigits) {
        this.costFractionDigits = costFractionDigits;
    }

    public void setHasOboPrivileges(boolean hasOboPrivileges) {
        this.hasOboPrivileges = hasOboPrivileges;
    }

    public void setQuickPickOrder(Integer quickPickOrder) {
        this.quickPickOrder = quickPickOrder;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTurnaroundTimeUnits(Integer turnaroundTimeUnits) {
        this.turnaroundTimeUnits = turnaroundTimeUnits;
    }

    public void setCompletionDate(Long completionDate) {
        this.completionDate = completionDate;
    }

    /**
     * Stores into dateRequired even though the parameter is named requiredDate.
     */
    public void setDateRequired(Long requiredDate) {
        this.dateRequired = requiredDate;
    }

    public void setEmailHidden(boolean emailHidden) {
        this.emailHidden = emailHidden;
    }

    public void setTurnaroundTime(Integer turnaroundTime) {
        this.turnaroundTime = turnaroundTime;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setHidden(Integer hidden) {
        isHidden = hidden;
    }

    public void setOnlineStatus(Integer onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Changes only the enabled flag; the favorite id, and so isFavorited, is left untouched.
     */
    @Override
    public void setFavoriteEnabled(boolean enabled) {
        this.favoriteEnabled = enabled;
    }

    @Override
    public boolean isFavoriteEnabled() {
        return favoriteEnabled;
    }

    @Override
    public String getFavoriteId() {
        return favoriteId;
    }

    @Override
    public void setFavoriteId(String id) {
        // Passing null or an empty string clears the favorited state that isFavorited reports.
        this.favoriteId = id;
    }

    /**
     * True when favoriteId is non-null and non-empty, so null and an empty string both mean not
     * favorited; favoriteEnabled is not checked.
     */
    @Override
    public boolean isFavorited() {
        return !TextUtils.isEmpty(favoriteId);
    }
}
