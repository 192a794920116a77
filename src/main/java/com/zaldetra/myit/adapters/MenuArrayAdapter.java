package com.zaldetra.myit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.util.RTLUtils;
import com.zaldetra.myit.vo.MenuObject;

import java.util.List;

/**
 * Shows menu entries as rows, each with a name and a leading icon, inflating a new row only when
 * no recycled view is given.
 */
public class MenuArrayAdapter extends ArrayAdapter<MenuObject> {

	private int resource;

	public MenuArrayAdapter(Context context, int resourceId,
			List<MenuObject> items) {
		super(context, resourceId, items);
		resource = resourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout layout;

		if (convertView == null) {
			layout = new LinearLayout(getContext());
			LayoutInflater li = LayoutInflater.from(getContext());
			li.inflate(resource, layout, true);
		} else {
			layout = (LinearLayout) convertView;
		}

		MenuObject menuObject = getItem(position);

		TextView name = (TextView) layout.findViewById(R.id.txtName);
		// The name is passed through RTLUtils before display.
		name.setText(RTLUtils.transformToRTLIfNeeded(menuObject.name));
		// The icon goes in the start slot, so it sits on the leading side in both left-to-right
		// and right-to-left layouts; an iconId of 0 shows no icon.
		name.setCompoundDrawablesRelativeWithIntrinsicBounds(menuObject.iconId, 0, 0, 0);

		return layout;

	}

}
