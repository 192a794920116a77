/*
 * Runs a composer whose text field is both a post editor and a search box. Each edit passes
 * through postTextWatcher: plain text drives a server-wide search in a category-filtered list,
 * while a typed '!', '#' or '@' opens a tracked span (textEntryMode and the newSpan fields) that
 * feeds a command list, a hashtag search or a mention search. Choosing a '!' command moves
 * activityMode between post, quick request, quick incident and appointment, which reshapes the
 * toolbar icons, the title and the Done action. Three cursor loaders supply followed entities, a
 * timeline owner's name and the settings that decide which commands exist. Server searches run one
 * at a time under waitForServerResults, and updateList re-issues the newest term after each
 * response.
 */
package com.zaldetra.myit.fragments;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.ActivityFeedPostDetailActivity;
import com.zaldetra.myit.activities.AppointmentActivityNew;
import com.zaldetra.myit.activities.CreateServiceRequestActivity;
import com.zaldetra.myit.activities.LocationListActivity;
import com.zaldetra.myit.activities.ServiceRequestDetailsActivity;
import com.zaldetra.myit.activities.WebViewActivity;
import com.zaldetra.myit.components.AtStyleSpan;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.AttachmentInfo;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.model.request.PostToFeedRequest;
import com.zaldetra.myit.data.model.response.GlobalSearchResponse;
import com.zaldetra.myit.data.model.response.SearchAtResponse;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.dialogs.StyleUtils;
import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;
import com.zaldetra.myit.filter.Criteria;
import com.zaldetra.myit.filter.FilterBy;
import com.zaldetra.myit.filter.superbox.SearchAllCriterion;
import com.zaldetra.myit.filter.superbox.SearchGroupsCriterion;
import com.zaldetra.myit.filter.superbox.SearchItemsCriterion;
import com.zaldetra.myit.filter.superbox.SearchLocationsCriterion;
import com.zaldetra.myit.filter.superbox.SearchPostsCriterion;
import com.zaldetra.myit.filter.superbox.SearchRequestsCriterion;
import com.zaldetra.myit.filter.superbox.SearchResourcesCriterion;
import com.zaldetra.myit.filter.superbox.SearchUsersCriterion;
import com.zaldetra.myit.search.superbox.SearchResultConverter;
import com.zaldetra.myit.search.superbox.SearchResultItem;
import com.zaldetra.myit.search.superbox.SuperBoxSearchResult;
import com.zaldetra.myit.search.superbox.SuperBoxSearchResultsAdapter;
import com.zaldetra.myit.socialprofiles.ProfileDetailBaseActivity;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSourceType;
import com.zaldetra.myit.spice.model.unifiedcatalog.extdata.ExternalWorkflow;
import com.zaldetra.myit.spice.model.unifiedcatalog.extdata.SbeExtData;
import com.zaldetra.myit.unifiedcatalog.utils.UnifiedCatalogHelper;
import com.zaldetra.myit.util.DetectNetworkConnection;
import com.zaldetra.myit.util.IOUtils;
import com.zaldetra.myit.util.LaunchHelper;
import com.zaldetra.myit.util.LoaderIdGenerator;
import com.zaldetra.myit.util.PreferencesManager;
import com.zaldetra.myit.util.RebrandingHelper;
import com.zaldetra.myit.util.connectivity.NetworkConnectivityHelper;
import com.zaldetra.myit.vo.LocationVO;
import com.zaldetra.myit.vo.feeddata.ApprovalFeedData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the loader callback, the result-list click listener and the category
 * radio listener. Cursor results, list taps and tab changes therefore all read and write the same
 * span, mode and result fields.
 */
