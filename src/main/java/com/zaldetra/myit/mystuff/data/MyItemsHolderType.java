/*
 * Converts between the holder kinds and the int view-type codes 0 (HEADER), 1 (ROW) and 2
 * (FILTER), in both directions.
 */
package com.zaldetra.myit.mystuff.data;

public enum MyItemsHolderType {
    UNKNOWN,
    FILTER,
    HEADER,
    ROW;

    private static final int HOLDER_TYPE_HEADER = 0;
    private static final int HOLDER_TYPE_ROW = 1;
    private static final int HOLDER_TYPE_FILTER = 2;

    /**
     * UNKNOWN has no code and maps to -1, which getHolderType turns back into UNKNOWN, as it does
     * any other unmatched int.
     */
    public int getHolderTypeInt() {
        return this == HEADER ? HOLDER_TYPE_HEADER :
                (this == ROW ? HOLDER_TYPE_ROW :
                        (this == FILTER ? HOLDER_TYPE_FILTER :
                                -1));
    }

    public static MyItemsHolderType getHolderType(int typeInt) {
        switch (typeInt) {
            case HOLDER_TYPE_HEADER:
                return HEADER;
            case HOLDER_TYPE_ROW:
                return ROW;
            case HOLDER_TYPE_FILTER:
                return FILTER;
            default:
                return UNKNOWN;
        }
    }
}
