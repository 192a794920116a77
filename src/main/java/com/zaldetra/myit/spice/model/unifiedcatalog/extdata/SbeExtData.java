/*
 * Holds a catalog item's extended data on top of the ExtData base fields, and moves it between
 * Android components as a Parcel. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them. The base class reads and writes its own part first in both, so the
 * two methods must always be changed together. The nested ProvisioningTime, AvailableDay2Action
 * and DynamicStatus types follow the same read/write pairing for their own fields and are parceled
 * inside this object. Most getters return stored values directly, while getPaymentTypeString,
 * isExternalLink and ProvisioningTime.getTimeUnit derive a value or substitute a default.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.extdata;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetra.myit.R;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.BannerImage;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Category;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Quantity;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.SbeProfile;
import com.zaldetra.myit.spice.util.JsonContainer;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Model class for SBE catalog extended data.
 */
@SuppressWarnings("unused")
public class SbeExtData extends ExtData {
    private String categoryId;
    private String price;
    private float rating;
    private int ratingCount;
    private String currency;
    private PaymentType paymentType;
    private String freeLabelText;
    private String paymentSchedule;
    private ProvisioningTime provisioningTime;
    private List<AvailableDay2Action> availableDay2Actions;
    private List<DynamicStatus> dynamicStatus;
    private String status;
    private String externalWorkflowId;
    /**
     * Parceled as its ordinal, or -1 when null, rather than through Java serialization like the
     * other enums here.
     */
    private ExternalWorkflow externalWorkflow;
    private TemplateType templateType;
    private List<SbeProfile> bundledServices;
    private List<Category> categories;
    private List<BannerImage> images;
    private JsonContainer settings;
    private String imageUrl;
    private String externalUrl;
    private String excerpt;
    /**
     * Parceled as a single byte, 1 for true and 0 for false.
     */
    private boolean quickRequest;
    private Quantity quantity;

    /**
     * Parceled through writeSerializable. A null value is reported as Free by
     * getPaymentTypeString.
     */
    public enum PaymentType {
        Once, Recurring, Free
    }
    /**
     * The SerializedName annotations fix the JSON strings Gson matches for BUNDLE and SERVICE,
     * while UNKNOWN carries none.
     */
    public enum TemplateType {
        UNKNOWN,
        @SerializedName("BUNDLE")
        BUNDLE,
        @SerializedName("SERVICE")
        SERVICE
    }
    /**
     * Unit of a ProvisioningTime. UNKNOWN is also what getTimeUnit substitutes when no unit was
     * set or read.
     */
    public enum TimeUnitEnum {
        UNKNOWN, @SerializedName("DAY") DAY, @SerializedName("HOUR") HOUR, @SerializedName("MIN") MIN;

        /**
         * Returns the length of one unit in milliseconds: DAY is 24*60*60*1000 = 86,400,000, HOUR
         * is 3,600,000, MIN is 60,000 and UNKNOWN is 0, so any product with it is 0 for an unknown
         * unit. The products are computed as int, stay far below the int limit, and are then
         * widened to long.
         */
        public long getMilliseconds() {
            switch (this) {
                case DAY:
                    return 24 * 60 * 60 * 1000;
                case HOUR:
                    return 60 * 60 * 1000;
                case MIN:
                    return 60 * 1000;
                default:
                    return 0;
            }
        }

        /**
         * Picks one string resource per unit and resolves it through the given Context's
         * resources. UNKNOWN falls back to R.string.unknown. The context must be non-null because
         * its resources are read directly.
         */
        public String getDisplayString(Context context) {
            int res;
            switch (this) {
                case DAY:
                    res = R.string.sh_updated_days;
                    break;
                case HOUR:
                    res = R.string.sh_updated_hours;
                    break;
                case MIN:
                    res = R.string.sh_updated_minutes;
                    break;
                default:
                    res = R.string.unknown;
                    break;
            }
            return context.getResources().getString(res);
        }
    }

    /**
     * A numeric value paired with a unit, plus a type string. It declares only a Parcel
     * constructor.
     */
    public static class ProvisioningTime implements Parcelable {
        private String type;
        private int value;
        private TimeUnitEnum timeUnit;

