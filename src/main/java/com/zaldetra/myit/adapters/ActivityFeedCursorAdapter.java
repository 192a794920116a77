/*
 * Binds rows of a feed cursor to list item views, picking one of ten row layouts for each row from
 * its FEEDOBJECTTYPE and DISPOSITION columns and, for approval rows, from the approvalStatus field
 * of the row's FEEDDATA JSON. Request, approval, notification, survey and delegation rows are
 * passed to dedicated holder classes, while general and appointment rows are filled in by hand
 * here. That hand-filled path starts background tasks and data-provider calls whose results can
 * arrive after a view has been recycled, so their handles or the bound row id are kept on the
 * views and checked later. The adapter also holds shared state used across rows: an adapter-wide
 * flag that lets only one like or unlike call run at a time, a per-ID cache of parsed FEEDDATA
 * that is emptied on every content change, and action listeners that are copied into notification
 * holders when their views are created.
 */
package com.zaldetra.myit.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.ActivityFeedPostDetailActivity;
import com.zaldetra.myit.activities.ShareFeedItemActivity;
import com.zaldetra.myit.approvalactions.OnApprovalActionListener;
import com.zaldetra.myit.comments.CommentActivity;
import com.zaldetra.myit.components.AttachmentViewComponent;
import com.zaldetra.myit.components.InlineCommentComponent;
import com.zaldetra.myit.components.ProfileImageIcon;
import com.zaldetra.myit.components.RequestOptionsComponent;
import com.zaldetra.myit.components.SuperboxTextView;
import com.zaldetra.myit.components.survey.SurveyAnalytics;
import com.zaldetra.myit.components.survey.SurveyData;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.FeedItem;
import com.zaldetra.myit.data.model.Like;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.dialogs.StyleUtils;
import com.zaldetra.myit.requests.utils.BaseDetailsBuilder;
import com.zaldetra.myit.socialprofiles.ProfileDetailBaseActivity;
import com.zaldetra.myit.socialprofiles.holders.ApprovalDelegationNotificationViewHolder;
import com.zaldetra.myit.socialprofiles.holders.ApprovalItemViewHolder;
import com.zaldetra.myit.socialprofiles.holders.ApprovalNotificationItemViewHolder;
import com.zaldetra.myit.socialprofiles.holders.RequestItemViewHolder;
import com.zaldetra.myit.socialprofiles.holders.RequestNeedAttentionNotificationItemViewHolder;
import com.zaldetra.myit.socialprofiles.holders.SurveyViewHolder;
import com.zaldetra.myit.tasks.FeedItemAppointmentDateTask;
import com.zaldetra.myit.tasks.LocationTask;
import com.zaldetra.myit.tasks.ServiceAvailabilityTask;
import com.zaldetra.myit.util.DateUtil;
import com.zaldetra.myit.util.DetectNetworkConnection;
import com.zaldetra.myit.util.FixedSizeCacheMap;
import com.zaldetra.myit.util.IOUtils;
import com.zaldetra.myit.util.LayoutDecorator;
import com.zaldetra.myit.util.ProfileUtils;
import com.zaldetra.myit.util.ProviderSourceUtils;
import com.zaldetra.myit.util.ServerResultReceiver;
import com.zaldetra.myit.util.ServiceRequestUtils;
import com.zaldetra.myit.util.StringResourceUtils;
import com.zaldetra.myit.util.connectivity.NetworkConnectivityHelper;
import com.zaldetra.myit.vo.ActivityFeedApprovalItemVO;
import com.zaldetra.myit.vo.ActivityFeedRequestItemVO;
import com.zaldetra.myit.vo.ApprovalDelegationNotification;
import com.zaldetra.myit.vo.LocationVO;
import com.zaldetra.myit.vo.ServiceAvailability;
import com.zaldetra.myit.vo.SurveyVO;
import com.zaldetra.myit.vo.feeddata.Disposition;
import com.zaldetra.myit.vo.feeddata.FeedDataInterface;
import com.zaldetra.myit.vo.feeddata.FeedDataUtils;
import com.zaldetra.myit.vo.feeddata.RequestFeedData;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter used to show feed items
 *
 */
@SuppressLint("SimpleDateFormat")
public class ActivityFeedCursorAdapter extends CursorAdapter implements ServerResultReceiver.Receiver {

	/**
	 * Kept from the constructor and used by click handlers and dialogs, which cast it to Activity
	 * or AppCompatActivity, so the adapter expects an activity context.
	 */
	protected Context context;

	/**
	 * Callbacks for dismissing a notification row: onDismiss fires when the dismiss click passes
	 * the network check, then exactly one of onDismissOk or onDismissFail fires when the data
	 * provider answers.
	 */
	public interface NotificationDismissListener{
		public void onDismiss();
		public void onDismissOk();
		public void onDismissFail();
	}

	/**
	 * Read in newView when notification and needs-attention holders are built, and read again at
	 * click time by DismissClickListener.
	 */
	private NotificationDismissListener mNotificationDismissListener;
	/**
	 * Passed to request holders on every bind but to notification holders only in newView, so set
	 * it before the list creates its views.
	 */
	private RequestOptionsComponent.OnRequestActionListener mRequestActionsListener;
	/**
	 * Like the request listener, this reaches notification holders only at view creation, so
	 * setting it after views exist does not update them.
	 */
	private OnApprovalActionListener mApprovalActionsListener;

	/**
	 * Holders built earlier keep the previous listener, while DismissClickListener always uses the
	 * current one.
	 */
	public void setNotificationDismissListener(NotificationDismissListener mNotificationDismissListener) {
		this.mNotificationDismissListener = mNotificationDismissListener;
	}

	/**
	 * Caches parsed FEEDDATA objects by the row's ID column so that type detection during layout
	 * does not re-parse the same JSON; onContentChanged empties it.
	 */
	private final FixedSizeCacheMap<String, JSONObject> feedDataById;

	private static final String TAG = ActivityFeedCursorAdapter.class.getSimpleName();

	/**
	 * The view type ids must stay within 0 to VIEW_TYPE_COUNT - 1 because the list uses them to
	 * index its recycled views, and each id maps to one layout in newView.
	 */
	private static final int DEFAULT_ITEM_TYPE = 0;
	private static final int REQUEST_ITEM_TYPE = 1;
	private static final int APPROVAL_ITEM_TYPE = 2;
    public static final int APPROVAL_NOTIFICATION_ITEM_TYPE = 3;
	public static final int APPROVED_NOTIFICATION_ITEM_TYPE = 4;
	public static final int REJECTED_NOTIFICATION_ITEM_TYPE = 5;
	private static final int APPOINMENT_ITEM_TYPE = 6;
	private static final int REQUEST_NEED_ATTENTION = 7;
	public static final int SURVEY = 8;
	public static final int APPROVAL_DELEGATION = 9;

	/**
	 * Must stay above the largest type id, which is 9.
	 */
	private static final int VIEW_TYPE_COUNT = 10;	

	protected LayoutDecorator decorator;

	/**
	 * Adapter-wide and not per row: while it is true, like clicks on every row are ignored until
	 * likeEdit's callback or onReceiveResult clears it.
	 */
	private boolean waitingOnLikeCall = false;
	/**
	 * Receives results for this adapter until onDestroy detaches it.
	 */
	private ServerResultReceiver mReceiver;
	/**
	 * Gets its pattern from resources in the constructor and is handed to the approval
	 * notification holders for formatting dates.
	 */
	private SimpleDateFormat mApprovalDateFormatter = new SimpleDateFormat();

	private String loggedInUserId;
	/**
	 * Resolved once in the constructor and reused for non-sticky general rows and by
	 * setupItemBackground.
	 */
	private final int defaultItemBgColor;
	private  DataProvider mDataProvider;
	/**
	 * Starts empty, so request rows pass false to the request-again setup until setAvaliableSrds
	 * supplies the available set.
	 */
	private HashSet<String> mAvaliableSrds = new HashSet<String>();

    /**
     * A single instance shared by the unpin icon of every general row and by the survey and
     * delegation holders.
     */
    DismissClickListener mDismissClickListener;
    SurveyAnalytics surveyAnalytics;

	/**
	 * Reads the login from preferences on first use and keeps it once non-null, so a change of
	 * user later on is not seen by this adapter.
	 */
	public String getLoggedInUserId() {
		if(loggedInUserId == null){
			loggedInUserId = MyitApplication.getPreferencesManager().getUserLogin();
		}
		return loggedInUserId;
	}

	/**
	 * One mutable instance per general row view, set as the tag of the like, comment, reply,
	 * delete and unpin icons; bindView overwrites its fields on every bind, so the click handlers
	 * always read the row that is currently bound.
	 */
	public static class ViewData {
		public String id;
		String type;
		String feedId;
		boolean selfLike;
		String feedText;
		String sourceFeedText;
		public String providerSourceName;
	}
	
