/*
 * Bundles a database id with an Android Location and a server LocationVO so all three travel
 * together in a Parcel. Identity depends only on the id.
 */
package com.zaldetra.myit.fragments;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetra.myit.vo.LocationVO;

public class LocationWrapper implements Parcelable
{
	/**
	 * DB location reference identifier
	 */
	private String mLocationDBId;

	/* Location data from Android and from the server */
	private Location mAndroidNativeLocation;	
	private LocationVO mServerNativeLocation;
	
	
	public void setLocationDBId(String locationDBId)
	{
		mLocationDBId = locationDBId;
	}
	
	public String getLocationDBId()
	{
		return mLocationDBId;
	}
	
	public void setAndroidNativeLocation(Location l)
	{
		mAndroidNativeLocation = l;
	}

	public void setServerNativeLocation(LocationVO l)
	{
		mServerNativeLocation = l;
	}

	public Location getAndroidNativeLocation()
	{
		return mAndroidNativeLocation;
	}

	public LocationVO getServerNativeLocation()
	{
		return mServerNativeLocation;
	}


	//Parcelable methods
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Write order is id, Android location, server location; the Parcel constructor must read
		// in the same order.
		dest.writeString(mLocationDBId);
		dest.writeParcelable(mAndroidNativeLocation, flags);
		dest.writeParcelable(mServerNativeLocation, flags);
	}

	private LocationWrapper(Parcel in)
	{
		mLocationDBId = in.readString();
		// Class loaders are given so the nested parcelables can be rebuilt.
		mAndroidNativeLocation = in.readParcelable(Location.class.getClassLoader());
		mServerNativeLocation = in.readParcelable(LocationVO.class.getClassLoader());
	}
	
	public static final Parcelable.Creator<LocationWrapper> CREATOR = new Parcelable.Creator<LocationWrapper>()
	{
		@Override
		public LocationWrapper createFromParcel(Parcel in)
		{
			return new LocationWrapper(in);
		}

		@Override
		public LocationWrapper[] newArray(int size)
		{
			return new LocationWrapper[size];
		}
	};
	
	public LocationWrapper()
	{
	}

	/**
	 * Equality uses only the database id; locations are ignored, and two wrappers whose ids are
	 * both null are equal.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (!(o instanceof LocationWrapper))
		{
			return false;
		}
		
		LocationWrapper that = (LocationWrapper)o;
		
		if ((mLocationDBId != null) ? !mLocationDBId.equals(that.mLocationDBId) : (that.mLocationDBId != null))
		{
			return false;
		}
		
		return true;
	}

	@Override
	public int hashCode()
	{
		// A null id gives 0, which keeps hashCode consistent with equals.
		return (mLocationDBId != null ? mLocationDBId.hashCode() : 0);
	}

}
