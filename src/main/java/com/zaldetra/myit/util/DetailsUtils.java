package com.zaldetra.myit.util;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.datamodels.Approver;
import com.zaldetra.myit.datamodels.ServiceRequestInfo;
import com.zaldetra.myit.featuresetting.status.StatusHelper;
import com.zaldetra.myit.vo.ApprovalStatus;

import java.util.List;

/**
 * Contains util methods for SR and activity feeds details.
 */
public class DetailsUtils {

    /**
     * Approver status code in case when status is waiting approval
     */
    public static final int WAITING_FOR_APPROVAL_STATUS_CODE = 3000;

    /**
     * Defines hours unit value
     */
    public static final int HOURS_UNIT = 1000;

    /**
     * Prepares full name string from first and last names (example: Jane Smith, John Cox)
     *
     * @param firstName specifies user's first name
     * @param lastName  specifies user's last name
     * @return Prepared string
     */
    public static String prepareFullName(String firstName, String lastName) {
        // Null or empty parts are skipped, and the space is added only when both names are
        // present. If both are empty, the result is "".
        String fullName = "";

        if (!TextUtils.isEmpty(firstName)) {
            fullName += firstName;
        }

        if (!TextUtils.isEmpty(lastName)) {
            if (!TextUtils.isEmpty(fullName)) {
                fullName += " ";
            }
            fullName += lastName;
        }

        return fullName;
    }

    /**
     * Returns Approval Status line for passed approvers list
     *
     * @param approvers   List of approvers
     * @param context     Application context
     * @param accountName Current user account name
     * @return Approval Status line for SR/AF
     */
    public static Spanned getApprovalStatusLine(List<Approver> approvers, Context context, String accountName) {
        Spanned approvalStatusLine;
        // The current account's approval code is matched to ApprovalStatus by name, ignoring case.
        // An unknown or null code gives an empty Spanned.
        String approvalStatusCode = ApprovalUtils.getMyApproveStatus(approvers, accountName);
        ApprovalStatus aStatus = getApprovalStatusByCode(approvalStatusCode, context);
        String result;
        if (aStatus != null) {
            result = "<b>" + context.getString(R.string.status_colon) + " "
                    + aStatus.getDisplayValue(context) + "</b>";
        } else {
            result = "";
        }
        approvalStatusLine = Html.fromHtml(result);

        return approvalStatusLine;
    }

    /**
     * Returns Approval Status line with approvers name for passed approvers list
     *
     * @param approvers   List of approvers
     * @param context     Application context
     * @param accountName Current user account name
     * @return Approval Status line for SR/AF details
     */
    public static Spanned getApprovalStatusLineWithApprovers(List<Approver> approvers, Context context, String accountName) {
        Spanned approvalStatusLine;
        String approvalStatusCode = ApprovalUtils.getMyApproveStatus(approvers, accountName);
        ApprovalStatus aStatus = getApprovalStatusByCode(approvalStatusCode, context);
        String result = "";
        if (aStatus != null) {
            result = "<b>" + context.getString(R.string.status_colon) + " "
                    + aStatus.getDisplayValue(context) + "</b>";
            // Approver names are appended only when the status is pending or hold and the list is
            // non-null.
            if (approvers != null && (aStatus == ApprovalStatus.pending || aStatus == ApprovalStatus.hold)) {
                List<Approver> pendingApproversList = ApproverListUtil.getPendingApproversList(approvers);
                int pendingApproversCount = pendingApproversList.size();
                // Names are shown for two or more pending approvers, or for a single pending entry
                // whose child count is exactly 1. Any other single entry shows the status alone.
                if (pendingApproversCount > 1 || (pendingApproversCount == 1 && pendingApproversList.get(0).getChildCount() == 1)) {
                    String pendingApproversStr = ApproverListUtil.getApproversNames(pendingApproversList,
                            MyitApplication.getPreferencesManager().getUserLogin(), context);
                    result += TextUtils.isEmpty(pendingApproversStr) ? "" : " - <i>" + pendingApproversStr + "</i>";
                }
            }
        }
        approvalStatusLine = Html.fromHtml(result);

        return approvalStatusLine;
    }

