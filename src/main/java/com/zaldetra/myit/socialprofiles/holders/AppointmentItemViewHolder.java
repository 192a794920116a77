package com.zaldetra.myit.socialprofiles.holders;

import android.view.View;
import android.widget.TextView;

import com.zaldetra.myit.R;

/**
 * Appointment row: title, status text, appointment date and the clickable location.
 */
public class AppointmentItemViewHolder extends CommonViewHolder {

    public final TextView itemTitle;

    public final TextView itemTextContent;

    public final TextView itemDate;

    public final TextView appointmentLocationText;

    public AppointmentItemViewHolder(View view) {
        super(view);

        itemTitle = (TextView) view.findViewById(R.id.item_title);
        itemTextContent = (TextView) view.findViewById(R.id.item_text_content);
        itemDate = (TextView) view.findViewById(R.id.item_date);
        appointmentLocationText = (TextView) view.findViewById(R.id.appointment_location_text);
    }
}
