/*
 * Parses a group profile's admin list, member list and total member count from a JSON object. Each
 * part is read in its own try block, so a missing or malformed part is logged and leaves only that
 * field unset: a null list or a count of -1. getMemberNumber falls back to the member list when no
 * count was stored.
 */
package com.zaldetra.myit.vo.socialprofile;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupProfileExtraData extends ProfileExtraData {

    private static final String EXTRA_ADMIN_LIST_KEY = "admins";
    private static final String EXTRA_MEMBER_LIST_KEY = "members";
    private static final long serialVersionUID = -9158356504833295153L;
    public static final String EXTRA_GROUP_OVERLAY_KEY = "groupOverlay";

    private ArrayList<SocialProfileVO> admins;
    private ArrayList<SocialProfileVO> members;
    /**
     * -1 marks the count as absent; it stays -1 when the object is null or lacks a readable
     * totalMembers.
     */
    private int memberNum = -1;

    GroupProfileExtraData(JSONObject object) {
        super();

        if (object != null) {
            try {
                JSONArray adminsArray = object.getJSONArray(EXTRA_ADMIN_LIST_KEY);
                int len = adminsArray.length();
                // The list is created before the loop, so if an element fails to parse, the admins
                // read so far are kept and the rest are skipped.
                this.admins = new ArrayList<SocialProfileVO>(len);
                JSONObject adminObj = null;
                SocialProfileVO adminVO = null;
                for (int i = 0; i < len; i++) {
                    adminObj = adminsArray.getJSONObject(i);
                    adminVO = new SocialProfileVO(adminObj);
                    this.admins.add(adminVO);
                }

            } catch (JSONException e) {
                Log.w(this.getClass().getSimpleName(), "admins data are absent");
            }

            try {
                JSONArray membersArray = object.getJSONArray(EXTRA_MEMBER_LIST_KEY);
                int len = membersArray.length();
                // As with admins, members parsed before a failing element stay in the list.
                this.members = new ArrayList<SocialProfileVO>(len);

                JSONObject memberObj = null;
                SocialProfileVO memberVO = null;

                for (int i = 0; i < len; i++) {
                    memberObj = membersArray.getJSONObject(i);
                    memberVO = new SocialProfileVO(memberObj);
                    this.members.add(memberVO);
                }
            } catch (JSONException e) {
                Log.w(this.getClass().getSimpleName(), "members data are absent");
            }

            try {
                this.memberNum = object.getInt("totalMembers");
            } catch (JSONException e) {
                Log.w(this.getClass().getSimpleName(), "members data are absent");
            }
        }
    }

    public ArrayList<SocialProfileVO> getAdminList() {
        return admins;
    }

    public ArrayList<SocialProfileVO> getMemberList() {
        return members;
    }

    public int getMemberNumber() {
        // Prefers the stored count: no totalMembers but 3 parsed members gives 3, and neither
        // gives -1. A stored count of exactly -1 is treated as absent.
        if (this.memberNum != -1) {
            return this.memberNum;
        }
        else if (this.members != null) {
            return this.members.size();
        }
        return -1;
    }
}
