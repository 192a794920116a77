/*
 * Holds one request line of a shopping cart (cart, service and bundle identity, recipient,
 * quantity, costs and an error status) and passes it between Android components as a Parcelable.
 * An instance starts from the cart id, service name, recipient and quantity and is then filled
 * through setters, while copy duplicates every field of an existing one. The Parcel constructor
 * must read fields in exactly the order writeToParcel writes them. requestError lives only in
 * memory and is never parcelled, so after a Parcel round trip it is null and isAvalable reports
 * true.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Quantity;

public class RequestDetails implements Parcelable
{

    /** Error of the request; SERVICE_UNAVAILABLE marks the service as not available */
    private ErrorCode requestError;
    /**
     * Costs are kept as the strings supplied; nothing in this class parses or sums them.
     */
    private String oneTimeCost;
    private String repeatCost;
    private String customFreeCost;
    
    private String serviceName;
    private String serviceId;
    
    private String bundleName;
    private String bundleId;
    
    /**
     * Parcelled as a nested Parcelable, so Quantity must be able to rebuild itself from a Parcel.
     */
    private Quantity quantity;
    private String requestFor;
    private String shoppingCartId;
    
    /** User selected quantity */
    private long userSelectedQuantity;
    
    private String myStuffName;

    /**
     * Fields not passed here stay null, and userSelectedQuantity stays 0, until their setters run.
     */
    public RequestDetails(String shoppingCartId, String serviceName,
            String requestFor, Quantity quantity)
    {
        this.shoppingCartId = shoppingCartId;
        this.serviceName = serviceName;
        this.requestFor = requestFor;
        this.quantity = quantity;
    }
    
    /**
     * Chains to the four-argument constructor and then adds only the bundle name.
     */
    public RequestDetails(String shoppingCartId, String serviceName,
            String requestFor, Quantity quantity, String bundleName)
    {
        this(shoppingCartId, serviceName, requestFor, quantity);
        this.bundleName = bundleName;
    }
    
    /**
     * Reads in the same order writeToParcel writes; swapping two reads silently puts values into
     * the wrong fields, since most are plain strings.
     */
    public RequestDetails(Parcel in)
    {
        shoppingCartId = in.readString();
        serviceId = in.readString();
        serviceName = in.readString();
        bundleName = in.readString();
        bundleId = in.readString();
        requestFor = in.readString();
        // The Quantity class loader is passed so the Parcel can resolve the nested object's class
        // when unparcelling.
        quantity = in.readParcelable(Quantity.class.getClassLoader());
        oneTimeCost = in.readString();
        repeatCost = in.readString();
        customFreeCost = in.readString();
        myStuffName = in.readString();
        userSelectedQuantity = in.readLong();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * requestError is not written, so receivers never learn that a service was unavailable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(shoppingCartId);
        dest.writeString(serviceId);
        dest.writeString(serviceName);
        dest.writeString(bundleName);
        dest.writeString(bundleId);
        dest.writeString(requestFor);
        dest.writeParcelable(quantity, flags);
        dest.writeString(oneTimeCost);
        dest.writeString(repeatCost);
        dest.writeString(customFreeCost);
        dest.writeString(myStuffName);
        dest.writeLong(userSelectedQuantity);
    }

    public long getUserSelectedQuantity()
    {
        return userSelectedQuantity;
    }

    public void setUserSelectedQuantity(long userSelectedQuantity)
    {
        this.userSelectedQuantity = userSelectedQuantity;
    }

    public ErrorCode getRequestError()
    {
        return requestError;
    }

    public void setRequestError(ErrorCode requestError)
    {
        this.requestError = requestError;
    }

    public String getOneTimeCost()
    {
        return oneTimeCost;
    }

    public void setOneTimeCost(String oneTimeCost)
    {
        this.oneTimeCost = oneTimeCost;
    }

    public String getRepeatCost()
    {
        return repeatCost;
    }

    public void setRepeatCost(String repeatCost)
    {
        this.repeatCost = repeatCost;
    }

    public void setServiceId(String serviceId)
    {
        this.serviceId = serviceId;
    }

    public String getBundleName()
    {
        return bundleName;
    }

    public void setBundleName(String bundleName)
    {
        this.bundleName = bundleName;
    }

    public String getShoppingCartId()
    {
        return shoppingCartId;
    }

    public void setShoppingCartId(String shoppingCartId)
    {
        this.shoppingCartId = shoppingCartId;
    }

    public String getServiceName()
    {
        return serviceName;
    }

    public void setServiceName(String serviceName)
    {
        this.serviceName = serviceName;
    }

    public String getRequestFor()
    {
        return requestFor;
    }

    public void setRequestFor(String requestFor)
    {
        this.requestFor = requestFor;
    }

    public Quantity getQuantity()
    {
        return quantity;
    }

    public void setQuantity(Quantity quantity)
    {
        this.quantity = quantity;
    }

    public String getServiceId()
    {
        return serviceId;
    }

    public String getBundleId() {
		return bundleId;
	}

	public void setBundleId(String bundleId) {
		this.bundleId = bundleId;
	}

	public String getCustomFreeCost()
    {
        return customFreeCost;
    }

    public String getMyStuffName()
    {
        return myStuffName;
    }
    
    public void setMyStuffName(String myStuffName)
    {
        this.myStuffName = myStuffName;
    }

    public void setCustomFreeCost(String customFreeCost)
    {
        this.customFreeCost = customFreeCost;
    }

    /**
     * True unless requestError is exactly SERVICE_UNAVAILABLE; for example null gives true,
     * another error code gives true, and SERVICE_UNAVAILABLE gives false.
     */
    public boolean isAvalable()
    {
        return requestError == null
                || requestError != ErrorCode.SERVICE_UNAVAILABLE;
    }
    
    /** Returns a copy of the given details */
    public static RequestDetails copy(RequestDetails requestDetails) {
        // Builds through the five-argument constructor, then assigns the remaining fields
        // directly; the result shares the same Quantity and ErrorCode instances as the source, and
        // a null argument throws NullPointerException.
        RequestDetails result = new RequestDetails(requestDetails.shoppingCartId, requestDetails.serviceName, requestDetails.requestFor, requestDetails.quantity, requestDetails.bundleName);
        result.serviceId = requestDetails.serviceId;
        result.bundleId = requestDetails.bundleId;
        result.oneTimeCost = requestDetails.oneTimeCost;
        result.repeatCost = requestDetails.repeatCost;
        result.customFreeCost = requestDetails.customFreeCost;
        result.myStuffName = requestDetails.myStuffName;
        result.userSelectedQuantity = requestDetails.userSelectedQuantity;
        result.requestError = requestDetails.requestError;
        return result;
    }
    
    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel through the
     * Parcel constructor.
     */
    public static Parcelable.Creator<RequestDetails> CREATOR = new Parcelable.Creator<RequestDetails>()
    {
        @Override
        public RequestDetails createFromParcel(final Parcel source)
        {
            return new RequestDetails(source);
        }

        @Override
        public RequestDetails[] newArray(final int size)
        {
            return new RequestDetails[size];
        }
    };
}
