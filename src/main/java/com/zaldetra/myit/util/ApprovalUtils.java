/*
 * Turns approval data into screen state and text, and stores a per-account set of status filters.
 * A signature becomes a group of Approver entries; status strings pick the marker label, colors
 * and background; application types pick an icon. buildShortDetails builds a summary line split by
 * "  |  " and uses prepareTurnaroundTimeToDisplay for the turnaround part. Filter sets are saved
 * to and loaded from SharedPreferences under one key made from the server URL and the user login,
 * and getDefaultFilters supplies the set used when nothing was stored. The marker text colors are
 * read once and cached in static fields shared by all callers.
 */
package com.zaldetra.myit.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.data.model.approval.ApprovalDetails;
import com.zaldetra.myit.datamodels.Approver;
import com.zaldetra.myit.datamodels.BaseDataLoader;
import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;
import com.zaldetra.myit.vo.ApprovalApplication;
import com.zaldetra.myit.vo.ApprovalStatus;
import com.zaldetra.myit.vo.ApproverVO;
import com.zaldetra.myit.vo.SignatureTimelineVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * This class contains helper methods related to approvals
 */
public final class ApprovalUtils {

    /**
     * Unit code compared against BaseDataLoader's unit codes in the switch of
     * prepareTurnaroundTimeToDisplay, so it must differ from them or that switch will not compile
     * with duplicate case labels.
     */
    public static final int HOURS_UNIT = 1000;
    public static final int STATUS_REJECTED = 7000;
    public static final int STATUS_COMPLETED = 6000;
    public static final int STATUS_CANCELLED = 8000;
    public static final int STATUS_CLOSED = 9000;
    /**
     * The server URL and then the user login are appended with no separator, so each account on
     * each server keeps its own filter set; load and save build the key the same way and must stay
     * in step.
     */
    private static final String CHECKED_APPROVAL_STATUSES_KEY
            = "checkedApprovalStatusesKey_";

    /**
     * Name of the private SharedPreferences file that holds the checked-status sets.
     */
    private static final String STATUS_PREFS = "statusPreferences";

    /**
     * Filled once by initColors from the resources of whichever context first reaches it, then
     * kept for the life of the process.
     */
    private static int WHITE_COLOR;
    private static int BLACK_COLOR;
    private static boolean areColorsInited = false;

    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private ApprovalUtils() {
    }

    /**
     * Makes the first approver the group head and adds each later approver as a child; all of them
     * share the signature's status ordinal and use the signature's hashCode as parent id. Example:
     * three approvers give one group with two children. Returns null for a null signature or an
     * empty or null approver array.
     */
    public static Approver getApproverGroup(SignatureTimelineVO signatureVO, int parentIdx, int childItemIdx) {
        if (signatureVO != null) {
            int parentId = signatureVO.hashCode();
            ApproverVO[] approvers = signatureVO.getApprovers();
            if (approvers != null && approvers.length > 0) {
                // The status must be non-null and, once lower-cased, must match an ApprovalStatus
                // constant name, or valueOf throws IllegalArgumentException.
                int status = ApprovalStatus.valueOf(signatureVO.getStatus().toLowerCase(Locale.ENGLISH)).ordinal();

                Approver group = new Approver(approvers[0].getLoginId(), approvers[0].getFullName(), status, parentIdx, parentId, childItemIdx);
                for (int i = 1; i < approvers.length; i++) {
                    group.addChild(new Approver(approvers[i].getLoginId(), approvers[i].getFullName(), status, parentIdx, parentId, childItemIdx));
                }
                return group;
            }
        }
        return null;
    }

    /**
     * Method gets mapped value from string-array
     *
     * @param indx      value index to search for
     * @param resArrId  id of the string-array resource
     * @param resources resources for the activity which uses string value
     * @return the value at the index, or an empty string if the index is out of range
     */
    public static String toText(int indx, int resArrId, Resources resources) {
        String[] stringsArray = resources.getStringArray(resArrId);
        return indx >= 0 && indx < stringsArray.length ? stringsArray[indx] : "";
    }

