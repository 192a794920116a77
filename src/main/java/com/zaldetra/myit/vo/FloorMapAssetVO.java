/*
 * Represents an asset placed on a floor map: its map and type ids, x and y position, descriptive
 * text, contact and owner fields, metadata strings and an integer status. An instance can be built
 * from a Cursor row, from explicit values, or from a Parcel. writeToParcel and readFromParcel must
 * handle the same fields in the same order. The integer status is turned into the AssetStatus enum
 * on first use and cached until setAssetStatus clears it. Static helpers map an AssetStatus to
 * display text, a string resource id, a status icon, or back to an int. AssetStatusHolder supplies
 * the label text and falls back to string resources when a label is empty.
 */
package com.zaldetra.myit.vo;

import android.content.res.Resources;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetra.myit.R;

public class FloorMapAssetVO extends BaseVO implements Parcelable{

	/* floor map id */
	private String floorMapId;
	private String assetTypeId;
	private int xPos;
	private int yPos;
	private String locationDesc;
	private String desc;
	private String desc2;
	private String desc3;
	private String externalId;    
	/**
	 * Raw stored status. AssetStatus.fromInt decodes it by enum position: 0 is UNKNOWN, 1 is GOOD,
	 * 2 is BAD, and any other value is UNKNOWN.
	 */
	private int assetStatus;
	private String metaData;
	private String phone;
	private String parentId;    
	private String tag;
	private String locationId;
	private String qrCodeData;
	private String email;
	private String ownerUserId;
	private String ownerId;
	
	private String metaDataJson;
	
	/**
	 * Cached enum form of assetStatus. getAssetStatusParsed fills it and setAssetStatus clears it.
	 * It is not written to a Parcel, so an object rebuilt from a Parcel decodes it again on first
	 * use.
	 */
	private transient AssetStatus parsedStatus;
	
	/**
	 * The cursor must be on a row that has every column named below. A missing column makes
	 * getColumnIndexOrThrow throw IllegalArgumentException.
	 */
	public FloorMapAssetVO(Cursor c) {
		String id = c.getString(c.getColumnIndexOrThrow("ID"));
		String name = c.getString(c.getColumnIndexOrThrow("NAME"));

		long getTime = c.getLong(c.getColumnIndexOrThrow("GETTIME"));
		long createDate = c.getLong(c.getColumnIndexOrThrow("CREATEDATE"));
		long modifiedDate = c.getLong(c.getColumnIndexOrThrow("MODIFIEDDATE"));

		floorMapId =	c.getString(c.getColumnIndexOrThrow("FLOORMAPID"));
		assetTypeId =	c.getString(c.getColumnIndexOrThrow("ASSETTYPEID"));
		xPos =			c.getInt(c.getColumnIndexOrThrow("XPOS"));
		yPos =			c.getInt(c.getColumnIndexOrThrow("YPOS"));
		locationDesc =	c.getString(c.getColumnIndexOrThrow("LOCATIONDESC"));
		desc =			c.getString(c.getColumnIndexOrThrow("DESC"));
		desc2 = 		c.getString(c.getColumnIndexOrThrow("DESC2"));
		desc3 = 		c.getString(c.getColumnIndexOrThrow("DESC3"));
		externalId =    c.getString(c.getColumnIndexOrThrow("EXTERNALID"));    
		assetStatus = 	c.getInt(c.getColumnIndexOrThrow("ASSETSTATUS"));
		metaData = 		c.getString(c.getColumnIndexOrThrow("METADATA"));
		phone = 		c.getString(c.getColumnIndexOrThrow("PHONE"));
		parentId =    	c.getString(c.getColumnIndexOrThrow("PARENTID"));    
		tag =			c.getString(c.getColumnIndexOrThrow("TAG"));
		locationId =		c.getString(c.getColumnIndexOrThrow("LOCATIONID"));
		qrCodeData =	c.getString(c.getColumnIndexOrThrow("QRCODEDATA"));
		email =			c.getString(c.getColumnIndexOrThrow("EMAIL"));
		ownerUserId =	c.getString(c.getColumnIndexOrThrow("OWNERUSERID"));
		ownerId =		c.getString(c.getColumnIndexOrThrow("OWNERID"));
		metaDataJson =	c.getString(c.getColumnIndexOrThrow("METADATAJSON"));

		// The base fields are set through init after the reads, since a super(...) call would have
		// to come before any cursor access.
		init(id, name, getTime, createDate, modifiedDate);
	}

