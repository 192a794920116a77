/*
 * Shows IT contact help, made of a message and a support link, read from the local contact info
 * content provider, either for login help or for general contact info. onCreate reads the content
 * type, lockout flag and launch mode from the intent, sets the title, then starts a cursor loader.
 * onLoadFinished fills the message and link views. When no cached row exists and lockout info is
 * wanted, it also asks the data provider to refresh the lockout contact info. The content type
 * decides the usage type for both the loader query and the phone-entry check, so both read the
 * same records.
 */
package com.zaldetra.myit.activities;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetra.myit.R;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.ContactInfo;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.util.CrashReporter;
import com.zaldetra.myit.util.DialogThemeHelper;
import com.zaldetra.myit.util.RebrandingHelper;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;

import java.util.List;

public class ContactITActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>
{
  public static final String CONTENT_TYPE_KEY = "contacts_type_key";
  public static final int    LOGIN_HELP_TYPE  = 0;
  public static final int    CONTACT_INFO_TYPE = 1;
  public static final String EXTRA_LAUNCH_MODE = "launchMode";

  private static final int CONTACT_INFO_LOADER_ID = 0;

  private TextView messageTextView;
  private Button   urlButton;
  private DataProvider mDataProvider;
  private LaunchMode mLaunchMode;
  /**
   * Read only when the content type key is present in the extras.
   */
  private boolean    showLockoutInfo = false;

  /**
   * -1 means no content type was given; initUI then sets no title, and queries use the HELPDESK
   * usage type.
   */
  private int contentType = -1;

  @Override protected void onCreate(Bundle savedInstanceState)
  {
    // use the MaterialTheme only on phones
    if(DialogThemeHelper.isPhone(this)) {
      setTheme(R.style.MaterialTheme);
    }

    super.onCreate(savedInstanceState);

    RotationLocker.lock(this);

    mDataProvider = DataProviderFactory.create();
    Bundle extras = this.getIntent().getExtras();
    // Only a missing bundle throws; a bundle without the content type key is accepted and leaves
    // contentType at -1.
    if(extras == null) {
      throw new IllegalArgumentException(CONTENT_TYPE_KEY + " value must be set");
    }

    if(extras.containsKey(CONTENT_TYPE_KEY)) {
      contentType = extras.getInt(CONTENT_TYPE_KEY);
      showLockoutInfo = extras.getBoolean("showLockoutInfo", false);
    }

    if(extras.containsKey(EXTRA_LAUNCH_MODE)) {
      // The launch mode travels as an enum ordinal, 0 for DEFAULT and 1 for REBRANDED; any other
      // number throws ArrayIndexOutOfBoundsException.
      mLaunchMode = LaunchMode.values()[extras.getInt(EXTRA_LAUNCH_MODE)];
    }
    else {
      // REBRANDED mode is the default
      mLaunchMode = LaunchMode.REBRANDED;
    }

    setContentView(R.layout.activity_it_contact_information);

    ToolbarHelper.setToolbarWithUpButton(this);

    initUI();

    // The loader id passed here is the one onCreateLoader and onLoadFinished switch on.
    getLoaderManager().initLoader(CONTACT_INFO_LOADER_ID, null, this);
  }

  @Override public boolean onOptionsItemSelected(MenuItem menuItem)
  {
    switch(menuItem.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
    }

    return super.onOptionsItemSelected(menuItem);
  }

  @Override protected void onResume()
  {
    super.onResume();

    CrashReporter.checkForCrashes(this);
  }

  private void initUI()
  {
    messageTextView = (TextView)this.findViewById(R.id.messageTextView);
    urlButton = (Button)this.findViewById(R.id.urlButton);

    // set titles
    switch(contentType) {
      case LOGIN_HELP_TYPE:
        // A locked-out user gets the fixed contact IT screen title; login help without lockout
        // uses the same title logic as contact info.
        if (showLockoutInfo) {
          setTitle(R.string.contact_it_scr_title);
        }
        else {
          setContactItTitle();
        }
        break;
      case CONTACT_INFO_TYPE:
        setContactItTitle();
        break;
      default:
        // NOP
    }
  }

  private void setContactItTitle()
  {
    // In REBRANDED mode a rebranded "CONTACTIT" string wins when it exists; otherwise, and always
    // in DEFAULT mode, the notify-IT string is used.
    if (mLaunchMode.equals(LaunchMode.REBRANDED)) {
      String rebrandedTitle = RebrandingHelper.getString(this, "CONTACTIT");
      if(rebrandedTitle != null) {
        setTitle(rebrandedTitle);
      }
      else {
        setTitle(R.string.contact_it_notify_it);
      }
    }
    else {
      setTitle(R.string.contact_it_notify_it);
    }
  }

  public void onResetPasswordClick(View button)
  {
    // TODO impl
    Toast.makeText(this, "Not implemented", Toast.LENGTH_SHORT).show();
  }