    /**
     * Compares the status string to the enum names, ignoring case, and returns true only when a
     * known status was shown. A null marker returns false and nothing changes; an empty status or
     * an unknown one hides the marker.
     */
    public static boolean setupApprovalStatusMarker(final String approvalStatus, final TextView statusMarker) {
        boolean shouldUpdateView = false;
        if (statusMarker == null) {
            return false;
        }

        if (!TextUtils.isEmpty(approvalStatus)) {

            // Stays null for an unknown status, and in that case null is what reaches the
            // background call below.
            Drawable mBackground = null;
            Context context = statusMarker.getContext();
            Resources resources = context.getResources();

            if (String.valueOf(ApprovalStatus.rejected).equalsIgnoreCase(approvalStatus)) {
                // show "rejected" status
                statusMarker.setVisibility(View.VISIBLE);
                statusMarker.setText(R.string.feed_marker_approval_status_reject);
                mBackground = resources.getDrawable(R.drawable.approval_notification_rejected_status_bg);
                // Rejected and approved use white text on their own colored backgrounds; hold,
                // closed, preview and cancelled use black text on the shared button-style
                // background.
                statusMarker.setTextColor(getWhiteColor(context));
                shouldUpdateView = true;
            } else if (String.valueOf(ApprovalStatus.approved).equalsIgnoreCase(approvalStatus)) {
                // show "approve" status
                statusMarker.setVisibility(View.VISIBLE);
                statusMarker.setText(R.string.feed_marker_approval_status_approve);
                mBackground = resources.getDrawable(R.drawable.approval_notification_approved_status_bg);
                statusMarker.setTextColor(getWhiteColor(context));
                shouldUpdateView = true;
            } else if (String.valueOf(ApprovalStatus.hold).equalsIgnoreCase(approvalStatus)) {
                // show "on hold" status
                statusMarker.setVisibility(View.VISIBLE);
                statusMarker.setText(R.string.feed_marker_approval_status_on_hold);
                mBackground = resources.getDrawable(R.drawable.timeline_request_item_button_style);
                statusMarker.setTextColor(getBlackColor(context));
                shouldUpdateView = true;
            } else if (String.valueOf(ApprovalStatus.closed).equalsIgnoreCase(approvalStatus) || String.valueOf(ApprovalStatus.preview).equalsIgnoreCase(approvalStatus)) {
                // show "closed" status and "preview" status the same
                statusMarker.setVisibility(View.VISIBLE);
                statusMarker.setText(R.string.feed_marker_approval_status_closed);
                mBackground = resources.getDrawable(R.drawable.timeline_request_item_button_style);
                statusMarker.setTextColor(getBlackColor(context));
                shouldUpdateView = true;
            } else if (String.valueOf(ApprovalStatus.cancelled).equalsIgnoreCase(approvalStatus)) {
                // show "cancelled" status
                statusMarker.setVisibility(View.VISIBLE);
                statusMarker.setText(R.string.feed_marker_approval_status_cancelled);
                mBackground = resources.getDrawable(R.drawable.timeline_request_item_button_style);
                statusMarker.setTextColor(getBlackColor(context));
                shouldUpdateView = true;
            } else {
                // hide marker
                statusMarker.setVisibility(View.GONE);
            }

            // Runs after the whole chain, so every non-empty status passes through here, whether
            // it matched or not.
            ViewUtils.setBackgroundToView(statusMarker, mBackground);
        } else {
            statusMarker.setVisibility(View.GONE);
        }

        return shouldUpdateView;
    }