	/**
	 * Leaves every field at its default, null or 0, until setters or readFromParcel fill it.
	 */
	public FloorMapAssetVO() {
		super();
	}

	/**
	 * ownerUserId and ownerId are not parameters here, so they stay null until their setters are
	 * called.
	 */
	public FloorMapAssetVO(String id, String name, long getTime,
			long createDate, long modifiedDate, String floorMapId,
			String assetTypeId, int xPos, int yPos, String locationDesc,
			String desc, String desc2, String desc3, String externalId,
			int assetStatus, String metaData, String phone, String parentId,
			String tag, String locationId, String qrCodeData, String email, String metaDataJson) {
		super(id, name, getTime, createDate, modifiedDate);
		this.floorMapId = floorMapId;
		this.assetTypeId = assetTypeId;
		this.xPos = xPos;
		this.yPos = yPos;
		this.locationDesc = locationDesc;
		this.desc = desc;
		this.desc2 = desc2;
		this.desc3 = desc3;
		this.externalId = externalId;
		this.assetStatus = assetStatus;
		this.metaData = metaData;
		this.phone = phone;
		this.parentId = parentId;
		this.tag = tag;
		this.locationId = locationId;
		this.qrCodeData = qrCodeData;
		this.email = email;
		this.metaDataJson = metaDataJson;
	}

	/**
	 * The implicit super() runs first, then readFromParcel fills the base fields and then this
	 * class's fields, in the order writeToParcel wrote them.
	 */
	public FloorMapAssetVO(Parcel data) {
		readFromParcel(data);
	}

	public String getFloorMapId() {
		return floorMapId;
	}

	public void setFloorMapId(String floorMapId) {
		this.floorMapId = floorMapId;
	}

	public String getAssetTypeId() {
		return assetTypeId;
	}

	public void setAssetTypeId(String assetTypeId) {
		this.assetTypeId = assetTypeId;
	}

	public int getxPos() {
		return xPos;
	}

	public void setxPos(int xPos) {
		this.xPos = xPos;
	}

	public int getyPos() {
		return yPos;
	}

	public void setyPos(int yPos) {
		this.yPos = yPos;
	}

	public String getLocationDesc() {
		return locationDesc;
	}

