/*
 * Lets the user write a share message and pick one followed user or group to share it with. A
 * cursor loader reads the followed profiles, and typing in the filter field runs setShareWithList,
 * which copies the matching rows into items, the list behind the adapter. Text typed before the
 * cursor arrives is kept in futureFilter, and onLoadFinished replays it. Tapping the share-with
 * label switches to filter mode. Picking a row stores its Mention, shows its name and switches
 * back, and the host then reads the choice through getMention and getText.
 */
package com.zaldetra.myit.fragments;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.components.SuperboxTextView;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.util.LoaderIdGenerator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareFeedItemFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
    android.widget.AdapterView.OnItemClickListener {

  /**
   * Assigned once when the class loads, so every instance uses this same id on the activity's
   * loader manager.
   */
  private static final int FOLLOWING_LOADERID = LoaderIdGenerator.getSingleton().getNextLoaderId();
  /**
   * Null until the loader delivers and again after a reset; setShareWithList reads null as not
   * loaded yet and queues the filter instead of filtering.
   */
  private Cursor followingCursor = null;

  private LinearLayout shareInfoLayout;
  private EditText shareMessageEditText;
  private ImageView removeShareWithImageView;
  private ListView shareWithListView;
  private ArrayAdapter<Mention> adapter;
  private TextView shareWithTextView;
  private EditText filterEditText;
  private View labEmpty;

  /**
   * Backing list handed to the ArrayAdapter, so it is cleared and refilled in place and followed
   * by notifyDataSetChanged rather than replaced.
   */
  private ArrayList<Mention> items = new ArrayList<Mention>();

  private SuperboxTextView feedTextView;
  /**
   * Null until a row is tapped; getMention returns it as is.
   */
  private Mention selectedMention;

  private String lastAtSearchTerm = "";
  private String nextSearchTerm = "";

  private TextWatcher textWatcher = null;
  /**
   * Filter typed while followingCursor was null, held for onLoadFinished; null means nothing is
   * pending.
   */
  private String futureFilter = null;

  public Mention getMention() {

    return selectedMention;
  }

  public String getText() {

    // Valid only after onCreateView has bound shareMessageEditText.
    return shareMessageEditText.getText().toString();
  }

  public void setFeedText(String text) {

    feedTextView.setSuperboxText(text);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {

    // Only the filter field's visibility is saved; initializeFilterEditText reads it back to
    // decide when to attach the watcher.
    outState.putBoolean("isFilterEditTextVisible", filterEditText.getVisibility() == View.VISIBLE);

    super.onSaveInstanceState(outState);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    Activity activity = getActivity();

    // Results for this id come back through onLoadFinished and onLoaderReset below.
    activity.getLoaderManager().initLoader(FOLLOWING_LOADERID, null, this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      final Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_share_feed_item, container, false);

    // The click handlers set up here read views looked up further down; that works because they
    // only run on a click, after this method has returned.
    initializeShareWithTextView(view);

    initializeFilterEditText(savedInstanceState, view);

    initializeRemoveShareWithImageView(view);

    initializeShareWithListView(view);

    labEmpty = view.findViewById(R.id.labEmpty);

    shareInfoLayout = (LinearLayout) view.findViewById(R.id.shareInfoLayout);

    shareMessageEditText = (EditText) view.findViewById(R.id.shareMessageEditText);
    feedTextView = (SuperboxTextView) view.findViewById(R.id.feedTextView);

    return view;
  }

  private void initializeFilterEditText(final Bundle savedInstanceState, View view) {

    filterEditText = (EditText) view.findViewById(R.id.filterEditText);

    textWatcher = new TextWatcher() {

      @Override
      public void afterTextChanged(Editable s) {

        setShareWithList(s.toString());
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }
    };
    // On a fresh start the field is empty, so the watcher can be attached at once.
    if (savedInstanceState == null) {

      filterEditText.addTextChangedListener(textWatcher);
    } else {

      if (savedInstanceState.getBoolean("isFilterEditTextVisible", false)) {

        filterEditText.addTextChangedListener(textWatcher);
      } else {

        // When the field was hidden, the watcher is attached on a later pass of the message loop,
        // so text changes made during the rest of this restore pass do not reach setShareWithList.
        new Handler().post(new Runnable() {

          @Override
          public void run() {

            filterEditText.addTextChangedListener(textWatcher);
          }
        });
      }
    }
  }

  private void initializeShareWithListView(View view) {

    shareWithListView = (ListView) view.findViewById(R.id.shareWithListView);

    // simple_list_item_1 shows each Mention through toString, that is, its display name.
    adapter = new ArrayAdapter<Mention>(getActivity(), android.R.layout.simple_list_item_1, items);

    shareWithListView.setAdapter(adapter);
    shareWithListView.setOnItemClickListener(this);
  }

  private void initializeShareWithTextView(View view) {

    shareWithTextView = (TextView) view.findViewById(R.id.shareWithTextView);

    shareWithTextView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        // Enters filter mode by hiding the label and share-info block and showing the filter
        // field, remove icon, list and empty label; focus and keyboard are requested in a posted
        // runnable so they run after this visibility change.
        shareWithTextView.setVisibility(View.GONE);
        filterEditText.setVisibility(View.VISIBLE);

        filterEditText.post(new Runnable() {

          @Override
          public void run() {

            filterEditText.requestFocusFromTouch();

            InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
            lManager.showSoftInput(filterEditText, 0);
          }
        });

        removeShareWithImageView.setVisibility(View.VISIBLE);
        shareWithListView.setVisibility(View.VISIBLE);
        labEmpty.setVisibility(View.VISIBLE);
        shareInfoLayout.setVisibility(View.GONE);
      }
    });
  }

  private void initializeRemoveShareWithImageView(View view) {

    removeShareWithImageView = (ImageView) view.findViewById(R.id.removeShareWithImageView);

    removeShareWithImageView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        changeModeToNormal();
      }
    });

  }

  private void changeModeToNormal() {

    // Clearing the text fires the watcher with an empty filter, which empties items once the
    // cursor has loaded; adapter.clear then empties the same list and notifies the view in either
    // case.
    filterEditText.setText("");
    adapter.clear();

    filterEditText.setVisibility(View.GONE);

    // The keyboard is hidden in a posted runnable, after the field has been hidden.
    filterEditText.post(new Runnable() {

      @Override
      public void run() {

        InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(
            Context.INPUT_METHOD_SERVICE);
        lManager.hideSoftInputFromWindow(filterEditText.getWindowToken(), 0);
      }
    });

    shareWithTextView.setVisibility(View.VISIBLE);
    removeShareWithImageView.setVisibility(View.GONE);

    shareWithListView.setVisibility(View.GONE);
    labEmpty.setVisibility(View.GONE);

    shareInfoLayout.setVisibility(View.VISIBLE);
  }

  public void hideKeyboard() {

    // Hides the keyboard!
    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(
        Context.INPUT_METHOD_SERVICE);
    lManager.hideSoftInputFromWindow(filterEditText.getWindowToken(), 0);
    // Hides the keyboard for whichever of the two fields currently holds it.
    lManager.hideSoftInputFromWindow(shareMessageEditText.getWindowToken(), 0);
  }

  private void setShareWithList(String startsWith) {

    // async is true while the cursor is missing, so the call below queues the filter in
    // futureFilter.
    setShareWithList(startsWith, followingCursor == null);
  }

  private void setShareWithList(String startsWith, boolean async) {

    // Treat an empty filter as "clear the list" only once the cursor has loaded. While it is still
    // loading, "" falls through and drops any pending futureFilter, so nothing is replayed later.
    if (startsWith == null || !async && startsWith != null && startsWith.length() == 0) {

      items.clear();
      labEmpty.setVisibility(View.VISIBLE);
      adapter.notifyDataSetChanged();

      return;
    }

    items.clear();

    if (followingCursor == null) {

      // Remember the filter until the following list has been loaded
      futureFilter = startsWith.length() == 0 ? null : startsWith;

      return;
    } else if (followingCursor.moveToFirst()) {

      do {

        // Column indexes are looked up by name on every row; the column names must match the
        // provider's following table.
        String display = followingCursor.getString(followingCursor
            .getColumnIndex("DISPLAYNAME"));

        // The match is a case-insensitive substring test, and an empty filter keeps every row that
        // has a name. With the filter "an", rows Anna and Dan are kept and Bob is not; rows whose
        // DISPLAYNAME is null or empty are always skipped.
        if (display != null && display.length() != 0
            && (startsWith.length() == 0 || display.toLowerCase().contains(startsWith.toLowerCase()))) {

          String id = followingCursor.getString(followingCursor
              .getColumnIndex("ELEMENTID"));
          String type = followingCursor.getString(followingCursor
              .getColumnIndex("PROFILETYPE"));

          items.add(new ShareFeedItemFragment.Mention(id, type, display));
        }

      } while (followingCursor.moveToNext());
    }

    // The empty label stays visible when nothing matched.
    if (items.isEmpty()) {

      labEmpty.setVisibility(View.VISIBLE);
    } else {

      labEmpty.setVisibility(View.GONE);
    }

    adapter.notifyDataSetChanged();
  }

  /**
   * Expects a JSON array whose first element holds an items array of objects with id, profileType
   * and displayName; for example [{"items":[{"id":"7","profileType":"user","displayName":"Ann"}]}]
   * gives one Mention. A JSONException from bad text or a missing key ends parsing and keeps the
   * Mentions added before it.
   */
  private void setShareWithSearchList(String text) {

    items.clear();

    // Null text shows an empty list with the empty label.
    if (text == null) {

      labEmpty.setVisibility(View.VISIBLE);
      adapter.notifyDataSetChanged();

      return;
    }

    try {

      JSONArray jArray = new JSONArray(text);

      if (jArray.length() > 0) {

        jArray = jArray.getJSONObject(0).getJSONArray("items");

        if (jArray != null) {

          for (int i = 0; i < jArray.length(); i++) {

            JSONObject jObject = jArray.getJSONObject(i);

            String id = jObject.getString("id");

            if (id != null) {

              String type = jObject.getString("profileType");
              String display = jObject.getString("displayName");

              items.add(new ShareFeedItemFragment.Mention(id, type, display));
            }
          }
        }
      }

    } catch (JSONException e) {

      // Do nothing
    }

    if (items.isEmpty()) {

      labEmpty.setVisibility(View.VISIBLE);
    } else {

      labEmpty.setVisibility(View.GONE);
    }
    adapter.notifyDataSetChanged();
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {

    if (id == FOLLOWING_LOADERID) {

      FragmentActivity fragmentActivity = getActivity();

      // The selection keeps only user and group profiles, and the rows come back ordered by
      // DISPLAYNAME.
      return new CursorLoader(fragmentActivity, MyitContentProvider.CONTENT_FOLLOWING_URI, null,
          "PROFILETYPE = 'user' OR PROFILETYPE = 'group'", null,
          "DISPLAYNAME");
    }

    // Other loader ids get no loader.
    return null;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

    if (loader.getId() == FOLLOWING_LOADERID) {

      // The cursor belongs to the loader; this reference is kept only until onLoaderReset.
      followingCursor = cursor;

      // Replays a filter typed before the data arrived: it switches to the same filter mode a tap
      // on the label gives, then filters with async true. futureFilter is non-null and non-empty
      // here, so the clearing branch of setShareWithList is not taken.
      if (futureFilter != null) {

        shareWithTextView.setVisibility(View.GONE);
        filterEditText.setVisibility(View.VISIBLE);

        filterEditText.post(new Runnable() {

          @Override
          public void run() {

            filterEditText.requestFocusFromTouch();

            InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
            lManager.showSoftInput(filterEditText, 0);
          }
        });

        removeShareWithImageView.setVisibility(View.VISIBLE);
        shareWithListView.setVisibility(View.VISIBLE);
        labEmpty.setVisibility(View.VISIBLE);
        shareInfoLayout.setVisibility(View.GONE);

        setShareWithList(futureFilter, true);

        futureFilter = null;
      }
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {

    if (loader.getId() == FOLLOWING_LOADERID) {

      // After a reset, new filter text is queued again until the next load.
      followingCursor = null;
    }
  }

  @Override
  public void onItemClick(AdapterView<?> a, View v, int position, long id) {

    // getItemAtPosition returns the Mention held by the adapter at that row.
    selectedMention = (Mention) a.getItemAtPosition(position);

    shareWithTextView.setText(selectedMention.getDisplay());

    // Switching back clears the filter and the list, but selectedMention stays set.
    changeModeToNormal();
  }

  /**
   * One profile choice holding an id, a type and a display name; the display name doubles as the
   * list row text.
   */
  static public class Mention implements Parcelable {

    private String id;
    private String display;
    private String type;

    public Mention(String id, String type, String display) {

      this.id = id;
      this.display = display;
      this.type = type;
    }

    /**
     * Reads the fields in the order writeToParcel writes them (id, display, type), which differs
     * from the public constructor's argument order; the two methods must change together.
     */
    protected Mention(Parcel in) {

      id = in.readString();
      display = in.readString();
      type = in.readString();
    }

    public String getId() {

      return id;
    }

    public void setId(String id) {

      this.id = id;
    }

    public String getDisplay() {

      return display;
    }

    public void setDisplay(String display) {

      this.display = display;
    }

    public String getType() {

      return type;
    }

    public void setType(String type) {

      this.type = type;
    }

    @Override
    public String toString() {

      return display;
    }

    @Override
    public int describeContents() {

      // No file descriptors are written, so no content flags are reported.
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

      dest.writeString(id);
      dest.writeString(display);
      dest.writeString(type);
    }

    /**
     * Parcelable requires this static CREATOR; it rebuilds a Mention through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Mention> CREATOR = new Parcelable.Creator<Mention>() {

      @Override
      public Mention createFromParcel(Parcel in) {

        return new Mention(in);
      }

      @Override
      public Mention[] newArray(int size) {

        return new Mention[size];
      }
    };
  }
}
