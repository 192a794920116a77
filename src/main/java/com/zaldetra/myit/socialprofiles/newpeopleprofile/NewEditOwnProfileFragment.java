/*
 * Edits the job title of the user's own people profile. onCreate takes the profile from the
 * arguments, or from saved state after recreation. onCreateView builds the views, picks the first
 * STANDARD contact item of the profile's "profileData" extra as the job position and fills the
 * fields. Edits to the field report a change through the activity's EditOwnProfileCallback. On
 * submit the activity calls isDataChanged and getUpdatedData to get the changed item as JSON.
 */
package com.zaldetra.myit.socialprofiles.newpeopleprofile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.socialprofiles.EditOwnProfileCallback;
import com.zaldetra.myit.uihelpers.SimpleTextWatcher;
import com.zaldetra.myit.vo.socialprofile.ProfileDataExtraData;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;

import java.util.ArrayList;
import java.util.List;

public class NewEditOwnProfileFragment extends Fragment {

    public static final String USER_ID_KEY = "user_id_key";

    private static final int PROFILE_DETAIL_LOADER =
            R.id.edit_own_profile_fragment__profile_detail_loader;

    /**
     * Read from the arguments only on first creation; it is not put in the saved state.
     */
    private String mUserId;
    private EditOwnProfileCallback mEditOwnProfileCallback;

    private TextView mNameTextView;

    private EditText mJobPositionEditText;
    /**
     * The first STANDARD contact item of the profile, or a new empty JOBTITLE item made by
     * getChangedData; the same object is changed in place when the field differs.
     */
    private ProfileDataExtraData.ContactInfoItem mJobPositionContactInfoItem;
    private SocialProfileVO mSocialProfileVO;
    /**
     * Set only through sendNewDataEvent while the callback is attached, and only ever to true in
     * this class, so once an edit is reported it stays true.
     */
    private boolean mIsDataChanged;

    public NewEditOwnProfileFragment() {
        // required empty constructor!
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation only the profile comes back, saved under the same "profile_key" that
        // the arguments use.
        if(savedInstanceState != null){
            mSocialProfileVO = savedInstanceState.getParcelable("profile_key");
        } else {
            mUserId = getArguments().getString(USER_ID_KEY);
            mSocialProfileVO = getArguments().getParcelable("profile_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // parseProfileData fills the views found by initUI, so initUI must run first.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_new_edit_own_profile, null, false);
        initUI(root);
        // fillUI needs the views of initUI
        parseProfileData();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The callback is set here, after onCreateView, so events raised while the view is built
        // reach nobody.
        if (this.getActivity() instanceof EditOwnProfileCallback) {
            mEditOwnProfileCallback = (EditOwnProfileCallback) getActivity();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("profile_key", mSocialProfileVO);
    }

    /**
     * Returns null when the job title matches the stored value, so the activity then puts no
     * updated data in its result.
     */
    public String getUpdatedData() {
        List<ProfileDataExtraData.ContactInfoItem> items = getChangedData();
        if (items == null)
            return null;

        return ProfileDataExtraData.encodeProfileDataToJson(items);
    }

    private void parseProfileData(){
        List<ProfileDataExtraData.ContactInfoItem> items = new ArrayList<>();
        // The extra data is parsed first; without a "profileData" extra the list stays empty and
        // no job item is picked.
        mSocialProfileVO.parseExtraData();
        ProfileDataExtraData data = (ProfileDataExtraData) mSocialProfileVO
                .getExtraData("profileData");
        if (data != null)
            items.addAll(data.getItems());

        parseContacts(items);
        // On first creation the callback is still null here, so this neither enables the done
        // action nor sets the flag.
        sendNewDataEvent(true);
        fillUI();
    }

    public boolean isDataChanged() {
        return mIsDataChanged;
    }

    private void initUI(ViewGroup root) {
        mNameTextView = (TextView) root.findViewById(R.id.name_text_view);
        // The name is shown but cannot be edited.
        mNameTextView.setEnabled(false);

        mJobPositionEditText = (EditText) root.findViewById(R.id.job_title_edit_text);
        // Each edit of the job title is reported as a change; the text that fillUI sets comes
        // before the callback is attached, so it is not.
        mJobPositionEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                sendNewDataEvent(true);
            }
        });
    }

    private void sendNewDataEvent(boolean enabled) {
        if (mEditOwnProfileCallback != null) {
            mEditOwnProfileCallback.onNewDataAdded(enabled);
            // The flag follows the event only when a callback receives it.
            mIsDataChanged = enabled;
        }
    }

    // takes the first standard contact item as the job position
    private void parseContacts(List<ProfileDataExtraData.ContactInfoItem> items) {
        for (ProfileDataExtraData.ContactInfoItem item : items) {
            if (ProfileDataExtraData.ContactType.STANDARD.equals(item.getType())) {
                mJobPositionContactInfoItem = item;
                return;
            }
        }

    }

    private List<ProfileDataExtraData.ContactInfoItem> getChangedData() {
        List<ProfileDataExtraData.ContactInfoItem> result = null;

        // Example: stored "Engineer", field "Lead": the item gets "Lead" and a one-item list comes
        // back. With no item and an empty field, "" equals "", so null is returned.
        String newValue = mJobPositionEditText.getText().toString();
        if(mJobPositionContactInfoItem == null)
            mJobPositionContactInfoItem = new ProfileDataExtraData.ContactInfoItem("",
                    ProfileDataExtraData.ContactType.STANDARD,
                    ProfileDataExtraData.StandardType.JOBTITLE);

        // The item is changed in place, so a second call with the same text finds no difference
        // and returns null.
        if (!(mJobPositionContactInfoItem.getValue().equals(newValue))) {
            mJobPositionContactInfoItem.setValue(mJobPositionEditText.getText().toString());
            result = new ArrayList<>();
            result.add(mJobPositionContactInfoItem);
        }
        return result;
    }

    private void fillUI() {
        if(mSocialProfileVO != null)
            mNameTextView.setText(mSocialProfileVO.getDisplayName());
        // The job field stays empty when the profile has no STANDARD item.
        if(mJobPositionContactInfoItem != null)
            mJobPositionEditText.setText(mJobPositionContactInfoItem.getValue());
    }
}
