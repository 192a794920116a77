/*
 * Shows one comment (title, author, avatar, message and relative date) in an inflated layout. When
 * the comment area is tapped, it opens a comment or post screen chosen by commentType. Callers
 * fill in the text with setComment and set the target with setMicroblogId, or with setRequestId
 * together with setRequestType or setApproval. onClick then reads sourceId, commentType,
 * approvalId and providerSourceName as those setters left them. A tap does nothing while sourceId
 * is null, and tapping the avatar opens a profile only after setComment has stored a non-null user
 * id.
 */
package com.zaldetra.myit.components;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.ActivityFeedPostDetailActivity;
import com.zaldetra.myit.activities.ApprovalChangeCommentActivity;
import com.zaldetra.myit.activities.MainActivity;
import com.zaldetra.myit.comments.CommentActivity;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.datamodels.ServiceRequestInfo;
import com.zaldetra.myit.socialprofiles.ProfileDetailBaseActivity;
import com.zaldetra.myit.util.DateUtil;
import com.zaldetra.myit.util.DetectNetworkConnection;
import com.zaldetra.myit.util.StringResourceUtils;
import com.zaldetra.myit.util.StringUtils;
import com.zaldetra.myit.util.connectivity.NetworkConnectivityHelper;
import com.zaldetra.myit.vo.ApprovalApplication;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;

/**
 * @class InlineCommentComponent
 * 
 *        This class shows the latest comment of a microblog post, request or approval
 *        and opens the matching comment screen when clicked
 * 
 */
public class InlineCommentComponent extends LinearLayout implements View.OnClickListener {

	/**
	 * Values of commentType that onClick switches on; any other value passed to setRequestType
	 * matches no case, so a tap then opens nothing.
	 */
	private static final int COMMENT_TYPE_MICROBLOG        = 0;
	public static final int COMMENT_TYPE_SERVICE_REQUEST   = 1;
	private static final int COMMENT_TYPE_APPROVAL_SERVICE_REQUEST = 2;
	private static final int COMMENT_TYPE_APPROVAL_CHANGE_REQUEST = 3;
	public static final int COMMENT_TYPE_SBE_REQUEST  = 4;

	private TextView commentTitleLabel;    
	private ProfileImageIcon ivCommentProfile;
	private TextView tvCommentUser;
	private TextView tvCommentDate;
	private TextView tvCommentMessage;
	private int commentType = COMMENT_TYPE_MICROBLOG;

    private SimpleDateFormat sdf;
	
	private String sourceId = null; // microblog post or request id
	private String userId = null; // profile id of the commenting user
	private String providerSourceName;
    private String approvalId = null;

	/**
	 * Inline Comment Component Constructor
	 * @param context
	 */
	public InlineCommentComponent(Context context){
		super(context);
		init(context);
	}

	public InlineCommentComponent(Context context, AttributeSet attrs){
		super(context, attrs);
		init(context);
	}

