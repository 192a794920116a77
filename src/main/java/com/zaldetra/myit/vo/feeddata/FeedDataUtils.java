/*
 * Turns raw feed records into typed objects: the string codes of a feed row are mapped to a
 * FeedObjectType, with the disposition choosing between the two approval kinds, and that type then
 * picks which FeedData class parses the JSON message. parseFeedData takes the resolved type as
 * input, so the type has to be worked out before the message can be parsed. The code-to-enum
 * mappings use string matches and answer unmatched input with null or UNKNOWN rather than
 * throwing. The Gson helpers at the end decode nested JSON parts of a FeedItem.
 */
package com.zaldetra.myit.vo.feeddata;

import android.database.Cursor;
import android.text.TextUtils;

import com.zaldetra.myit.data.model.FeedItem;
import com.zaldetra.myit.vo.ApprovalDelegationNotificationFeedData;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FeedDataUtils {

    private FeedDataUtils() {
        // disallow inst.
    }

    public static FeedData parseFeedData(String message, FeedObjectType feedObjectType) {
        return parseFeedData(message, feedObjectType, null);
    }

    /**
     * Returns null for a null or empty message, for a top-level object with no keys, and for a
     * JSONException while reading it. It also returns null for any type without a case below:
     * UNKNOWN, CHECKOUT, CHECKIN, RESERVATION, CLOUD_SERVICES_REQUEST and the FeedObjectType
     * constant.
     */
    public static FeedData parseFeedData(String message, FeedObjectType feedObjectType,
            String disposition) {
        FeedData feedData = null;
        if (!TextUtils.isEmpty(message)) {
            // Check if the server responded with an empty object. No valid feeds
            JSONTokener tok = new JSONTokener(message);
            try {
                // Only the first JSON value is read. The parsed object serves both the empty check
                // and the constructors that take a JSONObject, while the Gson-based classes below
                // re-read the raw string instead.
                JSONObject json = (JSONObject) tok.nextValue();
                if (json.length() == 0) {
                    return null;
                }
                switch (feedObjectType) {
                    case MICROBLOG:
                        feedData = new PostFeedData(json);
                        break;
                    case REQUEST:
                        feedData = new RequestFeedData(message);
                        break;
                    case APPROVALS:
                        feedData = new ApprovalFeedData(message);
                        break;
                    case APPROVAL_NOTIFICATION:
                        feedData = new ApprovalNotificationFeedData(message);
                        break;
                    // REQUEST and REQUEST_NEED_ATTENTION produce the same RequestFeedData, so the
                    // distinction survives only in the FeedObjectType the caller holds.
                    case REQUEST_NEED_ATTENTION:
                        feedData = new RequestFeedData(message);
                        break;
                    case APPOINTMENT:
                        feedData = new AppointmentFeedData(json);
                        break;
                    case SERVICE:
                        feedData = new ServiceFeedData(json);
                        break;
                    case BROADCAST:
                        feedData = new BroadcastFeedData(json);
                        break;
                    case SURVEY:
                        feedData = SurveyFeedData.fromJson(message);
                        break;
                    case APPROVAL_DELEGATION_NOTIFICATION:
                        feedData = ApprovalDelegationNotificationFeedData.fromJson(message);
                        break;

                }
            } catch (JSONException e) {
                // On malformed JSON the stack trace is printed and feedData stays null, so the
                // caller gets the same null as for an empty message.
                e.printStackTrace();
            }
        }
        return feedData;
    }

    /**
     * The disposition matters only for approval, and with null it resolves as UNKNOWN, so approval
     * here always maps to APPROVALS.
     */
    public static FeedObjectType parseFeedObjectType(final String type) {
        return parseFeedObjectType(type, null);
    }

    /**
     * Maps a type code to its enum by exact, case-sensitive match, except survey and
     * approval_delegation, which ignore case. For approval the disposition decides: if
     * parseDisposition gives UNKNOWN (null, empty, unknown or any unlisted word) the result is
     * APPROVALS, otherwise APPROVAL_NOTIFICATION. For example, approval with unread gives
     * APPROVAL_NOTIFICATION and approval with null gives APPROVALS. An unmatched or null type
     * returns null; UNKNOWN comes only from the literal unknown.
     */
    public static FeedObjectType parseFeedObjectType(final String type, final String disposition) {
        return "microblog".equals(type) ? FeedObjectType.MICROBLOG :
                "appointment".equals(type) ? FeedObjectType.APPOINTMENT :
                        "unknown".equals(type) ? FeedObjectType.UNKNOWN :
                                "request".equals(type) ?
                                        FeedObjectType.REQUEST :
                                        "request_needs_attention".equals(type) ?
                                                FeedObjectType.REQUEST_NEED_ATTENTION :
                                                "broadcast".equals(type)
                                                        ? FeedObjectType.BROADCAST :
                                                        "service".equals(type) ? FeedObjectType.SERVICE :
                                                                "checkout".equals(type) ?
                                                                        FeedObjectType.CHECKOUT :
                                                                        "checkin".equals(type) ?
                                                                                FeedObjectType.CHECKIN :
                                                                                "approval"
                                                                                        .equals(
                                                                                                type) ?
                                                                                        parseDisposition(
                                                                                                disposition)
                                                                                                .equals(
                                                                                                        Disposition
                                                                                                                .UNKNOWN) ?
                                                                                                FeedObjectType.APPROVALS
                                                                                                :
                                                                                                FeedObjectType.APPROVAL_NOTIFICATION
                                                                                        :
                                                                                        "reservation"
                                                                                                .equals(
                                                                                                        type)
                                                                                                ?
                                                                                                FeedObjectType.RESERVATION
                                                                                                :
                                                                                                "cloud_services_request"
                                                                                                        .equals(
                                                                                                                type)
                                                                                                        ?
                                                                                                        FeedObjectType.CLOUD_SERVICES_REQUEST
                                                                                                        :
                                                                                                        "survey".equalsIgnoreCase(
                                                                                                                type)
                                                                                                                ?
                                                                                                                FeedObjectType.SURVEY
                                                                                                                :
                                                                                                                "approval_delegation"
                                                                                                                        .equalsIgnoreCase(
                                                                                                                                type)
                                                                                                                        ?
                                                                                                                        FeedObjectType.APPROVAL_DELEGATION_NOTIFICATION
                                                                                                                        :
                                                                                                                        null;
    }

    /**
     * Reads the type and disposition columns of the cursor's current row, so the cursor must
     * already sit on a row. A null column value flows into parseFeedObjectType and resolves as
     * that method describes.
     */
    public static FeedObjectType getItemType(Cursor cursor) {
        String feedObjectType = cursor
                .getString(cursor.getColumnIndex("FEEDOBJECTTYPE"));
        String disposition = cursor.getString(cursor.getColumnIndex("DISPOSITION"));
        return parseFeedObjectType(feedObjectType, disposition);
    }

    /**
     * Null or empty input and any unrecognized word map to UNKNOWN. Matching is case-sensitive, so
     * Read also gives UNKNOWN.
     */
    public static Disposition parseDisposition(final String disposition) {
        return TextUtils.isEmpty(disposition) ? Disposition.UNKNOWN : "unknown".equals(disposition) ?
                Disposition.UNKNOWN :
                "read".equals(disposition) ? Disposition.READ :
                        "unread".equals(disposition) ? Disposition.UNREAD :
                                "notification".equals(disposition) ? Disposition.NOTIFICATION :
                                        "sticky".equals(disposition) ? Disposition.STICKY :
                                                Disposition.UNKNOWN;
    }

    /**
     * Builds a new Gson for each call and maps JSON keys onto FeedItem.OnBehalf fields by name.
     * Malformed text raises Gson's unchecked JsonSyntaxException to the caller.
     */
    public static FeedItem.OnBehalf parseOnBehalf(final String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, FeedItem.OnBehalf.class);
    }

    /**
     * Decodes the same way as parseOnBehalf, but into FeedItem.ReferencedBy.
     */
    public static FeedItem.ReferencedBy parseReferencedBy(final String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, FeedItem.ReferencedBy.class);
    }
}
