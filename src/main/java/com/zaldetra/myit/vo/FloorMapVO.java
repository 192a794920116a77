/*
 * Holds one floor map: a description, a location id, image and thumbnail strings, the floor order,
 * a tile count and the image dimensions. It is built either from a Cursor row or from explicit
 * values, and both ways set the base id, name and time fields. usingDownloadImage starts true and
 * changes only through its setter. toString returns the name.
 */
package com.zaldetra.myit.vo;

import android.database.Cursor;

public class FloorMapVO extends BaseVO {

	private String desc;
	private String locationId;
	private String image;
	private String thumbnail;
	private int floorOrder;
	/**
	 * Defaults to true. Neither constructor sets it, so only setUsingDownloadImage changes it.
	 */
	private boolean usingDownloadImage = true;
	private int tileCount;
	private int imageWidth;
	private int imageHeight;

	/**
	 * Column names differ from field names here. FLOORIMAGE fills image, FLOORIMAGETHUMBNAIL fills
	 * thumbnail, and FLOORIMAGEWIDTH and FLOORIMAGEHEIGHT fill the dimensions. Any absent column
	 * makes getColumnIndexOrThrow throw.
	 */
	public FloorMapVO(Cursor c) {
		String id = c.getString(c.getColumnIndexOrThrow("ID"));
		String name = c.getString(c.getColumnIndexOrThrow("NAME"));

		long getTime = c.getLong(c.getColumnIndexOrThrow("GETTIME"));
		long createDate = c.getLong(c.getColumnIndexOrThrow("CREATEDATE"));
		long modifiedDate = c.getLong(c.getColumnIndexOrThrow("MODIFIEDDATE"));

		desc =			c.getString(c.getColumnIndexOrThrow("DESC"));
		locationId = c.getString(c.getColumnIndexOrThrow("LOCATIONID"));
		image =			c.getString(c.getColumnIndexOrThrow("FLOORIMAGE"));
		thumbnail =	c.getString(c.getColumnIndexOrThrow("FLOORIMAGETHUMBNAIL"));
		floorOrder =	c.getInt(c.getColumnIndexOrThrow("FLOORORDER"));
		tileCount = c.getInt(c.getColumnIndexOrThrow("TILECOUNT"));
		imageWidth = c.getInt(c.getColumnIndexOrThrow("FLOORIMAGEWIDTH"));
		imageHeight = c.getInt(c.getColumnIndexOrThrow("FLOORIMAGEHEIGHT"));
		
		// Uses init because the base values are only known after the cursor reads, and a
		// super(...) call must come first in a constructor.
		init(id, name, getTime, createDate, modifiedDate);
	}

	public FloorMapVO(String id, String name, long getTime, long createDate,
			long modifiedDate, String desc, String locationId,
			String image, String thumbnail, int floorOrder, int tileCount, int imageWidth,
			int imageHeight) {
		// The base values are already at hand as parameters, so this constructor passes them
		// straight to the base constructor.
		super(id, name, getTime, createDate, modifiedDate);
		this.desc = desc;
		this.locationId = locationId;
		this.image = image;
		this.thumbnail = thumbnail;
		this.floorOrder = floorOrder;
		this.tileCount = tileCount;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getLocationId() {
		return locationId;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public int getFloorOrder() {
		return floorOrder;
	}

	public void setFloorOrder(int floorOrder) {
		this.floorOrder = floorOrder;
	}

	public boolean isUsingDownloadImage() {
		return usingDownloadImage;
	}

	public void setUsingDownloadImage(boolean usingDownloadImage) {
		this.usingDownloadImage = usingDownloadImage;
	}

	public int getTileCount() {
		return tileCount;
	}

	public void setTileCount(int tileCount) {
		this.tileCount = tileCount;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	@Override
	public String toString(){
		// Returns the base name, so printing a floor map shows its name.
		return getName();
	}
}
