/*
 * Shows a group profile: its description, its administrators with mail shortcuts, a member count
 * that opens the member list, and a follow button that adds or removes a group member for the
 * item. onCreate creates the data provider and requests services and service actions. onCreateView
 * finds the views and wires the clicks. onActivityCreated starts the profile detail loader, whose
 * cursor arrives in parseProfileData. That method fills in the description, reads the groupOverlay
 * extra data to render the admins, and fetches the members, whose list is kept in members. Joining
 * or leaving fetches the members again so the count stays current.
 */
package com.zaldetra.myit.socialprofiles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.Action;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.model.service.Service;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;
import com.zaldetra.myit.util.LaunchHelper;
import com.zaldetra.myit.util.PreferencesManager;
import com.zaldetra.myit.vo.socialprofile.GroupProfileExtraData;
import com.zaldetra.myit.vo.socialprofile.MyITOverlayExtraData;
import com.zaldetra.myit.vo.socialprofile.ProfileDataExtraData;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;

import java.util.ArrayList;
import java.util.List;

public class GroupProfileFragment extends ProfileFragmentBase {

    /**
     * Shared by the members title and the expand arrow; updateMemberData detaches or reattaches it
     * depending on the member count.
     */
    private View.OnClickListener onGroupMembersClick;
    /**
     * Replaced by each successful member fetch and passed to the member list screen.
     */
    private ArrayList<SocialProfileVO> members = new ArrayList<>();
    private LinearLayout aboutBlock;
    private TextView aboutContent;

    private TextView groupMembersTitle;
    private LinearLayout adminBlock;
    private LinearLayout adminContainer;
    private ImageButton expandArrow;
    private FollowingButton followingButton;

    private PreferencesManager mPrefencesManager;

    /**
     * Null until the first profile parse; getAdminIds treats null and empty the same way.
     */
    private ArrayList<SocialProfileVO> groupAdmins = null;

