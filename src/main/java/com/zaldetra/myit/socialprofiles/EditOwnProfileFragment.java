/*
 * Lists the user's own profile contact items for editing in a RecyclerView backed by a
 * ContactsAdapter. The profile comes from the arguments on first creation and from saved state
 * afterwards. Its "profileData" extra data fills the adapter, and edit events from the adapter go
 * to the host activity when it implements EditOwnProfileCallback. Saved state keeps the edited
 * items, the changed flag and the profile. getUpdatedData returns the current items encoded as
 * JSON.
 */
package com.zaldetra.myit.socialprofiles;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldetra.myit.R;
import com.zaldetra.myit.adapters.ContactsAdapter;
import com.zaldetra.myit.vo.socialprofile.ProfileDataExtraData;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;

import java.util.ArrayList;
import java.util.List;

public class EditOwnProfileFragment extends Fragment {

  public static final String USER_ID_KEY = "user_id_key";
  public static final String IS_DATA_CHANGED_KEY = "is_data_changed";
  public static final String SAVED_CONTACTS_KEY = "saved_contacts_key";
  public static final String UPDATED_DATA_KEY = "updated_data_key";
  public static final String PROFILE_KEY = "profile_key";

  private RecyclerView contacts;
  private ContactsAdapter adapter;
  private LinearLayoutManager layoutManager;
  private String userId;
  private EditOwnProfileCallback editOwnProfileCallback;
  private boolean isDataChanged;
  private SocialProfileVO mProfile;
  private ArrayList<ProfileDataExtraData.ContactInfoItem> savedContacts = new ArrayList<>();

  private ContactsAdapter.EventListener contactsAdapterEventListener = new ContactsAdapter.EventListener() {

    @Override
    public void onContactChanged(boolean isNotEmpty) {
      sendNewDataEvent(isNotEmpty);
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    adapter = new ContactsAdapter();
    adapter.setEventListener(contactsAdapterEventListener);

    // On recreation only the profile is restored here. userId is read from the arguments only on
    // first creation.
    if (savedInstanceState != null) {
      mProfile = savedInstanceState.getParcelable(PROFILE_KEY);
    } else {
      userId = getArguments().getString(USER_ID_KEY);
      mProfile = getArguments().getParcelable(PROFILE_KEY);
    }
    parseProfileData();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_edit_own_profile, null, false);
    contacts = (RecyclerView) rootView.findViewById(R.id.contacts);
    layoutManager = new LinearLayoutManager(getActivity());

    contacts.setLayoutManager(layoutManager);
    contacts.setAdapter(adapter);

    // If there is any saved data use it here
    if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_CONTACTS_KEY)) {
      savedContacts = savedInstanceState.getParcelableArrayList(SAVED_CONTACTS_KEY);
      adapter.setModel(savedContacts);
      isDataChanged = savedInstanceState.getBoolean(IS_DATA_CHANGED_KEY);
    }
    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The callback stays null if the activity does not implement it, and every later event is then
    // dropped.
    if (getActivity() instanceof EditOwnProfileCallback) {
      editOwnProfileCallback = (EditOwnProfileCallback) getActivity();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The adapter's current model is saved, so unsaved edits are restored in onCreateView.
    savedContacts = adapter.getModel();
    outState.putParcelableArrayList(SAVED_CONTACTS_KEY, savedContacts);
    outState.putBoolean(IS_DATA_CHANGED_KEY, isDataChanged);
    outState.putParcelable(PROFILE_KEY, mProfile);
  }

  /**
   * Runs in onCreate, before onActivityCreated sets the callback. Its sendNewDataEvent(true)
   * therefore returns early, and isDataChanged stays as it was.
   */
  private void parseProfileData() {
      List<ProfileDataExtraData.ContactInfoItem> tmpList = new ArrayList<>();

      mProfile.parseExtraData();
      ProfileDataExtraData data = (ProfileDataExtraData) mProfile.getExtraData("profileData");
      if (data != null && data.getItems() != null) {
          tmpList.addAll(data.getItems());
      }

      adapter.setModel(tmpList);
      sendNewDataEvent(true);
  }

  private void sendNewDataEvent(boolean isDataChanged) {
    // Without a callback the flag is not recorded either, so isDataChanged reflects only events
    // the activity received, or restored state.
    if (editOwnProfileCallback == null) {
      return;
    }

    editOwnProfileCallback.onNewDataAdded(isDataChanged);
    this.isDataChanged = isDataChanged;
  }

  public boolean isDataChanged() {
    return isDataChanged;
  }

  public String getUpdatedData() {
      ArrayList<ProfileDataExtraData.ContactInfoItem> model = adapter.getModel();
      // Returns null only when the adapter has no model. Otherwise the items are encoded by
      // ProfileDataExtraData.
      if (model == null) {
          return null;
      }
      return ProfileDataExtraData.encodeProfileDataToJson(model);
  }
}
