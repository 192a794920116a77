/*
 * Renders OBOPerson entries, inflating one row per item and reusing it through a ViewHolder stored
 * in the view tag. Each row shows the person's name, or a "for myself" string for the current
 * user. When SrdHidingData is supplied, the row also shows email, phone and mail station fields,
 * with visibility set from that data. An edit arrow reports the tapped person to the registered
 * listener.
 */
package com.zaldetra.myit.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.vo.OBOPerson;
import com.zaldetra.myit.vo.SrdHidingData;

import java.util.List;

class OBOPersonArrayAdapter extends ArrayAdapter<OBOPerson> {
    private OnEditPersonClickListener mOnEditClickListener;
    private SrdHidingData mSrdHidingData;
    /**
     * Field initializers run after the superclass constructor, so getContext() already returns the
     * context passed in.
     */
    private LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    public OBOPersonArrayAdapter(Context context, int resource, List<OBOPerson> objects, SrdHidingData srdHidingData) {
        super(context, resource, objects);
        mSrdHidingData = srdHidingData;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.obo_user_list_item, parent, false);
            // The holder is created once per newly inflated row. Recycled rows reuse it through
            // the tag.
            convertView.setTag(new ViewHolder(convertView));
        }

        bindView(convertView, position);

        return convertView;
    }


    public void setOnEditClickListener(OnEditPersonClickListener listener) {
        mOnEditClickListener = listener;
    }

    private void bindView(View convertView, int position) {
        ViewHolder vh = (ViewHolder) convertView.getTag();
        final OBOPerson person = getItem(position);

        // Both branches are needed because rows are recycled; otherwise a reused first-row view
        // would keep its divider.
        if (position == 0) {
            vh.divider.setVisibility(View.VISIBLE);
        } else {
            vh.divider.setVisibility(View.GONE);
        }
        if (person != null) {
            vh.name.setText(person.isMyself() ? getContext().getString(R.string.obo_for_myself) : person.getDisplayName());
            // Without hiding data only the name is bound. The contact fields and the arrow keep
            // whatever state the layout or an earlier binding left.
            if (mSrdHidingData == null) {
                return;
            }

            // For the user's own entry, email and phone follow the hiding flags and mail station
            // is always hidden. For anyone else, all three are shown regardless of the flags.
            if (person.isMyself()) {
                hideViewIfNeeded(vh.email, mSrdHidingData.isEmailHidden(), person.getEmail());
                hideViewIfNeeded(vh.phone, mSrdHidingData.isPhoneHidden(), person.getPhone());
                vh.mailStation.setVisibility(View.GONE);
            } else {
                hideViewIfNeeded(vh.email, false, person.getEmail());
                hideViewIfNeeded(vh.phone, false, person.getPhone());
                hideViewIfNeeded(vh.mailStation, false, person.getMailStation());
            }

            // The arrow is hidden only when both email and phone are hidden. For example, email
            // hidden and phone shown still enables the arrow, for every person.
            if (mSrdHidingData.isEmailHidden() && mSrdHidingData.isPhoneHidden()) {
                vh.editArrowView.setVisibility(View.GONE);

            } else {
                enableEditArrow(vh.editArrowView, person);
            }
        }
    }

    private void hideViewIfNeeded(TextView textView, boolean isHidden, String text) {
        if (isHidden) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    private void enableEditArrow(View editArrowView, final OBOPerson person) {
        editArrowView.setVisibility(View.VISIBLE);
        // A new listener is set on every bind and captures the person now shown, so a recycled
        // arrow reports the correct row.
        editArrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still applies. With
                // none set, taps are ignored.
                if (mOnEditClickListener != null) {
                    mOnEditClickListener.onPersonEditClick(person);
                }
            }
        });

    }

    private static class ViewHolder {
        private TextView name;
        private TextView phone;
        private TextView email;
        private TextView mailStation;
        private View editArrowView;
        private View divider;

        private ViewHolder(View convertView) {
            // The name text is read from the view with id checkbox.
            name = (TextView) convertView.findViewById(R.id.checkbox);
            phone = (TextView) convertView.findViewById(R.id.request_for_phone);
            email = (TextView) convertView.findViewById(R.id.request_for_email);
            mailStation = (TextView) convertView.findViewById(R.id.request_for_mailStation);
            editArrowView = convertView.findViewById(R.id.right_arrow);
            divider = convertView.findViewById(R.id.divider);
        }
    }

    interface OnEditPersonClickListener {
        void onPersonEditClick(OBOPerson person);
    }

}
