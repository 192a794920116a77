/*
 * Shows the actions available for one service as a column of buttons and opens the matching screen
 * when one is tapped. Three cursor loaders drive it: the profile row for the service id from the
 * arguments, then the action rows whose ids are listed in that profile's overlay data, and
 * separately the default service request definition id. When actions arrive they are filtered,
 * sorted and turned into buttons. The default id may arrive before or after the actions, and the
 * list is rebuilt when it does. The click listener reads the ActionVO stored as a view tag and, by
 * action type, picks a value to hand to a web view or a new-request screen.
 */
package com.zaldetra.myit.socialprofiles;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.CreateServiceRequestActivity;
import com.zaldetra.myit.activities.WebViewActivity;
import com.zaldetra.myit.components.AssetActionButton;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.provider.action.ActionProvider;
import com.zaldetra.myit.fragments.FloorMapAssetDetailsListFragment;
import com.zaldetra.myit.vo.ActionVO;
import com.zaldetra.myit.vo.socialprofile.MyITOverlayExtraData;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements the loader callbacks itself, so every loader it starts reports back to onCreateLoader
 * and onLoadFinished below, which switch on the loader id.
 */
public class ServiceActionFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * All three loaders register on this fragment's loader manager, so they go with the fragment.
	 */
	private static final int SERVICE_LOADER = 0;
	/**
	 * Started only after the service row has loaded, because its query needs the action ids held
	 * in that row.
	 */
	private static final int SERVICE_ACTIONS_LOADER = 2;
	private static final int DEFAULT_SRD_ID_LOADER = 3;
	
	/**
	 * Argument key for the service id; ServiceProfileFragment uses it when attaching this
	 * fragment, and it is reused as the key inside loaderBundle.
	 */
	public static final String SERVICE_ID = "selectedServiceId";
	
	// variable holding current service
	private SocialProfileVO serviceObj;
	
	// list<> holding asset actions
	private List<ActionVO> assetActions = new ArrayList<ActionVO>();
	
	private String serviceId;
	private Bundle loaderBundle;
	/**
	 * Entries are expected in key=value form, since buildMetaDataReplacementsMap splits them on
	 * '='; the action rebuild sets this to null.
	 */
	private List<String> metaDataArray;
	/**
	 * Null until the action list has been built once; the default-id branch tests it for that
	 * reason, and filterAvailableActionsList needs it non-null.
	 */
	private Map<String, String> metaDataMap;
	
	private ViewGroup assetContainer;
	/**
	 * Set by the default id loader; type 2 buttons appear only while it is non-empty and not "0",
	 * and a type 2 tap passes it on.
	 */
	private String defaultServiceRequestDefinitionId;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
      
        loaderBundle = new Bundle();
        // The fragment must be created with an arguments bundle, otherwise getArguments() returns
        // null and this call throws.
        serviceId = getArguments().getString(SERVICE_ID, null);
        // The id is put in its own bundle because onCreateLoader only sees the bundle passed to
        // initLoader.
        loaderBundle.putString(SERVICE_ID, serviceId);

		getLoaderManager().initLoader(SERVICE_LOADER, loaderBundle, ServiceActionFragment.this);
		// This id may arrive before or after the actions. If the action list is already built, it
		// is built again once the id arrives.
		getLoaderManager().initLoader(DEFAULT_SRD_ID_LOADER, null, ServiceActionFragment.this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching, because the fragment manager adds the returned view to the
		// container itself.
		LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.fragment_asset_actions, container, false);
		
		// Holds the action buttons; setupActionList empties and refills it on each rebuild.
		assetContainer = (ViewGroup) layout.findViewById(R.id.asset_action_container);
		
		return layout;
	}
	
	/**
	 * Button onClick listener
	 */
	private View.OnClickListener actionOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View currentView) {
			Log.i("AssetActionFragment", currentView + "");
			
			// Expects the clicked view to carry an ActionVO tag set by setDataForActionView.
			ActionVO action = getDataForActionView(currentView);
			
			String actionToPerformOn = null;
			int actionType = action.getActionType();
			
			// Type 0 builds a URL from the action value, type 1 passes the action id, type 2 the
			// loaded default request definition id and type 3 the raw action value; any other type
			// leaves the value null, so nothing is opened.
			switch (actionType) {
				case 0:
					actionToPerformOn = action.getActionValue();
					if(actionToPerformOn == null)
						return;
					String actionValueNoSpaces = actionToPerformOn.replace(" ", "%20");
					Map<String, String> replacements = buildMetaDataReplacementsMap();
					actionToPerformOn = replaceTokens(actionValueNoSpaces, replacements);
					break;
				case 1:
					actionToPerformOn = action.getId();
					break;
                case 2:
                    actionToPerformOn = defaultServiceRequestDefinitionId;
                    break;
                case 3:
                    actionToPerformOn = action.getActionValue();
                    break;
                    
				default:
					break;
			}
			// For type 2 this is null until the default id has loaded, and the tap is then
			// ignored.
			if (actionToPerformOn != null) {
				
				String metaDataCSV = null;
				
				// Each entry gets a trailing newline: [a=1, b=2] gives "a=1\nb=2\n". With a null
				// or empty list the value passed on stays null.
				if(metaDataArray != null && metaDataArray.size() > 0)
				{
					StringBuilder builder = new StringBuilder();
					for(String s : metaDataArray) {
					    builder.append(s);
						builder.append("\n");
					}
					
					metaDataCSV = builder.toString();
				}
				
				hadleSelectedAsset(action.getActionType(), actionToPerformOn, action.getName(), metaDataCSV);
			}
		}
	};
	
	/***
	 *  Sets the tag for actions
	 */
	private void setDataForActionView(View v, ActionVO actionData) {
		// The tag goes on the two inner views found by id, not on the given view itself;
		// getDataForActionView reads the tag of whichever view it receives.
		View btnLayoutView = v.findViewById(R.id.follow_btn_layout);
		btnLayoutView.setTag(actionData);
		View btnTextView = v.findViewById(R.id.follow_btn_text);
		btnTextView.setTag(actionData);
	}
	
	/***
	 *  Returns actions associated with view
	 *  
	 * @return Action
	 */
	private ActionVO getDataForActionView(View v) {
		return (ActionVO) v.getTag();
	}
	
	/**
	 * Splits each entry on '=' with surrounding spaces: "host = srv1" maps host to srv1, and
	 * "a=b=c" maps a to b. An entry without '=' has no second part, so get(1) throws
	 * IndexOutOfBoundsException. Later duplicate keys overwrite earlier ones, and a null array
	 * gives an empty map.
	 */
	private Map<String, String> buildMetaDataReplacementsMap() {
		Map<String, String> replacements = new HashMap<String, String>();

		if (metaDataArray != null) {
			for (String s : metaDataArray) {
				List<String> st = Arrays.asList(s.split("\\s*=\\s*"));
				replacements.put(st.get(0), st.get(1));
			}
		}

		return replacements;
	}
	
	public String replaceTokens(String text, Map<String, String> replacements) {

		// The lazy match makes "{a}/{b}" yield the two tokens a and b rather than the single token
		// "a}/{b".
		Pattern pattern = Pattern.compile("\\{(.+?)\\}");
		Matcher matcher = pattern.matcher(text);
		StringBuffer buffer = new StringBuffer();
		
		while (matcher.find()) {
			String replacement = replacements.get(matcher.group(1));
			if (replacement != null) {
				// An empty replacement copies the text before the token and drops the token. The
				// value is then appended literally, so '$' or '\' in it are not read as group
				// references.
				matcher.appendReplacement(buffer, "");
				buffer.append(replacement);
			}
		}
		// Tokens without a map entry were never replaced, so they stay in the result: "{a}-{b}"
		// with only a=1 gives "1-{b}".
		matcher.appendTail(buffer);
		
		return buffer.toString();
	}
	
	/**
	 * Returns token names in order of appearance with duplicates kept: "{x}/{y}/{x}" gives [x, y,
	 * x]. A null value gives an empty list.
	 */
	public List<String> getActionMetaDataKeys(String actionValue) {

		List<String> actionMetaDataKeys = new ArrayList<String>();
		if (actionValue != null) {
			Pattern pattern = Pattern.compile("\\{(.+?)\\}");
			Matcher matcher = pattern.matcher(actionValue);
			if (matcher != null) {
				while (matcher.find()) {
					actionMetaDataKeys.add(matcher.group(1));
				}
			}
		}

		return actionMetaDataKeys;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle loaderArguments) {
		
		Loader<Cursor> loader = null;
		switch (loaderId) {
			case SERVICE_LOADER:
				String selection = "ELEMENTID = ?";
				String[] selectionArgs = new String[] { loaderArguments.getString(SERVICE_ID) };
				loader = new CursorLoader(getActivity(), MyitContentProvider.CONTENT_PROFILE_URI, null, selection, selectionArgs,null);
				break;
			case SERVICE_ACTIONS_LOADER:
				// Reads serviceObj, which the service branch of onLoadFinished sets before
				// starting this loader; the bundle passed in is not used.
				MyITOverlayExtraData extraData = (MyITOverlayExtraData) serviceObj.getExtraData("myITOverlay");
				// A profile without overlay actions creates no loader, and null is returned.
				if ((extraData != null) && (extraData.getActions() != null)) {
					selectionArgs = toSelectionArgs(extraData.getActions());
					// One placeholder per id keeps the ids out of the SQL text: three ids give "ID
					// IN (?,?,?)".
					selection = "ID IN (" + buildPlaceholders(selectionArgs.length) + ")";
					
					loader = new CursorLoader(getActivity(), MyitContentProvider.CONTENT_SERVICEACTION_URI, null, selection, selectionArgs,null);
				}
                break;
            case DEFAULT_SRD_ID_LOADER:
                loader = onCreateServiceRequestDefinitionSettingsLoader();
                break;
			default:
				break;
		}
		
		return loader;
	}

    /**
     * Example: [12, 7] gives {"12", "7"}. Each element goes through String.valueOf, so a null
     * element becomes "null".
     */
    private static String[] toSelectionArgs(List<?> values) {
        String[] args = new String[values.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(values.get(i));
        }
        return args;
    }

    private static String buildPlaceholders(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                builder.append(",");
            }
            builder.append("?");
        }
        return builder.toString();
    }

    // Creates the cursor loader
    private Loader<Cursor> onCreateServiceRequestDefinitionSettingsLoader() {
        // Only these two columns are fetched, and the first row supplies the default id.
        String[] project = {"ID", "DEFAULTSRDID" };
        return new CursorLoader(getActivity(), MyitContentProvider.CONTENT_SRDSETTINGS_URI, project, null, null, null);
    }

	/**
	 * Example: [a, b] gives "'a','b'", and an empty list gives "".
	 */
	public static String convert(List<String> list){

		String csv = "";
		for(Iterator<String> iterator=list.iterator(); iterator.hasNext();) 
		{
			csv += "'" + iterator.next() + "'"; 
			if(iterator.hasNext()){
			csv+=",";
			}
		}
		return csv;
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if(loader.getId()== SERVICE_LOADER){
            if (data.moveToFirst()) {
                // Only the first row is used. An empty cursor leaves serviceObj as it was and
                // starts no action query.
                serviceObj = new SocialProfileVO(data);
                //init ActionsLoading after success service loading (restarted: the action ids may change)
                getLoaderManager().restartLoader(SERVICE_ACTIONS_LOADER, getActivity().getIntent().getExtras(), ServiceActionFragment.this);
            }
		}else if(loader.getId() == SERVICE_ACTIONS_LOADER){
            // An empty result keeps the previous actions, and the list below is still rebuilt from
            // them.
            if (data.moveToFirst()) {
                assetActions.clear();
                do {
					ActionVO action = new ActionVO(data);
					assetActions.add(action);
                } while (data.moveToNext());
			}
            // The rebuild changes views, so it is posted to the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<ActionVO> actions = new ArrayList<ActionVO>();
                    // With metaDataArray null the map built next is empty, so every action whose
                    // value holds a {key} token is filtered out. The map also becomes non-null,
                    // which marks the list as built for the default-id branch.
                    metaDataArray = null;
                    metaDataMap = buildMetaDataReplacementsMap();
                    actions.addAll(filterAvailableActionsList());
                    setupActionList(actions);
                }
            });

        } else if (loader.getId() == DEFAULT_SRD_ID_LOADER) {
            if (data.moveToFirst()) {
                // The column is requested in the loader's projection, so getColumnIndexOrThrow
                // finds it.
                defaultServiceRequestDefinitionId = data.getString(data.getColumnIndexOrThrow("DEFAULTSRDID"));
                // Before the first action rebuild the id is only stored, and that rebuild picks it
                // up.
                if (metaDataMap != null) {
                    setupActionList(filterAvailableActionsList());
                }
            }
        }

	}
	
	private void setupActionList(ArrayList<ActionVO> actions) {
        // Clearing first makes each call show exactly the passed actions, with nothing left over
        // from earlier rebuilds.
        removeAllActions();
		
		Collections.sort(actions, ActionVO.TypeAndNameComparator);
		
		for(ActionVO action : actions) {

            if(action.getActionType() == 2) { // default service request definition
                // Example: a default id of "" or "0" hides every type 2 action, while "17" shows
                // them.
                if (!TextUtils.isEmpty(defaultServiceRequestDefinitionId) && !defaultServiceRequestDefinitionId.equals("0")) {
                    addViewForAction(action);
                }

            } else {
                // any other action type
                addViewForAction(action);
            }

		}
	}
	
	private void addViewForAction(ActionVO action) {
		Context context = getActivity();
        AssetActionButton btn = new AssetActionButton(context);
        btn.setOnClickListener(actionOnClickListener);
        btn.setLongClickable(false);
        btn.setText(action.getName());
        setupIconForAction(btn, action);
        setDataForActionView(btn, action);
        
        // Added before the margins are set because addView gives the button its layout params;
        // until then getLayoutParams() returns null.
        assetContainer.addView(btn);
        
        int marginBottom = (int) context.getResources().getDimension(R.dimen.asset_action_button_margin_bottom);
        int marginTop = (int) context.getResources().getDimension(R.dimen.asset_action_button_margin_top);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) btn.getLayoutParams();
        params.setMargins(0, marginTop, 0, marginBottom);
    }

	private void setupIconForAction(AssetActionButton button,ActionVO action) {
		int actionType = action.getActionType();
	    // Types other than 0 to 3 get no icon.
	    switch (actionType) {
	        case 0:
	        case 1:
	        	button.setLeftDrawable(R.drawable.button_troubleshoot);
	            break;
	        case 2:
            case 3:
	        	button.setLeftDrawable(R.drawable.button_request);
	            break;
	    }
	}
	
	private void removeAllActions() {
		assetContainer.removeAllViews();
		assetContainer.requestLayout();
	}
	
	private ArrayList<ActionVO> filterAvailableActionsList() {
		ArrayList<ActionVO> result = new ArrayList<ActionVO>();
		//No Action -> available
		Set<ActionVO> availableActions = new HashSet<ActionVO>();

		for (ActionVO action : assetActions) {
			// Only untagged actions count as available, so tagged actions never get a button.
			if (action.getTag() == null) {
				availableActions.add(action);
			}
		}

		ArrayList<ActionVO> actionsToRemove = new ArrayList<ActionVO>();

		// An action is dropped if any of its tokens has no key in metaDataMap: with an empty map
		// "url?u={user}" is dropped and "url" is kept.
		for(ActionVO action : availableActions) {
			String actionValue = action.getActionValue();

			List<String> actionMetaDataNames = getActionMetaDataKeys(actionValue);
			for(String actionMetaDataName : actionMetaDataNames){
				if(!metaDataMap.containsKey(actionMetaDataName)){
					// The check stops an action with several missing tokens from being listed more
					// than once.
					if (!actionsToRemove.contains(action)) {
						actionsToRemove.add(action);
					}
				}
			}
		}

		for(ActionVO action : actionsToRemove) {
			availableActions.remove(action);
		}
		
		if(availableActions.size() > 0) {
			result.addAll(availableActions);
		}

		return result;
	}
	
	/**
	 * Types 0 and 1 open a web view with the value, service id and action name. Types 2 and 3 open
	 * the request screen with the value as the request definition id. Other types start nothing.
	 */
	public void hadleSelectedAsset(int actionType, String actionValue, String actionName, String metaDataValue){
		switch(actionType){
		case 0:
		case 1:
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("assetActionValue", actionValue);
			intent.putExtra("assetActionType", actionType);
			intent.putExtra("selectedAssetId", serviceId);
			intent.putExtra("assetActionName", actionName);
			intent.putExtra("actionType", ActionProvider.ActionType.SERVICE);
			startActivity(intent);
			break;
		case 2:	
		case 3:			
				Intent i = new Intent(getActivity(), CreateServiceRequestActivity.class);
				i.putExtra("srd_id", actionValue);	
				startActivity(i);
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
	}

}
