/*
 * Represents one catalog entry in a section, carrying its source type, display settings,
 * timestamps, status and a source-specific ExtData payload. Static helpers turn an item's source
 * type into category names, by casting ExtData to the subtype that source uses, and into a string
 * resource for its heading. The display type keeps both a current and an original value. Equality
 * is keyed on tenant, source type, external id and id, and natural ordering follows the search
 * score. Parcel writing and reading share one fixed field order.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetra.myit.R;
import com.zaldetra.myit.spice.model.mystuff.Status;
import com.zaldetra.myit.spice.model.mystuff.SubCategories;
import com.zaldetra.myit.spice.model.unifiedcatalog.extdata.ExtData;
import com.zaldetra.myit.spice.model.unifiedcatalog.extdata.ExternalWorkflow;
import com.zaldetra.myit.spice.model.unifiedcatalog.extdata.HowToExtData;
import com.zaldetra.myit.spice.model.unifiedcatalog.extdata.QuickLinkExtData;
import com.zaldetra.myit.spice.model.unifiedcatalog.extdata.SbeExtData;
import com.zaldetra.myit.spice.model.unifiedcatalog.extdata.SrmExtData;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Category;
import com.zaldetra.myit.spice.util.deserializer.PolymorphicField;

import java.util.ArrayList;
import java.util.List;

public class CatalogSectionItem implements Parcelable, Catalogable, Comparable<CatalogSectionItem> {
    /**
     * Category name returned when getItemCategories has no branch for the item's source type.
     */
    public static final String UNKNOWN_CATEGORY = "Other";
    private String providerSourceName;

    /**
     * True only for SBE payloads whose external workflow is LINK. Any other ExtData subtype, or a
     * null payload, gives false.
     */
    public boolean isExternalLink() {
        if (extData instanceof SbeExtData) {
            SbeExtData sbeExtData = (SbeExtData) extData;
            return sbeExtData.getExternalWorkflow() != null && sbeExtData.getExternalWorkflow() == ExternalWorkflow.LINK;
        }
        return false;
    }

    /**
     * Reads category names from the item's ExtData, cast to the subtype that matches the source
     * type: SRM and HRCM_SRD use SrmExtData, SBE uses SbeExtData, HOW_TO uses HowToExtData and
     * QUICK_LINK uses QuickLinkExtData. For example, an SBE item with categories named A and B
     * gives [A, B], while an RKM item gives [Other]. An SRM item with no payload gives an empty
     * list.
     */
    public static List<String> getItemCategories(CatalogSectionItem item) {
        final List<String> categories = new ArrayList<String>();

        switch (item.getSourceType()) {
            case SRM:
                SrmExtData srmExtData = (SrmExtData) item.getExtData();
                if (srmExtData != null) {
                    categories.add(srmExtData.getCategoryName());
                }
                break;
            case SBE:
                SbeExtData sbeExtData = (SbeExtData) item.getExtData();
                // An SBE item with no categories yields an empty list, not the Other fallback.
                if (sbeExtData.getCategories().size() > 0) {
                    categories.addAll(extractSbeCategories(sbeExtData.getCategories()));
                }
                break;
            case HRCM_SRD:
                SrmExtData srmHrcmExtData = (SrmExtData) item.getExtData();
                categories.add(srmHrcmExtData.getCategoryName());
                break;
            case HOW_TO:
                HowToExtData howToExtData = (HowToExtData) item.getExtData();
                categories.add(howToExtData.getCategoryName());
                break;
            case QUICK_LINK:
                QuickLinkExtData quickLinkExtData = (QuickLinkExtData) item.getExtData();
                categories.add(quickLinkExtData.getCategoryName());
                break;
            default: categories.add(UNKNOWN_CATEGORY);
                break;
        }

        return categories;
    }

    private boolean hasActions;
    private List<SubCategories> subCategories;

    public boolean hasActions() {
        return hasActions;
    }

    public void setHasActions(boolean hasActions) {
        this.hasActions = hasActions;
    }

    /**
     * 
     * @return subcategories
     */
    public List<SubCategories> getSubCategories() {
        return subCategories;
    }

    public void setSubCategories(List<SubCategories> subCategories) {
        this.subCategories = subCategories;
    }

    public boolean isFromRequestAgain() {
        return fromRequestAgain;
    }

    /**
     * Maps a source type to a string resource id for its heading. Sources without a case, such as
     * CLM or HRCM_SRD, fall back to the generic other label.
     */
    public static int getLocalizedNameForSourceType(CatalogSourceType sourceType) {
        switch (sourceType) {
            case SRM:
                return R.string.service_request_default_title;
            case HOW_TO:
                return R.string.how_to_header;
            case RKM:
                return R.string.knowledge_header;
            case QUICK_LINK:
                return R.string.quick_links;
            case SBE:
                return R.string.unified_catalog_sbe_text;
            default:
                return R.string.mail_type_other;
        }
    }

    private CatalogSourceType sourceType;
    private String tenantId;
    private String imageUrl;
    private String label;
    private String externalId;
    private long modifiedDate;
    private String id;
    private String term;
    /**
     * Display type in effect before the first setDisplayType call. It is not written to the
     * parcel, so a parcel copy starts with it null again.
     */
    private CatalogDisplayType orginalDisplayType;
    private CatalogDisplayType displayType;
    private int orderNumber;
    private long createDate;
    private String description;
    private Status status;
    private boolean fromRequestAgain;
    /**
     * The concrete ExtData subtype must match sourceType, or the casts in getItemCategories fail.
     */
    @PolymorphicField
    private ExtData extData;
    /**
     * Search relevance value read only by compareTo. It is not parceled, so a parcel copy has 0.
     */
    private double score;

    @Override
    public CatalogSourceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(CatalogSourceType sourceType) {
        this.sourceType = sourceType;
    }

    public String getImageUrl() {
        return imageUrl;
    }
	public String getLabel() {
		return label;
	}

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTerm() {
		return term;
	}

	public CatalogDisplayType getDisplayType() {
		return displayType;
	}

    public CatalogDisplayType getOriginalDisplayType() {
        return orginalDisplayType;
	}

    /**
     * Sets the display type, remembering the first one as the original display type.
     */
	public void setDisplayType(CatalogDisplayType displayType) {
		// Only the first call records the prior value. Example: JSON gives LARGE,
		// setDisplayType(LIST) stores LARGE as the original, and a later setDisplayType(REGULAR)
		// leaves the original at LARGE. If displayType was still null at the first call, the
		// original stays null and the next call records it again.
		if(orginalDisplayType == null) {
			orginalDisplayType = this.displayType;
		}

		this.displayType = displayType;
	}

    @Override
    public int getOrderNumber() {
		return orderNumber;
	}

	public long getCreateDate() {
		return createDate;
	}

	public String getDescription() {
		return description;
	}

    public ExtData getExtData() {
        return extData;
    }

    public void setExtData(ExtData extData) {
        this.extData = extData;
    }


    //
    // region Parcelable
    //

    public CatalogSectionItem(Parcel source) {
        readFromParcel(source);
    }

    public CatalogSectionItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order is the wire format and must match readFromParcel exactly. Booleans go as
        // single bytes, 1 for true.
        dest.writeString(providerSourceName);
        dest.writeString(tenantId);
        dest.writeSerializable(sourceType);
        dest.writeString(imageUrl);
        dest.writeString(label);
        dest.writeString(externalId);
        dest.writeLong(modifiedDate);
        dest.writeString(id);
        dest.writeString(term);
        dest.writeSerializable(displayType);
        dest.writeInt(orderNumber);
        dest.writeLong(createDate);
        dest.writeString(description);
        // writeParcelable stores the class name, so readParcelable can recreate the concrete
        // ExtData or Status subtype.
        dest.writeParcelable(extData, flags);
        dest.writeParcelable(status, flags);
        dest.writeTypedList(subCategories);
        dest.writeByte((byte) (hasActions ? 1 : 0));
        dest.writeByte((byte) (fromRequestAgain ? 1 : 0));
    }

    private void readFromParcel(Parcel source) {
        providerSourceName = source.readString();
        tenantId = source.readString();
        sourceType = (CatalogSourceType) source.readSerializable();
        imageUrl = source.readString();
        label = source.readString();
        externalId = source.readString();
        modifiedDate = source.readLong();
        id = source.readString();
        term = source.readString();
        displayType = (CatalogDisplayType) source.readSerializable();
        orderNumber = source.readInt();
        createDate = source.readLong();
        description = source.readString();
        // The ExtData class loader resolves whichever subtype name was written.
        extData = source.readParcelable(ExtData.class.getClassLoader());
        status = source.readParcelable(Status.class.getClassLoader());
        // readTypedList needs a fresh list to fill. A null subCategories list comes back as an
        // empty list.
        subCategories = new ArrayList<>();
        source.readTypedList(subCategories, SubCategories.CREATOR);
        hasActions = source.readByte() != 0;
        fromRequestAgain = source.readByte() != 0;
    }

    public static final Creator<CatalogSectionItem> CREATOR = new Creator<CatalogSectionItem>() {

        @Override
        public CatalogSectionItem createFromParcel(Parcel source) {
            return new CatalogSectionItem(source);
        }

        @Override
        public CatalogSectionItem[] newArray(int size) {
            return new CatalogSectionItem[size];
        }
    };
    //
    // endregion
    //

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CatalogSectionItem that = (CatalogSectionItem) o;

        // Identity is tenant, source type, external id and id, each compared null-safely. Label,
        // display type, score and the other fields are ignored, and two items with all four values
        // null are equal.
        if (tenantId != null ? !tenantId.equals(that.tenantId) : that.tenantId != null) {
            return false;
        }

        if (sourceType != that.sourceType) {
            return false;
        }

        if (externalId != null ? !externalId.equals(that.externalId) : that.externalId != null) {
            return false;
        }

        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals with the multiply-by-31 pattern, each null
        // adding 0, so equal items hash equally.
        int result = tenantId != null ? tenantId.hashCode() : 0;
        result = 31 * result + (sourceType != null ? sourceType.hashCode() : 0);
        result = 31 * result + (externalId != null ? externalId.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        return result;
    }

    @Override
    public int compareTo(CatalogSectionItem rhs) {
        // Sorts ascending by score: an item scoring 0.4 comes before one scoring 0.9. This
        // ordering ignores the fields equals uses, so two unequal items can compare as 0.
        return Double.compare(score, rhs.score);
    }

    public void setFromRequestAgain(boolean fromRequestAgain) {
        this.fromRequestAgain = fromRequestAgain;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public boolean isCompanyPreferred() {
        // Reads the entitlement flag from ExtData, so extData must be set before this call.
        return  extData.isEntitled();
    }

    /**
     * Maps each SBE Category to its name in list order, keeping duplicates.
     */
    private static List<String> extractSbeCategories(List<Category> categories) {
        final List<String> categoriesString = new ArrayList<String>();
        for (Category category : categories) {
            categoriesString.add(category.getName());
        }
        return categoriesString;
    }

    public String getProviderSourceName() {
        return providerSourceName;
    }

    public void setProviderSourceName(String providerSourceName) {
        this.providerSourceName = providerSourceName;
    }

    public String getTenantId() {
        return tenantId;
    }
}