	/**
	 * Caches child views of a general or appointment row so findViewById runs only the first time
	 * a recycled view is bound.
	 */
	private static class ViewHolder {
		public View mainContainer;
		public View actionContainer;
		public View extraContainer;
		public TextView labTitle;
		public TextView labRequestId;
		public TextView labProfileOverlayText;
		public TextView labTimestamp;
		public SuperboxTextView labMessage;
		public TextView labFeedMessage;
		public TextView labLike;
		public ProfileImageIcon ivProfile;
		public ImageView ivOther;
		public ImageView ivNeedsAttention;
		public ImageView ivLike;
		public ImageView ivMessage;
		public ImageView ivReply;
		public ImageView ivDelete;
		public ImageView ivUnpin;
		public ImageView ivExtra;
		public TextView labExtra;
		public AttachmentViewComponent attachmentContainer;
		public AttachmentViewComponent sharedAttachmentContainer;
		public LinearLayout referencedByLayout;
		public TextView labReferencedByTitle;
		public SuperboxTextView labReferencedByMessage;
		public InlineCommentComponent inlineCommentComponent;
		public TextView tvCommentUser;
		public ProfileImageIcon ivCommentProfile;
	}

    /**
     * Detaching stops onReceiveResult from being called on this adapter after its owner has been
     * destroyed.
     */
    public void onDestroy() {
        if(mReceiver != null){
            mReceiver.setReceiver(null);
        }
    }

