/*
 * Compound row view that shows a profile's picture, name, job title and availability status. Every
 * constructor calls initUI, which inflates the layout into this view and caches its child views,
 * so setUserData can be called again and again on a recycled instance. setUserData first sets the
 * icon and name, then parses the profile's extra data and fills in the title and status. Those
 * views are cleared when data is missing, so nothing carries over from the previously shown
 * profile.
 */
package com.zaldetra.myit.socialprofiles;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.components.ProfileImageIcon;
import com.zaldetra.myit.tasks.ProfileThumbnailTask;
import com.zaldetra.myit.vo.socialprofile.AvailabilityExtraData;
import com.zaldetra.myit.vo.socialprofile.ProfileDataExtraData;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;

import java.util.List;

public class UserSmallItemView extends LinearLayout {
    private ProfileImageIcon userIcon;
    private TextView peoplePosition;
    private TextView displayName;
    private ImageView statusImg;
    private TextView statusText;

    /**
     * Separator read from string resources and appended after the job title, for example
     * "Engineer" followed by the comma symbol.
     */
    private String commaSymbol;

    public UserSmallItemView(Context context) {
        super(context);

        initUI(context);
    }

    //~ Constructors ..............................................................................................

    public UserSmallItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initUI(context);
    }

    public UserSmallItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initUI(context);
    }

    //~ Methods ...................................................................................................

    private void initUI(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout's children under this LinearLayout, which
        // is why the findViewById calls below find them.
        inflater.inflate(R.layout.user_list_item_social, this);

        userIcon = (ProfileImageIcon) findViewById(R.id.user_icon);
        displayName = (TextView) findViewById(R.id.display_name);
        peoplePosition = (TextView) findViewById(R.id.people_position);

        statusImg = (ImageView) findViewById(R.id.people_status_img);
        statusText = (TextView) findViewById(R.id.people_status_text);

        commaSymbol = context.getString(R.string.comma_symbol);
    }

    public void setUserData(SocialProfileVO profileVO) {
        setupGeneralData(profileVO);
        setupExtraData(profileVO);
    }

    private void setupGeneralData(SocialProfileVO profileVO) {
        userIcon.setImageDataBase64(profileVO.getThumbnail(), profileVO.getProfileTypeParsed());
        displayName.setText(profileVO.getDisplayName());

         //In case thumbnail is absent on device app makes dedicated call to specific thumbnail API which returns thumbnail only.
        if (profileVO.getThumbnail() == null) {
            new ProfileThumbnailTask(getContext(), profileVO.getElementId(), userIcon, profileVO.getProfileTypeParsed()).execute();
        }
    }

    private void setupExtraData(SocialProfileVO profileVO) {
        // Runs before the two getExtraData lookups below, which read the parsed entries by key.
        profileVO.parseExtraData();
        // Cleared first so that a recycled view does not keep the last profile's title when this
        // profile has none.
        peoplePosition.setText("");
        // The entry is cast to ProfileDataExtraData; a null result skips the title lookup
        // entirely.
        ProfileDataExtraData profileData = (ProfileDataExtraData)profileVO.getExtraData("profileData");
        if (profileData != null) {
            List<ProfileDataExtraData.ContactInfoItem> profileItems = profileData.getItems();
            // Every contact item is scanned without stopping, so when several STANDARD JOBTITLE
            // items have values the last one wins; titles "Lead" then "Manager" show "Manager"
            // plus the comma symbol.
            for (ProfileDataExtraData.ContactInfoItem item: profileItems) {
                if ((item.getType() == ProfileDataExtraData.ContactType.STANDARD) &&
                        (ProfileDataExtraData.StandardType.JOBTITLE.equals(item.getSubtype()))) {

                    String value = item.getValue();
                    // A null or empty title leaves the text view empty.
                    if (!TextUtils.isEmpty(value)) {
                        peoplePosition.setText(value + commaSymbol);
                    }
                }
            }
        }

        // Status icon and text are updated only when an availability overlay is present; otherwise
        // the views are cleared.
        AvailabilityExtraData statusData = (AvailabilityExtraData) profileVO.getExtraData("availabilityOverlay");
        if (statusData != null) {
            statusData.applyStatusIconToImageView(statusImg);
            statusData.applyStatusTextToTextView(statusText, true);
        } else {
            statusImg.setImageDrawable(null);
            statusText.setText("");
        }
    }
}