    /**
     * Returns the first non-null justification in list order, or "" for a null list or when none
     * is set. Each entry it scans must have a non-null signature.
     */
    public static String getJustification(List<ApprovalDetails> mDetails) {

        if (mDetails != null) {
            for (ApprovalDetails detail : mDetails) {
                if (detail.getSignature().getJustification() != null) {
                    return detail.getSignature().getJustification();
                }
            }
        }
        return "";
    }

    /**
     * Prepares turnaround time to display. Picks the plural form matching the time unit
     *
     * @return prepared turnaround time
     */
    public static String prepareTurnaroundTimeToDisplay(long turnaroundTime, int turnaroundTimeUnit, Resources resources) {
        // Stays null when turnaroundTime is 0. Negative values are still formatted.
        String turnaroundAsString = null;
        if (turnaroundTime != 0) {
            // The long is narrowed to int, so values outside int range wrap around.
            int turnaroundTimeInt = (int) turnaroundTime;
            // -1 marks that no plural resource matched the unit. Example: 3 with an unknown unit
            // gives just "3".
            int pluralId = -1;
            switch (turnaroundTimeUnit) {
                case BaseDataLoader.MINUTES_UNIT:
                    pluralId = R.plurals.minute;
                    break;
                case HOURS_UNIT:
                    pluralId = R.plurals.hour;
                    break;
                case BaseDataLoader.DAYS_UNIT:
                    pluralId = R.plurals.day;
                    break;
            }
            if (pluralId != -1) {
                // The count is passed twice: once to pick the plural form and once as the format
                // argument. Example: 3 with HOURS_UNIT picks the "hour" plural for quantity 3.
                turnaroundAsString = resources.getQuantityString(pluralId, turnaroundTimeInt, turnaroundTimeInt);
            } else {
                turnaroundAsString = String.valueOf(turnaroundTimeInt);
            }
        }
        return turnaroundAsString;
    }

    /**
     * Same as the three-argument form with isAlert false.
     */
    public static void initIconView(String appName, ImageView iconView) {
        initIconView(appName, iconView, false);
    }

    /**
     * Same as the three-argument form with isAlert false.
     */
    public static void initIconView(ApprovalApplication application, ImageView iconView) {
        initIconView(application, iconView, false);
    }

    /**
     * An empty name hides the view right away; otherwise the name is mapped to an
     * ApprovalApplication, and a null result is hidden by the next overload.
     */
    public static void initIconView(String appName, ImageView iconView, boolean isAlert) {
        if (TextUtils.isEmpty(appName)) {
            iconView.setVisibility(View.GONE);
            return;
        }

        ApprovalApplication application = ApprovalApplication.valueOfSafe(appName);
        initIconView(application, iconView, isAlert);
    }

    /**
     * Picks the alert or normal icon for the application type. Only the null case sets visibility;
     * the branches below set the image and leave visibility as it was.
     */
    public static void initIconView(ApprovalApplication application, ImageView iconView, boolean isAlert) {
        if (null == application) {
            iconView.setVisibility(View.GONE);
            return;
        }

        // These three request types share the service-request icon.
        if (application.equals(ApprovalApplication.service_request) ||
                application.equals(ApprovalApplication.sbe_request) ||
                application.equals(ApprovalApplication.ssm_case)) {
            iconView.setImageResource(isAlert ? R.drawable.android_approval_type_sr_alert : R.drawable.android_approval_type_sr);
        } else if (application.equals(ApprovalApplication.service_request_definition)) {
            iconView.setImageResource(isAlert ? R.drawable.android_approval_type_srd_alert : R.drawable.android_approval_type_srd);
        } else if (application.equals(ApprovalApplication.change)) {
            iconView.setImageResource(isAlert ? R.drawable.android_approval_type_change_request_alert : R.drawable.android_approval_type_change_request);
        } else if (application.equals(ApprovalApplication.change_details)) {
            // The normal icon for change_details differs from change, but its alert icon is the
            // change-request alert.
            iconView.setImageResource(isAlert ? R.drawable.android_approval_type_change_request_alert : R.drawable.assistant_categorysrd_form);
        } else if (application.equals(ApprovalApplication.knowledge)) {
            iconView.setImageResource(isAlert ? R.drawable.android_approval_type_km_alert : R.drawable.android_approval_type_km);
        } else if (application.equals(ApprovalApplication.purchase)) {
            iconView.setImageResource(isAlert ? R.drawable.android_approval_type_purchase_request_alert : R.drawable.android_approval_type_purchase_request);
        } else if (application.equals(ApprovalApplication.release)) {
            iconView.setImageResource(isAlert ? R.drawable.android_approval_type_release_alert : R.drawable.android_approval_type_release);
        } else {
            iconView.setImageResource(isAlert ? R.drawable.android_approval_type_unknown_alert : R.drawable.android_approval_type_unknown);
        }
    }