	/**
	 * The receiver's Handler is created here, so it is bound to the looper of the thread that
	 * builds the adapter, normally the main thread.
	 */
	public ActivityFeedCursorAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);

		// The date pattern comes from a string resource, so it can vary by locale.
		mApprovalDateFormatter.applyPattern(context.getResources().getString(R.string.approval_notification_date_format));
		
		// The receiver is registered before any row is bound, so results delivered to it reach
		// onReceiveResult.
		mReceiver = new ServerResultReceiver(new Handler());
		mReceiver.setReceiver(this);
		
		// The decorator is created and its decoration is registered before newView calls
		// decorator.inflate for any row.
		decorator = new LayoutDecorator(context);
		
		// The two sizing arguments are passed straight to the cache class, whose eviction rules
		// are defined there.
		feedDataById = new FixedSizeCacheMap<String, JSONObject>(64, 256);


		this.context = context;

		defaultItemBgColor = context.getResources().getColor(R.color.default_activity_background);

        decorator.addDecorator(R.layout.activity_feed_background_item, R.id.container);

		// A single provider handles all like, delete, dismiss, feed item and user name calls made
		// by this adapter.
		mDataProvider = DataProviderFactory.create();

        mDismissClickListener = new DismissClickListener();
        surveyAnalytics = new SurveyAnalytics(SurveyAnalytics.LaunchedFrom.IN_APP_NOTIFICATIONS);
	}

	/**
	 * Inflates the layout for the cursor's current row and attaches the matching holder, so
	 * bindView can cast view.getTag() by the same type. The three approval notification types
	 * share one layout and holder class. Appointment and general views get no tag here, and
	 * bindView builds a ViewHolder for them the first time they are bound.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View itemView = null;
		// The list recycles views only within one type, so the holder class picked here is the one
		// bindView expects to find.
		switch (getItemViewType(cursor)) {
			case REQUEST_ITEM_TYPE: {
				itemView = decorator.inflate(R.layout.activity_feed_request_new_item, parent, false);
				itemView.setTag(new RequestItemViewHolder(itemView));
				break;
			}
			case APPROVAL_ITEM_TYPE: {
				itemView = decorator.inflate(R.layout.activity_feed_approval_new_item, parent, false);
				itemView.setTag(new ApprovalItemViewHolder(itemView));
				break;
			}
			// Listeners are copied into the holder only here; holders recycled later keep whatever
			// listeners were set at this moment.
			case APPROVAL_NOTIFICATION_ITEM_TYPE: {
				itemView = decorator.inflate(R.layout.activity_feed_approval_notification_item, parent, false);
				ApprovalNotificationItemViewHolder holder = new ApprovalNotificationItemViewHolder(itemView);
                holder.setActionListeners(mNotificationDismissListener, mRequestActionsListener, mApprovalActionsListener);
                itemView.setTag(holder);
				break;
			}
			case APPROVED_NOTIFICATION_ITEM_TYPE: {
				itemView = decorator.inflate(R.layout.activity_feed_approval_notification_item, parent, false);
				ApprovalNotificationItemViewHolder holder = new ApprovalNotificationItemViewHolder(itemView);
                holder.setActionListeners(mNotificationDismissListener, mRequestActionsListener, mApprovalActionsListener);
                itemView.setTag(holder);
				break;
			}
			case REJECTED_NOTIFICATION_ITEM_TYPE: {
				itemView = decorator.inflate(R.layout.activity_feed_approval_notification_item, parent, false);
				ApprovalNotificationItemViewHolder holder = new ApprovalNotificationItemViewHolder(itemView);
                holder.setActionListeners(mNotificationDismissListener, mRequestActionsListener, mApprovalActionsListener);
                itemView.setTag(holder);
				break;
			}
			// Appointment rows have no holder yet; bindView's general branch builds one on first
			// bind.
			case APPOINMENT_ITEM_TYPE: {
				itemView = decorator.inflate(R.layout.activity_feed_appointment_item, parent, false);
				break;
			}
			case REQUEST_NEED_ATTENTION: {
				itemView = decorator.inflate(R.layout.activity_feed_request_need_notification_item, parent, false);
				RequestNeedAttentionNotificationItemViewHolder holder = new RequestNeedAttentionNotificationItemViewHolder(itemView);
				holder.setDismissListener(mNotificationDismissListener);
				itemView.setTag(holder);
				
				break;
			}
			case SURVEY: {
				itemView = decorator.inflate(R.layout.activity_feed_survey_item, parent, false);
				itemView.setTag(new SurveyViewHolder(itemView));
				
				break;
			}
			case APPROVAL_DELEGATION: {
				itemView = decorator.inflate(R.layout.item_notification_approval_delegation, parent, false);
				itemView.setTag(new ApprovalDelegationNotificationViewHolder(itemView));
				
				break;
			}
			// Any type not listed, including DEFAULT_ITEM_TYPE, falls back to the general layout.
			case DEFAULT_ITEM_TYPE:
			default: {
				itemView = decorator.inflate(R.layout.activity_feed_general_item, parent, false);
				break;
			}
		}

		return itemView;
	}
	
	/**
	 * Every layout used by newView is expected to contain a view with the id mainContainer,
	 * because its background is set from the row type on each bind.
	 */
	private void setupCommonView(View itemView, Cursor cursor) {
		ViewGroup container = (ViewGroup) itemView.findViewById(R.id.mainContainer);

		setupItemBackground(container, getItemViewType(cursor));		
	}

	/**
	 * Finds the row type again from the cursor and sends typed rows to their holder or setup
	 * method. General and appointment rows take the long final branch, which resets recycled
	 * state, fills the views from the cursor's columns, starts lookups whose results may arrive
	 * later, and ends by saving the displayed message text for the reply action.
	 */
	@Override
	public void bindView(final View view, final Context context, Cursor cursor) {
		setupCommonView(view, cursor);
		
		// Computed again because the value from newView is not kept; approval rows reuse the
		// cached FEEDDATA JSON, so this does not parse it twice.
		int itemViewType = getItemViewType(cursor);
		
		// Each branch builds a value object from the current row and casts the tag to the holder
		// class that newView set for this same type.
		if(itemViewType == REQUEST_ITEM_TYPE) {
			ActivityFeedRequestItemVO vo = new ActivityFeedRequestItemVO(cursor);
			setupRequestView((RequestItemViewHolder) view.getTag(), vo, context);
			
		} else if(itemViewType == APPROVAL_ITEM_TYPE) {
			ActivityFeedApprovalItemVO vo = new ActivityFeedApprovalItemVO(cursor);
			setupApprovalView((ApprovalItemViewHolder) view.getTag(), vo, context);
			
		} else if(itemViewType == APPROVAL_NOTIFICATION_ITEM_TYPE) {
			ActivityFeedApprovalItemVO vo = new ActivityFeedApprovalItemVO(cursor);
			setupNotificationApprovalView((ApprovalNotificationItemViewHolder) view.getTag(), vo);
			
		} else if(itemViewType == APPROVED_NOTIFICATION_ITEM_TYPE) {
			ActivityFeedApprovalItemVO vo = new ActivityFeedApprovalItemVO(cursor);
			setupApprovedNotificationApprovalView((ApprovalNotificationItemViewHolder) view.getTag(), vo);
			
		} else if(itemViewType == REJECTED_NOTIFICATION_ITEM_TYPE) {
			ActivityFeedApprovalItemVO vo = new ActivityFeedApprovalItemVO(cursor);
			setupRejectedNotificationApprovalView((ApprovalNotificationItemViewHolder) view.getTag(), vo);
			
		} else if(itemViewType == REQUEST_NEED_ATTENTION) {
			ActivityFeedRequestItemVO vo = new ActivityFeedRequestItemVO(cursor);
			RequestNeedAttentionNotificationItemViewHolder holder = (RequestNeedAttentionNotificationItemViewHolder) view.getTag();
			holder.setupRequestNeedAttentionView(vo, null, context);
			
		} else if(itemViewType == SURVEY) {

			SurveyVO vo = new SurveyVO(cursor);
			SurveyViewHolder holder = (SurveyViewHolder) view.getTag();
			holder.bind(vo, mDismissClickListener);

		} else if(itemViewType == APPROVAL_DELEGATION) {
			ApprovalDelegationNotification notification = new ApprovalDelegationNotification(cursor);
			ApprovalDelegationNotificationViewHolder holder =
				(ApprovalDelegationNotificationViewHolder)view.getTag();
			holder.bind(notification, mDismissClickListener);
		} else {
			// Reached for DEFAULT_ITEM_TYPE and APPOINMENT_ITEM_TYPE rows, which share ViewHolder
			// and ViewData.
			ViewHolder holder;
			
			String feedText;
			// A null FEEDTEXT becomes an empty string so later string use and the message fallback
			// do not deal with null; the raw value is kept for broadcast rows.
			String tmpFeedText = cursor.getString(cursor.getColumnIndex("FEEDTEXT"));
			if (tmpFeedText != null) {
				feedText = tmpFeedText;
			} else {
				feedText = "";
			}
			
			ViewData data;
			
			// A null tag means the view is new; the holder, the shared ViewData and all listeners
			// are then made once, and later binds only refresh their data.
			holder = (ViewHolder) view.getTag();
			// Listeners created in this block capture the view and the context from the first bind
			// of this view, and read per-row data from tags at click time.
			if (holder == null) {
				holder = new ViewHolder();
				
				data = new ViewData();

				holder.mainContainer = view.findViewById(R.id.mainContainer);
				holder.actionContainer = view.findViewById(R.id.actionContainer);
				holder.extraContainer =  view.findViewById(R.id.extraContainer);
				holder.attachmentContainer = (AttachmentViewComponent) view.findViewById(R.id.attachmentContainer);
				holder.sharedAttachmentContainer = (AttachmentViewComponent) view.findViewById(R.id.sharedAttachmentContainer);
				holder.labTitle = (TextView) view.findViewById(R.id.labTitle);
				holder.labRequestId = (TextView) view.findViewById(R.id.labRequestId);
				holder.labTimestamp = (TextView) view.findViewById(R.id.labTimestamp);
				holder.labMessage = (SuperboxTextView) view.findViewById(R.id.labMessage);
				holder.referencedByLayout = (LinearLayout) view.findViewById(R.id.referencedByLayout);
				// The tag holds the referenced item id, set later in this bind; the provider
				// source is read from the ViewData kept on ivLike, because this layout has no
				// ViewData of its own.
				holder.referencedByLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!DetectNetworkConnection.isNetworkAvailable(context)) {
							NetworkConnectivityHelper.getInstance().showConnectivityError((AppCompatActivity) context);
							return;
						}
						String feedId = (String)v.getTag();
						Intent intent = new Intent(context, ActivityFeedPostDetailActivity.class);
						
						// The source name comes from the row's feed text, the same way the comment
						// action gets it.
						intent = ProviderSourceUtils.addProviderSourceName(intent, ((ViewData) ((ViewHolder) view.getTag()).ivLike.getTag()).sourceFeedText);
						
						intent.putExtra("stream_item_id", feedId);
						context.startActivity(intent);
					}

				});
				holder.labReferencedByTitle = (TextView) view.findViewById(R.id.labReferencedByTitle);
				holder.labReferencedByMessage = (SuperboxTextView) view.findViewById(R.id.labReferencedByMessage);
				holder.labFeedMessage = (TextView) view.findViewById(R.id.labFeedMessage);
				holder.labLike = (TextView) view.findViewById(R.id.labLike);
				holder.ivProfile = (ProfileImageIcon) view.findViewById(R.id.ivProfile);
				holder.labProfileOverlayText = (TextView) view.findViewById(R.id.labProfileOverlayText);
				holder.ivOther = (ImageView) view.findViewById(R.id.ivOther);
				holder.ivNeedsAttention = (ImageView) view.findViewById(R.id.ivNeedsAttention);
				holder.ivLike = (ImageView) view.findViewById(R.id.ivLike);
				holder.ivMessage = (ImageView) view.findViewById(R.id.ivFeedMessage);
				holder.ivReply = (ImageView) view.findViewById(R.id.ivReply);
				holder.ivDelete = (ImageView) view.findViewById(R.id.ivDelete);
				holder.ivUnpin = (ImageView) view.findViewById(R.id.ivUnpin);
				holder.ivExtra = (ImageView) view.findViewById(R.id.ivExtra);
				holder.labExtra = (TextView) view.findViewById(R.id.labExtra);
				holder.inlineCommentComponent = (InlineCommentComponent) view.findViewById(R.id.inlineCommentComponent);
				holder.ivCommentProfile = holder.inlineCommentComponent.getIvCommentProfile();
				
				// The same ViewData instance is tagged onto each action icon, so updating its
				// fields in one place updates what every icon's handler reads.
				holder.ivLike.setTag(data);
				holder.ivLike.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!DetectNetworkConnection.isNetworkAvailable(context)) {
							NetworkConnectivityHelper.getInstance().showConnectivityError((AppCompatActivity) context);
							return;
						}
						
						// The flag is set before the call and cleared only by a provider callback
						// or onReceiveResult, so taps made while a call is in progress are dropped
						// rather than queued.
						if (!waitingOnLikeCall) {

							waitingOnLikeCall = true;
							final ViewData viewData = (ViewData) v.getTag();

							likeEdit(viewData.id,viewData.selfLike);
						}
					}
				});
				
				holder.ivMessage.setTag(data);
				holder.ivMessage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!DetectNetworkConnection.isNetworkAvailable(context)) {
							NetworkConnectivityHelper.getInstance().showConnectivityError((AppCompatActivity) context);
							return;
						}
						
						final ViewData viewData = (ViewData) v.getTag();
						
						Intent intent;
						
						// Rows whose type is request open the comment screen with the feed id, and
						// all other rows open the post detail with the auto comment flag set.
						if ("request".equals(viewData.type)) {
							final String feedId = viewData.feedId;
							intent = new Intent(context, CommentActivity.class);
							intent.putExtra("ID", feedId);
							
						} else {
							intent = new Intent(context, ActivityFeedPostDetailActivity.class);
							intent.putExtra("stream_item_id", viewData.id);
							intent.putExtra("stream_auto_comment", true);
						}
						
						// Both intents get the provider source name taken from the row's feed
						// text.
						intent = ProviderSourceUtils.addProviderSourceName(intent, viewData.sourceFeedText);
						
						context.startActivity(intent);
					}
				});
				
				holder.ivReply.setTag(data);
				holder.ivReply.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!DetectNetworkConnection.isNetworkAvailable(context)) {
							NetworkConnectivityHelper.getInstance().showConnectivityError((AppCompatActivity) context);
							return;
						}
						
						// The text passed along is the message text saved in ViewData at the end
						// of the last bind; the activity is started for a result with request code
						// 257.
						Intent intent = new Intent(context, ShareFeedItemActivity.class);
						intent.putExtra("feed_item_id", ((ViewData)v.getTag()).id);
						intent.putExtra("feed_item_text",((ViewData)v.getTag()).feedText);
						((Activity)context).startActivityForResult(intent, 257);
					}
				});
				
				holder.ivDelete.setTag(data);
				holder.ivDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!DetectNetworkConnection.isNetworkAvailable(context)) {
							NetworkConnectivityHelper.getInstance().showConnectivityError((AppCompatActivity) context);
							return;
						}
                        
						final ViewData viewData = (ViewData)v.getTag();
						
						// Requests ask before cancelling through ServiceRequestUtils; microblog,
						// checkout, checkin and reservation items ask before deleting; any other
						// type is deleted at once with no prompt. Both delete callbacks are empty,
						// so the list changes only when the underlying data updates.
						if ("request".equals(viewData.type)) {
						    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
	                        alertDialogBuilder.setTitle(R.string.service_request_cancel_confirmation_title);
	                        alertDialogBuilder
	                                .setMessage(R.string.service_request_cancel_confirmation_message)
	                                .setCancelable(false)
	                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	                                    @Override
	                                    public void onClick(DialogInterface dialog, int id) {
	                                        ServiceRequestUtils.cancel(context,
	                                                ProviderSourceUtils.getProviderSourceName(viewData.sourceFeedText),
	                                                viewData.id);
	                                    }
	                                })
	                                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	                                    @Override
	                                    public void onClick(DialogInterface dialog, int id) {
	                                        dialog.cancel();
	                                    }
	                                });
	                        AlertDialog alertDialog = alertDialogBuilder.create();
	                        alertDialog.show();
	                        StyleUtils.applyBmcStyle(alertDialog);
	                
                        
						} else if ("microblog".equals(viewData.type) ||
						           "checkout".equals(viewData.type)  ||
						           "checkin".equals(viewData.type)   ||
						           "reservation".equals(viewData.type)) {
						    
						    // The dialog is styled after show(), once it has been created.
						    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                            alertDialogBuilder.setTitle(R.string.activity_feed_remove_title);
                            alertDialogBuilder
                                    .setMessage(R.string.activity_feed_remove_message)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            mDataProvider.deleteFeedItem(new DataListener<Void>() {
                                                @Override
                                                public void onSuccess(Void data) {}
                                                @Override
                                                public void onError(ErrorCode errorCode) {}
                                            }, viewData.id);
                                        }
                                    })
                                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                            StyleUtils.applyBmcStyle(alertDialog);
						    
						} else {
                            // Rows of other types are deleted without asking for confirmation.
                            mDataProvider.deleteFeedItem(new DataListener<Void>() {
                                @Override
                                public void onSuccess(Void data) {}
                                @Override
                                public void onError(ErrorCode errorCode) {}
                            }, viewData.id);
                        }
                    }
				});
				
				// The unpin icon shares the row's ViewData, because DismissClickListener reads the
				// id and type from it.
				holder.ivUnpin.setTag(data);

				// Dismissal is handled by the shared DismissClickListener instead of a per-row
				// listener.
				holder.ivUnpin.setOnClickListener(mDismissClickListener);

				// The profile tag is the author id, set during bind for microblog-like and
				// reservation rows and cleared on every rebind, so clicking a row without an
				// author does nothing.
				holder.ivProfile.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String id = (String)v.getTag();
						if (id != null) {
							ProfileDetailBaseActivity.startProfileDetailActivity(context, id, SocialItemType.PEOPLE);
						}
					}
				});

				holder.labTitle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String id = (String)v.getTag();
						if (id != null) {
							ProfileDetailBaseActivity.startProfileDetailActivity(context, id, SocialItemType.PEOPLE);
						}
					}
				});


				view.setTag(holder);

			} else {
				// A recycled view reuses its existing ViewData, which keeps the identity the click
				// handlers captured.
				data = (ViewData)holder.ivLike.getTag();
			}

			// Tasks started when this view showed another row are stored as view tags under task
			// ids; cancelling them here stops their results from being shown on the row being
			// bound now.
			cancelTask(R.id.feed_item_appointment_date_task_id, holder.labProfileOverlayText, holder.labTitle, holder.labMessage);
			cancelTask(R.id.service_request_activity_log_count_task_id, holder.labFeedMessage);
			cancelTask(R.id.service_availability_task_id, holder.labTitle);
			cancelTask(R.id.activity_stream_task_id, holder.sharedAttachmentContainer);
			cancelTask(R.id.location_task_id, holder.labExtra, holder.ivExtra);

			// Clears text left from the previous row, so the placeholder shows until new text or a
			// task result replaces it.
			setLoadingTextToTextViews(holder.labTitle, holder.labMessage, holder.labFeedMessage, holder.labExtra);
			holder.ivProfile.setVisibility(View.VISIBLE);
			holder.ivProfile.setTag(null);
			holder.ivOther.setVisibility(View.GONE);
			holder.ivNeedsAttention.setVisibility(View.GONE);
			holder.labProfileOverlayText.setVisibility(View.GONE);
			holder.labTitle.setTag(null);
			holder.labRequestId.setVisibility(View.GONE);
			holder.inlineCommentComponent.clearComment();
			holder.inlineCommentComponent.setMicroblogId(null);
			holder.labFeedMessage.setVisibility(View.GONE);
			holder.attachmentContainer.clearImages();


			// Attachments are shown only for a non-empty value other than an empty JSON array; a
			// parse error is printed and the rest of the bind continues.
			final String attachmentMetadata = cursor.getString(cursor.getColumnIndex("ATTACHMENTMETADATA"));
			if (attachmentMetadata != null && attachmentMetadata.length() > 0 && !attachmentMetadata.equals("[]")) {
				try {
					JSONArray array = new JSONArray(attachmentMetadata);
					holder.attachmentContainer.setVisibility(View.VISIBLE);
					holder.attachmentContainer.setViewThumbnailJson(array);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				holder.attachmentContainer.setVisibility(View.GONE);
			}

			final String feedObjectType = cursor.getString(cursor.getColumnIndex("FEEDOBJECTTYPE"));
			final boolean isSticky;
			
			// Sticky and notification dispositions are handled the same way: a bordered
			// background, the unpin icon shown and the action bar hidden.
			String disposition = cursor.getString(cursor.getColumnIndex("DISPOSITION"));
			if ("sticky".equals(disposition) || "notification".equals(disposition)) {
				isSticky = true;
			} else {
				isSticky = false;
			}
				
			// Both branches set the background, so no background is carried over from the row this
			// view last showed.
			if (isSticky) {
			    holder.mainContainer.setBackgroundResource(R.drawable.simple_border_gray_background);
			    holder.ivUnpin.setVisibility(View.VISIBLE);
			    holder.actionContainer.setVisibility(View.GONE);
			} else {
			    holder.mainContainer.setBackgroundColor(defaultItemBgColor);
			    holder.ivUnpin.setVisibility(View.GONE);
			    holder.actionContainer.setVisibility(View.VISIBLE);
			}
			
			// Sticky appointments hide the timestamp, while every other row shows it.
			if (isSticky && "appointment".equals(feedObjectType)) {
				holder.labTimestamp.setVisibility(View.GONE);
			} else {
				holder.labTimestamp.setVisibility(View.VISIBLE);				
			}
			
			holder.labMessage.setVisibility(View.VISIBLE);
			
			// Each branch below sets the visibility of the profile, the icons and the extra
			// container for one object type; a type not listed here keeps the visibility left from
			// the view's previous row, apart from the fields reset above.
			if ("microblog".equals(feedObjectType) || "checkout".equals(feedObjectType) || "checkin".equals(feedObjectType)) {
				final String microblogAuthor = cursor.getString(cursor.getColumnIndex("CREATEDBYID"));
				
				holder.ivProfile.setImageResource(R.drawable.placeholder_profile_70);
				holder.ivProfile.setTag(microblogAuthor);
				ProfileUtils.loadThumbnail(SocialItemType.PEOPLE, microblogAuthor, holder.ivProfile);
				holder.labTitle.setTag(microblogAuthor);
				
				holder.ivLike.setVisibility(View.VISIBLE);
				holder.ivMessage.setVisibility(View.VISIBLE);
				holder.ivReply.setVisibility(View.VISIBLE);
				
				// Delete is offered only on the logged-in user's own microblog, checkout or
				// checkin entries.
				if (microblogAuthor.equals(getLoggedInUserId())) {
					holder.ivDelete.setVisibility(View.VISIBLE);
				} else {
					holder.ivDelete.setVisibility(View.GONE);
				}

				holder.labLike.setVisibility(View.VISIBLE);		
				
				holder.extraContainer.setVisibility(View.GONE);
			} else if ("appointment".equals(feedObjectType)) {
				// Appointment rows show a fixed icon in place of a profile picture and have no
				// social actions.
				holder.ivProfile.setVisibility(View.GONE);
				holder.ivOther.setVisibility(View.VISIBLE);
				holder.ivOther.setImageResource(R.drawable.mobile_alert_appointment);
				holder.ivLike.setVisibility(View.GONE);
				holder.ivMessage.setVisibility(View.GONE);
				holder.ivReply.setVisibility(View.GONE);
				holder.ivDelete.setVisibility(View.GONE);
				holder.labLike.setVisibility(View.GONE);
				holder.labFeedMessage.setVisibility(View.GONE);

				// The location area is shown only for non-sticky appointments; its content and
				// click targets are set later from FEEDDATA.
				if (isSticky) {
				    holder.extraContainer.setVisibility(View.GONE);
				} else {
				    holder.extraContainer.setVisibility(View.VISIBLE);
				    holder.ivExtra.setVisibility(View.VISIBLE);

				    holder.labExtra.setTextColor(context.getResources().getColor(R.color.link_text_color));
				}
			} else if ("broadcast".equals(feedObjectType)) {
				holder.ivProfile.setVisibility(View.GONE);
				holder.ivOther.setVisibility(View.VISIBLE);
				holder.ivOther.setImageResource(R.drawable.broadcast);
				holder.ivLike.setVisibility(View.GONE);
				holder.ivMessage.setVisibility(View.GONE);
				holder.ivReply.setVisibility(View.GONE);
				holder.ivDelete.setVisibility(View.GONE);
				holder.labLike.setVisibility(View.GONE);
				holder.labFeedMessage.setVisibility(View.GONE);
				
				holder.extraContainer.setVisibility(View.GONE);
			} else if ("service".equals(feedObjectType)) {
				holder.ivProfile.setVisibility(View.GONE);
				holder.ivOther.setVisibility(View.VISIBLE);
				holder.ivOther.setImageResource(R.drawable.alert_issue);
				holder.ivLike.setVisibility(View.VISIBLE);
				holder.ivMessage.setVisibility(View.VISIBLE);
				holder.ivReply.setVisibility(View.VISIBLE);
				holder.ivDelete.setVisibility(View.VISIBLE);
				holder.labLike.setVisibility(View.VISIBLE);

				holder.extraContainer.setVisibility(View.GONE);
			} else if ("approval".equals(feedObjectType)) {				
				// INVISIBLE keeps the profile space in the layout, unlike GONE.
				holder.ivProfile.setVisibility(View.INVISIBLE);
				holder.ivOther.setVisibility(View.VISIBLE);
				holder.ivLike.setVisibility(View.GONE);
				holder.ivMessage.setVisibility(View.GONE);
				holder.ivReply.setVisibility(View.GONE);
				holder.ivDelete.setVisibility(View.GONE);
				holder.labLike.setVisibility(View.GONE);
				holder.labFeedMessage.setVisibility(View.GONE);
				holder.extraContainer.setVisibility(View.VISIBLE);
				holder.ivExtra.setVisibility(View.GONE);
				holder.labExtra.setTextColor(context.getResources().getColor(R.color.light_gray_text_color));
			} else if ("reservation".equals(feedObjectType)) {
				// Reservations show the author's picture and every action; they are also one of
				// the types that ask for confirmation before deleting.
				holder.ivProfile.setVisibility(View.VISIBLE);

				final String microblogAuthor = cursor.getString(cursor.getColumnIndex("CREATEDBYID"));
				
				holder.ivProfile.setImageResource(R.drawable.placeholder_profile);
				holder.ivProfile.setTag(microblogAuthor);
				ProfileUtils.loadThumbnail(SocialItemType.PEOPLE, microblogAuthor, holder.ivProfile);
				holder.ivOther.setVisibility(View.GONE);
				holder.ivLike.setVisibility(View.VISIBLE);
				holder.ivMessage.setVisibility(View.VISIBLE);
				holder.ivReply.setVisibility(View.VISIBLE);
				holder.ivDelete.setVisibility(View.VISIBLE);
				holder.labLike.setVisibility(View.VISIBLE);

				holder.extraContainer.setVisibility(View.GONE);
				holder.ivExtra.setVisibility(View.GONE);
			} else if ("unknown".equals(feedObjectType)) {
				// Unknown items show a fixed image in the profile view and no actions.
				holder.ivProfile.setImageResource(R.drawable.i_need_something_else);
				holder.ivLike.setVisibility(View.GONE);
				holder.ivMessage.setVisibility(View.GONE);
				holder.ivReply.setVisibility(View.GONE);
				holder.ivDelete.setVisibility(View.GONE);
				holder.labLike.setVisibility(View.GONE);
				holder.labFeedMessage.setVisibility(View.GONE);

				holder.extraContainer.setVisibility(View.GONE);
			}
						
			// These fields are rewritten on every bind; all the click handlers and async callbacks
			// that share this ViewData read them.
			data.id = cursor.getString(cursor.getColumnIndex("ID"));
			// Always null on this path.
			data.feedId = null;
			data.sourceFeedText = feedText;
			// Only a stored value of exactly 1 counts as liked by the current user.
			data.selfLike = cursor.getInt(cursor.getColumnIndex("SELFLIKE")) == 1 ? true : false;
			data.type = feedObjectType;

			final String createdByFirstName = cursor.getString(cursor.getColumnIndex("CREATEDBYFIRSTNAME"));
			final String createdByLastName = cursor.getString(cursor.getColumnIndex("CREATEDBYLASTNAME"));
			final int commentCount = cursor.getInt(cursor.getColumnIndex("COMMENTCOUNT"));
			final int likeCount = cursor.getInt(cursor.getColumnIndex("LIKECOUNT"));
			final int attachmentCount = cursor.getInt(cursor.getColumnIndex("ATTACHMENTCOUNT"));

			final String inlineCommentSubmitter = cursor.getString(cursor.getColumnIndex("INLINECOMMENTSUBMITTER"));
			final String inlineCommentText = cursor.getString(cursor.getColumnIndex("INLINECOMMENTTEXT"));
			final String inlineCommentAttachmentNames = cursor.getString(cursor.getColumnIndex("INLINECOMMENTATTACHMENTNAMES"));
			final long inlineCommentCreateDate = cursor.getLong(cursor.getColumnIndex("INLINECOMMENTCREATEDATE"));

			final long createDate = cursor.getLong(cursor.getColumnIndex("CREATEDATE"));

			// The timestamp is the row's creation date, so a date task started for appointments
			// can overwrite other views without changing this one.
			holder.labTimestamp.setText(DateUtil.getDateTimeString(createDate));
			
			final String feedData = cursor.getString(cursor.getColumnIndex("FEEDDATA"));
			final String referencedBy = cursor.getString(cursor.getColumnIndex("REFERENCEDBY"));
			// The tag is cleared so a late feedItem result from the previous row is ignored: its
			// tag check fails unless this bind sets the same id again.
			holder.sharedAttachmentContainer.setTag(null);
			
			holder.referencedByLayout.setVisibility(View.GONE);
			holder.sharedAttachmentContainer.setVisibility(View.GONE);				
			
			// Any missing required key or bad JSON in FEEDDATA or REFERENCEDBY is logged and ends
			// this block early, but the counts, likes and inline comment below are still bound.
			try {
				// The appointment's time is in seconds and is multiplied by 1000 to milliseconds;
				// a missing time throws and leaves the row with its loading text.
				if ("appointment".equals(feedObjectType) && !TextUtils.isEmpty(feedData)) {
					JSONObject appointmentDataJSON = new JSONObject(feedData);
					final String feedId = appointmentDataJSON.optString("feedId");
					final long appointmentDate = appointmentDataJSON.getLong("time") * 1000;
					final String location;
					if (appointmentDataJSON.has("location")) {
						location = appointmentDataJSON.getString("location");
					} else {
						location = null;
					}
					
					String locationName;
					if (appointmentDataJSON.has("locationName")) {
						locationName = appointmentDataJSON.getString("locationName");
					} else {
						locationName = "";
					}

					String floormapName = null;
					if (appointmentDataJSON.has("floormapName")) {
						floormapName = appointmentDataJSON.getString("floormapName");
					}

					String assetName = null;
					if (appointmentDataJSON.has("assetName")) {
						assetName = appointmentDataJSON.getString("assetName");
					}
					
					// The location label is built from its parts. For example locationName "null",
					// floormapName "F2" and assetName "Desk 4" give "F2, Desk 4", and locationName
					// "Hall" with only floormapName "F2" gives "Hall, F2".
					if (locationName == null || "null".equalsIgnoreCase(locationName.trim())) {
						locationName = "";
					}
					if (floormapName != null && floormapName.trim().length() > 0) {
						if (locationName.trim().length() > 0) {
							locationName += ", " + floormapName;
						} else {
							locationName += floormapName;
						}
					}
					if (assetName != null && assetName.trim().length() > 0) {
						if (locationName.trim().length() > 0) {
							locationName += ", " + assetName;
						} else {
							locationName += assetName;
						}
					}

                    // optString gives an empty status when the key is missing, and an empty status
                    // falls through to unknown.
                    final String status = appointmentDataJSON.optString("status");
                    
                    // Steps to assess appointment:
                    // 1. check is it current or not
                    // 2. if not current whatever it is it's not available = past appointment
                    // 3. if current
                    // 3.1 check status: NEW, CANCELED/CANCELLED or CONFIRMED; any other status stays unknown
                    String appointmentType = context.getString(R.string.appointment_status_unknown);
                    // A past appointment is labelled past whatever its status, so a cancelled
                    // appointment that has already passed shows as past.
                    long currentTime = System.currentTimeMillis();
                    if (currentTime > appointmentDate) {
                    	// past appointment
                    	appointmentType = context.getString(R.string.past);
                    } else if ("NEW".equalsIgnoreCase(status)) {
                    	// new appointment
                    	appointmentType = context.getString(R.string.appointment_status_new);
                    } else if ("CANCELED".equalsIgnoreCase(status) || "CANCELLED".equalsIgnoreCase(status)) {
                    	// canceled appointment
                    	appointmentType = context.getString(R.string.appointment_status_cancelled);
                    } else if ("CONFIRMED".equalsIgnoreCase(status)) {
                    	// confirmed appointment
                    	appointmentType = context.getString(R.string.appointment_status_confirmed);
                    } // else: let it be unknown
                    
                    // Sticky appointments skip this message and keep the loading text set earlier
                    // until the date task changes it.
                    String appointmentMessage = context.getString(R.string.status_colon) + " " + appointmentType + " - " + feedText;
                    if (!isSticky) {
				        holder.labMessage.setSuperboxText(appointmentMessage);
                    }
			        holder.labProfileOverlayText.setVisibility(View.VISIBLE);
			        
			        // The task is given the overlay, title and message views, and its handle is
			        // stored on each one under the same id, so a rebind of any of them cancels it
			        // through cancelTask.
			        AsyncTask<Void, Void, String> feedItemAppointmentDateTask = new FeedItemAppointmentDateTask(context, context.getContentResolver(), feedId, appointmentDate, locationName, isSticky, holder.labProfileOverlayText, holder.labTitle, holder.labMessage).execute();
			        
			        holder.labProfileOverlayText.setTag(R.id.feed_item_appointment_date_task_id, feedItemAppointmentDateTask);
			        holder.labTitle.setTag(R.id.feed_item_appointment_date_task_id, feedItemAppointmentDateTask);
			        holder.labMessage.setTag(R.id.feed_item_appointment_date_task_id,feedItemAppointmentDateTask);

			        // Location link handling is set up only for non-sticky appointments; sticky
			        // ones keep the location views hidden.
			        if (!isSticky) {
				        if (!locationName.equals("")) {
				            holder.ivExtra.setVisibility(View.VISIBLE);
				            holder.labExtra.setVisibility(View.VISIBLE);
				            
				            holder.labExtra.setText(locationName);
				            if (location != null) {
						        holder.ivExtra.setTag(location);
						        holder.labExtra.setTag(location);
					        } else {
						        holder.ivExtra.setTag(null);
						        holder.labExtra.setTag(null);
					        }
				        } else {
				            holder.ivExtra.setVisibility(View.GONE);
				            holder.labExtra.setVisibility(View.GONE);
				            
				            holder.ivExtra.setTag(null);
				            holder.labExtra.setTag(null);
				        }
			            
				        // The tag holds the location id when FEEDDATA has one; clicking then opens
				        // its detail page with the LOCATION type, and with a null tag the click
				        // does nothing.
				        holder.ivExtra.setOnClickListener(new View.OnClickListener() {
					        @Override
					        public void onClick(View v) {
						        String id = (String)v.getTag();
						        if (id != null) {
							        Intent intent = ProfileDetailBaseActivity.prepareProfileDetailsActivityIntent(context);
							        intent.putExtra("id_key", id);
							        intent.putExtra("type_key", IOUtils.encodeEnumToInt(SocialItemType.LOCATION));
							        context.startActivity(intent);
						        }
					        }
				        });

				        holder.labExtra.setOnClickListener(new View.OnClickListener() {
					        @Override
					        public void onClick(View v) {
						        String id = (String)v.getTag();
						        if (id != null) {
							        Intent intent = ProfileDetailBaseActivity.prepareProfileDetailsActivityIntent(context);
							        intent.putExtra("id_key", id);
							        intent.putExtra("type_key", IOUtils.encodeEnumToInt(SocialItemType.LOCATION));
							        context.startActivity(intent);
						        }
					        }
				        });
			        }
					
				} else if ("broadcast".equals(feedObjectType) && !TextUtils.isEmpty(feedData)) {
					// getString throws when title is missing, so such a broadcast keeps its
					// loading text in the title.
					JSONObject broadcastData = new JSONObject(feedData);
					// The message uses the raw FEEDTEXT, which may be null, and the location
					// clicks are removed because broadcasts have no location.
					final String broadcastTitle = broadcastData.getString("title");

					holder.labTitle.setText(broadcastTitle);
					holder.labMessage.setSuperboxText(tmpFeedText);
					
					holder.ivExtra.setOnClickListener(null);
					holder.labExtra.setOnClickListener(null);
				} else if ("service".equals(feedObjectType) && !TextUtils.isEmpty(feedData)) {
					// A service row needs a feedId in FEEDDATA; the availability task writes into
					// the title, and its handle is kept so cancelTask can stop it.
					JSONObject serviceData = new JSONObject(feedData);
					final String feedId = serviceData.getString("feedId");
					AsyncTask<Void, Void, ServiceAvailability> serviceAvailabilityTask = new ServiceAvailabilityTask(context.getContentResolver(), feedId, holder.labTitle).execute();
					holder.labTitle.setTag(R.id.service_availability_task_id, serviceAvailabilityTask);
				} else {
					// This branch handles microblog, checkin, checkout, reservation and other
					// entries, plus appointment, broadcast or service rows with empty FEEDDATA.
					holder.inlineCommentComponent.setMicroblogId(data.id);
					holder.labProfileOverlayText.setVisibility(View.GONE);

					// Joins whichever name parts exist, with a space only when both do: "Ann" and
					// "Lee" give "Ann Lee", "Ann" with null gives "Ann", and two nulls give an
					// empty string.
					String personName = "";
					if (createdByFirstName != null) {
						personName += createdByFirstName;
						
						if (createdByLastName != null) {
							personName += " ";
						}
					}
					if (createdByLastName != null) {
						personName += createdByLastName;
					}
					
					// A shared post: the title names the sharer and the original author, and the
					// original post is shown in the referenced-by block.
					if (referencedBy != null && referencedBy.length() != 0) {
						JSONObject referencedByJSON = new JSONObject(referencedBy);
						
						String referencedById = null;
						if (referencedByJSON.has("id")) {
							referencedById = referencedByJSON.getString("id");
						}
						String referencedByCreatedByFirstName = null;
						if (referencedByJSON.has("createdByFirstName")) {
							referencedByCreatedByFirstName = referencedByJSON.getString("createdByFirstName");
						}
						String referencedByCreatedByLastName = null;
						if (referencedByJSON.has("createdByLastName")) {
							referencedByCreatedByLastName = referencedByJSON.getString("createdByLastName");
						}
						
						// The author name falls back to the last name alone, then the first name
						// alone, and to the unknown string only when both are missing.
						final String unknownString = context.getString(R.string.unknown);
						String referencedByAuthorName = "";						
						if (referencedByCreatedByFirstName != null && referencedByCreatedByLastName != null) {
							referencedByAuthorName = referencedByCreatedByFirstName + " " + referencedByCreatedByLastName;
						} else if (referencedByCreatedByFirstName == null) {
							referencedByAuthorName = referencedByCreatedByLastName != null ? referencedByCreatedByLastName : unknownString;
						} else {
							referencedByAuthorName = referencedByCreatedByFirstName;
						}
						
						// The title template takes the sharer's name first and the original
						// author's name second.
						String title = String.format(context.getResources().getString(R.string.share_activity_feed_title), personName, referencedByAuthorName);
						holder.labTitle.setText(title);
						
						holder.referencedByLayout.setVisibility(View.VISIBLE);
						holder.referencedByLayout.setTag(referencedById);
						
						holder.labReferencedByTitle.setText(referencedByAuthorName);
						holder.labReferencedByMessage.setSuperboxText(referencedByJSON.getString("feedText"));

						// The original post's attachments are fetched separately and shown only if
						// this container is still tagged with the same id when the result arrives.
						feedItem(referencedById, holder.sharedAttachmentContainer);
	
					} else {
						// Without a share, the title is just the author's name, which is also used
						// in the profile picture's content description.
						holder.referencedByLayout.setVisibility(View.GONE);
						holder.referencedByLayout.setTag(null);
						
						holder.labTitle.setText(personName);
						holder.ivProfile.setContentDescription(personName + " " + StringResourceUtils.getResource(R.string.profile_details_activity_default_scr_title));
					}
					
					// If FEEDDATA has a location, a task resolves it into the extra label and
					// icon; without one, the extra clicks are removed so a recycled view does not
					// keep links from an earlier row.
					if (!TextUtils.isEmpty(feedData)) {
						JSONObject feedDataJSON = new JSONObject(feedData);
						if (feedDataJSON.has("location")) {
							holder.extraContainer.setVisibility(View.VISIBLE);
							holder.labExtra.setTextColor(context.getResources().getColor(R.color.link_text_color));
							
							String location = feedDataJSON.getString("location");
							// Both views store the task under the location task id so the next
							// bind's cancelTask can stop it.
							AsyncTask<Void, Void, LocationVO> locationTask = new LocationTask(context.getContentResolver(), location, holder.labExtra, holder.ivExtra).execute();
							holder.labExtra.setTag(R.id.location_task_id, locationTask);
							holder.ivExtra.setTag(R.id.location_task_id, locationTask);
							
							holder.ivExtra.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String id = (String)v.getTag();
									if (id != null) {
										Intent intent = ProfileDetailBaseActivity.prepareProfileDetailsActivityIntent(context);
										intent.putExtra("id_key", id);
										intent.putExtra("type_key", IOUtils.encodeEnumToInt(SocialItemType.LOCATION));
										context.startActivity(intent);
									}
								}
							});

							holder.labExtra.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String id = (String)v.getTag();
									if (id != null) {
										Intent intent = ProfileDetailBaseActivity.prepareProfileDetailsActivityIntent(context);
										intent.putExtra("id_key", id);
										intent.putExtra("type_key", IOUtils.encodeEnumToInt(SocialItemType.LOCATION));
										context.startActivity(intent);
									}
								}
							});
						} else {
							// The extra container's visibility is not changed here; it stays as
							// the type branch set it.
							holder.ivExtra.setOnClickListener(null);
							holder.labExtra.setOnClickListener(null);
						}
					}
				}
			} catch (JSONException e) {
				Log.e(TAG, "Unable to parse feedData JSON", e);
			}
			
			// Broadcast, appointment and approval rows set their own message text or keep the
			// loading text; all other rows show FEEDTEXT, or an empty string when it is null.
			if (!"broadcast".equals(feedObjectType) && !"appointment".equals(feedObjectType) && !"approval".equals(feedObjectType)) {
				holder.labMessage.setSuperboxText(feedText);
			}
			
			// The like count label is hidden when the count is zero, even for types whose branch
			// above made it visible.
			holder.labLike.setText(Integer.toString(likeCount));

			if (likeCount > 0) {
			    holder.labLike.setVisibility(View.VISIBLE);
			} else {
			    holder.labLike.setVisibility(View.GONE);
			}
			
			holder.labFeedMessage.setText(Integer.toString(commentCount));
			
			// Broadcasts never show the inline comment, even if they have comments.
			if (commentCount > 0 && !"broadcast".equals(feedObjectType)) {
				holder.inlineCommentComponent.setVisibility(View.VISIBLE);

				// The heading is built from plural resources, with the attachment part added only
				// when the count is above zero: 3 comments and 0 attachments give just the comment
				// phrase, and 3 and 2 give the comment phrase, the divider and the attachment
				// phrase.
				final String messageString = context.getResources().getQuantityString(R.plurals.comment, commentCount, commentCount);
				final String attachmentString = attachmentCount == 0 ? "" : context.getResources().getQuantityString(R.plurals.attachment, attachmentCount, attachmentCount);
				final String title = messageString + (attachmentString.isEmpty() ? "" : " " + context.getString(R.string.comment_attachments_divider) + " " + attachmentString);
				
				final ViewHolder finalHolder = holder;
				// The row id at request time is kept so that, when the name lookup returns, a view
				// already rebound to another row is left alone.
				final String boundId = data.id;
				mDataProvider.userFullName(new DataListener<String>() {
					@Override
					public void onSuccess(String fullName) {
						// The shared ViewData id changes on every rebind, so a different id means
						// this callback belongs to a row the view no longer shows.
						if (!TextUtils.equals(boundId, ((ViewData) finalHolder.ivLike.getTag()).id)) {
							return;
						}
						finalHolder.inlineCommentComponent.setComment(title, inlineCommentSubmitter, fullName, inlineCommentText, inlineCommentAttachmentNames, inlineCommentCreateDate);
					}
					@Override
					public void onError(ErrorCode error) {
						if (!TextUtils.equals(boundId, ((ViewData) finalHolder.ivLike.getTag()).id)) {
							return;
						}
						finalHolder.inlineCommentComponent.setComment(title, inlineCommentSubmitter, null, inlineCommentText, inlineCommentAttachmentNames, inlineCommentCreateDate);
					}
				}, inlineCommentSubmitter);
				
				// Without a submitter, the comment avatar shows the placeholder rather than an
				// image left from an earlier row.
				if (!android.text.TextUtils.isEmpty(inlineCommentSubmitter)) {
					ProfileUtils.loadThumbnail(SocialItemType.PEOPLE, inlineCommentSubmitter, holder.ivCommentProfile);
				} else {
					holder.ivCommentProfile.setImageResource(R.drawable.placeholder_profile_70);
				}

			} else {
				holder.inlineCommentComponent.setVisibility(View.GONE);
			}
			
			// The icon shows the current user's like state as read from the cursor; a like tap
			// does not change it until the row is bound again.
			int iconRes = data.selfLike ? R.drawable.feed_like_selected : R.drawable.feed_like;
			
			holder.ivLike.setImageResource(iconRes);
			
			// Must come after every setSuperboxText call above, because the reply action shares
			// exactly this text.
			data.feedText = holder.labMessage.getSuperboxText();
		}
	}
	
	/**
	 * Removes the current user's like when the row is already liked and adds one otherwise; both
	 * outcomes clear the adapter-wide flag so the next tap is accepted.
	 */
	private void likeEdit(String feedItemId, final boolean selfLike) {
		if (selfLike) {
			mDataProvider.likeRemove(new DataListener<List<Like>>() {
				@Override
				public void onSuccess(List<Like> data) {
					waitingOnLikeCall = false;
				}
				@Override
				public void onError(ErrorCode errorCode) {
					waitingOnLikeCall = false;
				}
			}, feedItemId);
		} else {
			mDataProvider.likeAdd(new DataListener<List<Like>>() {
				@Override
				public void onSuccess(List<Like> data) {
					waitingOnLikeCall = false;
				}
				@Override
				public void onError(ErrorCode errorCode) {
					waitingOnLikeCall = false;
				}
			}, feedItemId);
		}
	}

	/**
	 * Notification-style types get the notification background, request and approval rows a
	 * bordered one, delegation rows keep their layout's own background, and every other type gets
	 * the default color.
	 */
	private void setupItemBackground(View itemView, int itemViewType) {
		
		switch (itemViewType) {
			case ActivityFeedCursorAdapter.REQUEST_ITEM_TYPE:
			case ActivityFeedCursorAdapter.APPROVAL_ITEM_TYPE: {
				itemView.setBackgroundResource(R.drawable.simple_border);
				break;
			}
			case ActivityFeedCursorAdapter.APPROVAL_NOTIFICATION_ITEM_TYPE:
			case ActivityFeedCursorAdapter.APPROVED_NOTIFICATION_ITEM_TYPE:
			case ActivityFeedCursorAdapter.REJECTED_NOTIFICATION_ITEM_TYPE:
			case ActivityFeedCursorAdapter.APPOINMENT_ITEM_TYPE:
			case ActivityFeedCursorAdapter.REQUEST_NEED_ATTENTION: {
				itemView.setBackgroundResource(R.drawable.notification_item_bg);
				break;				
			}
			// The background is left untouched for this type.
			case ActivityFeedCursorAdapter.APPROVAL_DELEGATION: {
                break;
            }
			default: {
				itemView.setBackgroundColor(defaultItemBgColor);
				break;
			}
		}

	}
	
	/**
	 * Reads cost, quantity, turnaround and order fields from the row's feed data into a details
	 * builder and passes it to the holder together with the approval listener.
	 */
	private void setupApprovalView(ApprovalItemViewHolder holder, ActivityFeedApprovalItemVO vo, Context context) {
		FeedDataInterface feedData = (FeedDataInterface)vo.getFeedData();
		
		// The display id is preferred over the request id; the expected date is turned from
		// seconds to milliseconds only on tablets and passed as -1 otherwise.
		BaseDetailsBuilder detailsBuilder = new BaseDetailsBuilder(context).setCostValue(feedData.getCostValue()).setRecurringCost(feedData.getRecurringCostValue()).setCostSchedule(feedData.getCostSchedule()).setCostCurrencyCode(feedData.getCostCurrencyCode()).setQuantity(feedData.getQuantity()).setTurnAroundTime(feedData.getTurnAroundTime()).setTurnAroundTimeUnits(feedData.getTurnAroundTimeUnits()).setRequestId(!TextUtils.isEmpty(feedData.getDisplayId()) ? feedData.getDisplayId() : feedData.getRequestId()).setOrderId(feedData.getOrderId()).setOrderDesc(feedData.getOrderDesc()).setStartDate(vo.getCreateDate()).setExpectedDate(context.getResources().getBoolean(R.bool.isTablet) ? feedData.getExpectedDate() * 1000L : -1L).setIsSB(feedData.isSbe() || feedData.sbImported()).setFreeLabelText(feedData.getFreeLabelText());	
		
		holder.setupView(vo.toFeedItem(), mApprovalActionsListener, null, context, detailsBuilder);
	}

    /**
     * The three notification variants differ only in which holder method they call, and all share
     * the adapter's date formatter.
     */
    private void setupRejectedNotificationApprovalView(ApprovalNotificationItemViewHolder holder, ActivityFeedApprovalItemVO vo) {

        holder.setupRejectedView(vo, mApprovalDateFormatter, context);
    }

    private void setupApprovedNotificationApprovalView(ApprovalNotificationItemViewHolder holder, ActivityFeedApprovalItemVO vo) {

        holder.setupApprovedView(vo, mApprovalDateFormatter, context);
    }

    private void setupNotificationApprovalView(ApprovalNotificationItemViewHolder holder, ActivityFeedApprovalItemVO vo) {
		
    	holder.setupApprovalView(vo, mApprovalDateFormatter, context);
	}
	
	/**
	 * Sets the alert or normal header icon, fills the details builder, then sets up the request
	 * options with request-again availability and the feed data.
	 */
	private void setupRequestView(RequestItemViewHolder holder, ActivityFeedRequestItemVO vo, Context context) {
		RequestFeedData feedData = (RequestFeedData)vo.getFeedData();
		
		if (feedData.getNeedsAttention()) {
			holder.requestIcon.setImageResource(R.drawable.header_item_alert);
		} else {
			holder.requestIcon.setImageResource(R.drawable.header_item);
		}
		
		// The request id falls back from display id to request id to feed id, taking the first
		// non-empty one.
		BaseDetailsBuilder detailsBuilder = new BaseDetailsBuilder(context).setCostValue(feedData.getCostValue()).setRecurringCost(feedData.getRecurringCostValue()).setCostSchedule(feedData.getCostSchedule()).setCostCurrencyCode(feedData.getCostCurrencyCode()).setCostFractionDigits(feedData.getCostFractionDigits()).setQuantity(feedData.getQuantity()).setTurnAroundTime(feedData.getTurnAroundTime()).setTurnAroundTimeUnits(feedData.getTurnAroundTimeUnits()).setRequestId(!TextUtils.isEmpty(feedData.getDisplayId()) ? feedData.getDisplayId() : TextUtils.isEmpty(feedData.getRequestId()) ? feedData.getFeedId() : feedData.getRequestId()).setOrderId(feedData.getOrderId()).setOrderDesc(feedData.getOrderDesc()).setStartDate(vo.getCreateDate()).setExpectedDate(context.getResources().getBoolean(R.bool.isTablet) ? feedData.getExpectedDate() * 1000L : -1L).setIsSB(feedData.isSbe() || feedData.sbImported()).setFreeLabelText(feedData.getFreeLabelText());	
		
		holder.setupView(vo.toFeedItem(), mRequestActionsListener, null, context, detailsBuilder);
		// Availability comes from the set given to setAvaliableSrds, which is empty until it is
		// called.
		holder.requestOptionsComponent.setupRequestAgainButton(mAvaliableSrds.contains(feedData.getSrdId()));
		holder.requestOptionsComponent.setFeedData(feedData);
	}
	
	/**
	 * Puts the same loading string on each given view.
	 */
	private void setLoadingTextToTextViews(TextView... textViews) {
		for(TextView currentView: textViews) {
			currentView.setText(R.string.activity_stream_loading);
		}
	}
	
	/**
	 * Each view may keep an AsyncTask as a tag under taskId; views with no such tag are skipped.
	 */
	private void cancelTask(int taskId, View... views) {
		for (View view : views) {
			AsyncTask<Void, Void, ?> task = (AsyncTask<Void, Void, ?>) view.getTag(taskId);
		
			if (task != null) {
				// cancel(false) lets a running background step finish but stops onPostExecute from
				// running, and clearing the tag keeps the next bind from cancelling it again.
				task.cancel(false);
				view.setTag(taskId, null);
			}
		}
	}

    /**
     * Stores the caller's set itself rather than a copy; rows bound afterwards read it.
     */
    public void setAvaliableSrds(HashSet<String> avaliableSrds) {
        mAvaliableSrds = avaliableSrds;
    }

	/**
	 * Tags the container with the requested id before the async fetch, so its result is applied
	 * only if the container still shows that item.
	 */
	private void feedItem(final String feedId, final AttachmentViewComponent attachmentContainer) {
		if (attachmentContainer != null) {
			attachmentContainer.setTag(feedId);
		}
		mDataProvider.feedItem(new DataListener<FeedItem>() {
			@Override
			public void onSuccess(FeedItem result) {

				// Results are dropped when the container has been rebound to another id, when
				// there is no metadata, or when the id is null.
				if (attachmentContainer != null && result != null && result.getAttachmentMetadata() != null
						&& feedId != null && feedId.equals(attachmentContainer.getTag())) {

					attachmentContainer.clearImages();
					attachmentContainer.setVisibility(View.VISIBLE);

					try {
						attachmentContainer.setViewThumbnailJson(new JSONArray(result.getAttachmentMetadata()));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onError(ErrorCode error) {
			}
		}, feedId);

	}

	/**
	 * A result from the server receiver only clears the like-in-progress flag; the code and data
	 * are not used.
	 */
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		waitingOnLikeCall = false;
	}
	
	/**
	 * Clearing first means rows re-read after a data change are parsed again instead of served
	 * stale JSON cached under the same ID.
	 */
	@Override
	protected void onContentChanged() {
		feedDataById.clear();
		
		super.onContentChanged();
	}
	
	/**
	 * Maps a row to a view type id. A few object types map directly; an approval row becomes a
	 * notification type when its disposition parses to a known value and a plain approval item
	 * otherwise; every other object type becomes DEFAULT_ITEM_TYPE whatever its disposition. For
	 * example approval with a known disposition and approvalStatus "approved" gives 4.
	 */
	public int getItemViewType(Cursor cursor) {
		int itemType = DEFAULT_ITEM_TYPE;
		final String feedObjectType = cursor.getString(cursor.getColumnIndex("FEEDOBJECTTYPE"));
		String disposition = cursor.getString(cursor.getColumnIndex("DISPOSITION"));
		
		// These checks ignore case, while bindView compares object types with case-sensitive
		// equals.
		if ("request".equalsIgnoreCase(feedObjectType)) {
			itemType =  REQUEST_ITEM_TYPE;
		} else if ("appointment".equalsIgnoreCase(feedObjectType)) {
			itemType = APPOINMENT_ITEM_TYPE;
		} else if ("request_needs_attention".equalsIgnoreCase(feedObjectType)) {
			itemType = REQUEST_NEED_ATTENTION;
		} else if ("survey".equalsIgnoreCase(feedObjectType)) {
			itemType = SURVEY;
		} else if ("approval_delegation".equalsIgnoreCase(feedObjectType)) {
			itemType = APPROVAL_DELEGATION;
		} else {

			//Determine if it is a notification, item, or other item.
			Disposition parsedDisposition = FeedDataUtils.parseDisposition(disposition);
			// Any known disposition marks the row as a notification for now; the check below
			// applies it only to approval rows.
			if (parsedDisposition != Disposition.UNKNOWN) {
				itemType = APPROVAL_NOTIFICATION_ITEM_TYPE;
			}

			// The final else resets every non-approval type to the default, undoing the
			// notification mark set above.
			if ("approval".equalsIgnoreCase(feedObjectType) && itemType != DEFAULT_ITEM_TYPE) {
				itemType = determineApprovalType(cursor);
			} else if ("approval".equalsIgnoreCase(feedObjectType) && itemType == DEFAULT_ITEM_TYPE) {
				itemType = APPROVAL_ITEM_TYPE;
			} else {
				itemType = DEFAULT_ITEM_TYPE;
			}
		}
		
		return itemType;
	}

	/**
	 * Maps the approval status in the feed data to a notification item type.
	 * 
	 * @param cursor
	 * @return
	 */
	public int determineApprovalType(Cursor cursor) {
		// DEFAULT_ITEM_TYPE is returned when FEEDDATA is empty, cannot be parsed or has no
		// approvalStatus, so such approval notifications use the general layout.
		int itemType = DEFAULT_ITEM_TYPE;

		// Any status other than approved or rejected, compared without case, gives the pending
		// notification type.
		try {
			JSONObject feedDataJson = getFeedDataJsonItem(cursor);
			if (feedDataJson == null) {
				return itemType;
			}
			// getString throws when the key is absent, leaving itemType at its default.
			String approvalStatus = feedDataJson.getString("approvalStatus");
			if("approved".equalsIgnoreCase(approvalStatus)){
				itemType = ActivityFeedCursorAdapter.APPROVED_NOTIFICATION_ITEM_TYPE;
			}else if("rejected".equalsIgnoreCase(approvalStatus)){
				itemType = ActivityFeedCursorAdapter.REJECTED_NOTIFICATION_ITEM_TYPE;
			} else {
				itemType = ActivityFeedCursorAdapter.APPROVAL_NOTIFICATION_ITEM_TYPE;
			}
		} catch (JSONException e) {
		}
		return itemType;
	}

	/**
	 * Returns the parsed FEEDDATA for the current row, from the cache if the row's ID is already
	 * there; empty FEEDDATA returns null and caches nothing, and a parse error throws before
	 * anything is stored.
	 */
	public JSONObject getFeedDataJsonItem(Cursor cursor) throws JSONException {
		JSONObject json = null;
		String feedDataString = cursor.getString(cursor.getColumnIndex("FEEDDATA"));
		if (!TextUtils.isEmpty(feedDataString)) {
			String key  = cursor.getString(cursor.getColumnIndex("ID"));
			// The cache key is the row's ID alone, so two rows with the same ID share one parsed
			// object until the next content change.
			json = feedDataById.get(key);
			if (json == null) {
				json = new JSONObject(feedDataString);
				feedDataById.put(key, json);
			}
		}
		return json;
	}

    /**
     * getItem moves the adapter's cursor to the position, so the cursor overload reads that row.
     */
    @Override
    public int getItemViewType(int position) {
        return getItemViewType((Cursor) getItem(position));
    }

    /**
     * The list needs this to keep separate recycling pools for the ten layouts.
     */
    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * Passed to request holders on each bind, but reaches notification holders only when their
     * views are created.
     */
    public void setRequestActionsListener(RequestOptionsComponent.OnRequestActionListener requestActionsListener) {
        mRequestActionsListener = requestActionsListener;
    }

	/**
	 * Used for approval item holders on each bind and for notification holders at view creation.
	 */
	public void setApprovalActionsListener(OnApprovalActionListener actionActionsListener) {
		mApprovalActionsListener = actionActionsListener;
	}

    /**
     * Returns 0 when there is no cursor, no rows or the move fails. Otherwise it takes the first
     * row's MODIFIEDDATE and walks from the last row toward the second, returning the first value
     * smaller than it. For example [50, 40, 30] returns 30, while [10, 20, 30] returns 10. It
     * leaves the cursor moved.
     */
    public long getMinimalModifiedDate(){

        if(getCursor() == null){
            return 0;
        }

        if(getCursor().getCount() == 0){
            return 0;
        }

        if(!getCursor().moveToFirst()){
            return 0;
        }

        long curvalue = getCursor().getLong(getCursor().getColumnIndex("MODIFIEDDATE"));

        if(!getCursor().moveToLast()){
            return 0;
        }

        // Row 0 is the baseline, so the loop stops above index 0.
        long i = getCursor().getCount() - 1;
        while(i > 0){

            getCursor().moveToPosition((int)i);
            long modifiedDate = getCursor().getLong(getCursor().getColumnIndex("MODIFIEDDATE"));
            // The loop stops at the first smaller value found from the end, without checking the
            // rows before it.
            if(modifiedDate < curvalue){
                curvalue = modifiedDate;
                break;
            }

            i--;
        }

        return curvalue;
    }

    /**
     * Handles dismiss clicks for unpin icons and for the survey and delegation holders; it expects
     * the clicked view's tag to be a ViewData whose id names the notification.
     */
    private class DismissClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Without a network the error is shown and no dismiss callback fires.
            if( !DetectNetworkConnection.isNetworkAvailable(context) ) {
                NetworkConnectivityHelper.getInstance().showConnectivityError( (AppCompatActivity)context );
                return;
            }

            // onDismiss fires before the request is sent, so the owner learns about the dismissal
            // before the result arrives.
            if(mNotificationDismissListener != null){
                mNotificationDismissListener.onDismiss();
            }

            final ViewData viewData = (ViewData) v.getTag();


            // A dismissed survey is logged to survey analytics with an empty SurveyData before the
            // request is sent.
            if (surveyAnalytics != null && "survey".equalsIgnoreCase(((ViewData) v.getTag()).type)) {

                if(surveyAnalytics != null ) {
                    surveyAnalytics.logSurveySubmitDismissed(new SurveyData());
                }
            }

            // The outcome reaches the owner only through onDismissOk or onDismissFail; the list
            // changes only when the underlying data updates.
            mDataProvider.dismissNotification(new DataListener<Void>() {
                @Override
                public void onSuccess(Void data) {
                    if(mNotificationDismissListener != null){
                        mNotificationDismissListener.onDismissOk();
                    }
                }
                @Override
                public void onError(ErrorCode errorCode) {
                    if(mNotificationDismissListener != null){
                        mNotificationDismissListener.onDismissFail();
                    }
                }
            }, viewData.id);
        }
    }

}
