package com.zaldetra.myit.vo;

import android.database.Cursor;

import java.util.Comparator;

/**
 * Action of a service or a floor map asset, built from one cursor row of SERVICEASSETACTION or
 * LOCATIONFLOORMAPASSETACTION. Service actions have no TAG column, so their tag stays null.
 */
public class ActionVO extends BaseVO {

    /**
     * Orders by action type, then by name ignoring case; a null name sorts first.
     */
    public static final Comparator<ActionVO> TypeAndNameComparator = new Comparator<ActionVO>() {
        @Override
        public int compare(ActionVO lhs, ActionVO rhs) {
            if (lhs.actionType != rhs.actionType) {
                return lhs.actionType < rhs.actionType ? -1 : 1;
            }
            String lhsName = lhs.getName() == null ? "" : lhs.getName();
            String rhsName = rhs.getName() == null ? "" : rhs.getName();
            return lhsName.compareToIgnoreCase(rhsName);
        }
    };

    private int actionType;
    private String actionValue;
    private String tag;

    public ActionVO(String id, String name, long getTime, long createDate, long modifiedDate,
                    int actionType, String actionValue, String tag) {
        super(id, name, getTime, createDate, modifiedDate);
        this.actionType = actionType;
        this.actionValue = actionValue;
        this.tag = tag;
    }

    /**
     * Reads the cursor's current row.
     */
    public ActionVO(Cursor c) {
        init(c.getString(c.getColumnIndexOrThrow("ID")),
                c.getString(c.getColumnIndexOrThrow("NAME")),
                c.getLong(c.getColumnIndexOrThrow("GETTIME")),
                c.getLong(c.getColumnIndexOrThrow("CREATEDATE")),
                c.getLong(c.getColumnIndexOrThrow("MODIFIEDDATE")));
        actionType = c.getInt(c.getColumnIndexOrThrow("ACTIONTYPE"));
        actionValue = c.getString(c.getColumnIndexOrThrow("ACTIONVALUE"));
        int tagColumn = c.getColumnIndex("TAG");
        tag = tagColumn == -1 ? null : c.getString(tagColumn);
    }

    public int getActionType() {
        return actionType;
    }

    public String getActionValue() {
        return actionValue;
    }

    public String getTag() {
        return tag;
    }
}