    /**
     * Same as the full form with calculateEndDate true.
     */
    public static String buildShortDetails(double price, String currencyCode, long quantity, long turnaroundTime, int turnaroundTimeUnit, String requestId, long turnaroundTimeStarted, long expectedDate, SimpleDateFormat dateFormat, Context context) {
        return buildShortDetails(price, currencyCode, quantity, turnaroundTime, turnaroundTimeUnit, requestId, turnaroundTimeStarted, expectedDate, true, dateFormat, context);
    }

    /**
     * Adds segments in a fixed order, joined by "  |  ": price, quantity, then either turnaround
     * time or the expected date, and last the request id. Example: price 10, quantity 2, no
     * turnaround and no expected date give the localized 20, then the quantity label with 2, then
     * the id label with the id.
     */
    public static String buildShortDetails(double price, String currencyCode, long quantity, long turnaroundTime, int turnaroundTimeUnit, String requestId, long turnaroundTimeStarted, long expectedDate, boolean calculateEndDate, SimpleDateFormat dateFormat, Context context) {
        StringBuilder sb = new StringBuilder();

        // Shows the total when quantity is above 1 and the unit price otherwise. Example: 2 at
        // 10.5 gives 21.0.
        String formattedPrice = PriceUtils.getLocalizedPrice(context, currencyCode, quantity > 1 ? quantity * price : price);
        if (!TextUtils.isEmpty(formattedPrice)) {
            sb.append(formattedPrice);
        }

        if (quantity > 0) {
            // Only the price can come before this segment, so checking the price text has the same
            // effect as checking the builder length.
            if (!TextUtils.isEmpty(formattedPrice)) {
                sb.append("  |  ");
            }

            sb.append(context.getString(R.string.details_quantity_label));
            sb.append(" ");
            sb.append(quantity);
        }

        // A positive turnaround time wins, and the expected date is shown only when turnaroundTime
        // is 0 or less.
        if (turnaroundTime > 0) {
            if (sb.length() > 0) {
                sb.append("  |  ");
            }

            sb.append(context.getResources().getString(R.string.turnaround_time_colon) + " ");
            sb.append(prepareTurnaroundTimeToDisplay(turnaroundTime, turnaroundTimeUnit, context.getResources()));

            // An end date is added only when a start time is known and the caller asked for it.
            if (turnaroundTimeStarted != 0 && calculateEndDate) {
                // A missing format is built here from R.string.date_format. It lives only in this
                // local variable and is not given back to the caller.
                if (dateFormat == null) {
                    dateFormat = new SimpleDateFormat();
                    dateFormat.applyPattern(context.getResources().getString(R.string.date_format));
                }

                long endDate;
                // Minutes (500) and HOURS_UNIT are counted as such; any other unit is counted in
                // days here. Example: 3 with HOURS_UNIT adds 10,800,000 ms to the start; 2 with any
                // other unit adds 172,800,000 ms.
                endDate = TimeUnit.MILLISECONDS.convert(turnaroundTime, turnaroundTimeUnit == HOURS_UNIT ? TimeUnit.HOURS : turnaroundTimeUnit == BaseDataLoader.MINUTES_UNIT ? TimeUnit.MINUTES : TimeUnit.DAYS) + turnaroundTimeStarted;
                sb.append(" - " + dateFormat.format(endDate));
            }
        } else if (expectedDate > 0) {
            if (sb.length() > 0) {
                sb.append("  |  ");
            }

            sb.append(context.getResources().getString(R.string.expected_date_colon) + " ");

            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat();
                dateFormat.applyPattern(context.getResources().getString(R.string.date_format));
            }
            sb.append(dateFormat.format(expectedDate));
        }