public class SuperboxFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
                                                          AdapterView.OnItemClickListener,
                                                          RadioGroup.OnCheckedChangeListener {

  /**
   * Six of these keys are read from the launching intent in onCreate. EXTRA_REQUEST,
   * EXTRA_ATTACHMENT, EXTRA_TYPE and EXTRA_TEXT are the keys of the result intents that
   * handleDone's post and quick-request paths hand back to the caller.
   */
  public static final String EXTRA_COMMENT_ONLY_MODE = "commentOnlyMode";
  public static final String EXTRA_QUICK_REQUEST_ONLY_MODE = "quickRequestOnlyMode";
  public static final String EXTRA_DEST_TYPE = "extraDestType";
  public static final String EXTRA_DEST_ID = "extraDestId";
  public static final String EXTRA_DEST_NAME = "extraDestName";
  public static final String EXTRA_SOCIAL_ITEM_TYPE = "socialItemType";
  public static final String EXTRA_ATTACHMENT = "attachment";
  public static final String EXTRA_REQUEST = "request";
  public static final String EXTRA_TYPE = "type";
  public static final String EXTRA_TEXT = "text";

  /**
   * Request code for the location picker. onActivityResult acts on it only when the result is
   * RESULT_OK.
   */
  private static final int LOCATION_LIST_ACTIVITY_REQUEST_CODE = 0;
  /**
   * Loader ids are taken from LoaderIdGenerator once, at class load. onCreateLoader,
   * onLoadFinished and onLoaderReset tell the three cursors apart only by comparing against these
   * values.
   */
  private static final int FOLLOWING_LOADERID = LoaderIdGenerator.getSingleton().getNextLoaderId();
  /**
   * Minimum length of the text after '#' before setHashList asks the server. With 2, "#a" clears
   * the list and "#ab" starts a search.
   */
  private static final int HASH_MIN_SEARCH_SYMBOLS = 2;
  private static final int PROFILE_DETAIL_LOADER = LoaderIdGenerator.getSingleton().getNextLoaderId();
  private static final int SRD_SETTINGS_LOADER = LoaderIdGenerator.getSingleton().getNextLoaderId();
  /**
   * Comma-separated entity kinds sent with every searchAt call. Server mention results are limited
   * to these kinds.
   */
  private static final String SEARCH_AT_TYPE = "user,service,location,group,asset,application";

  /**
   * Resource ids of the localized command words. Code compares them case-insensitively, usually
   * with a leading "!", for example "!" + the request word.
   */
  private static final int REQUEST_VALUE_RES_ID = R.string.request;
  private static final int INCIDENT_VALUE_RES_ID = R.string.incident;
  private static final int APPOINTMENT_VALUE_RES_ID = R.string.appointment;

  /**
   * Two separate value sets. activityMode takes POST, REQUEST, INCIDENT or APPOINTMENT, and
   * textEntryMode takes NORMAL, BANG, AT or HASH. POST and BANG share the value 1, so a value from
   * one field must never be tested against the other set.
   */
  private static final int NORMAL = 0;
  private static final int POST = 1;
  private static final int REQUEST = 2;
  private static final int INCIDENT = 3;
  private static final int APPOINTMENT = 4;
  private static final int BANG = 1;
  private static final int AT = 2;
  private static final int HASH = 3;

  private ListView mSearchList;
  private SuperBoxSearchResultsAdapter mSearchResultsAdapter;
  /**
   * Progress indicator shown and hidden only through setWaitForServerResults, so it is visible
   * exactly while a server search is pending.
   */
  private View searchingProgressBlock;
  private RadioGroup mSearchResultsRadioGroup;
  private RadioButton mSearchResultsItems;
  private RadioButton mSearchResultsRequests;
  private RadioButton mSearchResultsPosts;
  private RadioButton mSearchResultsLocations;
  private HorizontalScrollView mSearchResultsHeader;
  private RadioButton mSearchResultsResources;
  private RadioButton mSearchResultsUsers;
  private RadioButton mSearchResultsGroups;
  private TextView mSwitchView;
  private EditText txtPost;
  private ImageView ivLoc;
  private ImageView ivAttach;
  private ImageView ivAt;
  private ImageView ivHashtag;
  private ImageView ivBang;
  private TextView labLoc;

  private DataProvider mDataProvider;

  /**
   * Child fragment that owns the picked attachments. onCreateView looks it up by tag before
   * creating one, so after recreation this field points at the restored instance.
   */
  private SuperboxAttachmentFragment fragmentAttach;

  /**
   * Null until onCreateOptionsMenu runs. Every method that retitles or enables Done checks it
   * first, because text changes and mode switches can happen before the menu exists.
   */
  private MenuItem menuDone = null;

  /**
   * Launch-time modes read from the intent in onCreate. timelinePostMode is set only when both a
   * destination type and a destination id were supplied.
   */
  private boolean commentOnlyMode = false;
  private boolean quickRequestOnlyMode = false;
  private boolean timelinePostMode = false;
  /**
   * A value of -1 means no destination type was passed. It is decoded into a SocialItemType in
   * postMicroblog when mSocialItemType is null.
   */
  private int timelineType = -1;
  private String timelineId = null;
  private String timelineName = null;
  private String mSocialItemType;

  /**
   * Result list shared by every source: global, '!', '#' and '@'. Each setter clears it before
   * refilling, so only the latest source's results are shown. onCheckedChanged re-filters this
   * same list.
   */
  private ArrayList<SuperBoxSearchResult> items = new ArrayList<>();
  /**
   * Subset of items that passes the checked category criterion. The adapter is fed from this list.
   */
  private List<SuperBoxSearchResult> filteredSearchResults = new ArrayList<>();
  /**
   * Candidate commands, in order. onLoadFinished turns the enabled ones into bangList entries.
   */
  private String bangItems[] = { "request", "incident", "appointment" };
  /**
   * Commands currently available to '!' typing. It is rebuilt from SRD settings and saved in the
   * instance state, and its display names are the canonical spellings that
   * bangListContainsIgnoreCase returns.
   */
  private ArrayList<SuperBoxSearchResult> bangList = new ArrayList<>();

  /**
   * Set from the SRD settings cursor and feature flags. setActivityMode(String) refuses to switch
   * to a command whose flag is false, even if the text matches.
   */
  private boolean quickRequestEnabled = false;
  private boolean quickIncidentEnabled = false;
  private boolean appointmentEnabled = false;

  private LocationVO location = null;

  /**
   * Followed entities ordered by DISPLAYNAME. setAtList filters them locally for short mention
   * terms. The field is null until the loader delivers and after it resets.
   */
  private Cursor cursorFollowing = null;

  /**
   * Text of the active span without its leading '!', '#' or '@' character. It is reused when the
   * following cursor reloads in the middle of a mention.
   */
  private String currentSpanString = null;

  /**
   * List entry the user tapped in AT mode. It is held until afterTextChanged finalizes the span
   * and attaches an AtStyleSpan built from its id, type and display, then cleared.
   */
  private SuperBoxSearchResult atLastSelection = null;

  /**
   * Last term actually sent to the global search. It is reset to null when the text drops below
   * three characters, so retyping the same term searches again.
   */
  private String lastServerSearchTerm = "";

  private String lastAtSearchTerm = "";

  private String lastHashSearchTerm = "";

  /**
   * True while any server search (global, hashtag or mention) is outstanding. Each setter skips
   * starting another while it is set, and onResume clears it.
   */
  private boolean waitForServerResults = false;

  /**
   * Most recent term the user produced. After a response, updateList compares it with the last
   * term sent and searches again if the user typed on while the request was pending.
   */
  private String nextSearchTerm = "";

  private int activityMode = POST;
  private int textEntryMode = NORMAL;  // To track special activities in editable
  /**
   * Bounds of the span being typed. newSpanStart is the index of its '!', '#' or '@', and
   * newSpanLength counts that character, so "#ab" at index 5 gives start 5, stop 8, length 3. A
   * value of -1 means no span.
   */
  private int newSpanStart = -1;
  private int newSpanStop = -1;
  private int newSpanLength = -1;
  /**
   * Set when whitespace ends a '!' or '#' span, or when a mention is picked from the list.
   * afterTextChanged then styles the span, resets it and clears the flag in the same pass.
   */
  private boolean finalizeSpan = false;

  /**
   * Sets the Done title from keywords anywhere in the trimmed text and enables Done for any
   * non-empty text. The exception is a lone request or incident command with nothing else, which
   * stays disabled.
   */
  private void updateDoneMenu(Editable text) {
    final boolean enable;

    if (text != null && text.length() > 0) {
      String s = text.toString().trim();

      enable = true;

      if (menuDone == null) {
        return;
      }

      // Request and incident take precedence over appointment. "!Incident printer broken" gets
      // Submit, "!Appointment" gets Continue, and anything else gets the post label. In
      // quick-request-only mode the title is always Submit.
      if (quickRequestOnlyMode || s.toLowerCase().contains(getString(REQUEST_VALUE_RES_ID).toLowerCase())
          || s.toLowerCase().contains(getString(INCIDENT_VALUE_RES_ID).toLowerCase())) {
        menuDone.setTitle(R.string.submit);
      } else if (s.toLowerCase().contains(getString(APPOINTMENT_VALUE_RES_ID).toLowerCase())) {
        menuDone.setTitle(R.string.sb_continue);
      } else {
        menuDone.setTitle(R.string.post_comment_label);
      }

      // a bare request/incident keyword without any other text can't be submitted
      if (s.equalsIgnoreCase("!" + getString(REQUEST_VALUE_RES_ID))
          || s.equalsIgnoreCase("!" + getString(INCIDENT_VALUE_RES_ID))) {
        setMenuDoneEnabled(false);
        return;
      }
    } else {
      enable = false;
    }
    setMenuDoneEnabled(enable);
  }

  void setMenuDoneEnabled(boolean enabled) {
    if (menuDone == null) {
      return;
    }
    menuDone.setEnabled(enabled);
  }

  /**
   * Saves the modes, the location, the attachment-panel visibility and the command flags and list.
   * A recreated screen can then rebuild its command state before SRD_SETTINGS_LOADER reports
   * again. onCreateView reads these keys back.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putParcelable("locationvo", location);
    outState.putInt("activityMode", activityMode);
    outState.putBoolean("showAttachments", fragmentAttach != null && fragmentAttach.isVisible());
    outState.putBoolean("commentOnlyMode", commentOnlyMode);
    outState.putBoolean("quickRequestOnlyMode", quickRequestOnlyMode);
    outState.putBoolean("quickIncidentEnabled", quickIncidentEnabled);
    outState.putBoolean("quickRequestEnabled", quickRequestEnabled);
    outState.putBoolean("appointmentEnabled", appointmentEnabled);
    outState.putParcelableArrayList("bangList", bangList);
  }

  /**
   * Reads the launch options from the activity's intent and starts the following loader. The
   * profile loader starts only for a timeline post whose owner name was not passed. The data
   * provider created here serves all three server searches.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setHasOptionsMenu(true);

    Activity activity = getActivity();
    Intent intent = activity.getIntent();
    if (intent != null) {
      if (intent.hasExtra(EXTRA_COMMENT_ONLY_MODE)) {
        commentOnlyMode = intent.getBooleanExtra(EXTRA_COMMENT_ONLY_MODE, false);
      }

      if (intent.hasExtra(EXTRA_QUICK_REQUEST_ONLY_MODE)) {
        quickRequestOnlyMode = intent.getBooleanExtra(EXTRA_QUICK_REQUEST_ONLY_MODE, false);
      }

      timelineType = intent.getIntExtra(EXTRA_DEST_TYPE, -1);
      timelineId = intent.getStringExtra(EXTRA_DEST_ID);
      timelineName = intent.getStringExtra(EXTRA_DEST_NAME);
      mSocialItemType = intent.getStringExtra(EXTRA_SOCIAL_ITEM_TYPE);

      // Both a destination type and an id are needed to enter timeline mode. Without a name,
      // postMicroblog cannot append the owner mention until PROFILE_DETAIL_LOADER fills
      // timelineName.
      if (timelineType != -1 && timelineId != null) {
        timelinePostMode = true;

        if (timelineName == null) {
          activity.getLoaderManager().initLoader(PROFILE_DETAIL_LOADER, null, this);
        }
      }
    }

    activity.getLoaderManager().initLoader(FOLLOWING_LOADERID, null, this);

    mDataProvider = DataProviderFactory.create();
  }

  /**
   * Binds the list, the category tabs, the editor and the toolbar icons, then restores the saved
   * state and applies launch-mode restrictions. SRD_SETTINGS_LOADER starts last, once the views
   * that enableBang touches exist.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_superbox, container, false);

    mSearchList = (ListView) view.findViewById(R.id.lstSearch);
    mSearchResultsAdapter = new SuperBoxSearchResultsAdapter(getActivity());
    mSearchList.setAdapter(mSearchResultsAdapter);
    mSearchList.setOnItemClickListener(this);
    searchingProgressBlock = view.findViewById(R.id.searchingProgressBlock);
    mSearchResultsHeader = (HorizontalScrollView) view.findViewById(R.id.search_results_header);
    mSearchResultsRadioGroup = (RadioGroup) view.findViewById(R.id.search_results_radio_group);
    mSearchResultsRadioGroup.setOnCheckedChangeListener(this);
    mSearchResultsItems = (RadioButton) view.findViewById(R.id.search_results_items);
    mSearchResultsResources = (RadioButton) view.findViewById(R.id.search_results_resources);
    mSearchResultsRequests = (RadioButton) view.findViewById(R.id.search_results_requests);
    mSearchResultsPosts = (RadioButton) view.findViewById(R.id.search_results_posts);
    mSearchResultsUsers = (RadioButton) view.findViewById(R.id.search_results_users);
    mSearchResultsGroups = (RadioButton) view.findViewById(R.id.search_results_groups);
    mSearchResultsLocations = (RadioButton) view.findViewById(R.id.search_results_locations);

    txtPost = ((EditText) view.findViewById(R.id.txtPost));
    txtPost.addTextChangedListener(postTextWatcher);
    String hint = RebrandingHelper.getString(getActivity(), "OPENSUPERBOXPLACEHOLDER");
    txtPost.setHint(hint);

    ivLoc = (ImageView) view.findViewById(R.id.ivLoc);
    // The '@', '#' and '!' buttons insert their character at the cursor. That single-character
    // insertion reaches onTextChanged in NORMAL mode and opens a span exactly as typing the
    // character would.
    ivLoc.setOnClickListener(v -> selectLocation());

    if (!FeatureSettingsHelper.isFeatureEnabled("Location")) {
      ivLoc.setVisibility(View.GONE);
    }

    ivAttach = (ImageView) view.findViewById(R.id.ivAttach);
    ivAttach.setOnClickListener(v -> fragmentAttach.addAttachment());

    ivAt = (ImageView) view.findViewById(R.id.ivAt);
    ivAt.setOnClickListener(v -> {
      int pos = txtPost.getSelectionStart();
      txtPost.getText().insert(pos, "@");
    });

    ivHashtag = (ImageView) view.findViewById(R.id.ivHashtag);
    ivHashtag.setOnClickListener(v -> {
      int pos = txtPost.getSelectionStart();
      txtPost.getText().insert(pos, "#");
    });

    ivBang = (ImageView) view.findViewById(R.id.ivBang);
    ivBang.setOnClickListener(v -> {
      int pos = txtPost.getSelectionStart();
      txtPost.getText().insert(pos, "!");
    });

    labLoc = (TextView) view.findViewById(R.id.labLoc);
    labLoc.setOnClickListener(v -> showLocationQuestion());

    mSwitchView = (TextView) view.findViewById(R.id.switch_view);

    // Reuses the attachment fragment that the child manager restored under this tag. Without the
    // lookup, each recreation would add another copy to the container.
    fragmentAttach = (SuperboxAttachmentFragment) getChildFragmentManager().findFragmentByTag("SuperboxAttachmentFrag");
    if (fragmentAttach == null) {
      fragmentAttach = new SuperboxAttachmentFragment();
      getChildFragmentManager().beginTransaction()
          .add(R.id.attachment_container, fragmentAttach, "SuperboxAttachmentFrag").commit();
    }

    // The panel starts hidden. showAttachments shows it only when there are attachments and the
    // mode is not appointment.
    showAttachments(false);

    // The saved flags override the intent values. They are restored before setActivityMode runs,
    // because that method checks quickRequestOnlyMode and the mode restore reads the flags.
    if (savedInstanceState != null) {
      commentOnlyMode = savedInstanceState.getBoolean("commentOnlyMode", false);
      quickRequestOnlyMode = savedInstanceState.getBoolean("quickRequestOnlyMode", false);
      location = savedInstanceState.getParcelable("locationvo");
      quickIncidentEnabled = savedInstanceState.getBoolean("quickIncidentEnabled");
      quickRequestEnabled = savedInstanceState.getBoolean("quickRequestEnabled");
      appointmentEnabled = savedInstanceState.getBoolean("appointmentEnabled");
      int savedMode = savedInstanceState.getInt("activityMode", POST);
      bangList = savedInstanceState.getParcelableArrayList("bangList");

      boolean showAttachments = savedInstanceState.getBoolean("showAttachments", false);

      // Applies the saved mode through setActivityMode so the icons, title and panels match it. If
      // the saved mode is POST, the call returns at once because POST is the field's default.
      setActivityMode(savedMode);

      if (showAttachments) {
        showAttachments(true);
      }
    }

    if (location != null) {
      setLocationText(location);
    }

    // Launch restrictions. Comment and timeline modes drop the '!' command button, and comment
    // mode also hides location and attach while keeping their space in the layout.
    if (commentOnlyMode) {
      txtPost.setHint(R.string.post_comment_hint);
      ivBang.setVisibility(View.GONE);
      ivLoc.setVisibility(View.INVISIBLE);
      ivAttach.setVisibility(View.INVISIBLE);
    } else if (timelinePostMode) {
      txtPost.setHint(R.string.post_comment_hint);
      ivBang.setVisibility(View.GONE);
    } else if (quickRequestOnlyMode) {
      ivBang.setVisibility(View.GONE);
      txtPost.setHint(R.string.quick_request_hint);
      // Forces REQUEST only on first creation. After recreation, the restored activityMode already
      // holds it.
      if (savedInstanceState == null) {
        setActivityMode(REQUEST);
      }
    }

    // Loads the SRD settings. onLoadFinished uses them to decide which '!' commands exist and to
    // rebuild bangList.
    getActivity().getLoaderManager().initLoader(SRD_SETTINGS_LOADER, null, this);
    makeLocalization();

    return view;
  }

  /**
   * Replaces the Items and Resources tab labels with rebranded names. A tab keeps its layout label
   * when the rebranded string is null or blank.
   */
  private void makeLocalization() {
    String itemsName = RebrandingHelper.getString(getActivity(), "CATALOGITEMSSUPERBOXFILTERNAME");
    if (itemsName != null && !itemsName.trim().isEmpty()) {
      mSearchResultsItems.setText(itemsName);
    }

    String resourcesName = RebrandingHelper.getString(getActivity(), "ARTICLESUPERBOXFILTERNAME");
    if (resourcesName != null && !resourcesName.trim().isEmpty()) {
      mSearchResultsResources.setText(resourcesName);
    }
  }

  /**
   * Hides the soft keyboard from txtPost's window. It does nothing before the view is created or
   * when the input service is unavailable.
   */
  public void hideKeyboard() {
    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (txtPost != null && imm != null) {
      imm.hideSoftInputFromWindow(txtPost.getWindowToken(), 0);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // defensive reset of the pending search flag
    setWaitForServerResults(false);
  }

  /**
   * Inflates the Done item and keeps a reference to it. The initial enabled state and title come
   * from the current text and quick-request mode. Later changes come from updateDoneMenu and
   * setActivityMode.
   */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_done_only, menu);
    menuDone = menu.findItem(R.id.menu_done);

    if (menuDone != null) {
      Editable text = txtPost.getText();

      if (text != null && text.length() > 0) {
        menuDone.setEnabled(true);
      } else {
        menuDone.setEnabled(false);
      }

      if (quickRequestOnlyMode) {
        menuDone.setTitle(R.string.submit);
      } else {
        menuDone.setTitle(R.string.post_comment_label);
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    boolean result;

    switch (menuItem.getItemId()) {
      case R.id.menu_done:
        handleDone();

        result = true;
        break;
      default:
        result = super.onOptionsItemSelected(menuItem);
    }
    return result;
  }

  /**
   * Performs the current mode's action, and does nothing except show the connectivity error when
   * offline. Post mode either returns the comment to the caller or posts. Request and incident
   * return their data and finish. Appointment opens the appointment screen and waits for its
   * result.
   */
  private void handleDone() {
    if (!DetectNetworkConnection.isNetworkAvailable(getActivity())) {
      NetworkConnectivityHelper.getInstance().showConnectivityError((AppCompatActivity) getActivity());
      return;
    }
    Intent intent = new Intent();

    switch (activityMode) {
      case POST:
        if (commentOnlyMode) {
          String comment = getStringForPosting();
          intent.putExtra("comment", comment);
          getActivity().setResult(Activity.RESULT_OK, intent);
          getActivity().finish();
        } else {
          postMicroblog();
        }
        break;
      case REQUEST:
        submitQuickRequest("request", intent);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
        break;
      case INCIDENT:
        submitQuickRequest("incident", intent);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
        break;
      case APPOINTMENT:
        continueAppointment();
        break;
    }
  }

  /**
   * Builds the feed post and returns it to the caller as the activity result instead of sending it
   * here. Empty text, or a second offline check that shows a toast, leaves the screen open.
   */
  private void postMicroblog() {
    String text = getStringForPosting();
    if (text.length() > 0 && DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(getActivity())) {
      PreferencesManager preferencesManager = MyitApplication.getPreferencesManager();
      // On someone else's timeline, a mention of the owner is appended so the post reaches that
      // timeline. It is skipped for the user's own login and while the owner name has not loaded.
      if (timelinePostMode && timelineName != null && timelineId != null && !timelineId.equals(
          preferencesManager.getUserLogin())) {
        String type = mSocialItemType;
        if (type == null) {
          // With no explicit social item type, the entity type is decoded from the destination
          // type number and converted to the mention's type parameter. A null conversion leaves
          // the text without the mention.
          SocialItemType entityType = IOUtils.decodeEnumFromInt(SocialItemType.GROUP, timelineType);
          type = SocialItemType.convertEditFollowingSocialTypeParam(entityType);
        }
        if (type != null) {
          text = text.concat(" ").concat(AtStyleSpan.getMentionSendString(timelineName, timelineId, type));
        }
      }

      PostToFeedRequest request = createRequest(text);
      AttachmentInfo attachment = createAttachment();

      Intent intent = new Intent();
      intent.putExtra(EXTRA_REQUEST, request);
      intent.putExtra(EXTRA_ATTACHMENT, attachment);
      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm != null) {
        imm.hideSoftInputFromWindow(txtPost.getWindowToken(), 0);
      }
      getActivity().setResult(Activity.RESULT_OK, intent);
      getActivity().finish();
    }
  }

  /**
   * Wraps the text in a feed request. With a location chosen, the location name sent is the label
   * text (name plus address or site), not only LocationVO's name.
   */
  private PostToFeedRequest createRequest(String text) {
    PostToFeedRequest result = new PostToFeedRequest(text);
    if (location != null) {
      result.setLocationId(location.getId());
      result.setLocationName(labLoc.getText().toString());
    }
    return result;
  }

  /**
   * Attachments are copied only while the panel is visible and holds at least one. Otherwise an
   * empty AttachmentInfo is returned, so the caller always receives a non-null object.
   */
  private AttachmentInfo createAttachment() {
    AttachmentInfo result = new AttachmentInfo();
    if (fragmentAttach.isVisible() && fragmentAttach.getAttachmentCount() > 0) {
      result.setAttachmentsUris(fragmentAttach.getAttachmentsUris());
      result.setMimeTypes(fragmentAttach.getMimeTypes());
    }
    return result;
  }

  /**
   * Fills the result intent with the command type, the text with '!' command spans removed, and
   * the attachments. Setting the result and finishing are left to handleDone.
   */
  private void submitQuickRequest(String type, Intent intent) {
    intent.putExtra(EXTRA_TYPE, type);
    intent.putExtra(EXTRA_TEXT, getStringForAppointment());
    intent.putExtra(EXTRA_ATTACHMENT, createAttachment());
    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      imm.hideSoftInputFromWindow(txtPost.getWindowToken(), 0);
    }
  }

  /**
   * Used both as the appointment screen's request code and as the result code it must return.
   * onActivityResult finishes this screen only when both match.
   */
  private static final int RESULT_FINISH = 333;

  /**
   * Passes the text, stripped of the '!' command, as appointment notes. Whitespace-only notes are
   * left out.
   */
  private void continueAppointment() {
    Intent intent = new Intent(getActivity(), AppointmentActivityNew.class);

    String s = getStringForAppointment();
    if (s.trim().length() > 0) {
      intent.putExtra("appt_notes", s);
    }

    startActivityForResult(intent, RESULT_FINISH);
  }

  /**
   * When the appointment screen reports completion, this screen finishes with RESULT_OK. A
   * successful location pick replaces the current location and its label. Every other result goes
   * to the superclass.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == RESULT_FINISH && resultCode == RESULT_FINISH) {
      getActivity().setResult(Activity.RESULT_OK);
      getActivity().finish();
    } else if (resultCode == Activity.RESULT_OK) {

      if (requestCode == LOCATION_LIST_ACTIVITY_REQUEST_CODE) {
        LocationVO location = data.getParcelableExtra("locationvo");

        if (location != null) {
          this.location = location;
          setLocationText(this.location);
        }
        return;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Label format is "name, address", or "name, site" when there is no address. Location "HQ" with
   * site "North" and an empty address shows "HQ, North".
   */
  private void setLocationText(LocationVO loc) {
    StringBuilder path = new StringBuilder(loc.getName());
    String addr = loc.getAddress();

    if (addr != null && addr.length() > 0) {
      path.append(", ");
      path.append(addr);
    } else {
      if (loc.getSiteName() != null && loc.getSiteName().length() > 0) {
        path.append(", ");
        path.append(loc.getSiteName());
      }
    }
    labLoc.setText(path.toString());
    showLocation(true);
  }

  /**
   * The label stays hidden in appointment mode or with no location, even when show is true.
   */
  private void showLocation(boolean show) {
    if (show && activityMode != APPOINTMENT && location != null) {
      labLoc.setVisibility(View.VISIBLE);
    } else {
      labLoc.setVisibility(View.GONE);
    }
  }

  /**
   * The panel is shown only when asked, outside appointment mode, and only when the child fragment
   * reports attachments. Otherwise it is hidden.
   */
  private void showAttachments(boolean show) {
    if (show && activityMode != APPOINTMENT && fragmentAttach.hasAttachments()) {
      getChildFragmentManager().beginTransaction().show(fragmentAttach).commit();
    } else if (fragmentAttach != null) {
      getChildFragmentManager().beginTransaction().hide(fragmentAttach).commit();
    }
  }

  /**
   * Offers three choices for the chosen location. Remove hides the label and drops the location,
   * so later posts carry none. Change reopens the picker. Cancel only dismisses.
   */
  private void showLocationQuestion() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setMessage(R.string.location_question);
    builder.setPositiveButton(R.string.dialog_remove, (dialog, which) -> {
      showLocation(false);
      location = null;
      dialog.dismiss();
    });
    builder.setNeutralButton(R.string.dialog_change, (dialog, which) -> {
      selectLocation();
      dialog.dismiss();
    });
    builder.setNegativeButton(R.string.dialog_cancel, (dialog, which) -> dialog.dismiss());

    AlertDialog dialog = builder.create();
    dialog.show();
    StyleUtils.applyBmcStyle(dialog);
  }

  /**
   * Opens the location picker across all locations rather than only followed ones. The result
   * arrives in onActivityResult under LOCATION_LIST_ACTIVITY_REQUEST_CODE.
   */
  private void selectLocation() {
    Intent intent = new Intent(getActivity(), LocationListActivity.class);
    intent.putExtra("followingOnly", false);
    startActivityForResult(intent, LOCATION_LIST_ACTIVITY_REQUEST_CODE);
  }

  /**
   * Span tracking is split in two. onTextChanged only moves the span bounds and mode.
   * afterTextChanged reads the span text, runs the matching search and, when finalizeSpan is set,
   * styles the finished span.
   */
  private TextWatcher postTextWatcher = new TextWatcher() {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      switch (textEntryMode) {
        case NORMAL:
          // Only a single typed character opens a span. Pasting "#tag" arrives with count 4 and
          // stays plain text.
          if (count == 1 && before == 0) {
            int type;

            // Check current length of text to verify that we are just before special character using count and
            // before variable.
            if (s.charAt(start) == '#') {
              type = HASH;
            } else if (s.charAt(start) == '!') {
              // bang mode makes no sense in comment, timeline post or quick request mode
              if (commentOnlyMode || timelinePostMode || quickRequestOnlyMode) {
                return;
              }

              type = BANG;
            } else if (s.charAt(start) == '@') {
              type = AT;
            } else {
              type = NORMAL;
            }

            // Other characters also call setNewSpan, with NORMAL. That records bounds, but
            // afterTextChanged ignores them because its span branch requires a mode other than
            // NORMAL.
            setNewSpan(type, start, start + 1, 1);
          }
          break;
        case BANG:
          // When deletion removes characters, the span shrinks by the removed count. If the
          // deletion starts at the '!', the command list is cleared and plain entry resumes.
          if (before > count) {
            // if we have deleted the first character of the span, remove the filtering of the items
            if (newSpanStart == start) {
              setBangList(null);
              clearNewSpan();
            } else {
              int delta = before - count;
              setNewSpan(BANG, newSpanStart, newSpanStop - delta, newSpanLength - delta);
            }
          } else {
            // Inserted characters are read from the span's current end, so every insertion is
            // treated as appended. Typing "u" after "!req" reads that one character and grows the
            // length from 4 to 5.
            int delta = count - before;
            char charbuff[] = new char[delta];

            TextUtils.getChars(s, newSpanStart + newSpanLength, newSpanStart + newSpanLength + delta, charbuff, 0);

            int index = 0;
            boolean hasWhitespace = false;
            for (char cc : charbuff) {
              if (Character.isWhitespace(cc)) {
                hasWhitespace = true;
                break;
              }
              index++;
            }

            // Whitespace finishes the command. The span grows only by the characters before the
            // first whitespace, so "!incident " keeps length 9 and afterTextChanged finalizes it.
            if (hasWhitespace) {
              finalizeSpan = true;
              setNewSpan(BANG, newSpanStart, newSpanStop + index, newSpanLength + index);
            } else {
              setNewSpan(BANG, newSpanStart, newSpanStop + delta, newSpanLength + delta);
            }
          }
          break;
        case HASH:
          if (before > count) {
            // if we have deleted the first character of the span, remove the filtering of the items
            if (newSpanStart == start) {
              setHashList(null);
              clearNewSpan();
            } else {
              int delta = before - count;
              setNewSpan(HASH, newSpanStart, newSpanStop - delta, newSpanLength - delta);
            }
          } else {
            int delta = count - before;
            char charbuff[] = new char[delta];

            TextUtils.getChars(s, newSpanStart + newSpanLength, newSpanStart + newSpanLength + delta, charbuff, 0);

            int index = 0;
            boolean hasWhitespace = false;
            for (char cc : charbuff) {
              if (Character.isWhitespace(cc)) {
                hasWhitespace = true;
                break;
              }
              index++;
            }

            if (hasWhitespace) {
              finalizeSpan = true;
              setNewSpan(HASH, newSpanStart, newSpanStop + index, newSpanLength + index);
            } else {
              setNewSpan(HASH, newSpanStart, newSpanStop + delta, newSpanLength + delta);
            }
          }
          break;
        case AT:
          // Deleting shrinks the mention span. Deleting from its '@' drops the mention list and
          // returns to plain entry.
          if (before > count) {
            // if we have deleted the first character of the span, remove filtering.
            if (newSpanStart == start) {
              setAtList(null);
              clearNewSpan();
            } else {
              int delta = before - count;
              setNewSpan(AT, newSpanStart, newSpanStop - delta, newSpanLength - delta);
            }
          } else {
            // Mentions may contain spaces, so the whole span plus the new text is scanned for
            // whitespace runs. For "@ann" followed by one space, len is 5 and the run count ends
            // at 1, so the span simply grows.
            int delta = count - before;
            int len = (newSpanStop + delta) - newSpanStart;
            char charbuff[] = new char[len];

            TextUtils.getChars(s, newSpanStart, newSpanStop + delta, charbuff, 0);

            int lastSpaceCount = 0;
            boolean ended = false;
            for (int i = 0; i < charbuff.length; i++) {
              char cc = charbuff[i];
              if (Character.isWhitespace(cc)) {
                lastSpaceCount++;
              } else {
                lastSpaceCount = 0;
              }

              // end on 3 spaces.
              if (lastSpaceCount >= 3) {
                ended = true;
                break;
              }
            }

            // Three whitespace characters in a row abandon the mention without styling it: the
            // list empties and plain entry resumes.
            if (ended) {
              setAtList(null);
              clearNewSpan();
            } else {
              setNewSpan(AT, newSpanStart, newSpanStop + delta, newSpanLength + delta);
            }
          }
          break;
        default:
          return;
      }
    }

    @Override
    public void afterTextChanged(Editable text) {
      updateDoneMenu(text);

      // Recomputes the span text from the tracked start and length rather than from the change
      // report. The searches therefore always see the span as it stands now.
      if (textEntryMode != NORMAL && newSpanStart > -1) {
        String searchTerm;

        int start = newSpanStart;
        int end = newSpanStart + newSpanLength;

        if (end >= start) {
          searchTerm = TextUtils.substring(text, start, end);
        } else {
          searchTerm = null;
        }

        // searchTerm keeps its prefix character and currentSpanString drops it. For "@jo" they are
        // "@jo" and "jo", and a lone "@" gives an empty currentSpanString.
        if (searchTerm == null) {
          searchTerm = "";
          currentSpanString = "";
        } else if (searchTerm.length() == 1) {
          currentSpanString = "";
        } else {
          try {
            currentSpanString = TextUtils.substring(searchTerm, 1, searchTerm.length());
          } catch (Exception e) {
            currentSpanString = "";
          }
        }

        // For '!' the list is filtered locally while typing and cleared once finalized. For '#'
        // and '@', nextSearchTerm records the term so updateList can catch up if a server search
        // is already pending.
        switch (textEntryMode) {
          case BANG:
            if (finalizeSpan) {
              setBangList(null);
            } else {
              setBangList(searchTerm);
            }
            break;
          case HASH:
            nextSearchTerm = currentSpanString;
            setHashList(currentSpanString);
            break;
          case AT:
            nextSearchTerm = currentSpanString;
            setAtList(currentSpanString);
            break;
        }

        // The mode is captured before clearNewSpan resets it to NORMAL, because the styling below
        // still depends on which kind of span just ended.
        if (finalizeSpan) {
          int originalMode = textEntryMode;
          finalizeSpan = false;
          clearNewSpan();

          switch (originalMode) {
            case BANG:
              // A recognised command is rewritten in bangList's spelling, for example "!INCIDENT"
              // becoming "!Incident", bolded, and used to switch activityMode. An unrecognised
              // command stays unstyled plain text.
              String match = bangListContainsIgnoreCase(searchTerm);
              if (match != null) {
                if (!match.equals(searchTerm)) {
                  text.replace(start, end, match);
                }

                text.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                setActivityMode(match);
              }
              break;
            case HASH:
              // The bold range is inclusive at its end, so text typed right after the tag joins
              // the span. cleanUpSpans later trims it back at the first whitespace.
              text.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
              break;
            case AT:
              // Only a mention chosen from the list gets an AtStyleSpan carrying the chosen
              // entity's id, type and display. getStringForPosting later turns that span into the
              // mention's send string.
              if (atLastSelection != null) {
                text.setSpan(new AtStyleSpan(Typeface.BOLD, atLastSelection.getId(), atLastSelection.getType(),
                    atLastSelection.getDisplay()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                atLastSelection = null;
              }
              break;
          }
        }
      }

      // In plain mode, the whole text is the global search term. Emptying the field returns the
      // activity mode to POST, so a fresh start is a normal post again.
      if (textEntryMode == NORMAL) {
        nextSearchTerm = text.toString();
        if (nextSearchTerm.length() == 0) {
          setActivityMode(POST);
        }
        setGlobalList(nextSearchTerm);

        // drop spans whose tags were broken by editing
        cleanUpSpans();
      }
    }
  };

  /**
   * Repairs styling after plain edits. Zero-width spans are dropped. A bold '!' span that no
   * longer spells a known command is deleted together with its text. A bold '#' span is cut at its
   * first whitespace.
   */
  private void cleanUpSpans() {
    Editable text = txtPost.getText();
    StyleSpan[] spans = text.getSpans(0, text.length(), StyleSpan.class);
    if (spans == null) {
      return;
    }

    boolean cleanedUpSpans = false;
    for (int i = spans.length - 1; i >= 0; i--) {
      StyleSpan span = spans[i];
      int start = text.getSpanStart(span);
      int end = text.getSpanEnd(span);

      // Deleting all of a span's text leaves it with equal start and end. Such spans are removed
      // before any character is read.
      if (start == end) {
        text.removeSpan(span);
      } else {
        char charbuff[] = new char[end - start];
        text.getChars(start, end, charbuff, 0);

        int mode = -1;
        if (charbuff[0] == '!') {
          mode = BANG;
        } else if (charbuff[0] == '#') {
          mode = HASH;
        } else if (charbuff[0] == '@') {
          mode = AT;
        }

        switch (mode) {
          case BANG:
            // A command span whose text no longer matches, such as "!Incdent" after an edit, is
            // removed along with its characters. The activity mode is then recomputed below.
            String match = bangListContainsIgnoreCase(new String(charbuff));
            if (match == null) {
              text.removeSpan(span);
              text.replace(start, end, "");
              cleanedUpSpans = true;
            }
            break;
          case HASH:
            // Trims the tag at the first whitespace after '#'. "#tag more" becomes a bold "#tag",
            // while "# x" loses its bold entirely because only '#' would remain.
            for (int x = 1; x < charbuff.length; x++) {
              char cc = charbuff[x];
              if (Character.isWhitespace(cc)) {
                text.removeSpan(span);

                if (x > 1) {
                  text.setSpan(new StyleSpan(Typeface.BOLD), start, start + x, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                break;
              }
            }
            break;
        }
      }
    }

    // After a command was deleted, the mode follows the first surviving bold '!' span found
    // walking backwards. With none left it falls back to POST.
    if (cleanedUpSpans) {
      spans = text.getSpans(0, text.length(), StyleSpan.class);
      if (spans == null) {
        return;
      }

      for (int i = spans.length - 1; i >= 0; i--) {
        StyleSpan span = spans[i];
        int start = text.getSpanStart(span);
        int end = text.getSpanEnd(span);

        if (start != end) {
          String s = TextUtils.substring(text, start, end);
          if (s.startsWith("!")) {
            setActivityMode(s);
            return;
          }
        }
      }
      setActivityMode(POST);
    }
  }

  /**
   * Works on a copy so the visible text keeps its display names. Each mention span, except its
   * final character, becomes the span's send string. Positions are re-read per span, so earlier
   * replacements do not shift later ones.
   */
  private String getStringForPosting() {
    Editable target = Editable.Factory.getInstance().newEditable(txtPost.getText());

    AtStyleSpan[] spans = target.getSpans(0, target.length(), AtStyleSpan.class);

    if (spans == null) {
      return target.toString();
    }

    for (int i = spans.length - 1; i >= 0; i--) {
      AtStyleSpan span = spans[i];
      target.replace(target.getSpanStart(span), target.getSpanEnd(span) - 1, span.getSendString());
    }

    return target.toString();
  }

  /**
   * Copies the text and deletes every styled span that starts with '!'. "!Appointment meet at 3"
   * becomes " meet at 3". It is used for appointment notes and for quick request text.
   */
  private String getStringForAppointment() {
    Editable target = Editable.Factory.getInstance().newEditable(txtPost.getText());
    StyleSpan[] spans = target.getSpans(0, target.length(), StyleSpan.class);

    if (spans == null) {
      return target.toString();
    }

    for (int i = spans.length - 1; i >= 0; i--) {
      StyleSpan span = spans[i];
      int start = target.getSpanStart(span);
      int end = target.getSpanEnd(span);
      char charbuff[] = new char[end - start];
      target.getChars(start, end, charbuff, 0);

      if (charbuff[0] == '!') {
        target.replace(start, end, "");
      }
    }

    return target.toString();
  }

  /**
   * Maps command text such as "!incident" to its mode, case-insensitively, and only when that
   * command is enabled. Null or empty text means POST. Any other text leaves the mode unchanged.
   */
  private void setActivityMode(String bangText) {
    if (bangText == null || bangText.length() == 0) {
      setActivityMode(POST);
    } else {
      if (bangText.equalsIgnoreCase("!" + getString(REQUEST_VALUE_RES_ID)) && quickRequestEnabled) {
        setActivityMode(REQUEST);
      } else if (bangText.equalsIgnoreCase("!" + getString(INCIDENT_VALUE_RES_ID)) && quickIncidentEnabled) {
        setActivityMode(INCIDENT);
      } else if (bangText.equalsIgnoreCase("!" + getString(APPOINTMENT_VALUE_RES_ID)) && appointmentEnabled) {
        setActivityMode(APPOINTMENT);
      }
    }
  }

  /**
   * Applies a mode and reconfigures the toolbar for it. It returns early when the mode is
   * unchanged, and in quick-request-only mode any mode other than REQUEST is refused.
   */
  private void setActivityMode(int mode) {
    if (activityMode == mode) {
      return;
    }

    if (quickRequestOnlyMode && mode != REQUEST) {
      return;
    }

    activityMode = mode;

    int labelRes;
    int btnDoneRes;
    boolean showLoc = false;
    boolean showAT = false;
    boolean showAttach = false;
    boolean showBang = false;
    boolean showHash = false;
    boolean locAttachEnabled = false;

    // Request and incident keep location, mentions and attachments but drop '!' and '#'.
    // Appointment disables every tool. Post enables all of them and clears the title.
    switch (mode) {
      case REQUEST:
        btnDoneRes = R.string.submit;
        labelRes = R.string.quick_request;
        showLoc = true;
        showAT = true;
        showAttach = true;
        break;
      case INCIDENT:
        btnDoneRes = R.string.submit;
        labelRes = R.string.quick_incident;
        showLoc = true;
        showAT = true;
        showAttach = true;
        break;
      case APPOINTMENT:
        btnDoneRes = R.string.sb_continue;
        labelRes = R.string.appointment;
        break;
      default:
        btnDoneRes = R.string.post_comment_label;
        labelRes = -1;
        showLoc = true;
        showAT = true;
        showBang = true;
        showHash = true;
        showAttach = true;
        locAttachEnabled = true;
    }

    showLocation(showLoc);
    showAttachments(showAttach);

    enableBang(showBang);
    enableHash(showHash);
    enableAt(showAT);
    enableLocAttach(locAttachEnabled);

    // keep the attach button usable while the location button stays disabled
    if (!locAttachEnabled && showAttach) {
      enableAttach(true);
    }

    // The title and Done label change only when the host has a support action bar. A missing menu
    // leaves the label to onCreateOptionsMenu.
    ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
    if (actionBar != null) {
      if (labelRes == -1) {
        getActivity().setTitle("");
      } else {
        getActivity().setTitle(labelRes);
      }
      if (menuDone != null) {
        menuDone.setTitle(btnDoneRes);
      }
    }
  }

  /**
   * Location and attach are switched together. When enabling, the attach button is re-enabled only
   * while the attachment limit is not reached, otherwise it keeps its current state.
   */
  private void enableLocAttach(boolean enable) {
    ivLoc.setEnabled(enable);
    if (enable) {
      ivLoc.setImageResource(R.drawable.keyboard_map);

      if (!fragmentAttach.attachmentLimitReached()) {
        ivAttach.setImageResource(R.drawable.keyboard_attach);
        ivAttach.setEnabled(true);
      }
    } else {
      ivLoc.setImageResource(R.drawable.keyboard_map_disabled);
      ivAttach.setImageResource(R.drawable.keyboard_attach_disabled);
      ivAttach.setEnabled(false);
    }
  }

  /**
   * enableBang, enableHash and enableAt follow one pattern: the drawable and the enabled state
   * change together, so a disabled button also looks disabled.
   */
  private void enableBang(boolean enable) {
    if (enable) {
      ivBang.setImageResource(R.drawable.keyboard_bang);
    } else {
      ivBang.setImageResource(R.drawable.keyboard_bang_disabled);
    }
    ivBang.setEnabled(enable);
  }

  private void enableHash(boolean enable) {
    if (enable) {
      ivHashtag.setImageResource(R.drawable.keyboard_hashtag);
    } else {
      ivHashtag.setImageResource(R.drawable.keyboard_hashtag_disabled);
    }
    ivHashtag.setEnabled(enable);
  }

  private void enableAt(boolean enable) {
    if (enable) {
      ivAt.setImageResource(R.drawable.keyboard_at);
    } else {
      ivAt.setImageResource(R.drawable.keyboard_at_disabled);
    }
    ivAt.setEnabled(enable);
  }

  /**
   * Turns only the attach button on or off, showing the active drawable only when enabling and the
   * attachment limit is not reached.
   */
  private void enableAttach(boolean enable) {
    if (enable && !fragmentAttach.attachmentLimitReached()) {
      ivAttach.setImageResource(R.drawable.keyboard_attach);
      ivAttach.setEnabled(true);
    } else {
      ivAttach.setImageResource(R.drawable.keyboard_attach_disabled);
      ivAttach.setEnabled(enable);
    }
  }

  /**
   * Records the span bounds and the entry mode in one place. The text watcher, and nothing else,
   * moves them as characters change.
   */
  private void setNewSpan(int type, int start, int stop, int length) {
    textEntryMode = type;
    newSpanStart = start;
    newSpanStop = stop;
    newSpanLength = length;
  }

  /**
   * Returns to plain entry. The -1 bounds are what the newSpanStart > -1 check in afterTextChanged
   * tests.
   */
  private void clearNewSpan() {
    textEntryMode = NORMAL;
    newSpanStart = -1;
    newSpanStop = -1;
    newSpanLength = -1;
  }

  /**
   * Replaces the tracked span's text. The edit re-enters the text watcher while the current mode
   * still applies.
   */
  private void replaceCurrentSpan(Editable target, String replacement) {
    target.replace(newSpanStart, newSpanStart + newSpanLength, replacement);
  }

  /**
   * The filter includes its '!', which is stripped before a case-insensitive prefix match. "!in"
   * keeps "Incident", and a lone "!" keeps every command. Null empties the list.
   */
  private void setBangList(String filter) {
    items.clear();
    for (SuperBoxSearchResult r : bangList) {
      if (filter != null && r.getDisplay().toLowerCase().startsWith(filter.substring(1).toLowerCase())) {
        items.add(r);
      }
    }
    updateSearchResults(items);
  }

  /**
   * The only place the pending flag changes, so the progress block always mirrors it.
   */
  private void setWaitForServerResults(boolean value) {
    waitForServerResults = value;
    if (value) {
      searchingProgressBlock.setVisibility(View.VISIBLE);
    } else {
      searchingProgressBlock.setVisibility(View.GONE);
    }
  }

  /**
   * Plain-text search resets the category tab to All first. Nothing else happens outside plain
   * post mode or for null text.
   */
  private void setGlobalList(String filter) {
    mSearchResultsRadioGroup.check(R.id.search_results_all);

    if (!isSearchAllowed(filter)) {
      return;
    }

    // Three characters start a server search unless the term was already sent or a search is
    // pending. Typing "pri" searches, and "prin" typed while waiting is picked up by updateList.
    // Shorter text empties the list.
    if (filter.length() >= 3) {
      if (!filter.equals(lastServerSearchTerm) && !waitForServerResults) {
        setWaitForServerResults(true);
        lastServerSearchTerm = filter;
        globalSearch(filter);
      }
    } else {
      lastServerSearchTerm = null;
      setGlobalSearchList(null);
    }
  }

  /**
   * Hashtag strings are serialised to a JSON array and parsed back in setHashSearchList. Both
   * callbacks end in updateUIAfterSearch, so a failure also clears the pending flag.
   */
  private void searchHashTags(String filter) {
    mDataProvider.searchHashTags(new DataListener<List<String>>() {
      @Override
      public void onSuccess(List<String> response) {
        JSONArray json = new JSONArray(response);
        setHashSearchList(json.toString());
        updateUIAfterSearch();
      }

      @Override
      public void onError(ErrorCode errorCode) {
        updateUIAfterSearch();
      }
    }, filter);
  }

  /**
   * Mention results go through Gson into a JSON string that setATSearchList parses. Both callbacks
   * clear the pending flag and let updateList re-check the newest term.
   */
  private void searchAt(String filter) {
    mDataProvider.searchAt(new DataListener<List<SearchAtResponse>>() {
      @Override
      public void onSuccess(List<SearchAtResponse> response) {
        Gson gson = new Gson();
        String json = gson.toJson(response);
        setATSearchList(json);
        updateUIAfterSearch();
      }

      @Override
      public void onError(ErrorCode errorCode) {
        updateUIAfterSearch();
      }
    }, filter, SEARCH_AT_TYPE);
  }

  /**
   * A null response leaves the current list untouched. Errors and successes alike end the pending
   * state and re-check the newest term.
   */
  private void globalSearch(String filter) {
    mDataProvider.globalSearch(new DataListener<GlobalSearchResponse>() {
      @Override
      public void onSuccess(GlobalSearchResponse response) {
        if (response != null) {
          setGlobalSearchList(response.getResults());
        }
        updateUIAfterSearch();
      }

      @Override
      public void onError(ErrorCode errorCode) {
        updateUIAfterSearch();
      }
    }, filter);
  }

  /**
   * Ends the pending state before updateList, because each setter it calls refuses to search while
   * the flag is still set.
   */
  private void updateUIAfterSearch() {
    setWaitForServerResults(false);
    updateList();
  }

  /**
   * Global search runs only in plain post mode. It is off in comment, timeline and
   * quick-request-only screens, and in any '!' mode other than POST.
   */
  private boolean isSearchAllowed(String filter) {
    return !(commentOnlyMode || timelinePostMode || quickRequestOnlyMode || filter == null
             || activityMode != POST);

  }

  /**
   * A null filter empties the list. A repeated term or a pending search is ignored. Terms shorter
   * than HASH_MIN_SEARCH_SYMBOLS empty the list and reset the last term so it can be searched
   * again later.
   */
  private void setHashList(String filter) {
    if (filter == null) {
      items.clear();
      updateSearchResults(items);
      return;
    }

    if (filter.equals(lastHashSearchTerm) || waitForServerResults) {
      return;
    }

    if (filter.length() >= HASH_MIN_SEARCH_SYMBOLS) {
      setWaitForServerResults(true);
      lastHashSearchTerm = filter;
      searchHashTags(filter);
    } else {
      lastHashSearchTerm = null;
      items.clear();
      updateSearchResults(items);
    }
  }

  /**
   * Mention suggestions come from two places. Up to two characters filter the followed-entities
   * cursor locally, so "jo" matches any display name containing "jo". Longer terms, such as "joh",
   * go to the server unless repeated or a search is pending.
   */
  private void setAtList(String filter) {
    if (filter == null) {
      items.clear();
      updateSearchResults(items);
      return;
    }

    if (filter.length() <= 2) {
      items.clear();
      // An empty term lists every followed entity with a display name. Rows without one are
      // skipped. A missing cursor yields an empty list.
      if (cursorFollowing != null) {
        if (cursorFollowing.moveToFirst()) {
          do {
            String name = cursorFollowing.getString(cursorFollowing.getColumnIndex("DISPLAYNAME"));
            if (name == null || name.length() == 0) {
              continue;
            }

            if (filter.length() == 0 || name.toLowerCase().contains(filter.toLowerCase())) {
              String elementId = cursorFollowing.getString(cursorFollowing.getColumnIndex("ELEMENTID"));
              String profile = cursorFollowing.getString(cursorFollowing.getColumnIndex("PROFILETYPE"));
              String desc = cursorFollowing.getString(cursorFollowing.getColumnIndex("DESC"));

              SuperBoxSearchResult result = new SuperBoxSearchResult(elementId, profile, name, desc);
              result.setMode("at");
              items.add(result);
            }
          } while (cursorFollowing.moveToNext());
        }
      }
      updateSearchResults(items);
    } else if (!filter.equals(lastAtSearchTerm) && !waitForServerResults) {
      setWaitForServerResults(true);
      lastAtSearchTerm = filter;
      searchAt(filter);
    }
  }

  /**
   * The argument's first character, normally '!', is stripped. The result is "!" plus bangList's
   * own spelling of the matching command, or null when none matches.
   */
  private String bangListContainsIgnoreCase(String item) {
    String s = item.substring(1);
    for (SuperBoxSearchResult r : bangList) {
      if (r.getDisplay().equalsIgnoreCase(s)) {
        return "!" + r.getDisplay();
      }
    }
    return null;
  }

  /**
   * Global results that arrive after the user started a '!', '#' or '@' span are dropped, so they
   * cannot replace that span's list. Models that fromModel turns into null are skipped.
   */
  private void setGlobalSearchList(List<GlobalSearchResponse.Result> response) {
    if (textEntryMode != NORMAL) {
      return;
    }

    items.clear();
    if (response == null) {
      updateSearchResults(items);
      return;
    }

    for (int i = 0; i < response.size(); i++) {
      SuperBoxSearchResult result = SuperBoxSearchResult.fromModel(response.get(i));
      if (result != null) {
        items.add(result);
      }
    }
    updateSearchResults(items);
  }

  /**
   * Applied only while still in mention mode. The JSON's first element must hold an "items" array
   * whose entries carry elementId, profileType, displayName and an optional description. A parse
   * error still shows whatever was added before it.
   */
  private void setATSearchList(String json) {
    if (textEntryMode != AT) {
      return;
    }

    items.clear();
    if (json == null) {
      return;
    }

    try {
      JSONArray array = new JSONArray(json);
      if (array.length() > 0) {
        array = array.getJSONObject(0).getJSONArray("items");

        if (array != null) {
          for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            String elementId = obj.getString("elementId");
            if (elementId == null) {
              continue;
            }
            String profile = obj.getString("profileType");
            String name = obj.getString("displayName");
            String desc = null;
            if (!obj.isNull("description")) {
              desc = obj.getString("description");
            }
            SuperBoxSearchResult result = new SuperBoxSearchResult(elementId, profile, name, desc);
            result.setMode("at");
            items.add(result);
          }
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    updateSearchResults(items);
  }

  /**
   * Applied only while still in hashtag mode. Each tag string becomes a result whose id and
   * display are the tag itself.
   */
  private void setHashSearchList(String json) {
    if (textEntryMode != HASH) {
      return;
    }

    items.clear();
    if (json == null) {
      updateSearchResults(items);
      return;
    }

    try {
      JSONArray array = new JSONArray(json);
      if (array.length() > 0) {
        for (int i = 0; i < array.length(); i++) {
          String hash = array.getString(i);
          if (hash != null) {
            SuperBoxSearchResult result = new SuperBoxSearchResult(hash, "hash", hash, null);
            result.setMode("hash");
            items.add(result);
          }
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    updateSearchResults(items);
  }

  private void showSearchResultsHeader(boolean show) {
    mSearchResultsHeader.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  /**
   * Runs after every server response and catches up with text typed while that search was pending.
   * Each setter is called only if the newest term differs from the last one sent.
   */
  private void updateList() {
    switch (textEntryMode) {
      case HASH:
        if (!nextSearchTerm.equals(lastHashSearchTerm)) {
          setHashList(nextSearchTerm);
        }
        break;
      case AT:
        if (!nextSearchTerm.equals(lastAtSearchTerm)) {
          setAtList(nextSearchTerm);
        }
        break;
      case NORMAL:
        if (!nextSearchTerm.equals(lastServerSearchTerm)) {
          setGlobalList(nextSearchTerm);
        }
        break;
      default:
        break;
    }
  }

  /**
   * Enables each category tab only when the current results contain that category. The Resources
   * tab is visible only with the Assistance or UnifiedCatalog feature, and Locations only with the
   * Location feature.
   */
  private void updateFilters(List<SuperBoxSearchResult> searchResults) {
    // find search result groups
    List<SuperBoxSearchResult> items = new SearchItemsCriterion<>().meetCriteria(searchResults);
    List<SuperBoxSearchResult> resources = new SearchResourcesCriterion<>().meetCriteria(searchResults);
    List<SuperBoxSearchResult> requests = new SearchRequestsCriterion<>().meetCriteria(searchResults);
    List<SuperBoxSearchResult> posts = new SearchPostsCriterion<>().meetCriteria(searchResults);
    List<SuperBoxSearchResult> users = new SearchUsersCriterion<>().meetCriteria(searchResults);
    List<SuperBoxSearchResult> groups = new SearchGroupsCriterion<>().meetCriteria(searchResults);
    List<SuperBoxSearchResult> locations = new SearchLocationsCriterion<>().meetCriteria(searchResults);

    mSearchResultsItems.setEnabled(items.size() > 0);
    mSearchResultsResources.setEnabled(resources.size() > 0);
    boolean assistanceFlag = FeatureSettingsHelper.isFeatureEnabled("Assistance");
    boolean unifiedFlag = FeatureSettingsHelper.isFeatureEnabled("UnifiedCatalog");
    mSearchResultsResources.setVisibility(assistanceFlag || unifiedFlag ? View.VISIBLE : View.GONE);
    mSearchResultsRequests.setEnabled(requests.size() > 0);
    mSearchResultsPosts.setEnabled(posts.size() > 0);
    mSearchResultsUsers.setEnabled(users.size() > 0);
    mSearchResultsGroups.setEnabled(groups.size() > 0);
    mSearchResultsLocations.setEnabled(locations.size() > 0);
    mSearchResultsLocations.setVisibility(FeatureSettingsHelper.isFeatureEnabled("Location") ? View.VISIBLE : View.GONE);
  }

  /**
   * Category tabs and the impersonation notice show only for non-empty plain search results. The
   * list shows the subset matching the checked tab, and a checked id outside the eight known ones
   * makes getFilterById throw.
   */
  private void updateSearchResults(List<SuperBoxSearchResult> searchResults) {
    updateFilters(searchResults);
    if (textEntryMode == BANG || textEntryMode == AT || textEntryMode == HASH) {
      showSearchResultsHeader(false);
      updateImpersonationSwitchView(false);
    } else {
      showSearchResultsHeader(searchResults.size() > 0);
      updateImpersonationSwitchView(searchResults.size() > 0);
    }
    // apply filters
    filteredSearchResults.clear();
    filteredSearchResults
        .addAll(filterSearchResults(searchResults, getFilterById(mSearchResultsRadioGroup.getCheckedRadioButtonId())));
    mSearchResultsAdapter.setItems(SearchResultConverter.toList(filteredSearchResults));
  }

  /**
   * Builds "start text, underlined link, end text" when results are shown while impersonating.
   * Tapping it clears the impersonated person and closes the screen.
   */
  private void updateImpersonationSwitchView(boolean show) {
    if ((show && MyitApplication.getPreferencesManager().isImpersonationOn())) {
      mSwitchView.setVisibility(View.VISIBLE);

      final String search_link = getResources().getString(R.string.impersonation_catalog_search_link);
      SpannableString spanString_link = new SpannableString(search_link);
      spanString_link.setSpan(new UnderlineSpan(), 0, spanString_link.length(), 0);

      SpannableStringBuilder msg = new SpannableStringBuilder(
          getResources().getString(R.string.impersonation_catalog_search_warning_start));
      msg.append(" ");
      msg.append(spanString_link);
      msg.append(" ");
      msg.append(getResources().getString(R.string.impersonation_catalog_search_warning_end));

      mSwitchView.setText(msg);
      mSwitchView.setOnClickListener(v -> {
        mSwitchView.setVisibility(View.GONE);
        MyitApplication.getPreferencesManager().clearImpersonationPerson();
        getActivity().finish();
      });
    } else {
      mSwitchView.setVisibility(View.GONE);
    }
  }

  /**
   * Drops the released cursor. An open mention list is emptied so it never holds rows from a
   * closed cursor.
   */
  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    if (loader.getId() == FOLLOWING_LOADERID) {
      cursorFollowing = null;
      if (textEntryMode == AT) {
        setAtList(null);
      }
    }
  }

  /**
   * The following cursor refreshes an open mention list with the current span text. The profile
   * cursor supplies the timeline owner name that postMicroblog needs for its mention.
   */
  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    if (loader.getId() == FOLLOWING_LOADERID) {
      cursorFollowing = data;
      if (textEntryMode == AT) {
        setAtList(currentSpanString);
      }
    } else if (loader.getId() == PROFILE_DETAIL_LOADER) {
      if (data.moveToFirst()) {
        timelineName = data.getString(data.getColumnIndex("DISPLAYNAME"));
      }
    } else if (loader.getId() == SRD_SETTINGS_LOADER) {
      // Quick incident and quick request each need a non-empty default SRD id plus the Assistance
      // or UnifiedCatalog feature. An empty cursor leaves both flags as they were, for example as
      // restored from saved state.
      if (data.moveToFirst()) {
        String id = data.getString(data.getColumnIndex("DEFAULTINCIDENTSRDID"));
        quickIncidentEnabled = id != null && id.length() > 0 && (
            FeatureSettingsHelper.isFeatureEnabled("Assistance") || FeatureSettingsHelper
                .isFeatureEnabled("UnifiedCatalog"));

        id = data.getString(data.getColumnIndex("DEFAULTREQUESTSRDID"));
        quickRequestEnabled = id != null && id.length() > 0 && (
            FeatureSettingsHelper.isFeatureEnabled("Assistance") || FeatureSettingsHelper
                .isFeatureEnabled("UnifiedCatalog"));
      }

      appointmentEnabled = FeatureSettingsHelper.isFeatureEnabled("Appointment");

      if (!quickIncidentEnabled && !quickRequestEnabled && !appointmentEnabled) {
        enableBang(false);
      }

      // Incident is inserted at the front, so with all three enabled the list reads Incident,
      // Request, Appointment even though bangItems lists request first.
      bangList.clear();
      for (String s : bangItems) {
        if ("request".equals(s) && quickRequestEnabled) {
          String t = getString(R.string.request);
          SuperBoxSearchResult r = new SuperBoxSearchResult(null, null, t);
          r.setMode("bang");
          r.setSubMode("request");
          bangList.add(r);
        } else if ("incident".equals(s) && quickIncidentEnabled) {
          String t = getString(R.string.incident);
          SuperBoxSearchResult r = new SuperBoxSearchResult(null, null, t);
          r.setMode("bang");
          r.setSubMode("incident");
          bangList.add(0, r);
        } else if ("appointment".equals(s) && appointmentEnabled) {
          String t = getString(R.string.appointment);
          SuperBoxSearchResult r = new SuperBoxSearchResult(null, null, t);
          r.setMode("bang");
          r.setSubMode("appointment");
          bangList.add(r);
        }
      }
    }
  }

  /**
   * Following rows come sorted by DISPLAYNAME. The profile query fetches only the display name for
   * timelineId. An unknown id yields null.
   */
  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    Loader<Cursor> result = null;

    if (id == FOLLOWING_LOADERID) {
      result = new CursorLoader(getActivity(), MyitContentProvider.CONTENT_FOLLOWING_URI, null, null, null,
          "DISPLAYNAME");
    } else if (id == PROFILE_DETAIL_LOADER) {
      result = new CursorLoader(getActivity(), MyitContentProvider.CONTENT_PROFILE_URI,
          new String[] { "DISPLAYNAME" },
          "ELEMENTID = ?", new String[] { timelineId }, null);
    } else if (id == SRD_SETTINGS_LOADER) {
      result = new CursorLoader(getActivity(), MyitContentProvider.CONTENT_SRDSETTINGS_URI, null, null, null, null);
    }

    return result;
  }

  /**
   * What a tap does depends on the entry mode. Plain results open a screen chosen by the result
   * type, and types not listed are ignored. '!', '@' and '#' results replace the typed span with
   * the chosen text plus a trailing space.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    SearchResultItem item = (SearchResultItem) parent.getItemAtPosition(position);
    SuperBoxSearchResult searchResult = item.getSuperBoxSearchResult();
    switch (textEntryMode) {
      case NORMAL:
        String s = searchResult.getType();
        if ("srd".equalsIgnoreCase(s)) {
          navigateToCreateServiceRequest(searchResult.getId());
        } else if ("sbe".equalsIgnoreCase(s)) {
          navigateToSbeItem(searchResult);
        } else if ("ServiceAvailability".equalsIgnoreCase(s)) {
          navigateToServiceProfile(searchResult.getId());
        } else if ("RKM".equalsIgnoreCase(s) || "rf-rkm".equalsIgnoreCase(s)
                   || "hrcm-knowledge".equalsIgnoreCase(s)) {
          navigateToRKMArticle(searchResult);
        } else if ("HowTo".equalsIgnoreCase(s)) {
          navigateToHowTo(searchResult);
        } else if ("group".equalsIgnoreCase(s) || "user".equalsIgnoreCase(s) || "Location".equalsIgnoreCase(s)
                   || "LocationFloorMapAsset".equalsIgnoreCase(s)) {
          navigateToProfile(searchResult.getId(), searchResult.getType());
        } else if ("microblog".equalsIgnoreCase(s) || "checkin".equalsIgnoreCase(s) || "checkout"
            .equalsIgnoreCase(s) || "reservation".equalsIgnoreCase(s) || "Service".equalsIgnoreCase(s)) {
          navigateToFeedDetails(searchResult);
        } else if ("request".equalsIgnoreCase(s)) {
          navigateToRequest(searchResult);
        } else if ("quick_link".equalsIgnoreCase(s)) {
          LaunchHelper.showUrlInWebview(getActivity(), searchResult.getUrl());
        }
        break;
      case BANG:
        // The typed command is replaced by its canonical text, and the mode is taken from the
        // entry's sub-mode rather than parsed from the text. Unknown or missing sub-modes fall
        // back to POST.
        replaceCurrentSpan(txtPost.getText(), "!" + searchResult.getDisplay() + " ");

        if (searchResult.getSubMode() != null) {
          String subMode = searchResult.getSubMode();
          int mode;

          switch (subMode) {
            case "request":
              mode = REQUEST;
              break;
            case "incident":
              mode = INCIDENT;
              break;
            case "appointment":
              mode = APPOINTMENT;
              break;
            default:
              mode = POST;
          }

          setActivityMode(mode);
        } else {
          setActivityMode(POST);
        }

        break;
      case AT:
        // finalizeSpan and atLastSelection must be set before the replacement. The replacement
        // re-enters the text watcher, and afterTextChanged attaches the AtStyleSpan there.
        finalizeSpan = true;
        atLastSelection = searchResult;
        replaceCurrentSpan(txtPost.getText(), "@" + searchResult.getDisplay() + " ");

        // clean at text to prevent filters
        setAtList(null);
        break;
      case HASH:
        // Only the text is replaced. The hashtag gets its bold style when the watcher sees the
        // trailing whitespace.
        replaceCurrentSpan(txtPost.getText(), "#" + searchResult.getDisplay() + " ");
        break;
    }
  }

  /**
   * Opens the feed post by its id, together with the provider source name the result carried.
   */
  private void navigateToFeedDetails(@NonNull SuperBoxSearchResult searchResult) {
    Intent postIntent = new Intent(getActivity(), ActivityFeedPostDetailActivity.class);
    postIntent.putExtra("providerSourceName", searchResult.getProviderSourceName());
    postIntent.putExtra("stream_item_id", searchResult.getId());
    startActivity(postIntent);
  }

  /**
   * Copies quickRequest, a LINK external workflow and externalUrl from the result's JSON extra
   * data. If parsing fails, the item is still opened, only without extra data.
   */
  private void navigateToSbeItem(@NonNull SuperBoxSearchResult searchResult) {
    CatalogSectionItem item = new CatalogSectionItem();
    item.setExternalId(searchResult.getId());
    SbeExtData data = new SbeExtData();

    try {
      JSONObject extData = new JSONObject(searchResult.getExtData());
      if (extData.has("quickRequest")) {
        data.setQuickRequest(extData.getBoolean("quickRequest"));
      }
      if (extData.has("externalWorkflow") && extData.getString("externalWorkflow").equalsIgnoreCase("LINK")) {
        data.setExternalWorkflow(ExternalWorkflow.LINK);
      }
      if (extData.has("externalUrl")) {
        data.setExternalUrl(extData.getString("externalUrl"));
      }
      item.setExtData(data);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    item.setSourceType(CatalogSourceType.SBE);
    UnifiedCatalogHelper.onSBItemPressed(item, getContext());
  }

  private void navigateToHowTo(@NonNull SuperBoxSearchResult searchResult) {
    Intent intent = new Intent(getActivity(), WebViewActivity.class);
    intent.putExtra("howto_item_id", searchResult.getId());
    startActivity(intent);
  }

  private void navigateToRKMArticle(@NonNull SuperBoxSearchResult searchResult) {
    LaunchHelper.showRkm(getActivity(), searchResult.getProviderSourceName(), searchResult.getId());
  }

  /**
   * Opens request creation for the given SRD id. NORMAL clicks send results of type "srd" here.
   */
  private void navigateToCreateServiceRequest(@NonNull String serviceId) {
    Intent intent = new Intent(getActivity(), CreateServiceRequestActivity.class);
    intent.putExtra("srd_id", serviceId);
    startActivity(intent);
  }

  /**
   * Maps the result type to a social item type before opening the profile. Only the types routed
   * here in onItemClick have a mapping.
   */
  private void navigateToProfile(@NonNull String id, @NonNull String type) {
    ProfileDetailBaseActivity.startProfileDetailActivity(getActivity(), id,
        convertSuperBoxSearchResultTypeToSocialItemType(type));
  }

  /**
   * Requests whose source is "sbe" or "ServiceBrokerRequest" get the SBE_REQUEST flag. The cart
   * description comes from the result's extra data read as approval feed data.
   */
  private void navigateToRequest(@NonNull SuperBoxSearchResult searchResult) {
    Intent intent = new Intent(getActivity(), ServiceRequestDetailsActivity.class);
    intent.putExtra("ID", searchResult.getId());
    intent.putExtra("providerSourceName", searchResult.getProviderSourceName());
    // requests coming from the service broker are opened as SBE requests
    if (searchResult.getSource() != null && ("sbe".equalsIgnoreCase(searchResult.getSource())
                                             || "ServiceBrokerRequest"
        .equalsIgnoreCase(searchResult.getSource()))) {
      intent.putExtra("SBE_REQUEST", true);
    }

    ApprovalFeedData feedData = new ApprovalFeedData(searchResult.getExtData());
    intent.putExtra("CART_DESCRIPTION", feedData.getOrderDesc());
    startActivity(intent);
  }

  /**
   * Opens a service profile by encoding SERVICE into the intent's type key.
   */
  private void navigateToServiceProfile(@NonNull String id) {
    Intent intent = ProfileDetailBaseActivity.prepareProfileDetailsActivityIntent(getActivity());
    intent.putExtra("id_key", id);
    intent.putExtra("type_key", IOUtils.encodeEnumToInt(SocialItemType.SERVICE));
    startActivity(intent);
  }

  /**
   * Maps five result types case-insensitively. Any other type returns null.
   */
  private SocialItemType convertSuperBoxSearchResultTypeToSocialItemType(@NonNull String type) {
    SocialItemType itemType = null;
    if ("LocationFloorMapAsset".equalsIgnoreCase(type)) {
      itemType = SocialItemType.ASSET;
    } else if ("group".equalsIgnoreCase(type)) {
      itemType = SocialItemType.GROUP;
    } else if ("Location".equalsIgnoreCase(type)) {
      itemType = SocialItemType.LOCATION;
    } else if ("ServiceAvailability".equalsIgnoreCase(type)) {
      itemType = SocialItemType.SERVICE;
    } else if ("user".equalsIgnoreCase(type)) {
      itemType = SocialItemType.PEOPLE;
    }
    return itemType;
  }

  /**
   * A tab change re-filters the results already held in items, with no new search.
   */
  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    updateSearchResults(items);
  }

  private List<SuperBoxSearchResult> filterSearchResults(@NonNull List<SuperBoxSearchResult> searchResults,
      FilterBy filterBy) {
    return getCriteriaByFilter(filterBy).meetCriteria(searchResults);
  }

  /**
   * Builds a fresh criterion for each filter value. A FilterBy value without a case throws instead
   * of showing unfiltered results.
   */
  private Criteria<SuperBoxSearchResult> getCriteriaByFilter(FilterBy filterBy) {
    Criteria<SuperBoxSearchResult> criteria;
    switch (filterBy) {
      case ALL:
        criteria = new SearchAllCriterion<>();
        break;
      case ITEMS:
        criteria = new SearchItemsCriterion<>();
        break;
      case RESOURCES:
        criteria = new SearchResourcesCriterion<>();
        break;
      case REQUESTS:
        criteria = new SearchRequestsCriterion<>();
        break;
      case POSTS:
        criteria = new SearchPostsCriterion<>();
        break;
      case USERS:
        criteria = new SearchUsersCriterion<>();
        break;
      case GROUPS:
        criteria = new SearchGroupsCriterion<>();
        break;
      case LOCATIONS:
        criteria = new SearchLocationsCriterion<>();
        break;
      default:
        throw new IllegalArgumentException("Unsupported filterBy value: " + filterBy);
    }
    return criteria;
  }

  /**
   * Maps the checked radio button id to its filter. A missing or unknown id throws.
   */
  private FilterBy getFilterById(int id) {
    switch (id) {
      case R.id.search_results_all:
        return FilterBy.ALL;
      case R.id.search_results_items:
        return FilterBy.ITEMS;
      case R.id.search_results_resources:
        return FilterBy.RESOURCES;
      case R.id.search_results_requests:
        return FilterBy.REQUESTS;
      case R.id.search_results_posts:
        return FilterBy.POSTS;
      case R.id.search_results_users:
        return FilterBy.USERS;
      case R.id.search_results_groups:
        return FilterBy.GROUPS;
      case R.id.search_results_locations:
        return FilterBy.LOCATIONS;
      default:
        throw new IllegalArgumentException("Unknown id, there is no corresponding filter type");
    }
  }

  /**
   * Forwards permission results to the attachment fragment, which gets them only through this
   * call.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (fragmentAttach != null) {
      fragmentAttach.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }
}
