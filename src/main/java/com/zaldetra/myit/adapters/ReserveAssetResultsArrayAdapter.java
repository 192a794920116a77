/*
 * Lists assets that can be reserved for a fixed start and end date, grouping rows so that a floor
 * map name appears only on the first of each run of rows sharing that name. Each row shows the
 * asset's status colour, description and location thumbnail. Each row also has a reserve button.
 * The button asks the data provider to reserve the asset; on success it opens the confirmation
 * screen and finishes the host activity, and on failure it shows an alert. A filter matches the
 * typed text against names and descriptions and recomputes the floor-name grouping for the rows
 * that remain.
 */
package com.zaldetra.myit.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.ReserveAssetConfirmActivity;
import com.zaldetra.myit.components.ProfileImageIcon;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.situationalalert.SituationalAlert;
import com.zaldetra.myit.situationalalert.SituationalAlertDuration;
import com.zaldetra.myit.tasks.ProfileThumbnailTask;
import com.zaldetra.myit.vo.ReserveAssetInfo;

import java.util.ArrayList;
import java.util.List;

public class ReserveAssetResultsArrayAdapter extends ArrayAdapter<ReserveAssetInfo> {
	
	/**
	 * This starts as the list passed to super, but the filter later points it at the filtered
	 * result; getView reads rows from it.
	 */
	private List<ReserveAssetInfo> items;
	private Context context;
	private int resource;
	private ReserveAssetInfoFilter filter;
	/**
	 * This is a copy of the list made at construction, so filtering always starts from the full
	 * set; it holds the same objects, so floor-name flags set on filtered rows also change these
	 * items.
	 */
	private List<ReserveAssetInfo> originalItems;
	/**
	 * The provider is created once per adapter and used for every reserve request.
	 */
	private DataProvider mDataProvider = DataProviderFactory.create();
	private long startDate;
	private long endDate;
	
