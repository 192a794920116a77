/*
 * Adapter that shows a list of OBOPerson entries. Each row layout is inflated once, and its child
 * views are cached in a ViewHolder stored as the view's tag. Row 0 is bound through
 * OBOPersonViewBinder's header binding and every other row through its common binding. The name
 * text is then set from the display name, with a localized "you" suffix added when the person is
 * the current user.
 */
package com.zaldetra.myit.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.util.OBOPersonViewBinder;
import com.zaldetra.myit.vo.OBOPerson;

import java.util.List;

public class ImpersonationArrayAdapter extends ArrayAdapter<OBOPerson> {

    private static String LOG_TAG = "ImpersonationArrayAdapter";
    private LayoutInflater mInflater;
    public ImpersonationArrayAdapter(Context context, int resource, List<OBOPerson> objects) {
        super(context, resource, objects);
        mInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is no recycled view, and the holder is attached to it
        // then. bindView later reads the holder back from recycled rows through the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.impersonation_user_list_item, parent, false);
            // set view holder pattern
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        bindView(convertView, position);
        return convertView;
    }

    private void bindView(View view, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        OBOPerson person = getItem(position);
        if (person == null) {
            return;
        }
        String displayName = "";
        if (person.isMyself()) {
            // The leading space separates the suffix from the display name it is appended to.
            displayName = " " + getContext().getString(R.string.delegation_adapter_you);
        }

        // bind "for yourself" view.
        if (position == 0) {
            OBOPersonViewBinder.bindHeaderOboView(holder);
        } else {
            OBOPersonViewBinder.bindCommonOboView(holder, person);
        }

        // bind displayname
        if (person.getDisplayName() != null) {
            holder.name.setText(person.getDisplayName() + displayName);
        }
    }

    /**
     * The row's child views are looked up once at inflation, so rebinding a recycled row does not
     * repeat the findViewById calls.
     */
    public static class ViewHolder {
        public TextView name;
        public TextView phone;
        public TextView email;
        public TextView mailStation;
        public View selected;
        public View checked;

        public ViewHolder(View v) {
            name = v.findViewById(R.id.impersonation_name);
            phone = v.findViewById(R.id.request_for_phone);
            email = v.findViewById(R.id.request_for_email);
            mailStation = v.findViewById(R.id.request_for_mailStation);
            selected = v.findViewById(R.id.currently_selected);
            checked = v.findViewById(R.id.checked_circle);
        }
    }
}