	public void setLocationDesc(String locationDesc) {
		this.locationDesc = locationDesc;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDesc2() {
		return desc2;
	}

	public void setDesc2(String desc2) {
		this.desc2 = desc2;
	}

	public String getDesc3() {
		return desc3;
	}

	public void setDesc3(String desc3) {
		this.desc3 = desc3;
	}

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public int getAssetStatus() {
		return assetStatus;
	}

	/**
	 * Decodes and caches on first call. For example, assetStatus 2 gives BAD, and 7 gives UNKNOWN.
	 * Later calls return the cached value without decoding again.
	 */
	public AssetStatus getAssetStatusParsed() {
		if (parsedStatus == null) {
			parsedStatus = AssetStatus.fromInt(assetStatus);
		}

		return parsedStatus;
	}

	public void setAssetStatus(int assetStatus) {
		this.assetStatus = assetStatus;
		// The cache must be cleared here, or getAssetStatusParsed would keep returning the enum
		// for the old value.
		this.parsedStatus = null;
	}

	public String getMetaData() {
		return metaData;
	}

	public void setMetaData(String metaData) {
		this.metaData = metaData;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getLocationId() {
		return locationId;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public String getQrCodeData() {
		return qrCodeData;
	}

	public void setQrCodeData(String qrCodeData) {
		this.qrCodeData = qrCodeData;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getOwnerUserId() {
		return ownerUserId;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerUserId(String ownerUserId) {
		this.ownerUserId = ownerUserId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getMetaDataJson() {
		return metaDataJson;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeString(floorMapId);
		dest.writeString(assetTypeId);
		dest.writeInt(xPos);
		dest.writeInt(yPos);
		dest.writeString(locationDesc);
		dest.writeString(desc);
		dest.writeString(desc2);
		dest.writeString(desc3);
		dest.writeString(externalId);
		dest.writeInt(assetStatus);
		dest.writeString(metaData);
		dest.writeString(phone);
		dest.writeString(parentId);
		dest.writeString(tag);
		dest.writeString(locationId);
		dest.writeString(qrCodeData);
		dest.writeString(email);
		dest.writeString(metaDataJson);
	}

	@Override
	protected void readFromParcel(Parcel data) {
		// Reads the base fields first to match the order in writeToParcel.
		super.readFromParcel(data);

		floorMapId =	data.readString();
		assetTypeId =	data.readString();
		xPos =			data.readInt();
		yPos =			data.readInt();
		locationDesc =	data.readString();
		desc =			data.readString();
		desc2	=		data.readString();
		desc3 =			data.readString();
		externalId =	data.readString();
		assetStatus =	data.readInt();
		metaData =		data.readString();
		phone = 		data.readString();
		parentId =		data.readString();
		tag = 			data.readString();
		locationId =		data.readString();
		qrCodeData =	data.readString();
		email =			data.readString();
		metaDataJson =	data.readString();
	}

	/**
	 * Android looks up this static CREATOR to rebuild instances from a Parcel. createFromParcel
	 * goes through the Parcel constructor.
	 */
	public static final Parcelable.Creator<FloorMapAssetVO> CREATOR = new Parcelable.Creator<FloorMapAssetVO>() {
		public FloorMapAssetVO createFromParcel(Parcel in) {
			return new FloorMapAssetVO(in);
		}

		public FloorMapAssetVO[] newArray(int size) {
			return new FloorMapAssetVO[size];
		}
	};
	
	/**
	 * Resolves the three status labels once, at construction. A label that is non-empty is kept;
	 * an empty one is replaced by the default string resource. The fields are final, so a holder
	 * can be reused for many status lookups.
	 */
	public static class AssetStatusHolder {
		
		private final String goodStatusText, badStatusText, unknownStatusText;
		
		/**
		 * 
		 * @param resources Holder may need to get string resource from res/ values.  
		 */
		public AssetStatusHolder(Resources resources, FloorMapAssetTypeVO assetTypeVO) {
			// Takes the three labels from the asset type and applies the same fallback as the
			// other constructor.
			this(resources, assetTypeVO.getGoodStatusLabel(), 
					assetTypeVO.getBadStatusLabel(), assetTypeVO.getUnknownStatusLabel());
		}
		
		public AssetStatusHolder(Resources resources, String goodStatusText, String badStatusText, String unknownStatusText) {
			// TextUtils.isEmpty is true for both null and an empty string. For example, a
			// goodStatusText of "" resolves to R.string.status_good from the resources.
			if (TextUtils.isEmpty(goodStatusText)) {
				this.goodStatusText = resources.getString(R.string.status_good);
			} else {
				this.goodStatusText = goodStatusText;
			}
			
			if (TextUtils.isEmpty(badStatusText)) {
				this.badStatusText = resources.getString(R.string.status_bad);
			} else {
				this.badStatusText = badStatusText;
			}
			
			if (TextUtils.isEmpty(unknownStatusText)) {
				this.unknownStatusText = resources.getString(R.string.status_unknown);
			} else {
				this.unknownStatusText = unknownStatusText;
			}
		}
		
		public String getBadStatusText() {
			return badStatusText;
		}
		
		public String getGoodStatusText() {
			return goodStatusText;
		}
		
		public String getUnknownStatusText() {
			return unknownStatusText;
		}
	}
	
	public static void setupProperStatusText(TextView statusField, AssetStatus assetStatus, 
			String goodStatus, String badStatus, String unknownStatus) {
		// Builds a new holder from the TextView's own resources on every call. Callers that set
		// many fields can build one holder themselves and use the other overload.
		setupProperStatusText(statusField, assetStatus, new AssetStatusHolder(statusField.getResources(), goodStatus, badStatus, unknownStatus));
	}

    public static void setupProperStatusText(TextView statusField, AssetStatus assetStatus, AssetStatusHolder holder) {
        // If either the view or the status is null, the view is left unchanged.
        if (statusField != null && assetStatus != null) {
            statusField.setText(getProperStatusText(assetStatus, holder));
        }
    }
	
	/**
	 * Returns null when assetStatus is null, and statusHolder is not touched in that case. For a
	 * non-null status, statusHolder must be non-null.
	 */
	public static String getProperStatusText(AssetStatus assetStatus, AssetStatusHolder statusHolder) {
		String statusStr = null;
		if (assetStatus != null) {
			switch (assetStatus) {
			case GOOD:
				statusStr = statusHolder.getGoodStatusText();
				break;
				
			case BAD:
				statusStr = statusHolder.getBadStatusText();
				break;
				
			case UNKNOWN:
				statusStr = statusHolder.getUnknownStatusText();
				break;
			}
		}
		
		return statusStr;
	}

    public static int getStatusStringId(AssetStatus assetStatus) {
        // Starts at the unknown string, so a null status returns R.string.status_unknown.
        int string = R.string.status_unknown;

        if (assetStatus == null) {
            return string;
        }

        switch (assetStatus) {
            case GOOD:
                string = R.string.status_good;
                break;

            case BAD:
                string = R.string.status_bad;
                break;

            case UNKNOWN:
                string = R.string.status_unknown;
                break;
        }

        return string;
    }

	public static void setupProperStatusImg(ImageView statusField, AssetStatus assetStatus) {
		// A null view or a null status leaves the image as it was. Otherwise GOOD shows the green
		// drawable, BAD the red one and UNKNOWN the orange one.
		if (statusField == null || assetStatus == null) {
			return;
		}

		switch (assetStatus) {
			case GOOD:
				statusField.setImageResource(R.drawable.status_small_green);
				break;

			case BAD:
				statusField.setImageResource(R.drawable.status_small_red);
				break;

			case UNKNOWN:
				statusField.setImageResource(R.drawable.status_small_orange);
				break;
		}
	}

	/**
	 * Gives GOOD 1, BAD 2 and UNKNOWN 0, which equal the enum positions. So
	 * fromInt(convertStatusToInt(s)) returns s for every status. A null argument throws
	 * NullPointerException at the switch.
	 */
	public static int convertStatusToInt(AssetStatus assetStatus) {
		int number = 0;
		switch (assetStatus) {
			case GOOD:
				number = 1;
				break;

			case BAD:
				number = 2;
				break;

			case UNKNOWN:
				number = 0;
				break;
		}

		return number;
	}

	/**
	 * The declaration order is the stored encoding, because fromInt indexes values() by the raw
	 * int. Reordering these constants would change how existing status values decode.
	 */
	public enum AssetStatus {
		UNKNOWN,
		GOOD,
		BAD;


		public static AssetStatus fromInt(int status) {
			// The bounds check keeps out-of-range values from throwing. For example, -1 and 3 both
			// fall through to UNKNOWN, while 1 selects values()[1], which is GOOD.
			if (status >= 0 && status < AssetStatus.values().length) {
				return AssetStatus.values()[status];
			}

			return UNKNOWN;
		}
	}

}
