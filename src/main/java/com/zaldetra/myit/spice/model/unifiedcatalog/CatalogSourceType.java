/*
 * Lists the catalog source kinds and translates them to and from integer view types from -1 to 9.
 * The forward mapping merges some kinds: HRCM_SRD shares SRM's value 1 and DUMMY shares SBE's
 * value 5. A round trip therefore turns HRCM_SRD into SRM and DUMMY into SBE. Unknown maps to -1,
 * and any integer without a case maps back to Unknown.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog;

public enum CatalogSourceType {
    HOW_TO,
    RKM,
    SRM,
    SBE_SRM,
    QUICK_LINK,
    CLM,
    SBE,
    SA,
    COMBO,
    HRCM_SRD,
    HRCM_KA,
    DUMMY,
    Unknown;

    /**
     * These constants are private, so callers only see the numbers from getIntValue. The numbers
     * must stay distinct per view kind for the reverse lookup to work.
     */
    private static final int VIEW_TYPE_UNKNOWN = -1;
    private static final int VIEW_TYPE_HOW_TO = 0;
    private static final int VIEW_TYPE_SRM = 1;
    private static final int VIEW_TYPE_SBE_SRM = 2;
    private static final int VIEW_TYPE_RKM = 3;
    private static final int VIEW_TYPE_QUICK_LINK = 4;
    private static final int VIEW_TYPE_SBE = 5;
    private static final int VIEW_TYPE_CLM = 6;
    private static final int VIEW_TYPE_SA = 7;
    private static final int VIEW_TYPE_HRCM_KA = 8;
    private static final int VIEW_TYPE_COMBO = 9;

    /**
     * Maps this source type to its view type value.
     */
    public int getIntValue() {
        // Example: QUICK_LINK gives 4, and getCatalogSourceType(4) returns QUICK_LINK again.
        // Unknown hits the default branch and gives -1.
        int intValue;

        switch (this) {
            case HOW_TO:
                intValue = VIEW_TYPE_HOW_TO;
                break;
            case SRM:
            case HRCM_SRD:
                intValue = VIEW_TYPE_SRM;
                break;
            case SBE_SRM:
                intValue = VIEW_TYPE_SBE_SRM;
                break;
            case RKM:
                intValue = VIEW_TYPE_RKM;
                break;
            case QUICK_LINK:
                intValue = VIEW_TYPE_QUICK_LINK;
                break;
            case SBE:
            case DUMMY:
                intValue = VIEW_TYPE_SBE;
                break;
            case CLM:
                intValue = VIEW_TYPE_CLM;
                break;
            case SA:
                intValue = VIEW_TYPE_SA;
                break;
            case HRCM_KA:
                intValue = VIEW_TYPE_HRCM_KA;
                break;
            case COMBO:
                intValue = VIEW_TYPE_COMBO;
                break;
            default:
                intValue = VIEW_TYPE_UNKNOWN;
                break;
        }

        return intValue;
    }

    /**
     * Maps a view type value back to its source type.
     */
    public static CatalogSourceType getCatalogSourceType(int intValue) {
        final CatalogSourceType sourceType;

        // Values outside -1 to 9, such as 42, fall to the default branch and return Unknown rather
        // than throwing.
        switch (intValue) {
            case VIEW_TYPE_HOW_TO:
                sourceType = HOW_TO;
                break;
            case VIEW_TYPE_SRM:
                sourceType = SRM;
                break;
            case VIEW_TYPE_SBE_SRM:
                sourceType = SBE_SRM;
                break;
            case VIEW_TYPE_RKM:
                sourceType = RKM;
                break;
            case VIEW_TYPE_QUICK_LINK:
                sourceType = QUICK_LINK;
                break;
            case VIEW_TYPE_SBE:
                sourceType = SBE;
                break;
            case VIEW_TYPE_CLM:
                sourceType = CLM;
                break;
            case VIEW_TYPE_SA:
                sourceType = SA;
                break;
            case VIEW_TYPE_HRCM_KA:
                sourceType = HRCM_KA;
                break;
            case VIEW_TYPE_COMBO:
                sourceType = COMBO;
                break;
            case VIEW_TYPE_UNKNOWN:
            default:
                sourceType = Unknown;
                break;
        }

        return sourceType;
    }

}
