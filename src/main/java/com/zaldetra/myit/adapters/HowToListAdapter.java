package com.zaldetra.myit.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.fragments.HowToListFragment;

import java.util.List;

/**
 * Renders a mixed list of header rows and item rows from one layout resource. Headers have no
 * status icon, use large text and cannot be clicked or long-clicked. Items show an icon chosen by
 * their type, with small bold text. A recycled view is reused only when its tag says it is the
 * same kind of row as the one being shown, so header styling does not carry over into item rows.
 */
public class HowToListAdapter extends ArrayAdapter<HowToListFragment.DataItem> {

	private int resource;
	private final LayoutInflater li;

	public HowToListAdapter(Context context, int resourceId,
			List<HowToListFragment.DataItem> toItems) {
		super(context, resourceId, toItems);
		resource = resourceId;
		li = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout layout;
		HowToListFragment.DataItem com = getItem(position);
		// Header rows are marked with the "header" tag and item rows leave their tag untouched, so
		// a recycled view is reused only for a row of the same kind; otherwise a fresh layout is
		// inflated.
		if (com.isHeader()) {
			if (convertView != null
					&& "header".equals(convertView.getTag())) {
				layout = (LinearLayout) convertView;
			} else {
				layout = new LinearLayout(getContext());
				li.inflate(resource, layout, true);
			}
			layout.setTag("header");
			// Listeners are cleared so that header rows do not react to taps or long presses.
			layout.setOnClickListener(null);
			layout.setOnLongClickListener(null);
			layout.setLongClickable(false);
		} else {
			if (convertView != null
					&& !"header".equals(convertView.getTag())) {
				layout = (LinearLayout) convertView;
			} else {
				layout = new LinearLayout(getContext());
				li.inflate(resource, layout, true);
			}
		}

		ImageView status = (ImageView) layout.findViewById(R.id.ivStatus);

		if (com.isHeader()) {
			status.setVisibility(View.GONE);
		} else {
			status.setVisibility(View.VISIBLE);
			// Types other than HOW_TO and QUICK_LINK set no image, so a recycled item view keeps
			// whatever icon it showed before.
			switch (com.getType()) {
			case HOW_TO:
				status.setImageResource(R.drawable.ic_how_to_item);
				break;
			case QUICK_LINK:
				status.setImageResource(R.drawable.i_need_something_else);
				break;
			default:
				break;
			}
		}
		TextView name = (TextView) layout.findViewById(R.id.txtName);
		name.setText(com.getName());
		// Text appearance is set on every bind, and item rows get a bold typeface on top of the
		// small style.
		if (com.isHeader()) {
			name.setTextAppearance(getContext(),
					android.R.style.TextAppearance_Large);
		} else {
			name.setTextAppearance(getContext(),
					android.R.style.TextAppearance_Small);
			name.setTypeface(null, Typeface.BOLD);
		}
		String descString = com.getDescription();
		TextView desc = (TextView) layout.findViewById(R.id.txtDesc);
		// A null or empty description hides the description view so it takes no space; any other
		// value is shown.
		if (null == descString || descString.length() <= 0) {
			desc.setVisibility(View.GONE);
		} else {
			desc.setText(descString);
			desc.setVisibility(View.VISIBLE);
		}
		return layout;

	}

}
