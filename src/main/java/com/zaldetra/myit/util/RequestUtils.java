package com.zaldetra.myit.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.vo.RequestUrgency;

public final class RequestUtils
{
    public final static int STATUS_COMPLETED = 6000;

    public final static int STATUS_REJECTED = 7000;

    private RequestUtils()
    {
    }

    /**
     * Initialize view to display Status history item status
     *
     * @param statusId Status id
     * @param statusView View displaying status
     * @return True if entity has been rejected
     */
    public static boolean setupRequestStatusMarker(Integer statusId, TextView statusView)
    {
        // A missing view returns false and leaves everything untouched.
        if(statusView == null)
        {
            return false;
        }

        // Must run before the comparison below, because comparing a null Integer with an int
        // unboxes it and throws.
        if(statusId == null)
        {
            statusView.setVisibility(View.GONE);
            return false;
        }

        Context ctx = statusView.getContext();
        Resources res = ctx.getResources();
        boolean isRejected = false;
        Drawable bg = null;

        // Only a rejected status is styled. For any other id the background is cleared, while the
        // text and visibility stay as they were.
        if(statusId == STATUS_REJECTED)
        {
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(R.string.feed_marker_approval_status_reject);
            bg = res.getDrawable(R.drawable.approval_notification_rejected_status_bg);
            statusView.setTextColor(ctx.getResources().getColor(R.color.white));
            isRejected = true;
        }

        ViewUtils.setBackgroundToView(statusView, bg);

        return isRejected;
    }

    /**
     * Set urgency color background to text field.
     *
     * @param urgencyCodeString - urgency level code;
     * @param urgencyTextView   - text view where urgency should be shown;
     * @param setBackground true to set background
     */
    public static boolean initUrgencyTextView(String urgencyCodeString, TextView urgencyTextView, boolean setBackground)
    {
        // A null or unrecognised code falls back to 0 before the int overload runs.
        int urgencyLevelCode = 0;
        RequestUrgency urgency = RequestUrgency.getRequestUrgencyByCode(urgencyCodeString);
        if (urgency != null) {
            urgencyLevelCode = urgency.getUrgencyCode();
        }

        return initUrgencyTextView(urgencyLevelCode, urgencyTextView, setBackground);
    }

    /**
     * Set urgency color background to text field.
     *
     * @param urgencyCode  - urgency level;
     * @param urgencyTextView - text view where urgency should be shown;
     * @param setBackground true to set background
     */
    public static boolean initUrgencyTextView(int urgencyCode, TextView urgencyTextView, boolean setBackground)
    {
        Resources res = urgencyTextView.getContext().getResources();
        String text = ApprovalUtils.toText(RequestUrgency.getRequestUrgencyByCode(urgencyCode).ordinal(), R.array.request_urgency_array, res);

        if (text != null)
        {
            urgencyTextView.setText(text);
            urgencyTextView.setVisibility(View.VISIBLE);

            if (setBackground)
            {
                res = urgencyTextView.getContext().getResources();
                Drawable background = null;
                // The background is picked by comparing the shown text with the localized urgency
                // labels. Text that matches none of them clears the background.
                if (text.equalsIgnoreCase(res.getString(R.string.request_urgency_low)))
                {
                    background = res.getDrawable(R.drawable.rounded_status_low);
                }
                else if (text.equalsIgnoreCase(res.getString(R.string.request_urgency_normal)))
                {
                    background = res.getDrawable(R.drawable.rounded_status_normal);
                }
                else if (text.equalsIgnoreCase(res.getString(R.string.request_urgency_high)))
                {
                    background = res.getDrawable(R.drawable.rounded_status_high);
                }
                else if (text.equalsIgnoreCase(res.getString(R.string.request_urgency_urgent)))
                {
                    background = res.getDrawable(R.drawable.rounded_status_urgent);
                }

                ViewUtils.setBackgroundToView(urgencyTextView, background);
            }
            // True means the urgency text is visible. False means the view was hidden.
            return true;
        }
        else
        {
            urgencyTextView.setVisibility(View.GONE);
            return false;
        }
    }
}
