/*
 * ArrayAdapter that draws OBOPerson rows with the impersonation list-item layout and reuses
 * ImpersonationArrayAdapter.ViewHolder. Row content is filled in by OBOPersonViewBinder. In
 * DELEGATION_UPDATE mode the first row is drawn as a header instead of a person.
 */
package com.zaldetra.myit.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zaldetra.myit.R;
import com.zaldetra.myit.util.OBOPersonViewBinder;
import com.zaldetra.myit.vo.OBOPerson;

import java.util.List;

class ApprovalDelegationArrayAdapter extends ArrayAdapter<OBOPerson> {
    private static String LOG_TAG = ApprovalDelegationArrayAdapter.class.getSimpleName();

    /**
     * This field initializer runs after the super constructor, so getContext already returns the
     * context passed in.
     */
    private LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService
            (Context.LAYOUT_INFLATER_SERVICE);
    private ImpersonationOBOSearchFragment.VIEW_TYPE mViewType;

    public ApprovalDelegationArrayAdapter(Context context,
                                          int textViewResourceId,
                                          List<OBOPerson> persons,
                                          ImpersonationOBOSearchFragment.VIEW_TYPE viewType) {
        super(context, textViewResourceId, persons);
        mViewType = viewType;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // New rows get a ViewHolder in their tag; recycled rows already carry one, which bindView
        // reads back.
        if (view == null) {
            view = mInflater.inflate(R.layout.impersonation_user_list_item, parent, false);
            view.setTag(new ImpersonationArrayAdapter.ViewHolder(view));
        }
        bindView(view, position);
        return view;
    }

    private void bindView(View view, int position) {
        ImpersonationArrayAdapter.ViewHolder viewHolder = (ImpersonationArrayAdapter.ViewHolder) view.getTag();
        OBOPerson person = getItem(position);
        // A null item leaves a recycled row showing whatever it displayed before.
        if (person == null) {
            return;
        }
        // Only DELEGATION_UPDATE mode turns position 0 into the header; in every other mode all
        // rows use the common binding.
        if (mViewType == ImpersonationOBOSearchFragment.VIEW_TYPE.DELEGATION_UPDATE && position == 0) {
            OBOPersonViewBinder.bindHeaderOboView(viewHolder);
        } else {
            OBOPersonViewBinder.bindCommonOboView(viewHolder, person);
        }
        // A non-null display name overwrites whatever name the binder set; a null name keeps the
        // binder's text.
        if (person.getDisplayName() != null) {
            viewHolder.name.setText(person.getDisplayName());
        }
    }
}
