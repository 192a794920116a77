/*
 * Models a catalog category node that can be copied, packed into an Android Parcel and compared.
 * Each category carries an id, name, provider source name, source type, parent id and an array of
 * child categories. A whole subtree travels through one parcel, because children are written and
 * read recursively with the same CREATOR. Equality and hashing use only the id, so two objects
 * with the same id count as one in sets and maps whatever their other fields hold.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.browsecategories;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSourceType;
import com.zaldetra.myit.unifiedcatalog.drilldown.immersiveview.AbstractCategory;

public class CatalogCategory implements AbstractCategory{

    public CatalogCategory() {
    }

    /**
     * Shallow copy: the children array reference is shared with the source, so changing an element
     * in one array shows in the other.
     */
    public CatalogCategory(CatalogCategory category) {
        this.providerSourceName = category.getProviderSourceName();
        this.id = category.getId();
        this.name = category.getName();
        this.sourceType = category.getSourceType();
        this.children = category.getChildren();
        this.parentId = category.getParentId();
        this.hasChildren = category.getHasChildren();
    }

    protected CatalogCategory(Parcel in) {
        providerSourceName = in.readString();
        id = in.readString();
        name = in.readString();
        // The source type travels as its enum ordinal, with -1 standing for null. Reordering the
        // CatalogSourceType constants would map parcels written before the change to different
        // values.
        int tmpSourceType = in.readInt();
        sourceType = tmpSourceType == -1 ? null : CatalogSourceType.values()[tmpSourceType];
        parentId = in.readString();
        // The order parentId, then children, then hasChildren must mirror writeToParcel exactly,
        // since Parcel fields carry no names.
        children = in.createTypedArray(CatalogCategory.CREATOR);
        // hasChildren is its own flag and is not derived from the children array, so it can be
        // true while children is null or empty.
        hasChildren = in.readInt() == 1;
    }

    public void setProviderSourceName(String providerSourceName) {
        this.providerSourceName = providerSourceName;
    }

    public String getProviderSourceName() {
        return providerSourceName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public boolean getHasChildren() {
        return hasChildren;
    }

    public void setHasChildren(boolean hasChildren) {
        this.hasChildren = hasChildren;
    }

    public CatalogSourceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(CatalogSourceType sourceType) {
        this.sourceType = sourceType;
    }

    public CatalogCategory[] getChildren() {
        return children;
    }

    public String getParentId() {
        return parentId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(providerSourceName);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(this.sourceType == null ? -1 : this.sourceType.ordinal());
        dest.writeString(parentId);
        // Each child is written through its own writeToParcel, so nested children recurse to any
        // depth.
        dest.writeTypedArray(children, 0);
        dest.writeInt(hasChildren ? 1 : 0);
    }

    public static final Parcelable.Creator<CatalogCategory> CREATOR = new Parcelable.Creator<CatalogCategory>() {
        @Override
        public CatalogCategory createFromParcel(Parcel in) {
            return new CatalogCategory(in);
        }

        @Override
        public CatalogCategory[] newArray(int size) {
            return new CatalogCategory[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CatalogCategory that = (CatalogCategory) o;
        return id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    private String providerSourceName;
    private String id;
    private String name;
    private String parentId;
    private CatalogCategory[] children;
    private CatalogSourceType sourceType;
    private boolean hasChildren;
}
