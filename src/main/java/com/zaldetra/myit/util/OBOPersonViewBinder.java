/*
 * Fills one row of an impersonation list through the adapter's ViewHolder. bindCommonOboView is
 * for a person row: it hides the selected and checked indicators and shows email, phone and mail
 * station only when each has non-blank text. bindHeaderOboView does the reverse: it shows both
 * indicators and hides all three contact fields.
 */
package com.zaldetra.myit.util;

import android.view.View;

import com.zaldetra.myit.fragments.ImpersonationArrayAdapter;
import com.zaldetra.myit.vo.OBOPerson;

public class OBOPersonViewBinder {

    public static void bindCommonOboView(ImpersonationArrayAdapter.ViewHolder holder, OBOPerson person) {

        holder.selected.setVisibility(View.GONE);
        holder.checked.setVisibility(View.GONE);

        // Every field is set to VISIBLE or GONE in both branches, so a holder that was bound
        // before keeps no visibility from the earlier binding.
        if (person.getEmail() != null && !person.getEmail().trim().isEmpty()) {
            holder.email.setVisibility(View.VISIBLE);
            holder.email.setText(person.getEmail());
        }
        else {
            holder.email.setVisibility(View.GONE);
        }

        if (person.getPhone() != null && !person.getPhone().trim().isEmpty()) {
            holder.phone.setVisibility(View.VISIBLE);
            holder.phone.setText(person.getPhone());
        }
        else {
            holder.phone.setVisibility(View.GONE);
        }

        // The literal text "null", in any case, is treated like an empty value, so "NULL" hides
        // the mail station.
        if (person.getMailStation() != null && !person.getMailStation().trim().isEmpty()
            && !person.getMailStation().equalsIgnoreCase("null")) {
            holder.mailStation.setVisibility(View.VISIBLE);
            holder.mailStation.setText(person.getMailStation());
        }
        else {
            holder.mailStation.setVisibility(View.GONE);
        }
    }

    /**
     * Only visibility changes here; the text views keep whatever text they last held.
     */
    public static void bindHeaderOboView(ImpersonationArrayAdapter.ViewHolder holder) {
        holder.selected.setVisibility(View.VISIBLE);
        holder.checked.setVisibility(View.VISIBLE);

        holder.email.setVisibility(View.GONE);
        holder.phone.setVisibility(View.GONE);
        holder.mailStation.setVisibility(View.GONE);
    }
}