	public ReserveAssetResultsArrayAdapter(Context context, int resource, List<ReserveAssetInfo> items, long startDate, long endDate) {
		super(context, resource, items);
		this.context = context;
		this.originalItems = new ArrayList<ReserveAssetInfo>(items);
		this.items = items;
		this.startDate = startDate;
		this.endDate = endDate;
		// This runs after the copy is made, so the grouping flags are set on objects shared by
		// both lists.
		showOnlyFirstFloorMapName();
		this.resource = resource;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent){
        View rowView = convertView;
        
        if (rowView == null) {
        	RelativeLayout layout = new RelativeLayout(getContext());
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			li.inflate(resource, layout, true);
			rowView = layout;
		} 
        
        // Rows are read from the items field rather than through getItem, so the position must be
        // valid for whatever list the filter last published.
        final ReserveAssetInfo item = items.get(position);
        
        TextView floorMapNameTextView = (TextView)rowView.findViewById(R.id.floorMapNameTextView);
        
        // The name is shown only on the first row of a run with the same floor map name; the
        // constructor and the filter compute these flags.
        if (item.isShowFloorMapName()) {
			floorMapNameTextView.setVisibility(View.VISIBLE);
			floorMapNameTextView.setText(item.getFloorMapName());
		} else {
			floorMapNameTextView.setVisibility(View.GONE);
		}
        TextView nameTextView = (TextView)rowView.findViewById(R.id.nameTextView);
        nameTextView.setText(item.getDisplayName());
        
        ImageView statusImageView = (ImageView)rowView.findViewById(R.id.statusImageView);
        // A status of "GOOD" shows green, "BAD" shows red, and any other value shows orange; a
        // null status would throw NullPointerException from the string switch.
        switch (item.getStatus()) {
        case "GOOD":
        	statusImageView.setImageResource(R.drawable.status_small_green);
        	break;
        case "BAD":
        	statusImageView.setImageResource(R.drawable.status_small_red);
        	break;
        default:
        	statusImageView.setImageResource(R.drawable.status_small_orange);
        	break;
        }
        
        TextView descriptionTextView = (TextView)rowView.findViewById(R.id.descriptionTextView);
        descriptionTextView.setText(item.getDescription());
        
        Button reserveButton = (Button)rowView.findViewById(R.id.reserveButton);
        // A new listener is set on every bind, replacing any listener from a recycled row, and it
        // captures this row's item.
        reserveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				DataListener<String> reserveAssetListener = new DataListener<String>() {

					@Override
					public void onSuccess(String data) {
						// The returned string is not used; the confirmation screen gets only the
						// asset id and this adapter's dates.
						Intent confirmIntent = new Intent(getContext(), ReserveAssetConfirmActivity.class);
						confirmIntent.putExtra("asset_id", item.getId());
						confirmIntent.putExtra("start_date", startDate);
						confirmIntent.putExtra("end_date", endDate);
						getContext().startActivity(confirmIntent);
						// The host is finished only when the context is an Activity, so the user
						// cannot go back to the results list from the confirmation screen.
						if (getContext() instanceof Activity) {
							((Activity)getContext()).finish();
						}
					}

					@Override
					public void onError(ErrorCode errCode) {
						// The error alert is attached to the reserveAssetResultsFragment
						// container, and it is shown only when the context is an
						// AppCompatActivity; otherwise the failure passes silently.
						if (getContext() instanceof AppCompatActivity) {
							AppCompatActivity fragmentActivity = (AppCompatActivity)getContext();
							new SituationalAlert(fragmentActivity, R.id.reserveAssetResultsFragment,
									R.drawable.situational_alert_error_transition)
									.addDuration(SituationalAlertDuration.LONG)
									.addIcon(R.drawable.ic_alert_error)
									.addMessage(fragmentActivity.getString(R.string.request_failed))
									.addActionButton(R.drawable.ic_close_white)
									.show();
						}
					}
				};
				mDataProvider.reserveAsset(reserveAssetListener, item.getId(), startDate, endDate);
				
			}
        	
        });
        
        ProfileImageIcon locationProfileImageIcon = (ProfileImageIcon)rowView.findViewById(R.id.locationProfileImageIcon);
        // The placeholder is set before the thumbnail task is started for this asset.
        locationProfileImageIcon.setDefaultIcon(R.drawable.placeholder_building_70);
		ProfileThumbnailTask profileThumbnailTask = new ProfileThumbnailTask(
				this.context, item.getId(), locationProfileImageIcon, SocialItemType.LOCATION);
		profileThumbnailTask.execute();
        
        return rowView;
    }
	
	@Override
	public Filter getFilter() {
		// The filter is created lazily, and the same instance is returned on every later call.
		if (filter == null) {
			filter = new ReserveAssetInfoFilter();
		}
		return filter;
	}
	
	/**
	 * Each item is flagged to show its floor map name unless it repeats the previous item's name;
	 * for example, names A, A, B, A give show, hide, show, show.
	 */
	private void showOnlyFirstFloorMapName() {
		if (items == null) {
			return;
		}
		String lastName = "";
		for (ReserveAssetInfo info : items) {
			info.setShowFloorMapName(true);
			if (lastName.equals(info.getFloorMapName())) {
				info.setShowFloorMapName(false);
			} else {
				lastName = info.getFloorMapName();
			}
		}
	}
	
	private class ReserveAssetInfoFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			// A null or empty prefix returns the full original list; otherwise an item is kept
			// when its display name or description contains the text, compared case-sensitively.
			if (prefix == null || prefix.length() == 0) {
				results.values = originalItems;
				results.count = originalItems.size();
			} else {
				List<ReserveAssetInfo> filterResultsData = new ArrayList<ReserveAssetInfo>();
				for (ReserveAssetInfo assetInfo : originalItems) {
					if (assetInfo.getDisplayName().contains(prefix) 
							|| assetInfo.getDescription().contains(prefix)) {
						filterResultsData.add(assetInfo);
					}
				}
				results.values = filterResultsData;
				results.count = filterResultsData.size();
			}
			return results;
		}
		
		@Override
		protected void publishResults(CharSequence prefix, FilterResults results) {
			// When nothing matches, the current rows are cleared and the adapter is invalidated.
			if (results.count == 0) {
				// An empty result is applied without recomputing the floor-name flags, since there
				// are no rows left to show.
				items = (List<ReserveAssetInfo>)results.values;
				clear();
				notifyDataSetInvalidated();
			} else {
				items = (List<ReserveAssetInfo>)results.values;
				// Flags are recomputed for the filtered order, so the first row of each run shows
				// its floor map name even if an earlier row of that run was filtered out.
				showOnlyFirstFloorMapName();
				clear();
				addAll(items);
				notifyDataSetChanged();
				
			}
			
		}
		
	};

}