    private DataProvider mDataProvider;
    private SocialProfileVO profile;
    private BroadcastReceiver followingChangeBroadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataProvider = DataProviderFactory.create();
        mPrefencesManager = MyitApplication.getPreferencesManager();
        updateServicesInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_group_profile, container, false);
        initUI(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initLoaders(new int[]{R.id.profile_fragment_base__profile_detail_loader});
    }

    /**
     * Both listeners are empty, so nothing in this fragment uses these responses.
     */
    private void updateServicesInfo() {
        mDataProvider.services(new DataListener<List<Service>>() {
            @Override
            public void onSuccess(List<Service> data) {

            }

            @Override
            public void onError(ErrorCode code) {

            }
        });
        mDataProvider.serviceActions(new DataListener<List<Action>>() {
            @Override
            public void onSuccess(List<Action> data) {

            }

            @Override
            public void onError(ErrorCode code) {

            }
        });
    }

    /**
     * The following button is set up only when the Updates feature is on; otherwise it is hidden
     * and stays hidden. When the feature is on, the button starts hidden until updateAdminData
     * decides whether the user may follow. The about and admin blocks stay hidden until profile
     * data arrives.
     */
    public void initUI(final ViewGroup rootView) {
        followingButton = (FollowingButton) rootView.findViewById(R.id.follow_button);
        if (FeatureSettingsHelper.isFeatureEnabled("Updates")) {
            followingButton.initState(getLoaderManager(), itemId);
        } else {
            followingButton.setVisibility(View.GONE);
        }
        setFollowingButtonVisibility(View.GONE);
        aboutBlock = (LinearLayout) rootView.findViewById(R.id.about_block);
        aboutContent = (TextView) rootView.findViewById(R.id.about_content);

        groupMembersTitle = (TextView) rootView.findViewById(R.id.group_members_label);
        expandArrow = (ImageButton) rootView.findViewById(R.id.expand_arrow);

        adminBlock = (LinearLayout) rootView.findViewById(R.id.administrator_block);
        adminContainer = (LinearLayout) rootView.findViewById(R.id.admins_container);

        aboutBlock.setVisibility(View.GONE);
        adminBlock.setVisibility(View.GONE);

        initClickListeners();
    }

    /**
     * Does nothing while the Updates feature is off, so the button stays GONE in that case.
     */
    private void setFollowingButtonVisibility(int visibility) {
        if (FeatureSettingsHelper.isFeatureEnabled("Updates")) {
            followingButton.setVisibility(visibility);
        }
    }


    private void initClickListeners() {

        onGroupMembersClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the member list with whatever the last fetch stored.
                if (members != null) {
                    final Context context = getActivity();
                    final String title = context.getResources().getString(R.string.group_profile_screen_member_list_title);
                    LaunchHelper.startUserProfileListActivity(context, title, members);
                }
            }
        };

        expandArrow.setOnClickListener(onGroupMembersClick);
        groupMembersTitle.setOnClickListener(onGroupMembersClick);


        followingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the button shows Following, a click removes the group member for itemId;
                // otherwise it adds one. Either success fetches the members again to refresh the
                // count. Errors are ignored, and the button's look is not changed here.
                if (followingButton.isFollowing()) {
                    mDataProvider.removeGroupMember(new DataListener<SocialProfileVO>() {
                        @Override
                        public void onSuccess(SocialProfileVO res) {
                            fetchGroupMembers(itemId);
                        }

                        @Override
                        public void onError(ErrorCode code) {

                        }
                    }, itemId);
                } else {
                    mDataProvider.addGroupMember(new DataListener<List<SocialProfileVO>>() {
                        @Override
                        public void onSuccess(List<SocialProfileVO> res) {
                            fetchGroupMembers(itemId);
                        }

                        @Override
                        public void onError(ErrorCode code) {

                        }
                    }, itemId);
                }

            }
        });
    }

    @Override
    protected void parseProfileData(Cursor cursor) {
        // Only the first row is used. The description is shown before the extra data is parsed,
        // and the groupOverlay entry is read afterwards to fill in the admins and members.
        if (cursor.moveToFirst()) {
            profile = new SocialProfileVO(cursor);
            updateUI(profile);
            profile.parseExtraData();
            GroupProfileExtraData groupProfileExtraData = (GroupProfileExtraData) profile.getExtraData("groupOverlay");
            parseGroupData(profile.getId(), groupProfileExtraData);
        }
    }

    private void parseGroupData(String id, GroupProfileExtraData groupProfileExtraData) {
        //admin
        updateAdminData(groupProfileExtraData.getAdminList());
        fetchGroupMembers(id);
    }

    private void fetchGroupMembers(final String id) {
        // Skips the request when the fragment has no activity.
        if (getActivity() == null) {
            return;
        }
        mDataProvider.groupMembers(new DataListener<List<SocialProfileVO>>() {
            @Override
            public void onSuccess(List<SocialProfileVO> res) {
                // Replaces the stored list so the member list screen opens with the latest
                // members.
                members = (ArrayList<SocialProfileVO>) res;
                updateMemberData(members.size());
            }

            @Override
            public void onError(ErrorCode code) {

            }
        }, id);
    }

    /**
     * Collects the admin element ids, and returns null rather than an empty array when there are
     * no admins or no profile has been parsed yet.
     */
    public String[] getAdminIds() {
        List<String> ids = new ArrayList<>();
        if (groupAdmins != null) {
            for (SocialProfileVO profile : groupAdmins) {
                ids.add(profile.getElementId());
            }
        }

        if (ids.size() > 0) {
            return ids.toArray(new String[ids.size()]);
        }

        return null;
    }

    private void updateAdminData(ArrayList<SocialProfileVO> admins) {
        this.groupAdmins = admins;
        // Cleared first so a repeated profile load does not duplicate admin rows.
        adminContainer.removeAllViews();

        // With no admins the block is hidden and the follow button is shown. Otherwise the button
        // is shown only if the logged-in user is not among the admins. For example, admins a and b
        // with login b set adminOfGroup to true, keep the button hidden, and grant editing through
        // allowEditListener.
        if (admins.isEmpty()) {
            adminBlock.setVisibility(View.GONE);
            setFollowingButtonVisibility(View.VISIBLE);
        } else {
            adminBlock.setVisibility(View.VISIBLE);
            final LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            boolean adminOfGroup = false;

            for (final SocialProfileVO admin : admins) {
                // Accumulated with |= so a single matching admin is enough.
                adminOfGroup |= mPrefencesManager.getUserLogin().equals(admin.getElementId());
                View rowView = inflater.inflate(R.layout.group_profile_admin_item, adminContainer, false);
                adminContainer.addView(rowView);
                View sendMailView = rowView.findViewById(R.id.send_mail_action);

                UserSmallItemView user = (UserSmallItemView) rowView.findViewById(R.id.admin_item);
                user.setUserData(admin);
                MyITOverlayExtraData myITOverlayExtraData = (MyITOverlayExtraData) admin.getExtraData("myITOverlay");

                // The overlay email is preferred unless it is absent or the literal text "null".
                // Otherwise the first EMAIL item from the profile contact info is used, and when
                // neither exists the mail action is hidden.
                if (myITOverlayExtraData != null && myITOverlayExtraData.getEmail() != null
                        && !myITOverlayExtraData.getEmail().equals("null")) {
                    sendMailView.setVisibility(View.VISIBLE);
                    sendMailView.setOnClickListener(
                            new ProfileActionClickListener(getActivity(), ActionType.SEND_MAIL, myITOverlayExtraData.getEmail())
                    );
                } else {
                    //try to obtain it from contact info
                    String email = null;
                    ProfileDataExtraData profileDataExtraData = (ProfileDataExtraData)
                            admin.getExtraData("profileData");
                    if (profileDataExtraData != null) {
                        final List<ProfileDataExtraData.ContactInfoItem> items = profileDataExtraData.getItems();
                        if (items != null) {
                            for (ProfileDataExtraData.ContactInfoItem item : items) {
                                switch (item.getType()) {
                                    case EMAIL:
                                        email = item.getValue();
                                        break;
                                }
                                // The break inside the switch leaves only the switch, so this
                                // check is what stops the loop at the first email found.
                                if (email != null) {
                                    break;
                                }
                            }
                        }
                    }

                    // if data contains email show send mail icon
                    if (email != null) {
                        sendMailView.setVisibility(View.VISIBLE);
                        sendMailView.setOnClickListener(new ProfileActionClickListener(getActivity(),
                                ActionType.SEND_MAIL, email));
                    } else {
                        sendMailView.setVisibility(View.GONE);
                    }
                }

                // Lets the host allow editing when the current user is one of the group's admins;
                // nothing happens if no listener is set.
                if (admin.getElementId().equals(mPrefencesManager.getUserLogin()) && allowEditListener != null) {
                    allowEditListener.allowEdit(true);
                }

                // Copied to a final local for the row's click listener, which opens this admin as
                // a PEOPLE profile.
                final String id = admin.getElementId();

                rowView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ProfileDetailBaseActivity.startProfileDetailActivityForResult(getActivity(),
                                        id,
                                        SocialItemType.PEOPLE,
                                        null,
                                        5);
                            }
                        }
                );
            }
            if (!adminOfGroup) {
                setFollowingButtonVisibility(View.VISIBLE);
            }
        }
    }


    private void updateMemberData(int members) {
        // Member results can arrive after the fragment is detached, and getResources would then
        // fail.
        if (!isAdded()) {
            return;
        }
        // The count fills the placeholder in the label. For example, 3 gives a label with 3,
        // attaches both click targets and shows the arrow; 0 removes the title's listener and
        // hides the arrow.
        String titleText = String.format(getResources().getString(R.string.group_profile_screen_members_label), members);
        groupMembersTitle.setText(titleText);
        if (members == 0) {
            groupMembersTitle.setOnClickListener(null);
            groupMembersTitle.setOnClickListener(null);
            expandArrow.setVisibility(View.GONE);
        } else {
            groupMembersTitle.setOnClickListener(onGroupMembersClick);
            expandArrow.setOnClickListener(onGroupMembersClick);
            expandArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the about block only when the description is not empty.
     */
    private void updateUI(final SocialProfileVO profile) {
        final String description = profile.getDescription();
        if (TextUtils.isEmpty(description)) {
            aboutBlock.setVisibility(View.GONE);
        } else {
            aboutBlock.setVisibility(View.VISIBLE);
            aboutContent.setText(description);
        }
    }
}