        /**
         * Reads type, value, then timeUnit, the same order writeToParcel uses. timeUnit comes back
         * through Java serialization and may be null.
         */
        public ProvisioningTime(Parcel in) {
            type = in.readString();
            value = in.readInt();
            timeUnit = (TimeUnitEnum) in.readSerializable();
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        /**
         * Replaces a null unit with UNKNOWN and stores it, so this never returns null and later
         * calls see the same stored UNKNOWN.
         */
        public TimeUnitEnum getTimeUnit() {
            if (timeUnit == null) {
                timeUnit = TimeUnitEnum.UNKNOWN;
            }
            return timeUnit;
        }

        public void setTimeUnit(TimeUnitEnum timeUnit) {
            this.timeUnit = timeUnit;
        }

        /**
         * Required by the Parcelable contract so readParcelable, as used by the SbeExtData
         * constructor, can rebuild instances.
         */
        public static final Creator<ProvisioningTime> CREATOR = new Creator<ProvisioningTime>() {
            @Override
            public ProvisioningTime createFromParcel(Parcel in) {
                return new ProvisioningTime(in);
            }

            @Override
            public ProvisioningTime[] newArray(int size) {
                return new ProvisioningTime[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(type);
            dest.writeInt(value);
            dest.writeSerializable(timeUnit);
        }
    }

    public static class AvailableDay2Action implements Parcelable {
        private String hint;
        private String referenceId;
        private String id;
        private String name;

        /**
         * Field order hint, referenceId, id, name must match writeToParcel below, or the strings
         * land in the wrong fields.
         */
        public AvailableDay2Action(Parcel in) {
            this.hint = in.readString();
            this.referenceId = in.readString();
            this.id = in.readString();
            this.name = in.readString();
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getHint() {
            return hint;
        }

        public void setHint(String hint) {
            this.hint = hint;
        }

        public String getReferenceId() {
            return referenceId;
        }

        public void setReferenceId(String referenceId) {
            this.referenceId = referenceId;
        }

        public static final Creator<AvailableDay2Action> CREATOR = new Creator<AvailableDay2Action>() {
            @Override
            public AvailableDay2Action createFromParcel(Parcel in) {
                return new AvailableDay2Action(in);
            }

            @Override
            public AvailableDay2Action[] newArray(int size) {
                return new AvailableDay2Action[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(hint);
            dest.writeString(referenceId);
            dest.writeString(id);
            dest.writeString(name);
        }
    }

    /**
     * Parceled as three strings and read back by the SbeExtData constructor as elements of the
     * dynamicStatus list.
     */
    public static class DynamicStatus implements Parcelable {
        private String id;
        private String name;
        private String type;

        /**
         * Reads id, name and type in the same order writeToParcel writes them.
         */
        public DynamicStatus(Parcel in) {
            id = in.readString();
            name = in.readString();
            type = in.readString();
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public static final Creator<DynamicStatus> CREATOR = new Creator<DynamicStatus>() {
            @Override
            public DynamicStatus createFromParcel(Parcel in) {
                return new DynamicStatus(in);
            }

            @Override
            public DynamicStatus[] newArray(int size) {
                return new DynamicStatus[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(type);
        }
    }

    /**
     * Leaves every field of this class at its default: null, zero or false.
     */
    public SbeExtData() {
        super();
    }

    public SbeExtData(Parcel in) {
        // The base class reads its fields first, matching the super.writeToParcel call at the
        // start of writeToParcel.
        super(in);
        this.categoryId = in.readString();
        this.price = in.readString();
        this.currency = in.readString();
        this.rating = in.readFloat();
        this.paymentType = (PaymentType) in.readSerializable();
        this.freeLabelText = in.readString();
        this.paymentSchedule = in.readString();
        this.ratingCount = in.readInt();
        this.provisioningTime = in.readParcelable(ProvisioningTime.class.getClassLoader());
        // Each list is created empty before readList, because readList appends elements into the
        // list it is given.
        this.dynamicStatus = new ArrayList<>();
        in.readList(this.dynamicStatus, DynamicStatus.class.getClassLoader());
        this.status = in.readString();
        this.availableDay2Actions = new ArrayList<>();
        in.readList(this.availableDay2Actions, AvailableDay2Action.class.getClassLoader());
        this.externalWorkflowId = in.readString();
        // A value of -1 marks a null workflow. Any other value is an index into
        // ExternalWorkflow.values(), so it decodes correctly only while the enum's constant order
        // matches the writer's.
        int externalWorkflowIndex = in.readInt();
        this.externalWorkflow = (externalWorkflowIndex == -1) ? null : ExternalWorkflow.values()[externalWorkflowIndex];
        this.templateType = (TemplateType) in.readSerializable();
        this.bundledServices = new ArrayList<>();
        in.readList(this.bundledServices, SbeProfile.class.getClassLoader());
        this.categories = new ArrayList<>();
        in.readList(this.categories, Category.class.getClassLoader());
        this.images = new ArrayList<>();
        in.readList(this.images, Category.class.getClassLoader());
        this.settings = in.readParcelable(JsonContainer.class.getClassLoader());
        this.imageUrl = in.readString();
        this.externalUrl = in.readString();
        this.excerpt = in.readString();
        // A non-zero byte means true, matching the 1 or 0 written for quickRequest.
        this.quickRequest = in.readByte() != 0;
        this.quantity = in.readParcelable(Quantity.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link android.os.Parcelable#PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every write here is mirrored in the same position by the Parcel constructor. Adding,
        // removing or reordering a field on one side only shifts all later reads.
        super.writeToParcel(dest, flags);
        dest.writeString(categoryId);
        dest.writeString(price);
        dest.writeString(currency);
        dest.writeFloat(rating);
        dest.writeSerializable(paymentType);
        dest.writeString(freeLabelText);
        dest.writeString(paymentSchedule);
        dest.writeInt(ratingCount);
        dest.writeParcelable(provisioningTime, flags);
        dest.writeList(dynamicStatus);
        dest.writeString(status);
        dest.writeList(availableDay2Actions);
        dest.writeString(externalWorkflowId);
        // For example, a workflow whose ordinal is 2 is written as 2, and a null workflow is
        // written as -1.
        dest.writeInt((externalWorkflow == null) ? -1 : externalWorkflow.ordinal());
        dest.writeSerializable(templateType);
        dest.writeList(bundledServices);
        dest.writeList(categories);
        dest.writeList(images);
        dest.writeParcelable(settings, flags);
        dest.writeString(imageUrl);
        dest.writeString(externalUrl);
        dest.writeString(excerpt);
        // Parcel has no boolean write used here, so the flag is stored as one byte.
        dest.writeByte((byte) (quickRequest ? 1 : 0));
        dest.writeParcelable(quantity, flags);
    }

    /**
     * Exposes the images field under a different name and returns the list itself, not a copy.
     */
    public List<BannerImage> getBannerImages() {
        return images;
    }

    public void setBannerImages(List<BannerImage> images) {
        this.images = images;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public TemplateType getTemplateType() {
        return templateType;
    }

    public void setTemplateType(TemplateType templateType) {
        this.templateType = templateType;
    }

    public List<SbeProfile> getBundledServices() {
        return bundledServices;
    }

    public void setBundledServices(List<SbeProfile> bundledServices) {
        this.bundledServices = bundledServices;
    }

    public List<AvailableDay2Action> getAvailableDay2Actions() {
        return availableDay2Actions;
    }

    public void setAvailableDay2Actions(List<AvailableDay2Action> availableDay2Actions) {
        this.availableDay2Actions = availableDay2Actions;
    }

    public List<DynamicStatus> getDynamicStatus() {
        return dynamicStatus;
    }

    public void setDynamicStatus(List<DynamicStatus> dynamicStatus) {
        this.dynamicStatus = dynamicStatus;
    }

    public JsonContainer getSettings() {
        return settings;
    }

    public void setSettings(JsonContainer settings) {
        this.settings = settings;
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    /**
     * Maps the enum to its constant name and treats a null payment type as Free, so the result is
     * never null.
     */
    public String getPaymentTypeString() {
        if (paymentType == null) {
            return "Free";
        }
        switch (paymentType) {
            case Once:
                return "Once";
            case Recurring:
                return "Recurring";
            case Free:
            default:
                return "Free";
        }
    }

    public void setPaymentType(PaymentType paymentType) {
        this.paymentType = paymentType;
    }

    public String getFreeLabelText() {
        return freeLabelText;
    }

    public void setFreeLabelText(String freeLabelText) {
        this.freeLabelText = freeLabelText;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public float getRating() {
        return rating;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPaymentSchedule() {
        return paymentSchedule;
    }

    public void setPaymentSchedule(String paymentSchedule) {
        this.paymentSchedule = paymentSchedule;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public void setRatingCount(int ratingCount) {
        this.ratingCount = ratingCount;
    }

    public ProvisioningTime getProvisioningTime() {
        return provisioningTime;
    }

    public void setProvisioningTime(ProvisioningTime provisioningTime) {
        this.provisioningTime = provisioningTime;
    }

    /**
     * Parcel entry point for this class. createFromParcel delegates to the Parcel constructor.
     */
    public static final Creator<SbeExtData> CREATOR = new Creator<SbeExtData>() {
        public SbeExtData createFromParcel(Parcel source) {
            return new SbeExtData(source);
        }

        public SbeExtData[] newArray(int size) {
            return new SbeExtData[size];
        }
    };

    public String getExternalWorkflowId() {
        return externalWorkflowId;
    }

    public ExternalWorkflow getExternalWorkflow() {
        return externalWorkflow;
    }

    /**
     * True only when the workflow is ExternalWorkflow.LINK. A null workflow yields false.
     */
    public boolean isExternalLink() {
        return getExternalWorkflow() != null && getExternalWorkflow() == ExternalWorkflow.LINK;
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public void setExternalUrl(String externalUrl) {
        this.externalUrl = externalUrl;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public void setExternalWorkflow(ExternalWorkflow externalWorkflow) {
        this.externalWorkflow = externalWorkflow;
    }

    public void setQuickRequest(boolean quickRequest) { this.quickRequest = quickRequest; }

    public boolean isQuickRequest() { return quickRequest; }

    public Quantity getQuantity() {
        return quantity;
    }
}
