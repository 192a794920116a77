/*
 * A menu entry with a public name, icon id and menu id, plus an optional linked submenu entry.
 * Equality and hashing use menuId only. The entry is Parcelable, and a linked submenu is written
 * as a nested parcelable, so a chain of entries is stored one inside another.
 */
package com.zaldetra.myit.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class MenuObject implements Parcelable {

	public String name;
	public int iconId;
	public int menuId;
    private MenuObject linkedSubMenuObject;

    public MenuObject(){

    }

	public MenuObject( int menuId) {
		this.menuId = menuId;
	}

	public MenuObject(int menuId, int iconId) {
		this.menuId = menuId;
		this.iconId = iconId;
	}

    public MenuObject getLinkedSubMenuObject() {
        return linkedSubMenuObject;
    }

    public void setLinkedSubMenuObject(MenuObject linkedSubMenuObject) {
        this.linkedSubMenuObject = linkedSubMenuObject;
    }

    @Override
	public boolean equals(Object o) {
		// Name, icon and linked submenu are ignored. For example, two entries with menuId 5 are
		// equal even when their names differ. This matches hashCode returning menuId.
		return o instanceof MenuObject && ((MenuObject) o).menuId == menuId;
	}

	@Override
	public int hashCode() {
		return menuId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read iconId, name, menuId and the linked entry in exactly
        // this order.
        dest.writeInt(this.iconId);
        dest.writeString(this.name);
        dest.writeInt(this.menuId);
        // Parcel.writeParcelable writes a null marker when there is no linked entry, and
        // readParcelable then returns null.
        dest.writeParcelable(this.linkedSubMenuObject, flags);
	}

    protected MenuObject(Parcel in) {
        this.iconId = in.readInt();
        this.name = in.readString();
        this.menuId = in.readInt();
        // MenuObject's class loader is passed so that the nested entry's class can be found when
        // it is recreated.
        this.linkedSubMenuObject = in.readParcelable(MenuObject.class.getClassLoader());
    }

    public static final Parcelable.Creator<MenuObject> CREATOR = new Parcelable.Creator<MenuObject>() {
        @Override
        public MenuObject createFromParcel(Parcel source) {
            return new MenuObject(source);
        }

        @Override
        public MenuObject[] newArray(int size) {
            return new MenuObject[size];
        }
    };
}
