/*
 * Holds a person's availability parsed from a profile JSON object and renders it onto Android
 * views. The package-private constructor maps the availability string onto AvailabilityStatus and
 * reads the two until-times and the note, so every field is set once the object exists. The apply
 * methods hide the view for EXCHANGE_NOT_CONFIGURED and otherwise show it. They build one
 * StatusUIRepresentationHolder from the first view's resources and reuse it on later calls. Status
 * text can be followed by a localized until-suffix and a date, which initTimeLimit formats only
 * when exactly one of the two until-times is positive.
 */
package com.zaldetra.myit.vo.socialprofile;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetra.myit.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AvailabilityExtraData extends ProfileExtraData{


    private static final String EXTRA_AVAILABILITY_KEY = "availability";
    private static final String EXTRA_AVAILABILITY_NOTE_KEY = "availability_note";
    private static final String EXTRA_AVAILABLE_UNTIL_KEY = "available_until";
    private static final String EXTRA_BUSY_UNTIL_KEY = "busy_until";
    private static final String AVAILABLE_AVAILABILITY_KEY = "AVAILABLE";
    private static final String BUSY_AVAILABILITY_KEY = "BUSY";
    private static final String AWAY_AVAILABILITY_KEY = "AWAY";
    private static final String UNKNOWN_AVAILABILITY_KEY = "UNKNOWN";
    private static final String EXCHANGE_NOT_CONFIGURED_AVAILABILITY_KEY = "EXCHANGE_NOT_CONFIGURED";
    public static final String EXTRA_AVAILABILITY_OVERLAY_KEY = "availabilityOverlay";

    public enum AvailabilityStatus {
        AVAILABLE,
        BUSY,
        AWAY,
        UNKNOWN,
        EXCHANGE_NOT_CONFIGURED
    }

    private static final long serialVersionUID = 2837276417286367642L;

    /**
     * Never null after construction: every branch of the constructor, including the catch, assigns
     * a value, which the switch statements in the holder rely on.
     */
    private AvailabilityStatus status;
    /**
     * Passed straight to Date, so it is read as milliseconds since the epoch; -1 when missing or
     * not numeric, and any value of zero or less counts as unset in initTimeLimit.
     */
    private long availableUntil;
    private long busyUntil;
    private String availabilityNote;

    /**
     * Created on first use by initHolder and kept for the object's lifetime, so its icons and
     * strings come from the Resources of whichever view was applied first.
     */
    private StatusUIRepresentationHolder uiRepresentationHolder;

    AvailabilityExtraData(JSONObject object) {
        super();

        try {
            // An unrecognised availability value, like a missing or unreadable key, falls back to
            // UNKNOWN.
            String availability = object.getString(EXTRA_AVAILABILITY_KEY);
            if (availability.equals(AVAILABLE_AVAILABILITY_KEY)) {
                this.status = AvailabilityStatus.AVAILABLE;
            } else if (availability.equals(AWAY_AVAILABILITY_KEY)) {
                this.status = AvailabilityStatus.AWAY;
            } else if (availability.equals(BUSY_AVAILABILITY_KEY)) {
                this.status = AvailabilityStatus.BUSY;
            } else if (availability.equals(UNKNOWN_AVAILABILITY_KEY)) {
                this.status = AvailabilityStatus.UNKNOWN;
            } else if (availability.equals(EXCHANGE_NOT_CONFIGURED_AVAILABILITY_KEY)) {
                this.status = AvailabilityStatus.EXCHANGE_NOT_CONFIGURED;
            } else {
                this.status = AvailabilityStatus.UNKNOWN;
            }
        } catch (JSONException e) {
            this.status = AvailabilityStatus.UNKNOWN;
        }

        try {
            // getLong throws for a missing key or a value it cannot read as a number, and -1 then
            // marks the time as absent; busyUntil below follows the same rule.
            this.availableUntil = object.getLong(EXTRA_AVAILABLE_UNTIL_KEY);
        } catch (JSONException e) {
            this.availableUntil = -1;
        }

        try {
            this.busyUntil = object.getLong(EXTRA_BUSY_UNTIL_KEY);
        } catch (JSONException e) {
            this.busyUntil = -1;
        }

        this.availabilityNote = object.optString(EXTRA_AVAILABILITY_NOTE_KEY, ""); //storing empty string if null
    }

    public AvailabilityStatus getStatus() {
        return status;
    }

    public long getAvailableUntil() {
        return availableUntil;
    }

    public long getBusyUntil() {
        return busyUntil;
    }

    public String getAvailabilityNote() {
        return availabilityNote;
    }

    /**
     * Apply icon to {@link ImageView} in layout. Setting
     * {@link ImageView} visibility to {@link View#GONE} if there is
     * Exchange_Not_Configured flag is set.
     *
     * @param view The {@link ImageView} to apply icon to.
     */
    public void applyStatusIconToImageView(ImageView view) {
        // A null view is ignored and nothing is changed.
        if (view == null) {
            return;
        }
        if (status == AvailabilityStatus.EXCHANGE_NOT_CONFIGURED) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            // The holder must exist before the icon lookup that follows; initHolder creates it
            // only on the first call.
            initHolder(view);
            // getIconForStatus returns null only for EXCHANGE_NOT_CONFIGURED, which this branch
            // has already excluded, so the view gets the icon of one of the four other statuses.
            view.setImageDrawable(uiRepresentationHolder.getIconForStatus(status));
        }
    }

    /**
     * Apply icon to {@link TextView} in layout. Setting {@link TextView} visibility
     * to {@link View#GONE} if Exchange_Not_Configured flag is set.
     *
     * @param view The {@link TextView} to apply icon to.
     */
    public void applyStatusIconToImageView(TextView view) {
        if (status == AvailabilityStatus.EXCHANGE_NOT_CONFIGURED) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            initHolder(view);
            // The icon goes into the start compound-drawable slot (left in left-to-right layouts,
            // right in right-to-left) at its intrinsic size, and the other three slots are
            // cleared.
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(uiRepresentationHolder.getIconForStatus(status),null, null,null);
        }

    }

    /**
     * <p>Apply status text to {@link TextView} in layout, text will be setting or not depending on
     * withoutTimeLimit flag. Setting {@link TextView} visibility to {@link View#GONE}
     * if Exchange_Not_Configured flag is set.
     * </p>
     *
     * @param view             The {@link TextView} to apply text in.
     * @param withoutTimeLimit Should be status text applied without time limit ("Until Jun 8").
     *                         If set to {@code true} it would not be applied, if {@code false} -
     *                         it would be applied if exactly one of the "available until" and
     *                         "busy until" times is set
     */
    public void applyStatusTextToTextView(TextView view, boolean withoutTimeLimit) {
        if (status == AvailabilityStatus.EXCHANGE_NOT_CONFIGURED) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            initHolder(view);
            String statusTimeLimitText = "";
            String timeLimitSubText = "";
            // With withoutTimeLimit true both strings stay empty, so only the bare status text is
            // shown.
            if (!withoutTimeLimit) {
                statusTimeLimitText = initTimeLimit(view.getResources());
                if (!TextUtils.isEmpty(statusTimeLimitText)) {
                    // The until-suffix is fetched only when a formatted date exists, so a status
                    // with no usable time limit never gets a dangling suffix.
                    timeLimitSubText = view.getResources().getString(R.string.people_profile_detail_status_until);
                }
            }

            // The local name shadows the field, hence this.status for the enum. Example: BUSY with
            // only busyUntil set to a time later today gives the busy text, the until-suffix and
            // that time in the today format; with both times positive, or neither, it gives just
            // the busy text.
            CharSequence status = (!TextUtils.isEmpty(statusTimeLimitText) && !withoutTimeLimit) ? uiRepresentationHolder.getTextForStatus(this.status) +
                    timeLimitSubText + statusTimeLimitText : uiRepresentationHolder.getTextForStatus(this.status);
            view.setText(status);
        }
    }

    /**
     * Returns the formatted time limit, or the empty string when both until-times are positive or
     * both are zero or below. The positive one is formatted with one of two pattern resources,
     * chosen by whether it falls on the current calendar day in the default time zone.
     */
    private String initTimeLimit(Resources res) {

        String timeLimit = "";

        // XOR is true only when exactly one time is positive: availableUntil -1 with busyUntil
        // positive passes, while both positive fails and yields empty text.
        if (busyUntil > 0 ^ availableUntil > 0) {

            long availableTimeLimitSeconds = availableUntil > 0 ? availableUntil : busyUntil;
            Date availabilityTimeLimit = new Date(availableTimeLimitSeconds);

            Calendar availabilityCalendar = Calendar.getInstance();
            availabilityCalendar.setTime(availabilityTimeLimit);

            Calendar today = Calendar.getInstance();

            // Same day means same year and same day-of-year, so the same date one year earlier
            // does not count as today.
            boolean isToday = availabilityCalendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                    availabilityCalendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);

            // The pattern comes from resources and the formatter uses the default locale, so the
            // output depends on both.
            SimpleDateFormat format = new SimpleDateFormat();
            format.applyPattern(isToday ? res.getString(R.string.user_profile_availabile_today_date_format) :
                    res.getString(R.string.user_profile_availabile_not_today_date_format));

            timeLimit = format.format(availabilityTimeLimit);
        }

        return timeLimit;
    }

    /**
     * Only the first call builds the holder; later calls keep the cached one even if the view's
     * Resources differ.
     */
    private void initHolder(View view) {
        if (uiRepresentationHolder ==null){
            uiRepresentationHolder = new StatusUIRepresentationHolder(view.getResources());
        }
    }

    /**
     * Caches the drawable and the localized text for each displayable status, all loaded once from
     * Resources in the constructor.
     */
    public static class StatusUIRepresentationHolder {

        public final Drawable availableStatusIcon;
        public final Drawable awayStatusIcon;
        public final Drawable busyStatusIcon;
        public final Drawable unknownStatusIcon;

        public final String availableStatusText;
        public final String awayStatusText;
        public final String busyStatusText;
        public final String unknownStatusText;

        public StatusUIRepresentationHolder(Resources res) {
            this.availableStatusIcon = res.getDrawable(R.drawable.status_small_green);
            this.awayStatusIcon = res.getDrawable(R.drawable.status_small_orange);
            // UNKNOWN shares the away icon, so both statuses show the same drawable instance.
            this.unknownStatusIcon = this.awayStatusIcon;
            this.busyStatusIcon = res.getDrawable(R.drawable.status_small_red);

            this.availableStatusText = res.getString(R.string.people_connection_fragment_available_status);
            this.awayStatusText = res.getString(R.string.people_connection_fragment_away_status);
            this.busyStatusText = res.getString(R.string.people_connection_fragment_busy_status);
            this.unknownStatusText = res.getString(R.string.people_connection_fragment_unknown_status);
        }

        /**
         * Returns null for EXCHANGE_NOT_CONFIGURED; the apply methods never reach that case
         * because they hide the view first. A null status would throw from the switch.
         */
        public Drawable getIconForStatus(AvailabilityStatus status) {
            switch (status) {
                case AVAILABLE:
                    return this.availableStatusIcon;
                case AWAY:
                    return this.awayStatusIcon;
                case BUSY:
                    return this.busyStatusIcon;
                case UNKNOWN:
                    return this.unknownStatusIcon;
                case EXCHANGE_NOT_CONFIGURED:
                    return null;
                default:
                    return null;
            }
        }

        /**
         * Same mapping as for icons; the null for EXCHANGE_NOT_CONFIGURED is not reached from
         * applyStatusTextToTextView, which hides the view for that status.
         */
        public String getTextForStatus(AvailabilityStatus status) {
            switch (status) {
                case AVAILABLE:
                    return this.availableStatusText;
                case AWAY:
                    return this.awayStatusText;
                case BUSY:
                    return this.busyStatusText;
                case UNKNOWN:
                    return this.unknownStatusText;
                case EXCHANGE_NOT_CONFIGURED:
                    return null;
                default:
                    return null;
            }
        }
    }

}