        // The id segment is always added; a null requestId is appended as the text "null" by
        // StringBuilder.
        if (sb.length() > 0) {
            sb.append("  |  ");
        }
        sb.append(context.getString(R.string.id_colon))
                .append(" ").append(requestId);

        return sb.toString();
    }

    /**
     * Uses the default filter names when nothing is stored under the per-account key. Each stored
     * name goes back through valueOf, which throws on a name that is not an enum constant. The
     * list order follows the set's iteration order, not the saved order.
     */
    public static List<ApprovalStatus> loadCheckedApprovalStatuses(Context context) {
        Set<String> set = new HashSet<>();
        for (ApprovalStatus as : getDefaultFilters()) {
            set.add(String.valueOf(as));
        }

        SharedPreferences statusPrefs = context.getSharedPreferences(STATUS_PREFS, Context.MODE_PRIVATE);
        Set<String> approvalStatuses = statusPrefs.getStringSet(CHECKED_APPROVAL_STATUSES_KEY
                        + MyitApplication.getPreferencesManager().getServerUrl()
                        + MyitApplication.getPreferencesManager().getUserLogin(),
                set);

        List<ApprovalStatus> approvalStatusList = new ArrayList<>();
        for (String st : approvalStatuses) {
            approvalStatusList.add(ApprovalStatus.valueOf(st));
        }
        return approvalStatusList;
    }

    /**
     * Duplicate statuses collapse into one entry in the set. The key has to match the one built in
     * loadCheckedApprovalStatuses.
     */
    public static void saveCheckedApprovalStatuses(List<ApprovalStatus> approvalStatuses, Context context) {
        Set<String> set = new HashSet<>();
        for (ApprovalStatus as : approvalStatuses) {
            set.add(String.valueOf(as));
        }

        SharedPreferences statusPrefs = context.getSharedPreferences(STATUS_PREFS, Context.MODE_PRIVATE);
        final SharedPreferences.Editor approvaStatuses = statusPrefs.edit().putStringSet(CHECKED_APPROVAL_STATUSES_KEY
                        + MyitApplication.getPreferencesManager().getServerUrl()
                        + MyitApplication.getPreferencesManager().getUserLogin(),
                set);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        approvaStatuses.apply();
    }

    // OPTIMIZATION SUBROUTINES-->
    private static int getWhiteColor(Context context) {
        // The first call fills both colors, and later calls return the cached value.
        if (!areColorsInited) {
            initColors(context);
        }
        return WHITE_COLOR;
    }

    private static int getBlackColor(Context context) {
        if (!areColorsInited) {
            initColors(context);
        }
        return BLACK_COLOR;
    }

    /**
     * The flag makes repeat calls do nothing, so the resources are read only once.
     */
    private static void initColors(Context context) {
        if (!areColorsInited) {
            WHITE_COLOR = context.getResources().getColor(R.color.white);
            BLACK_COLOR = context.getResources().getColor(R.color.black);
            areColorsInited = true;
        }
    }

    /**
     * @param timestamp - time in milliseconds
     */
    public static String getLastModificationTimeString(Resources res, SimpleDateFormat dateFormat, long timestamp) {
        return formatLastModificationAbsoluteTimeString(dateFormat, timestamp);
    }

    /**
     * Returns null when no formatter is given.
     */
    public static String formatLastModificationAbsoluteTimeString(SimpleDateFormat dateFormat, long timestamp) {
        String modificationTimeString = null;
        if (dateFormat != null) {
            modificationTimeString = dateFormat.format(timestamp);
        }
        return modificationTimeString;
    }

    /**
     * Measures how long ago timestamp was and picks a message by size. Under 1 minute gives "just
     * now"; 1 minute, 2–59 minutes, 60–119 minutes (1 hour), 2–23 hours, exactly 1 day (yesterday)
     * and 2–29 days each have their own template. 30 days or more falls back to the absolute date.
     */
    private static String formatLastModificationCountdownTimeString(Resources res, SimpleDateFormat dateFormat, long timestamp) {
        long t = Calendar.getInstance().getTimeInMillis() - timestamp;
        // The sign is dropped after dividing, so a timestamp in the future reads like the same
        // span in the past. The division truncates toward zero.
        long timeInSeconds = Math.abs(t / 1000);

        String modificationTimeString = null;
        String templateString = null;
        // simple case - we have duration less than 1 hour
        long minutes = timeInSeconds / 60;
        // number shown in the message: minutes, hours or days
        long amount = minutes;
        boolean completed = false;

        if (minutes < 60) {
            if (minutes < 1) {
                // less than a minute ago
                templateString = res.getString(R.string.just_now);
                completed = true;
            } else if (minutes == 1) {
                templateString = res.getString(R.string.sh_updated_minute);
            } else {
                templateString = res.getString(R.string.sh_updated_minutes);
            }
        } else {
            // Example: 150 minutes gives hours 2, which picks the "hours" template with amount 2.
            long hours = minutes / 60;
            amount = hours;
            if (hours < 2) {
                // detect if it's 1 hour
                templateString = res.getString(R.string.sh_updated_hour);
            } else if (hours < 24) {
                // + N hours
                templateString = res.getString(R.string.sh_updated_hours);
            } else {
                // duration is more than a day
                long days = hours / 24;
                amount = days;
                // Just-now and yesterday set completed, so they are shown without a number.
                if (days == 1) {
                    // it was yesterday
                    templateString = res.getString(R.string.sh_updated_yesterday);
                    completed = true;
                } else if (days < 30) {
                    // + N days
                    templateString = res.getString(R.string.sh_updated_days);
                }
            }
        }

        // templateString is null only at 30 days or more; then the absolute date is used, or null
        // when there is no formatter.
        if (templateString != null) {
            if (!completed) {
                // The amount comes first in the arguments and the chosen unit template second.
                modificationTimeString = String.format(
                        res.getString(R.string.approval_notification_last_update_time_message),
                        amount, templateString);
            } else {
                modificationTimeString = templateString;
            }
        } else {
            if (dateFormat != null) {
                modificationTimeString = dateFormat.format(Math.abs(timestamp));
            }
        }

        return modificationTimeString;
    }
    // OPTIMIZATION SUBROUTINES<--

    public static String getMyApproveStatus(List<Approver> approvers, String currentUser) {
        PreferencesManager pm = MyitApplication.getPreferencesManager();
        String status = null;

        if (approvers != null) {
            for (Approver group : approvers) {
                if (group.containsApprover(pm.getUserLogin()) || group.containsApprover(currentUser)) {
                    status = group.getStatus().toString();
                }
            }
        }

        return status;
    }

    /**
     * Like getMyApproveStatus but matches the stored login only and returns the enum. The last
     * matching group wins.
     */
    public static ApprovalStatus getMyApproveStatusRaw(List<Approver> approvers) {
        PreferencesManager pm = MyitApplication.getPreferencesManager();
        ApprovalStatus status = null;

        if (approvers != null) {
            for (Approver group : approvers) {
                if (group.containsApprover(pm.getUserLogin())) {
                    status = group.getStatus();
                }
            }
        }

        return status;
    }

    /**
     * Resolves the status to show on a marker from the notification status and the signature status.
     */
    @Deprecated
    public static String getMarkerStatus(String notificationStatus, String signatureStatus) {
        if (ApprovalStatus.rejected.toString().equalsIgnoreCase(notificationStatus)) {
            signatureStatus = ApprovalStatus.preview.toString().equals(signatureStatus) ?
                    ApprovalStatus.preview.toString() : ApprovalStatus.rejected.toString();
        } else if (ApprovalStatus.approved.toString().equalsIgnoreCase(notificationStatus)) {
            signatureStatus = ApprovalStatus.approved.toString();
        } else if (ApprovalStatus.cancelled.toString().equalsIgnoreCase(notificationStatus)) {
            signatureStatus = ApprovalStatus.cancelled.toString();
        } else if (ApprovalStatus.hold.toString().equalsIgnoreCase(notificationStatus)) {
            if (ApprovalStatus.pending.toString().equalsIgnoreCase(signatureStatus)) {
                signatureStatus = notificationStatus;
            }
        }

        return signatureStatus;
    }

    /**
     * Only rejected or approved notifications, ignoring case, override the signature status;
     * anything else returns it unchanged, even null.
     */
    public static String getStatus(String notificationStatus, String signatureStatus) {
        if (ApprovalStatus.rejected.toString().equalsIgnoreCase(notificationStatus)) {
            signatureStatus = ApprovalStatus.rejected.toString();
        } else if (ApprovalStatus.approved.toString().equalsIgnoreCase(notificationStatus)) {
            signatureStatus = ApprovalStatus.approved.toString();
        }

        return signatureStatus;
    }

    /**
     * Returns the priority of the first details entry, or null for a null or empty list.
     */
    public static String getApprovalUrgency(List<ApprovalDetails> mDetails) {
        if (mDetails != null && mDetails.size() > 0) {
            return mDetails.get(0).getPriority();
        }
        return null;
    }

    /**
     * Keeps the needs-attention statuses that also appear in the feature-settings list, ignoring
     * case, in needs-attention order. A name repeated in that list adds the same status again.
     */
    static public List<ApprovalStatus> getDefaultFilters() {
        List<ApprovalStatus> defaultFilters = new ArrayList<>();

        List<String> allAS = FeatureSettingsHelper.getAllApprovalStatuses();
        List<ApprovalStatus> statusToCheck = ApprovalStatus.needsAttention();
        for (ApprovalStatus as : statusToCheck) {
            for (String as2 : allAS) {
                if (as2.equalsIgnoreCase(String.valueOf(as))) {
                    defaultFilters.add(as);
                }
            }
        }
        return defaultFilters;
    }

    /**
     * Keeps the statuses that getStatusByString resolves and drops null results. fullList must not
     * be null.
     */
    static public List<ApprovalStatus> getStatusesList(List<String> fullList) {
        List<ApprovalStatus> result = new ArrayList<>();
        for (String status : fullList) {
            ApprovalStatus res = ApprovalStatus.getStatusByString(status);
            if (res != null) {
                result.add(res);
            }
        }
        return result;
    }

    /**
     * Adds up getChildCount over every group; an empty list gives 0 and a null list throws.
     */
    public static int calculateApproversCount(List<Approver> approverList) {
        int total = 0;
        for (Approver approver : approverList) {
            total = total + approver.getChildCount();
        }
        return total;
    }

    /**
     * A null target does nothing. An empty label hides the target; any other label is shown
     * through the acting-as string resource.
     */
    public static void setActingAsLabelIfNeeded(TextView target, String approverLabel) {
        if (target == null) {
            return;
        }
        if (TextUtils.isEmpty(approverLabel)) {
            target.setVisibility(View.GONE);
        } else {
            target.setVisibility(View.VISIBLE);
            target.setText(target.getContext().getString(R.string.approval_acting_as_full_name_label, approverLabel));
        }
    }
}
