/*
 * Immutable value describing one item to share: the provider source name, the item id, its
 * DeepLinks kind and an optional source type, which stays null when the three-argument constructor
 * is used. ShareDeepLinkWrapper sends it in a share request.
 */
package com.zaldetra.myit.share;

public class DeepLink {

	private static final String LOG_TAG = DeepLink.class.getSimpleName();	

	private final DeepLinks mType;
	private final String mId;
	private final String mSourceType;
	private final String mProviderSourceName;

	public DeepLink(String providerSourceName, String id, DeepLinks type) {
		this(providerSourceName, id, type, null);
	}

	public DeepLink(String providerSourceName, String id, DeepLinks type, String sourceType) {
		mProviderSourceName = providerSourceName;
		mId = id;
		mType = type;
		mSourceType = sourceType;
	}

	public String getId() {
		return mId;
	}

	public DeepLinks getType() {
		return mType;
	}

	public String getSourceType() {
		return mSourceType;
	}

	public String getProviderSourceName() {
		return mProviderSourceName;
	}
}
