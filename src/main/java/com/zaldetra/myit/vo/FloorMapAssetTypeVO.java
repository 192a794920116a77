/*
 * Holds one asset type read from a database row. The type carries display labels for good, bad and
 * unknown status, action and alias text, and flags for check-in, reservations, which room details
 * to show, and what a user may do. The Cursor constructor reads each column by name, turns integer
 * flag columns into booleans, and hands the shared id, name and time columns to init from BaseVO.
 * The text fields have setters, but the flags have getters only, so they are fixed once the row is
 * read.
 */
package com.zaldetra.myit.vo;

import android.database.Cursor;

public class FloorMapAssetTypeVO extends BaseVO {

	private String desc;
	private String goodStatusLabel;
	private String badStatusLabel;
	private String actions;
	private String alias;
    private String unknownStatusLabel;
	private boolean allowsCheckin;
	private boolean allowsReservations;
	private boolean showCapacity;
	private boolean showHasProjector;
	private boolean showHasWhiteboard;
	private boolean userCanCreate;
	private boolean userCanUpdateStatus;

	/**
	 * The cursor must already be positioned on a row. getColumnIndexOrThrow throws
	 * IllegalArgumentException when a named column is absent, so the query feeding this cursor
	 * must select every column listed here.
	 */
	public FloorMapAssetTypeVO(Cursor c) {
		String id = c.getString(c.getColumnIndexOrThrow("ID"));
		String name = c.getString(c.getColumnIndexOrThrow("NAME"));

		long getTime = c.getLong(c.getColumnIndexOrThrow("GETTIME"));
		long createDate = c.getLong(c.getColumnIndexOrThrow("CREATEDATE"));
		long modifiedDate = c.getLong(c.getColumnIndexOrThrow("MODIFIEDDATE"));

		desc =     c.getString(c.getColumnIndexOrThrow("DESC"));
		goodStatusLabel =  c.getString(c.getColumnIndexOrThrow("GOODSTATUSLABEL"));
		badStatusLabel = c.getString(c.getColumnIndexOrThrow("BADSTATUSLABEL"));
		actions =    c.getString(c.getColumnIndexOrThrow("ACTIONS"));
		alias =    c.getString(c.getColumnIndexOrThrow("ALIAS"));
        unknownStatusLabel = c.getString(c.getColumnIndexOrThrow("UNKNOWNSTATUSLABEL"));

		// Only a stored value of exactly 1 gives true. For example 0, 2 and -1 all give false, so
		// any other truthy encoding in the column would read as false.
		allowsCheckin = (c.getInt(c.getColumnIndexOrThrow("ALLOWSCHECKIN")) == 1);
		allowsReservations = (c.getInt(c.getColumnIndexOrThrow("ALLOWSRESERVATIONS")) == 1);
		showCapacity = (c.getInt(c.getColumnIndexOrThrow("SHOWCAPACITY")) == 1);
		showHasProjector = (c.getInt(c.getColumnIndexOrThrow("SHOWHASPROJECTOR")) == 1);
		showHasWhiteboard = (c.getInt(c.getColumnIndexOrThrow("SHOWHASWHITEBOARD")) == 1);
		userCanCreate = (c.getInt(c.getColumnIndexOrThrow("USERCANCREATE")) == 1);
		userCanUpdateStatus = (c.getInt(c.getColumnIndexOrThrow("USERCANUPDATESTATUS")) == 1);

		// The base fields are set through init and not through super(...), because their values
		// must first be read from the cursor, and a super call has to be the constructor's first
		// statement.
		init(id, name, getTime, createDate, modifiedDate);
	}


	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getGoodStatusLabel() {
		return goodStatusLabel;
	}

	public void setGoodStatusLabel(String goodStatusLabel) {
		this.goodStatusLabel = goodStatusLabel;
	}

	public String getBadStatusLabel() {
		return badStatusLabel;
	}

	public void setBadStatusLabel(String badStatusLabel) {
		this.badStatusLabel = badStatusLabel;
	}

	public String getActions() {
		return actions;
	}

	public void setActions(String actions) {
		this.actions = actions;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * Returns the base class's getName(), so anything that prints this object as text shows the
	 * type's name.
	 */
	@Override
	public String toString(){
		return getName();
	}

	public String getUnknownStatusLabel() {
		return unknownStatusLabel;
	}

	public void setUnknownStatusLabel(String unknownStatusLabel) {
		this.unknownStatusLabel = unknownStatusLabel;
	}

	/**
	 * This getter and the six after it only read the flags set in the constructor; no setter
	 * exists for them.
	 */
	public boolean isAllowsCheckin() {
		return allowsCheckin;
	}

	public boolean isAllowsReservations() {
		return allowsReservations;
	}

	public boolean showCapacity() {
		return showCapacity;
	}

	public boolean showHasProjector() {
		return showHasProjector;
	}

	public boolean showHasWhiteboard() {
		return showHasWhiteboard;
	}

	public boolean canUserCreate() {
		return userCanCreate;
	}

	public boolean canUserUpdateStatus() {
		return userCanUpdateStatus;
	}
}