  public void onSupportUrlClick(View button)
  {
    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
    // The button text is the URL that onContactInfoLoadFinished placed there, so the browser opens
    // exactly what is shown.
    String url = urlButton.getText().toString();
    browserIntent.setData(Uri.parse(url));
    startActivity(browserIntent);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
    switch(id) {
      case CONTACT_INFO_LOADER_ID:
        return onCreateContactInfoLoader();

      default:
        // NOP
    }

    // Unknown loader ids get no loader.
    return null;
  }

  @Override public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
  {
    switch(loader.getId()) {
      case CONTACT_INFO_LOADER_ID:
        onContactInfoLoadFinished(cursor);
        break;

      default:
        // NOP
    }
  }

  private void onContactInfoLoadFinished(Cursor cursor)
  {
    String note = null;
    String url = null;
    boolean hasOfflineData = false;

    // Only the first matching row is used.
    if(cursor.moveToFirst()) {
      note = cursor.getString(cursor.getColumnIndexOrThrow("NOTE"));
      url = cursor.getString(cursor.getColumnIndexOrThrow("URL"));
      hasOfflineData = true;
    }
    else { // record is not found in the cache, check if the record in remote server
      if(showLockoutInfo) { // refresh the contact info in offline database
        setProgressBarIndeterminateVisibility(true);
        // The listener only switches the progress indicator off again; the views below are still
        // filled from the empty cursor.
        mDataProvider.contactInfoLockedOut(new DataListener<List<ContactInfo>>() {
          @Override public void onSuccess(List<ContactInfo> list) {
            setProgressBarIndeterminateVisibility(false);
          }

          @Override public void onError(ErrorCode errorCode) {
            setProgressBarIndeterminateVisibility(false);
          }
        });
      }
    }

    final boolean finalHasOfflineData = hasOfflineData;
    // An empty note falls back to the default message when there is no cached row, or when the row
    // has an empty URL and there are no phone entries. For example, a cached row with an empty
    // note and a non-empty URL yields null, so the message is hidden and only the link shows; a
    // non-empty note is always shown as is.
    final String finalNote = note == null || note.length() == 0 ?
      (!finalHasOfflineData || (url == null || url.length() == 0) && !hasPhoneEntries() ? getString(R.string.default_it_message) : null) :
      note;
    final String finalUrl = url;
    // View updates are posted to the UI thread.
    runOnUiThread(new Runnable()
    {
      @Override public void run()
      {
        if(finalNote != null && finalNote.length() > 0) {
          messageTextView.setText(finalNote);
          messageTextView.setVisibility(View.VISIBLE);
        }
        else {
          messageTextView.setVisibility(View.GONE);
        }

        if(finalUrl != null && finalUrl.length() > 0) {
          urlButton.setText(finalUrl);
          urlButton.setVisibility(View.VISIBLE);
        }
        else {
          urlButton.setVisibility(View.GONE);
        }
      }
    });
  }

  @Override public void onLoaderReset(Loader<Cursor> loader)
  {
  }

  private Loader<Cursor> onCreateContactInfoLoader()
  {
    String[] projection = {
        "NOTE", "URL",
    };

    // LOGIN_HELP_TYPE maps to LOCKEDOUT, and every other value, including -1, maps to HELPDESK;
    // hasPhoneEntries repeats this mapping.
    String usageType = contentType == LOGIN_HELP_TYPE ? "LOCKEDOUT" : "HELPDESK";
    String contactType = "URL_NOTE";
    String selection = "USAGETYPE=? AND CONTACTTYPE=?";
    String[] selectionArgs = {
      usageType, contactType
    };

    return new CursorLoader(this, MyitContentProvider.CONTENT_CONTACTINFO_URI, projection, selection, selectionArgs, null);
  }

  /**
   * Runs a blocking query on the calling thread and returns true if at least one PHONE contact row
   * exists for the same usage type; a null cursor yields false.
   */
  private boolean hasPhoneEntries()
  {
    String[] projection = {
        "_id",
    };
    String usageType = contentType == LOGIN_HELP_TYPE ? "LOCKEDOUT" : "HELPDESK";
    String contactType = "PHONE";
    String selection = "USAGETYPE=? AND CONTACTTYPE=?";
    String[] selectionArgs = { usageType, contactType };

    Cursor cursor = getContentResolver().query(MyitContentProvider.CONTENT_CONTACTINFO_URI, projection, selection, selectionArgs, null);

    boolean result = false;

    if(cursor != null) {
      result = cursor.moveToFirst();
    }

    if(cursor != null) {
      cursor.close();
    }

    return result;
  }

  /**
   * EXTRA_LAUNCH_MODE carries the ordinal of these constants, so reordering them changes what
   * callers select.
   */
  public enum LaunchMode
  {
    DEFAULT,     // Default Contact IT flow
    REBRANDED    // Rebranded Contact IT flow
  }
}
