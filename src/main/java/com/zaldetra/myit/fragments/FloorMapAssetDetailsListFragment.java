/*
 * Shows the actions available for one floor map asset and hands the chosen action to the host
 * activity. Loading is a chain of cursor loaders. The asset row is fetched by the ID in the
 * activity's intent, its type row by the asset's type ID, and the action rows by the
 * semicolon-separated IDs stored on the type. Each step starts only once the previous row has been
 * read, and a separate loader reads the default service request definition ID. The asset's
 * metadata then becomes key=value lines and a key map, the actions are filtered by tag and by
 * whether every token in their value has a metadata key, and the remaining actions appear under
 * one section header. A click resolves a value from the action type, fills metadata into URL
 * tokens, and passes that value with the metadata lines to the Callbacks implementation.
 */
package com.zaldetra.myit.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.vo.ActionVO;
import com.zaldetra.myit.vo.AssetDetailItem;
import com.zaldetra.myit.vo.FloorMapAssetTypeVO;
import com.zaldetra.myit.vo.FloorMapAssetVO;
import com.zaldetra.myit.vo.SectionItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A list fragment showing the available actions of a floor map asset.
 * <p/>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public class FloorMapAssetDetailsListFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * Used only as a loader ID for the settings query; it differs from the other three loader IDs
	 * (0, 1 and 2) so onCreateLoader and onLoadFinished can tell the queries apart.
	 */
	private static final int DEFAULT_SRD_ID = 3;	
	/**
	 * Loader IDs for the three chained queries; each loader's result starts the next one in
	 * onLoadFinished.
	 */
	private static final int FLOORMAP_ASSET = 0;
	private static final int FLOORMAP_ASSET_TYPE = 1;
	
	private static final int FLOORMAP_ASSET_ACTION = 2;
	/**
	 * Bundle key under which the checked list position survives recreation.
	 */
	private static final String STATE_ACTIVATED_POSITION = "activated_position";
	/**
	 * Set from the first asset row and read by the type query, the metadata builder and the tag
	 * filter, so those run only after the asset loader has delivered a row.
	 */
	private FloorMapAssetVO floorMapAsset;
    /**
     * Set from the type row; supplies the action ID list, the resource type name and the status
     * labels.
     */
    private FloorMapAssetTypeVO floorMapAssetType;
    /**
     * Starts as the no-op implementation so clicks before onAttach or after onDetach do nothing.
     */
    private Callbacks mCallbacks = sDummyCallbacks;
    private int mActivatedPosition = ListView.INVALID_POSITION;
    private Bundle loaderBundle;
    /**
     * Rows from the action query, cleared and refilled each time that query returns at least one
     * row.
     */
    private List<ActionVO> assetActions = new ArrayList<>();
    /**
     * Filled by the settings loader; stays null until that query returns a row, and while null a
     * type 2 action ends the click without a callback.
     */
    private String defaultServiceRequestDefinitionId;
    /**
     * Metadata as key=value strings, with name, resource type and status at positions 0 to 2;
     * joined by newlines when an action is clicked.
     */
    private List<String> metaDataArray;
    List<String> locationMapIds = new ArrayList<>();
    /**
     * Key-to-value view of metaDataArray, used to drop actions whose value names a key the asset
     * lacks.
     */
    private Map<String, String> metaDataMap;
    
    

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        public void onItemSelected(int actionType, String actionValue, String name, String metaData);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(int actionType, String actionValue, String assetName, String metaData) {
            
        }
    };

     
    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public FloorMapAssetDetailsListFragment() {
    	
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // start a loader
        
        loaderBundle = new Bundle();
        // The asset ID comes from the hosting activity's intent, not from fragment arguments.
        loaderBundle.putString("selectedAssetId", getActivity().getIntent().getStringExtra("selectedAssetId"));
        // These two loaders are registered on the activity's loader manager; the later chained
        // ones use the fragment's own.
        getActivity().getSupportLoaderManager().initLoader(FLOORMAP_ASSET, loaderBundle, this);
        
        // Independent of the asset chain, so the default ID may arrive before or after the
        // actions.
        getActivity().getSupportLoaderManager().initLoader(DEFAULT_SRD_ID, null, this);
       
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restore the previously serialized activated item position.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState
                    .getInt(STATE_ACTIVATED_POSITION));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            // Failing at attach time shows a wrong host at once instead of on the first click.
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position,
            long id) {
        super.onListItemClick(listView, view, position, id);
        
        
        ActionVO selectedAction = (ActionVO)listView.getItemAtPosition(position);

        String serviceRequestDefinitionId=null;
        String actionName = selectedAction.getName();
        String actionValue = selectedAction.getActionValue();
        
        // The action type picks the source of the value passed on: 0 a URL built from the action
        // value, 1 the action's own ID, 2 the default definition ID from settings, 3 the raw
        // action value. Any other type, or a null result, ends the click with no callback.
        if(selectedAction.getActionType() == 0) {
        	if(actionValue != null) {
        		// URL action: the URL with its tokens replaced is passed on as the value
        		actionValue = actionValue.replace(" ", "%20");
        		// A fresh map is built here, so encoding its values leaves metaDataMap unchanged.
        		Map<String, String> replacements = buildMetaDataReplacementsMap();
        		for (Map.Entry<String, String> entry : replacements.entrySet()) {
        			// Uri.encode escapes reserved characters, e.g. the value Room 4/B becomes
        			// Room%204%2FB, so a value cannot change the URL's structure.
        			entry.setValue(Uri.encode(entry.getValue()));
        		}
        		serviceRequestDefinitionId = replaceTokens(actionValue, replacements);
        	} else {
        		return;
        	}
        	
        } else if(selectedAction.getActionType() == 1) {
        	serviceRequestDefinitionId = selectedAction.getId();
        } else if(selectedAction.getActionType() == 2) {
        	serviceRequestDefinitionId = defaultServiceRequestDefinitionId;
        } else if(selectedAction.getActionType() == 3) {
        	serviceRequestDefinitionId = selectedAction.getActionValue();
        } else {
        	serviceRequestDefinitionId = null;
        }
        
        if(serviceRequestDefinitionId == null) {
        	return;
        }
        
        StringBuilder optionalFields = null;
        
        // Each metadata line is followed by a newline, so the joined text ends in one, e.g. two
        // lines give "a=1\nb=2\n".
        if(metaDataArray != null && metaDataArray.size() > 0) {
	        optionalFields = new StringBuilder();
	        for(String metaData: metaDataArray) {
	        	optionalFields.append(metaData);
	        	optionalFields.append("\n");
	        }
        	
        }
        // Notify the active callbacks interface (the activity, if the
        // fragment is attached to one) that an item has been selected.
        mCallbacks.onItemSelected(selectedAction.getActionType(), serviceRequestDefinitionId, actionName, optionalFields.toString());
        

    }
    
    /**
     * Splits each line of metaDataArray on "=" with surrounding spaces trimmed and keeps the first
     * two parts: "Floor = 3" maps Floor to 3, "Room=" maps Room to an empty string because the -1
     * limit keeps the trailing empty part, "a=b=c" maps a to b, and a line without "=" is skipped.
     * A later line with the same key overwrites an earlier one.
     */
    private Map<String, String> buildMetaDataReplacementsMap() {
      Map<String, String> result = new HashMap<String, String>();
      for(String metaDataPair: metaDataArray) {
      	List<String> metaDataItems = Arrays.asList(metaDataPair.split("\\s*=\\s*", -1));
      	if (metaDataItems.size() > 1) {
      		result.put(metaDataItems.get(0), metaDataItems.get(1));
      	}
      }
      
      return result;
    }

    
     /**
      * Replaces each {key} whose key is in the map. Appending an empty replacement and then the
      * raw value stops "$" and "\" in values from being read as group references. A token with no
      * entry is not consumed here, so appendTail or the next appendReplacement copies it
      * unchanged. The lazy pattern ends each token at its first closing brace, and {} is not a
      * token.
      */
     public String replaceTokens(String input, Map<String, String> replacements) {
       final Matcher m = Pattern.compile("\\{(.+?)\\}").matcher(input);
       final StringBuffer sb = new StringBuffer();
       while (m.find()) {
           String replacement = replacements.get(m.group(1));
           if (replacement != null) {
               m.appendReplacement(sb, "");
               sb.append(replacement);
           }
       }
       
       m.appendTail(sb);
       return sb.toString();
   }
     
     /**
      * Uses the same token pattern as replaceTokens and returns key names in order, duplicates
      * included: /a/{x}/{y} gives [x, y], and null input gives an empty list.
      */
     public List<String> getActionMetaDataKeys(String input) {
    	 List<String> matches = new ArrayList<>();
    	 if(input == null) {
    		 return matches;
    	 }
    	 final Matcher m = Pattern.compile("\\{(.+?)\\}").matcher(input);
    	 while (m != null && m.find()) {
             matches.add(m.group(1));
         }
    	 
    	 return matches;
     }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    /**
     * Turns on activate-on-click mode. When this mode is on, list items will be
     * given the 'activated' state when touched.
     */
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // When setting CHOICE_MODE_SINGLE, ListView will automatically
        // give items the 'activated' state when touched.
        getListView().setChoiceMode(
                activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
                        : ListView.CHOICE_MODE_NONE);
    }

    /**
     * Passing INVALID_POSITION unchecks the previously activated row; the new value is then kept
     * for onSaveInstanceState.
     */
    public void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(mActivatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        mActivatedPosition = position;
    }
    
    /** LOADER METHODS & CLASSES */


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
    	// The type and action branches read fields set by the previous step, so they are only
    	// started from onLoadFinished.
    	if (id == FLOORMAP_ASSET) {
    		String where = "ID" + " = ?";
    		// String.valueOf turns a missing ID into the text "null", which is then bound as the
    		// argument.
    		String[] whereArgs = new String[] { String.valueOf(bundle.getString("selectedAssetId")) };
          return new CursorLoader(getActivity(), MyitContentProvider.CONTENT_LOCATIONFLOORMAPASSET_URI, null, where, whereArgs, null);
    	} else if (FLOORMAP_ASSET_TYPE == id) {
    		String where = "ID" + " = ?";
    		String[] whereArgs = new String[] { String.valueOf(floorMapAsset.getAssetTypeId()) };
    		return new CursorLoader(getActivity(), MyitContentProvider.CONTENT_LOCATIONFLOORMAPASSETTYPE_URI, null, where, whereArgs, null);
    	} else if (FLOORMAP_ASSET_ACTION == id) {
    		List<String> locationAssetActionIds = new ArrayList<String>();
    		if (floorMapAssetType.getActions() != null) {
    			// Action IDs are stored on the type as one semicolon-separated string; "a; b ;c"
    			// gives [a, b, c].
    			locationAssetActionIds = Arrays.asList(floorMapAssetType.getActions().split("\\s*;\\s*"));
    		}
    		StringBuilder placeholders = new StringBuilder();
    		// One "?" per ID, so [a, b, c] gives ID IN (?,?,?) with the three IDs bound as
    		// arguments.
    		for (int i = 0; i < locationAssetActionIds.size(); i++) {
    			placeholders.append(i > 0 ? ",?" : "?");
    		}
    		String[] whereArgs = locationAssetActionIds.toArray(new String[locationAssetActionIds.size()]);
    		String where = "ID" + " IN (" + placeholders + ")";
    		return new CursorLoader(getActivity(), MyitContentProvider.CONTENT_LOCATIONFLOORMAPASSETACTION_URI, null, where, whereArgs, null);
    	} else if (DEFAULT_SRD_ID == id) {
    		return onCreateServiceRequestDefinitionSettingsLoader();
    	}
      return null;
    }

    /**
     * Reads only the ID and default definition ID columns of the settings table, with no filter;
     * onLoadFinished uses the first row.
     */
    private Loader<Cursor> onCreateServiceRequestDefinitionSettingsLoader() {
        String[] projection = new String[] { "ID",
                "DEFAULTSRDID" };

        return new CursorLoader(getActivity(),
                MyitContentProvider.CONTENT_SRDSETTINGS_URI, projection,
                null, null, null);
    }
    
    /**
     * Quotes each value and joins with commas: [a, b] gives 'a','b', and an empty list gives an
     * empty string.
     */
    public static String convert(List<String> c) {
    	String result = "";
    	for(Iterator<String> it = c.iterator() ; it.hasNext() ; ) {
    		result += "'" + it.next() + "'" + (it.hasNext() ? "," : "");
    	}
    	
    	return result;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    	// The first three branches form the chain asset, type, actions; an empty cursor at the
    	// asset or type step stops the chain there.
    	if (loader.getId() == FLOORMAP_ASSET) {
    		// now get the asset type fields
    		if (cursor.moveToFirst()) {
    			floorMapAsset = new FloorMapAssetVO(cursor);
    			
    			getLoaderManager().initLoader(FLOORMAP_ASSET_TYPE, getActivity().getIntent().getExtras(), this);
    			
    		}
    	} else if (loader.getId() ==  FLOORMAP_ASSET_TYPE) {
    		
    		if (cursor.moveToFirst()) {
    			floorMapAssetType = new FloorMapAssetTypeVO(cursor);
    			
    			getLoaderManager().initLoader(FLOORMAP_ASSET_ACTION, getActivity().getIntent().getExtras(), this);
    		}
    	} else if (loader.getId() == FLOORMAP_ASSET_ACTION) {
    		if (cursor.moveToFirst()) {
    			// parse and build the list 
    			assetActions.clear();
    			do {
    				
                    // Columns are looked up with getColumnIndexOrThrow, so a missing column throws
                    // instead of yielding defaults.
                    ActionVO locationAssetAction = new ActionVO(cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow("ID")), cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow("NAME")), cursor
                            .getLong(cursor
                                    .getColumnIndexOrThrow("GETTIME")), cursor
                            .getLong(cursor
                                    .getColumnIndexOrThrow("CREATEDATE")), cursor
                            .getLong(cursor
                                    .getColumnIndexOrThrow("MODIFIEDDATE")), cursor
                            .getInt(cursor
                                    .getColumnIndexOrThrow("ACTIONTYPE")),
                            cursor.getString(cursor
                                    .getColumnIndexOrThrow("ACTIONVALUE")), 
                            cursor.getString(
                                    cursor
                                            .getColumnIndexOrThrow("TAG"))
                            );
                    
                    assetActions.add(locationAssetAction); 
    			} while (cursor.moveToNext());
    		}
    		
        	// Runs even when the action cursor is empty, rebuilding the list from whatever
        	// assetActions holds. The order matters: buildMetaDataArray fills the field that
        	// buildMetaDataReplacementsMap reads, and the filter then reads metaDataMap.
        	getActivity().runOnUiThread(new Runnable() {
      	    public void run() {
				  	List<Object> items = new ArrayList<Object>();
      	    	
					metaDataArray = buildMetaDataArray(floorMapAsset.getMetaData());

					metaDataMap = buildMetaDataReplacementsMap();
				    items.addAll(filterAvailableActionsList());
				  	ActionListArrayAdapter adapter = new ActionListArrayAdapter(getActivity(), items);
      	    	setListAdapter(adapter);
      	    	
      	    }
			});
			  	
    	} else if (DEFAULT_SRD_ID == loader.getId()) {
    		if (cursor.moveToFirst()) {
    			defaultServiceRequestDefinitionId = cursor
                    .getString(cursor
                            .getColumnIndexOrThrow("DEFAULTSRDID"));
    		}
    		
    	}
    	
    }
    
    /**
     * When the asset has comma-separated tags, an action qualifies if it is untagged or shares any
     * tag with the asset; an untagged asset gets only untagged actions. Collecting into a set
     * keeps an action matched by several tags from being listed twice, and the shown order need
     * not follow the query order.
     */
    private List<Object> filterAvailableActionsList() {
    	List<Object> items = new ArrayList<>();
    	Set<ActionVO> filteredList = new HashSet<>();

    	if(floorMapAsset.getTag() != null && floorMapAsset.getTag().length() > 0 ) {
	    	// get asset tag
	    	List<String> assetTags = Arrays.asList(floorMapAsset.getTag().split("\\s*,\\s*"));
	    	for(String assetTag: assetTags) {
	    		// iterate over the actions
	    		for(ActionVO action: assetActions) {
	    			if(action.getTag() == null) {
	    				filteredList.add(action);
	    			} else {
		    			List<String> actionTags = Arrays.asList(action.getTag().split("\\s*,\\s*"));
		    			for(String actionTag : actionTags) {
		    				if(actionTag.equals(assetTag)) {
		    					filteredList.add(action);
		    				}
		    			}
	    			}
	    		}
	    	}
	    	
	    	
    	} else {
    		for(ActionVO action: assetActions) {
    			if(action.getTag() == null) {
    				filteredList.add(action);
    			}
    		}
    		
    	}
    	
    	// Actions whose value names a {key} absent from metaDataMap are dropped, e.g. {Floor} on
    	// an asset with no Floor entry; removals are gathered first because the set cannot change
    	// while it is being iterated.
    	List<ActionVO> elementsToRemove = new ArrayList<>();
    	for(ActionVO action: filteredList) {
    		List<String> metaDataKeys = getActionMetaDataKeys(action.getActionValue());
    		for(String key : metaDataKeys) {
    			if(!metaDataMap.containsKey(key) && !elementsToRemove.contains(action)) {
    				elementsToRemove.add(action);
    			}
    		}
    	}
    	
    	for(ActionVO action : elementsToRemove) {
    		filteredList.remove(action);
    	}
    	
    	// The header is added only when at least one action remains, so an asset with no usable
    	// actions shows an empty list.
    	if(filteredList.size() > 0) {
    		items.add(new SectionItem(getString(R.string.actions)));
    		items.addAll(filteredList);
    	}
    	
    	return items;
    }
    
    /**
     * Splits the asset's metadata on semicolons and then puts name, resource type and status in
     * front, at positions 0, 1 and 2. Keys are localized strings, so URL tokens must use the same
     * text to match. Status 1 takes the type's good label, 2 its bad label, anything else the
     * unknown label. Null metadata yields just those three lines.
     */
    List<String> buildMetaDataArray(String metaData) {
    	List<String> metaDataArray = new ArrayList<String>();
    	
    	if (metaData != null) {
	    	List<String> metaDataPairs = Arrays.asList(metaData.split("\\s*;\\s*"));
	    	
	    	metaDataArray.addAll(metaDataPairs);
    	}
    	
    	metaDataArray.add(0, this.getString(R.string.name) + "=" + floorMapAsset.getName());
    	metaDataArray.add(1, this.getString(R.string.resource_type) + "=" + floorMapAssetType.getName());
    	
    	String status = this.getString(R.string.unknown);
    	if (floorMapAsset.getAssetStatus() == 1) {
    		status = floorMapAssetType.getGoodStatusLabel();
    	} else if (floorMapAsset.getAssetStatus() == 2) {
    		status = floorMapAssetType.getBadStatusLabel();
    	}
    	metaDataArray.add(2, this.getString(R.string.status) + "=" + status);
    	
    	return metaDataArray;
    }
    

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
    	
    }
    
    /**
     * Mixes section headers, actions and asset detail rows in one list and picks a layout by each
     * item's class.
     */
    private class ActionListArrayAdapter extends ArrayAdapter<Object> {

    	private List<Object> items = new ArrayList<Object>();

        public ActionListArrayAdapter(Context context, List<Object> objects) {
            super(context, 0, objects);
            this.items = objects;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object c = items.get(position);
            LayoutInflater vi = (LayoutInflater) getActivity().getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = null;
            if (c instanceof SectionItem) {
                SectionItem i = (SectionItem) c;
                View gv = null;
                // A recycled view is reused only if it contains this row kind's view ID, since
                // convertView may come from another row kind.
                if (convertView != null
                        && convertView.findViewById(R.id.list_section_item) != null) {
                    gv = convertView;
                } else {
                    gv = vi.inflate(R.layout.listview_section_header, null);
                }
                // Header rows get no click or long-click handling.
                gv.setOnClickListener(null);
                gv.setOnLongClickListener(null);
                gv.setLongClickable(false);

                TextView actionTitle = (TextView) gv
                        .findViewById(R.id.list_item_section_text);
                actionTitle.setText(i.getTitle());

                view = gv;
            } else if (c instanceof ActionVO) {
            	ActionVO action = (ActionVO)c;
            	View av = null;
                if (convertView != null
                        && convertView.findViewById(R.id.floor_asset_action_item) != null) {
                    av = convertView;
                } else {
                    av = vi.inflate(R.layout.floormap_asset_action_list_item, null);
                }

                TextView name = (TextView) av.findViewById(R.id.txtName);
                name.setText(action.getName());

                view = av;
            } else if (c instanceof AssetDetailItem) {
                AssetDetailItem i = (AssetDetailItem) c;
                View pv = null;
                if (convertView != null
                        && convertView.findViewById(R.id.asset_detail_item) != null) {
                    pv = convertView;
                } else {
                    pv = vi.inflate(R.layout.floormap_action_detail, null);
                }

                pv.setOnClickListener(null);
                pv.setOnLongClickListener(null);
                pv.setLongClickable(false);

                TextView nameTV = (TextView) pv.findViewById(R.id.detail_name);
                nameTV.setText(i.getName());

                TextView valueTV = (TextView) pv.findViewById(R.id.detail_value);
                valueTV.setText(i.getValue());

                return pv;
            }

            // An item of any other class yields null here.
            return view;
        }
    }

}
