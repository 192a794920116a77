/*
 * Shows a button for each action that applies to one floor-map asset, and runs the action the user
 * picks. onCreate starts two loaders: one for the asset row and one for a settings row that holds
 * the default service request definition id. Each finished load starts the next in a chain: asset,
 * then asset type, then actions. The action load builds the asset's name=value metadata lines,
 * keeps the actions whose tags and {key} tokens fit the asset, and adds sorted buttons. A click
 * reads the ActionVO set as the clicked view's tag, derives a value from its numeric type, and
 * opens a web view or the service request screen.
 */
package com.zaldetra.myit.socialprofiles;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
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
import com.zaldetra.myit.data.model.location.LocationFloorMapAsset;
import com.zaldetra.myit.data.provider.action.ActionProvider;
import com.zaldetra.myit.fragments.FloorMapAssetDetailsListFragment;
import com.zaldetra.myit.situationalalert.SituationalAlert;
import com.zaldetra.myit.situationalalert.SituationalAlertDuration;
import com.zaldetra.myit.vo.ActionVO;
import com.zaldetra.myit.vo.FloorMapAssetTypeVO;
import com.zaldetra.myit.vo.FloorMapAssetVO;
import com.google.gson.Gson;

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

public class AssetActionFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

  /**
   * Argument key for the asset id. The same key also carries the id into the asset loader's bundle
   * and into the web view intent.
   */
  public static final String ARG_ASSET_ID = "selectedAssetId";

  /**
   * Loader ids. The first three form a chain in onLoadFinished, and DEFAULT_SRD_ID runs alongside
   * it. These ids are separate from the action type numbers 0 to 4 that the click and icon code
   * switch on.
   */
  private static final int FLOORMAP_ASSET                    = 0;
  private static final int FLOORMAP_ASSET_TYPE               = 1;
  private static final int FLOORMAP_ASSET_ACTION             = 2;
  private static final int DEFAULT_SRD_ID                    = 3;

  /**
   * All actions loaded for the asset's type, before tag and metadata filtering. The list is
   * refilled only when the action cursor has rows.
   */
  private List<ActionVO> assetActions = new ArrayList<>();
  private ViewGroup assetContainer;

  private Bundle loaderBundle;
  private FloorMapAssetVO floorMapAsset;
  private FloorMapAssetTypeVO floorMapAssetType;
  /**
   * Asset details as name=value lines, built on the UI thread after the actions load. The lines
   * are also joined with newlines as the service request details.
   */
  private List<String> metaDataArray;
  /**
   * Parsed from metaDataArray and used to drop actions whose tokens have no value. It stays null
   * until the action load, which the default-id branch checks before rebuilding buttons.
   */
  private Map<String, String> metaDataMap;
  private String assetId;
  /**
   * Read from the settings loader. A type 2 action sends it as its value.
   */
  private String defaultServiceRequestDefinitionId;

  private View.OnClickListener actionOnClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {

      Log.i("AssetActionFragment", v + "");

      ActionVO action = getDataForActionView(v);
      int actionType = action.getActionType();
      String actionValue = null;

      // Type 2 takes the default service request definition id, type 1 the action's id, type 3 its
      // stored value, and type 0 builds a URL from its value. Any other type shows an error alert
      // and leaves actionValue null, so nothing is opened.
      switch (actionType) {
        case 2:
          actionValue = defaultServiceRequestDefinitionId;
          break;
        case 1:
          actionValue = action.getId();
          break;
        case 3:
          actionValue = action.getActionValue();
          break;
        case 0:
          String actionString = action.getActionValue();
          if (actionString == null) {
            return;
          } else {
            // Spaces are encoded before tokens are replaced, so only the template's own spaces
            // become %20. For example, "a b/{Floor}" with Floor=3 gives "a%20b/3".
            actionString = actionString.replace(" ", "%20");
          }
          Map<String, String> replacements = buildMetaDataReplacementsMap();
          String completeUrl = replaceTokens(actionString, replacements);
          actionValue = completeUrl;
          break;
        default:
          SituationalAlert alert = new SituationalAlert(((AppCompatActivity)getActivity()), R.id.profile_image_layout, 
                  R.drawable.situational_alert_error_transition).addDuration(SituationalAlertDuration.LONG)
                  .addMessage(getResources().getString(R.string.asset_provider_not_supported))
                  .addActionButton(R.drawable.ic_close_white);
          alert.show();
          break;
      }

      if (actionValue != null) {
        // Each metadata line gets a trailing newline, so ["Floor=3","Room=12"] gives
        // "Floor=3\nRoom=12\n".
        StringBuilder allDetails = null;
        if (metaDataArray != null && metaDataArray.size() > 0) {
          allDetails = new StringBuilder();
          for (String infoLine : metaDataArray) {
            allDetails.append(infoLine).append("\n");
          }
        }
        handleSelectedAsset(action, actionValue, allDetails.toString());
      }
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    loaderBundle = new Bundle();
    // The fragment must be created with an arguments bundle. A missing id leaves assetId null, and
    // that null is passed on to the asset query.
    assetId = getArguments().getString(ARG_ASSET_ID, null);
    loaderBundle.putString(ARG_ASSET_ID, assetId);

    // Prepare the loader. Either re-connect with an existing one,
    // or start a new one.
    getLoaderManager().initLoader(FLOORMAP_ASSET, loaderBundle, this);
    // Runs alongside the asset chain and needs no arguments. Its result can arrive before or after
    // the buttons are built.
    getLoaderManager().initLoader(DEFAULT_SRD_ID, null, this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
          Bundle savedInstanceState) {

    LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.fragment_asset_actions, container, false);
    assetContainer = (ViewGroup)layout.findViewById(R.id.asset_action_container);
    return layout;
  }

  /**
   * Stores the action as the tag of two child views of a button, follow_btn_layout and
   * follow_btn_text.
   */
  private void setDataForActionView(View v, ActionVO action) {
    v.findViewById(R.id.follow_btn_layout).setTag(action);
    v.findViewById(R.id.follow_btn_text).setTag(action);
  }

  private ActionVO getDataForActionView(View v) {
    return (ActionVO)v.getTag();
  }

  /**
   * Splits each entry at "=" and trims the spaces around it, so "Floor = 3" maps "Floor" to "3".
   * An entry without an "=" is skipped, and "a=" maps "a" to "". For "a=b=c" only "b" is kept. A
   * repeated key keeps its last value.
   */
  private Map<String, String> buildMetaDataReplacementsMap() {
    Map<String, String> map = new HashMap<>();
    for (String s : metaDataArray) {
      // The -1 limit keeps trailing empty strings. Without it, "a=" would split to ["a"] and be
      // skipped.
      List<String> list = Arrays.asList(s.split("\\s*=\\s*", -1));
      if (list.size() > 1) {
        map.put(list.get(0), list.get(1));
      }
    }
    return map;
  }

  /*
   * Replaces each "{key}" token that has a value in the metadata map with that value.
   */
  public String replaceTokens(String url, Map<String, String> metadata) {
    // The lazy group stops at the first "}", so "{a}{b}" yields the keys a and b, not "a}{b".
    Pattern p = Pattern.compile("\\{(.+?)\\}");
    Matcher m = p.matcher(url);
    StringBuffer b = new StringBuffer(url.length());
    while (m.find()) {
      String replacement = metadata.get(m.group(1));
      if (replacement != null) {
        // appendReplacement with an empty string copies the text before the token and drops the
        // token. Appending the value directly keeps any "$" or "\" in it literal. A token with no
        // value is skipped here and copied unchanged by the next append, so "x/{Floor}/{Nope}"
        // with Floor=3 gives "x/3/{Nope}".
        m.appendReplacement(b, "");
        b.append(replacement);
      }
    }
    m.appendTail(b);
    return b.toString();
  }

  /*
   * This method will get the keys inside "{" "}" of a string .
   */
  public List<String> getActionMetaDataKeys(String response) {
    Matcher m;
    List<String> matchList = new ArrayList<>();
    if (response != null) {
      Pattern regex = Pattern.compile("\\{(.+?)\\}");
      m = regex.matcher(response);
      if (m != null) {
        while (m.find()) {
          matchList.add(m.group(1));
        }
      }
    }
    return matchList;
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {
    Loader<Cursor> loadedView = null;
    switch (id) {
      case FLOORMAP_ASSET:
        String assetIdSelection = "ID" + " = " + "\"" + arguments.getString(ARG_ASSET_ID) + "\"";
        loadedView = new CursorLoader(getActivity(),
                MyitContentProvider.CONTENT_LOCATIONFLOORMAPASSET_URI, null, assetIdSelection, null, null);
        break;
      case FLOORMAP_ASSET_TYPE:
        // floorMapAsset is set before this loader is started, in the FLOORMAP_ASSET branch of
        // onLoadFinished.
        assetIdSelection = "ID" + " = " + "'" + floorMapAsset.getAssetTypeId() + "'";
        loadedView = new CursorLoader(getActivity(),
                MyitContentProvider.CONTENT_LOCATIONFLOORMAPASSETTYPE_URI, null, assetIdSelection, null, null);
        break;
      case FLOORMAP_ASSET_ACTION:
        String assetActionsSelection;
        List<String> actionIDS = new ArrayList<>();

        if (floorMapAssetType.getActions() != null) {
          // Action ids are stored as one ';'-separated string, so "A1; A2" gives [A1, A2]. A null
          // string leaves the list empty.
          actionIDS = Arrays.asList(floorMapAssetType.getActions().split("\\s*;\\s*"));
        }
        assetActionsSelection = "ID" + " IN " + "(" + FloorMapAssetDetailsListFragment.convert(actionIDS) + ")";
        loadedView = new CursorLoader(getActivity(),
                MyitContentProvider.CONTENT_LOCATIONFLOORMAPASSETACTION_URI, null, assetActionsSelection, null, null);
        break;

      case DEFAULT_SRD_ID:
        loadedView = onCreateServiceRequestDefinitionSettingsLoader();
        break;
    }
    // An unknown id returns null.
    return loadedView;
  }

  private Loader<Cursor> onCreateServiceRequestDefinitionSettingsLoader() {
    // Only the id and default-id columns are fetched. onLoadFinished reads the default id from the
    // first row.
    String SRDSettingsFields[] = {"ID", "DEFAULTSRDID"};
    return new CursorLoader(getActivity(), MyitContentProvider.CONTENT_SRDSETTINGS_URI, SRDSettingsFields, null,
            null, null);
  }

  /**
   * Quotes each item and joins the items with commas, so [A1, A2] gives "'A1','A2'". An empty list
   * gives "".
   */
  public static String convert(List<String> list) {
    String output = "";
    for (Iterator<String> iter = list.iterator(); iter.hasNext();) {
      output += "'" + iter.next() + "'" + (iter.hasNext() ? "," : "");
    }
    return output;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    if (loader.getId() == FLOORMAP_ASSET) {
      // The next loader starts only if this cursor has a row. An unknown asset or type therefore
      // leaves the button list untouched. The intent extras passed on are not read by these loader
      // cases. The next loader is restarted, as a row delivered again may name another type or
      // other actions.
      if (data.moveToFirst()) {
        floorMapAsset = new FloorMapAssetVO(data);
        getLoaderManager().restartLoader(FLOORMAP_ASSET_TYPE, getActivity().getIntent().getExtras(), this);
      }
    } else if (loader.getId() == FLOORMAP_ASSET_TYPE) {
      // Only a found type starts the action load. The restart queries the action list again.
      if (data.moveToFirst()) {
        floorMapAssetType = new FloorMapAssetTypeVO(data);
        getLoaderManager().restartLoader(FLOORMAP_ASSET_ACTION, getActivity().getIntent().getExtras(), this);
      }
    } else if (loader.getId() == FLOORMAP_ASSET_ACTION) {
      // The old list is cleared only when new rows arrive, so an empty cursor keeps the previous
      // actions.
      if (data.moveToFirst()) {
        assetActions.clear();
        do {
          ActionVO action = new ActionVO(data);
          assetActions.add(action);
        } while (data.moveToNext());
      }

      // The metadata and buttons are built through runOnUiThread because building the buttons
      // changes views. buildMetaDataArray needs floorMapAsset and floorMapAssetType, which the
      // chain has set by now.
      getActivity().runOnUiThread(new Runnable() {

        @Override
        public void run() {
          ArrayList<ActionVO> availableAssets = new ArrayList<>();

          /*
           * Build metadata array and its token replacement map.
           */
          metaDataArray = buildMetaDataArray(floorMapAsset);
          // Must follow buildMetaDataArray, because it parses metaDataArray. Setting metaDataMap
          // also lets a later default-id load rebuild the buttons.
          metaDataMap = buildMetaDataReplacementsMap();

          availableAssets.addAll(filterAvailableActionsList());
          setupActionList(availableAssets);
        }
      });
    } else if (loader.getId() == DEFAULT_SRD_ID) {
      if (data.moveToFirst()) {
        // setupActionList reads this when the buttons are built, so if they were built before it
        // loaded, they are built again here.
        defaultServiceRequestDefinitionId =
                data.getString(data.getColumnIndexOrThrow("DEFAULTSRDID"));
        if (metaDataMap != null) {
          setupActionList(filterAvailableActionsList());
        }
      }
    }
  }

  private void setupActionList(ArrayList<ActionVO> actions) {
    // Clearing first lets this run more than once, on the action load and again on the default-id
    // load, without duplicate buttons.
    removeAllActions();

    /* Sort actions based on their types and names. */
    Collections.sort(actions, ActionVO.TypeAndNameComparator);

    // Actions arrive in HashSet order from filterAvailableActionsList, so the sort above fixes the
    // button order.
    for (ActionVO action : actions) {
      // A type 2 button appears only when the id it would send is non-empty and not "0".
      if (action.getActionType() == 2) {
        if (!TextUtils.isEmpty(defaultServiceRequestDefinitionId)
                && !defaultServiceRequestDefinitionId.equals("0")) {
          addViewForAction(action);
        }
      } else {
        addViewForAction(action);
      }
    }
  }

  private void addViewForAction(ActionVO action) {
    Context context = getActivity();
    AssetActionButton assetActionButton = new AssetActionButton(context);
    assetActionButton.setOnClickListener(actionOnClickListener);
    assetActionButton.setLongClickable(false);
    assetActionButton.setText(action.getName());
    setupIconForAction(assetActionButton, action);
    setDataForActionView(assetActionButton, action);
    assetContainer.addView(assetActionButton);
    // Margins come from dimension resources and are set on the button's layout params after
    // addView, with no left or right margin. The cast requires those params to be
    // MarginLayoutParams.
    int bottomMargin = (int) context.getResources()
            .getDimension(R.dimen.asset_action_button_margin_bottom);
    int topMargin = (int) context.getResources()
            .getDimension(R.dimen.asset_action_button_margin_top);
    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) assetActionButton.getLayoutParams();
    params.setMargins(0, topMargin, 0, bottomMargin);

  }

  /**
   * Types 0 and 1 get the troubleshoot icon and types 2 to 4 the request icon. Any other type gets
   * no left icon here.
   */
  private void setupIconForAction(AssetActionButton assetActionButton, ActionVO action) {
    switch (action.getActionType()) {
      case 0:
      case 1:
        assetActionButton.setLeftDrawable(R.drawable.button_troubleshoot);
        break;
      case 2:
      case 3:
      case 4:
        assetActionButton.setLeftDrawable(R.drawable.button_request);
        break;
    }
  }

  private void removeAllActions() {
    assetContainer.removeAllViews();
    assetContainer.requestLayout();
  }

  /**
   * Keeps the actions that fit the asset's tags and whose tokens all have metadata. With asset
   * tags "printer, color", an untagged action is kept, one tagged "color, scanner" is kept, and
   * one tagged "scanner" is dropped. An asset with no tags keeps only untagged actions. The set
   * keeps each action once even when several tags match it. floorMapAsset and metaDataMap must
   * already be set.
   */
  private ArrayList<ActionVO> filterAvailableActionsList() {
    ArrayList<ActionVO> availableActions = new ArrayList<>();
    Set<ActionVO> availableActionsSet = new HashSet<ActionVO>();
    String tags = floorMapAsset.getTag();

    if (tags != null && tags.length() > 0) {
      for (String tag : Arrays.asList(floorMapAsset.getTag().split("\\s*,\\s*"))) {
        for (ActionVO action : assetActions) {
          String tagsInAction = action.getTag();
          if (tagsInAction == null) {
            availableActionsSet.add(action);
          } else {
            for (String tagToMatch : Arrays.asList(action.getTag().split("\\s*,\\s*"))) {
              if (tagToMatch.equals(tag)) {
                availableActionsSet.add(action);
              }
            }
          }
        }
      }
    } else {
      for (ActionVO action : assetActions) {
        String tagsInAction = action.getTag();
        if (tagsInAction == null) {
          availableActionsSet.add(action);
        }
      }
    }

    // Remove the actions that have incomplete metadata
    ArrayList<ActionVO> deleteList = new ArrayList<ActionVO>();
    for (ActionVO action : availableActionsSet) {
      List<String> keys = getActionMetaDataKeys(action.getActionValue());
      for (String key : keys) {
        if (!metaDataMap.containsKey(key)) {
          if (!deleteList.contains(action)) {
            deleteList.add(action);
          }
        }
      }
    }

    for (ActionVO action : deleteList) {
      availableActionsSet.remove(action);
    }

    if (availableActionsSet != null && availableActionsSet.size() > 0) {
      availableActions.addAll(availableActionsSet);
    }

    return availableActions;
  }

  /**
   * Metadata "Floor=3; Room=12" gives the name, resource type and status lines at positions 0 to
   * 2, then "Floor=3" and "Room=12", then one line per JSON extra property. The first three lines
   * read the floorMapAsset and floorMapAssetType fields rather than the parameter, so both must be
   * loaded.
   */
  private List<String> buildMetaDataArray(@NonNull FloorMapAssetVO data) {
    List<String> metaDataArray = new ArrayList<>();

    // Add map data fields.
    if (data != null && !TextUtils.isEmpty(data.getMetaData())) {
      metaDataArray.addAll(Arrays.asList(data.getMetaData().split("\\s*;\\s*")));
    }

    metaDataArray.add(0, getString(R.string.name) + "=" + floorMapAsset.getName());
    metaDataArray.add(1, getString(R.string.resource_type) + "=" + floorMapAssetType.getName());

    FloorMapAssetVO.AssetStatusHolder holder = new FloorMapAssetVO.AssetStatusHolder(getResources(), floorMapAssetType);
    String assetStatus = FloorMapAssetVO.getProperStatusText(floorMapAsset.getAssetStatusParsed(), holder);
    metaDataArray.add(2, getString(R.string.status) + "=" + assetStatus);

    // Parse the metaDataJSON to display extra data.
    if (!TextUtils.isEmpty(data.getMetaDataJson())) {
      metaDataArray.addAll(extractExtraProperties(data));
    }

    return metaDataArray;
  }

  /**
   * Gson maps the JSON array to ExtraProperty objects, and each one becomes a name=value line.
   * That is the shape buildMetaDataReplacementsMap splits, so extra properties can also fill {key}
   * tokens.
   */
  private List<String> extractExtraProperties(FloorMapAssetVO mapAsset) {
    List<String> extraFields = new ArrayList<>();
    String extraData = mapAsset.getMetaDataJson();
    Gson gson = new Gson();
    LocationFloorMapAsset.ExtraProperty[] properties = gson
            .fromJson(extraData, LocationFloorMapAsset.ExtraProperty[].class);
    for (LocationFloorMapAsset.ExtraProperty property : properties) {
      extraFields.add(property.name + "=" + property.value);
    }
    return extraFields;
  }

  /**
   * Opens the web view for action types 0 and 1, or the service request screen for types 2 and 3.
   */
  public void handleSelectedAsset(ActionVO action, String actionValue, String allDetails) {
    // Any action type other than 0 to 3 starts no activity.
    if (action.getActionType() == 0
            || action.getActionType() == 1) {
      Intent faqIntent = new Intent(getActivity(), WebViewActivity.class);
      faqIntent.putExtra("assetActionValue", actionValue);
      faqIntent.putExtra("assetActionType", action.getActionType());
      faqIntent.putExtra(AssetActionFragment.ARG_ASSET_ID, assetId);
      faqIntent.putExtra("assetActionName", action.getName());
      faqIntent.putExtra("actionType", ActionProvider.ActionType.ASSET);
      startActivity(faqIntent);
    } else if (action.getActionType() == 2
            || action.getActionType() == 3) {
      Intent srIntent = new Intent(getActivity(), CreateServiceRequestActivity.class);
      // For type 2 this is the default definition id, and for type 3 the action's stored value.
      srIntent.putExtra("srd_id", actionValue);
      // Data for precreated ticket
      if (allDetails != null && allDetails.length() > 0) {
        srIntent.putExtra("srd_metadata", allDetails);
        srIntent.putExtra("asset_id", assetId);
        // Carries only the name, type and status lines, while srd_metadata carries every metadata
        // line.
        String metadataForDefaultRequest = createMetadataForDefaultRequest();
        srIntent.putExtra("metadataForDefaultRequest", metadataForDefaultRequest);

      }
      startActivity(srIntent);
    }
  }

  /**
   * Builds three newline-separated lines that match the first three of buildMetaDataArray. Returns
   * null until both the asset and its type are loaded.
   */
  private String createMetadataForDefaultRequest() {
    String metadataForDefaultRequest = null;
    if (floorMapAsset != null && floorMapAssetType != null) {

      String name = getString(R.string.name);
      String resourceType = getString(R.string.resource_type);
      String status = getString(R.string.status);

      FloorMapAssetVO.AssetStatusHolder holder = new FloorMapAssetVO.AssetStatusHolder(getResources(), floorMapAssetType);
      String assetStatus = FloorMapAssetVO.getProperStatusText(floorMapAsset.getAssetStatusParsed(), holder);
      metadataForDefaultRequest = name + "=" + floorMapAsset.getName() + "\n" + resourceType + "=" + floorMapAssetType.getName() + "\n"
              + status + "=" + assetStatus;

      return metadataForDefaultRequest;
    }
    return metadataForDefaultRequest;
  }

  /**
   * Nothing to release here: each cursor's rows are copied into value objects in onLoadFinished,
   * and the cursor is not kept.
   */
  @Override
  public void onLoaderReset(Loader<Cursor> loader) {

  }
}
