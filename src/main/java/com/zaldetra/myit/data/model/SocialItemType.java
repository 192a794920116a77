/*
 * Lists the kinds of social item and maps each to the type string that a given request expects.
 * The profile, timeline and follow-edit mappings share lowercase names, while the image mapping
 * uses capitalised names. ASSET and ROOM map to the same value in every mapping. SERVICE_OFFERING
 * falls to the default case and gets null.
 */
package com.zaldetra.myit.data.model;

public enum SocialItemType {
    PEOPLE,
    GROUP,
    ASSET,
    SERVICE,
    LOCATION,
    ROOM,
    SERVICE_OFFERING;

    public static String convertFetchProfileSocialTypeParam(SocialItemType socialItemType) {
        // Only this mapping checks for null. The other three would throw NullPointerException when
        // switching on a null argument.
        if (socialItemType == null) {
            return null;
        }

        switch (socialItemType) {
            case PEOPLE:
                return "user";
            // ROOM falls through to ASSET, so ROOM also becomes "asset".
            case ASSET:
            case ROOM:
                return "asset";
            case SERVICE:
                return "service";
            case LOCATION:
                return "location";
            case GROUP:
                return "group";
            default:
                return null;
        }
    }

    /**
     * Uses capitalised names: GROUP gives "UserGroup" and ROOM gives "LocationFloorMapAsset".
     */
    public static String convertEditFollowingSocialTypeParamForImages(SocialItemType socialItemType) {
        switch (socialItemType) {
            case PEOPLE:
                return "User";
            case ASSET:
            case ROOM:
                return "LocationFloorMapAsset";
            case SERVICE:
                return "ServiceAvailability";
            case LOCATION:
                return "Location";
            case GROUP:
                return "UserGroup";
            default:
                return null;
        }
    }

    /**
     * Gives the same results as the profile mapping, but writes ROOM as its own case.
     */
    public static String convertFetchTimelineSocialTypeParam(SocialItemType socialItemType) {
        switch (socialItemType) {
            case PEOPLE:
                return "user";
            case ASSET:
                return "asset";
            case ROOM:
                return "asset";
            case SERVICE:
                return "service";
            case LOCATION:
                return "location";
            case GROUP:
                return "group";
            default:
                return null;
        }
    }

    public static String convertEditFollowingSocialTypeParam(SocialItemType socialItemType) {
        switch (socialItemType) {
            case PEOPLE:
                return "user";
            case ASSET:
            case ROOM:
                return "asset";
            case SERVICE:
                return "service";
            case LOCATION:
                return "location";
            case GROUP:
                return "group";
            default:
                return null;
        }
    }
}