    /**
     * Returns Request Status line for passed request status code
     *
     * @param requestStatus Request status code
     * @param context       Application context
     * @return Request Status line with html tags.
     */
    public static Spanned getRequestStatusLine(final int requestStatus, Context context) {
        return getRequestStatusLineByString(context, getRequestStatusNameByCode(requestStatus, context));
    }

    /**
     * Returns Request Status line for passed request status name
     *
     * @param context       Application context
     * @param requestStatusName Request status name
     * @return Request Status line with html tags.
     */
    public static Spanned getRequestStatusLineByString(Context context, final String requestStatusName) {
        return Html.fromHtml("<b>" + context.getString(R.string.status_colon) + "</b> " + requestStatusName);
    }

    /**
     * Returns Request Status line with approvers name for passed requestStatus and approvers list
     *
     * @param requestStatus Request status code
     * @param approvers     List of approvers
     * @param context       Application context
     * @return Request status line with approvers full names (for example: "Status: Pending - John Doe, Jane Smith")
     */
    public static Spanned getRequestStatusLineWithApprovers(int requestStatus, List<Approver> approvers, Context context) {
        // The status line is built as HTML and parsed once, after the italic
        // approver names are appended.
        String requestStatusWithApproversStr = "<b>" + context.getString(R.string.status_colon) + "</b> "
                + getRequestStatusNameByCode(requestStatus, context);
        List<Approver> pendingApproversList = ApproverListUtil.getPendingApproversList(approvers);
        int pendingApversCount = pendingApproversList.size();
        if (pendingApversCount > 1  || (pendingApversCount == 1 && pendingApproversList.get(0).getChildCount() == 1)) {
            String pendingApprovers = getPendingApproverNames(approvers, context);
            requestStatusWithApproversStr += TextUtils.isEmpty(pendingApprovers) ? "" : " - <i>" + pendingApprovers + "</i>";
        }

        return Html.fromHtml(requestStatusWithApproversStr);
    }

    public static String getRequestStatusNameByCode(int requestStatus, Context context) {
        return StatusHelper.getLocalizedStatusStringForCode(requestStatus, context);
    }

    /**
     * Returns pending approver names with comma delimited for passed approvers list
     *
     * @param approvers Service Request Approvers.
     * @param context   Application context
     * @return Full approvers names with comma as delimiter (Jane Smith, John Doe)
     */
    public static String getPendingApproverNames(List<Approver> approvers, Context context) {
        String result = "";
        List<Approver> pendingApproverList = ApproverListUtil.getPendingApproversList(approvers);
        // With no pending approvers the result stays an empty string.
        if (pendingApproverList.size() > 0) {
            result = ApproverListUtil.getApproversNames(pendingApproverList,
                    MyitApplication.getPreferencesManager().getUserLogin(), context);
        }
        return result;
    }

    /**
     * Linear scan over all values. A null code matches nothing, since equalsIgnoreCase(null)
     * returns false, so the result is null.
     */
    public static ApprovalStatus getApprovalStatusByCode(String code, Context context) {
        ApprovalStatus result = null;
        for (ApprovalStatus approvalStatus : ApprovalStatus.values()) {
            if (approvalStatus.toString().equalsIgnoreCase(code)) {
                result = approvalStatus;
                break;
            }
        }
        return result;
    }

    /**
     * Build request image url.
     *
     * @param serviceRequestInfo ServiceRequest info.
     * @return full image url.
     */
    public static String buildRequestImageUrl(ServiceRequestInfo serviceRequestInfo) {
        String imageUrlTemplate = "%s/rest/v2/image/srd/%s/%s";
        // The REST base URL, the provider source name and the SRD ID are inserted as they are,
        // with no URL encoding.
        return String.format(imageUrlTemplate,
                MyitApplication.getPreferencesManager().getRestUrl(),
                serviceRequestInfo.getProviderSourceName(),
                serviceRequestInfo.getSrdID());
    }

    /**
     * Initialize view which used to phone using
     *
     * @param view  Text view which is will used for call a phone number.
     * @param phone Phone number
     */
    public static void initPhoneView(TextView view, String phone) {
        // Without LinkMovementMethod the tel: link is drawn but taps are not handled.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(Html.fromHtml("<a href=\"tel:" + phone + "\">" + phone + "</a>"));
    }

    /**
     * The private constructor.
     */
    private DetailsUtils() {
    }
}