	public InlineCommentComponent(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Inflates the layout into this view and wires two click paths: the whole comment container
	 * goes to onClick, while the profile icon has its own listener, so tapping the avatar opens
	 * the profile rather than the comment screen.
	 */
	private void init(Context context){
        final String dateFormat = context.getResources().getString(R.string.srd_date_format);
        sdf = new SimpleDateFormat();
        sdf.applyPattern(dateFormat);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);		
		inflater.inflate(R.layout.component_inline_comment, this);

		ViewGroup root = (ViewGroup)findViewById(R.id.commentContainer);
		root.setOnClickListener(this);

		commentTitleLabel = (TextView)findViewById(R.id.commentLinkLabel);
		ivCommentProfile = (ProfileImageIcon)findViewById(R.id.ivCommentProfile);
		ivCommentProfile.bHonorXMLsize = true;
		tvCommentMessage = (TextView)findViewById(R.id.tvCommentMessage);
		tvCommentUser = (TextView)findViewById(R.id.tvCommentUser);
		tvCommentDate = (TextView)findViewById(R.id.tvCommentDate);

		ivCommentProfile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userId != null){
					ProfileDetailBaseActivity.startProfileDetailActivity(getContext(), userId, SocialItemType.PEOPLE);
				}
			}});
	}
	
	/**
	 * Passes empty strings and a zero timestamp, so every label becomes empty and the date stays
	 * blank because 0 is not positive; the stored user id becomes an empty string, not null.
	 */
	public void clearComment(){
	    setComment("", "", "", "", "", 0);
	}
	
	/**
	 * Sets the content of the comment
	 * 
	 * @param title     Title of the comment - Last comment, Last Note, etc
	 * @param userId    Id of the user that posted
	 * @param userName  Name of the user that posted; the id is shown when it is empty
	 * @param status    Message of the comment - What you would normally put in a status update
	 * @param version   Text appended on a new line after the message
	 * @param timeStamp Time of the comment; no date is shown when it is not positive
	 */
	public void setComment(String title, String userId, String userName, String status, String version, long timeStamp){
		commentTitleLabel.setText(title);
		
		// The shown name falls back to the user id when the name is empty, and that name joined
		// with the profile title string becomes the avatar's content description.
		if(TextUtils.isEmpty(userName))
		    userName = userId;
		
		tvCommentUser.setText(userName);
		ivCommentProfile.setContentDescription(StringResourceUtils.getConcatWithSpace(userName, 
		                StringResourceUtils.getResource(R.string.profile_details_activity_default_scr_title)));
		
		this.userId = userId;

		// The message is the mention-decoded status followed by the version on its own line:
		// status Hi with version v2 gives Hi, a line break, then v2, while an empty status with
		// version v2 gives just v2 with no leading break.
		String statusText = "";
		if(!TextUtils.isEmpty(status))
		    statusText = StringUtils.decodeMentions(status).toString();
		
		if (!TextUtils.isEmpty(version)){
			if (statusText.length() > 0){
				statusText = statusText + "\n";
			}
			statusText = statusText + version;
		}

		try {
			byte[] arrayByte = statusText.getBytes("UTF-8");
			tvCommentMessage.setText(new String(arrayByte, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			tvCommentMessage.setText(Html.fromHtml(statusText));
		}

		// Only positive timestamps produce a date; DateUtil's relative text is replaced by the
		// just-now string whenever it begins with the digit 0, and zero or negative values clear
		// the label.
		if (timeStamp > 0){
			CharSequence relatedDateTimeString = DateUtil.getRelatedDateText(timeStamp, this.getContext());
            if (relatedDateTimeString.toString().startsWith("0")) {
                relatedDateTimeString = this.getContext().getString(R.string.just_now);
            }
            tvCommentDate.setText(relatedDateTimeString);
		} else {
			tvCommentDate.setText("");
		}
	}
	
	public void setProviderSourceName(String providerSourceName){
	    this.providerSourceName = providerSourceName;
	}

	/**
	 * Unlike setRequestId, this also sets commentType, so it always points the tap at the post
	 * detail screen.
	 */
	public void setMicroblogId(String microblogId){
		commentType = COMMENT_TYPE_MICROBLOG;
		sourceId = microblogId;
	}
	
	/**
	 * Stores only the id; the request kind must be chosen separately through setRequestType or
	 * setApproval, otherwise commentType keeps its previous value, which is microblog by default.
	 */
	public void setRequestId(String requestId){
		sourceId = requestId;
	}
	
	public void setRequestType(int type){
		commentType = type;
	}

    /**
     * Maps the application to the service-request or change approval type; approvalId is kept
     * either way but is sent only for service-request approvals, and any other application clears
     * sourceId, so taps do nothing until setRequestId is called again afterward.
     */
    public void setApproval(String approvalId, ApprovalApplication application) {
        this.approvalId = approvalId;
        if (application == ApprovalApplication.service_request) {
            setRequestType(COMMENT_TYPE_APPROVAL_SERVICE_REQUEST);
        } else if (application == ApprovalApplication.change) {
            setRequestType(COMMENT_TYPE_APPROVAL_CHANGE_REQUEST);
        } else {
            Log.e("InlineCommentComponent","Unknown comment type");
            sourceId = null;
        }
    }

	public ProfileImageIcon getIvCommentProfile()
	{
		return ivCommentProfile;
	}
	
	public TextView getTvCommentUser()
	{
		return tvCommentUser;
	}	
	
	@Override
	public void onClick(View v) {
		// A tap does nothing without a source id; when the host context is MainActivity and the
		// network is down, a connectivity error is shown and no screen opens.
		if (sourceId != null){
			Context context = getContext();
			// check for network connectivity, if comments are called from MainActivity
			if(context instanceof MainActivity && !DetectNetworkConnection.isNetworkAvailable(context)) {
				NetworkConnectivityHelper.getInstance().showConnectivityError(
						(AppCompatActivity) context);
				return;
			}
			// Each case sends the id under its own extra key: stream_item_id for posts, ID for
			// service and SBE requests, REQUEST_ID plus approval_id for service-request approvals,
			// and REQUEST_ID_CHANGE_COMMENTS_KEY for change approvals. The post and approval cases
			// also run an offline check that shows a toast and skips the launch; the two request
			// cases launch without that check, and the SBE case sends no providerSourceName.
			switch (commentType){
			case COMMENT_TYPE_MICROBLOG:
				if(DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(context)){
				Intent i = new Intent(context, ActivityFeedPostDetailActivity.class);
				i.putExtra("providerSourceName", providerSourceName);
				i.putExtra("stream_item_id", sourceId);
				context.startActivity(i);
				}
				break;
			case COMMENT_TYPE_SERVICE_REQUEST:
				Intent commentIntent = new Intent(context, CommentActivity.class);
                commentIntent.putExtra("providerSourceName", providerSourceName);
				commentIntent.putExtra("ID", sourceId);
				commentIntent.putExtra("itemType", ServiceRequestInfo.DetailsType.REQUEST);
				context.startActivity(commentIntent);
				break;
            case COMMENT_TYPE_APPROVAL_SERVICE_REQUEST:
                if(DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(context)){
                Intent commentApprovalIntent = new Intent(context, CommentActivity.class);
                commentApprovalIntent.putExtra("providerSourceName", providerSourceName);
                commentApprovalIntent.putExtra("REQUEST_ID", sourceId);
                commentApprovalIntent.putExtra("approval_id", approvalId);
                context.startActivity(commentApprovalIntent);
                }
                break;
            case COMMENT_TYPE_APPROVAL_CHANGE_REQUEST:
                if(DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(context)){
                Intent commentChangeIntent = new Intent(context, ApprovalChangeCommentActivity.class);
                commentChangeIntent.putExtra("providerSourceName", providerSourceName);
                commentChangeIntent.putExtra("REQUEST_ID_CHANGE_COMMENTS_KEY", sourceId);
                context.startActivity(commentChangeIntent);
                }
                break;
			case COMMENT_TYPE_SBE_REQUEST:
				Intent intent = new Intent(context, CommentActivity.class);
				intent.putExtra("ID", sourceId);
				intent.putExtra("itemType", ServiceRequestInfo.DetailsType.SB_REQUEST);
				context.startActivity(intent);
				break;
			}
		}
	}
}
