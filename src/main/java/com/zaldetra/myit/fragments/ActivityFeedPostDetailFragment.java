/*
 * Shows one activity-feed item above its list of comments. The item is fetched through a
 * DataProvider, copied into member fields by updateDetailsUI(FeedItem), and then laid out by the
 * no-argument updateDetailsUI according to the item's type string. Comments come from a
 * CursorLoader and fill a ListView whose header view holds the item itself. Like, reply, delete
 * and comment actions either call the provider or start other activities; a finished comment comes
 * back through onActivityResult, which posts it and reloads the item. The host activity must
 * implement Callbacks, which drives a busy indicator and the likes list; after detach, calls go to
 * a no-op implementation.
 */
package com.zaldetra.myit.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.ShareFeedItemActivity;
import com.zaldetra.myit.activities.SuperboxActivity;
import com.zaldetra.myit.adapters.ActivityFeedCommentCursorAdapter;
import com.zaldetra.myit.components.AllAttachmentViewComponent;
import com.zaldetra.myit.components.AttachmentViewComponent;
import com.zaldetra.myit.components.ProfileImageIcon;
import com.zaldetra.myit.components.SuperboxTextView;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.Comment;
import com.zaldetra.myit.data.model.FeedItem;
import com.zaldetra.myit.data.model.Like;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.dialogs.StyleUtils;
import com.zaldetra.myit.error.ErrorHandler;
import com.zaldetra.myit.socialprofiles.ProfileDetailBaseActivity;
import com.zaldetra.myit.tasks.AppointmentLocationTask;
import com.zaldetra.myit.tasks.BroadcastTask;
import com.zaldetra.myit.tasks.LocationTask;
import com.zaldetra.myit.tasks.ServiceAvailabilityTask;
import com.zaldetra.myit.tasks.ServiceRequestTask;
import com.zaldetra.myit.util.DateUtil;
import com.zaldetra.myit.util.DetectNetworkConnection;
import com.zaldetra.myit.util.IOUtils;
import com.zaldetra.myit.util.LoaderIdGenerator;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs an item id from the fragment arguments or, failing that, from the host activity's intent.
 * Without one, loadData returns at once and nothing is fetched or shown.
 */
public class ActivityFeedPostDetailFragment extends MyitBaseFragment implements
                                                                     LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "ActivityFeedPostDetailFragment";

    /**
     * Both ids are static final, so they are taken once when the class is initialized and every
     * instance of this fragment shares the same two loader ids.
     */
    private static final int commentsLoader = LoaderIdGenerator.getSingleton().getNextLoaderId();
    private static final int profileLoader = LoaderIdGenerator.getSingleton().getNextLoaderId();

    /**
     * Keys for the item id and the open-comment-at-once flag. onCreate reads them from the
     * fragment arguments when a bundle is set, and otherwise from the activity intent extras.
     */
    public static final String ARG_STREAM_ITEM_ID = "stream_item_id";
    public static final String ARG_STREAM_START_COMMENT = "stream_auto_comment";

    /**
     * A callback interface that all activities containing this fragment must
     * implement.
     */
    public interface Callbacks {

        /**
         * Call to when the 'Likes' panel is clicked.
         * @param itemId The itemID of the feed item.
         */
        void onLikesSelected(String itemId);

        /**
         * This fragment passes true before each feed-item or like request and false once that
         * request finishes or fails.
         */
        void showBusyWait(final boolean hide);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {

        // Ignored while the fragment is detached, so late provider callbacks can still call
        // mCallbacks without a null check.
        @Override
        public void onLikesSelected(final String itemId) {
        }

        @Override
        public void showBusyWait(final boolean hide) {
        }

    };

    /**
     * The fragment's current callback object.
     */
    private Callbacks mCallbacks = sDummyCallbacks;

    /**
     * These views come from the list header layout, except errorServerContainer, containerPost and
     * labPost, which are looked up in the root layout.
     */
    private TextView labTitle;
    private SuperboxTextView labMessage;
    private TextView labMessageCount;
    private TextView labTimestamp;
    private TextView labLikeMessage;
    private TextView labLikeCount;
    private ProfileImageIcon ivProfile;
    private TextView labProfileOverlayText;
    private ImageView ivOther;
    private ImageView ivLike;
    private ImageView ivMessage;
    private ImageView ivReply;
    private ImageView ivDelete;
    private View errorServerContainer;
    private RelativeLayout containerLikes;
    private RelativeLayout containerPost;
    private View extraContainer;
    private ImageView ivExtra;
    private TextView labExtra;
    private TextView labPost;
    private ListView lstComments;
    private AttachmentViewComponent attachmentContainer;
    private AllAttachmentViewComponent allAttachmentContainer;

    /**
     * Stays null when neither the arguments nor the intent carry an id; loadData then skips every
     * request, while the click handlers still pass this null id on.
     */
    private String itemId = null;
    /**
     * Feed object type string from the server. It picks the layout branch in updateDetailsUI and,
     * in the delete handler, whether a confirmation dialog is shown first.
     */
    private String type;
    /**
     * Set from the fetched feed item, and set again from the profile loader's "elementId" argument
     * in onCreateLoader.
     */
    private String createdById = null;
    private String firstName;
    private String lastName;
    private long createDate;
    private String feedText;
    /**
     * JSON text of type-specific details; the branches read its "location", "time", "feedId" and
     * "status" keys.
     */
    private String feedData;
    /**
     * Chooses likeRemove over likeAdd in likeEdit and picks the like icon and like message in
     * updateDetailsUI.
     */
    private boolean selfLike = false;
    private int likeCount = 0;
    private boolean startComment = false;
    /**
     * True while a like or unlike request is pending, so extra taps on the like icon are ignored.
     * It is cleared on success right after feedItem is requested, or on error by hideProgress.
     */
    private boolean waitingOnLikeCall = false;
    /**
     * JSON array text of attachment metadata; null, empty or "[]" hides both attachment views.
     */
    private String attachmentMetaDataJSON;

    private ActivityFeedCommentCursorAdapter adapter;
    private DataProvider mDataProvider;

    /**
     * Cached user login read lazily by getLoggedInUserId.
     */
    private String loggedInUserId;
    /**
     * Once true, later profile-loader results are ignored and the placeholder image is not put
     * back when the header is redrawn.
     */
    private boolean profileImageLoaded = false;

    public static final int FRAGMENT_TITLE_RESOURCE_ID = R.string.title_activity_stream_detail;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ActivityFeedPostDetailFragment() {
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }

    /**
     * Nothing extra is saved; onCreate refetches the item by id, and a non-null saved state only
     * stops the comment editor from opening again.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * @return the identity of the current user. This method
     *              can be called to find out the identity of the logged in user
     *              without hitting the disk every time. This identity gets read from disk
     *              only once (and only if requested). Further calls return a cached value.
     */
    public String getLoggedInUserId() {
        // Only a non-null value is cached, so if the preferences return null the next call reads
        // them again.
        if (loggedInUserId == null) {
            // read it from disk
            loggedInUserId = MyitApplication.getPreferencesManager().getUserLogin();
        }
        return loggedInUserId;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // An arguments bundle takes priority: when it is set but lacks the id, itemId stays null
        // and the intent is not consulted.
        if (getArguments() != null) {
            // Load the content for this fragment
            itemId = getArguments().getString(ARG_STREAM_ITEM_ID, null);
            startComment = getArguments().getBoolean(ARG_STREAM_START_COMMENT, false);
        } else if (getActivity().getIntent().hasExtra(ARG_STREAM_ITEM_ID)) {
            itemId = getActivity().getIntent().getStringExtra(ARG_STREAM_ITEM_ID);
            startComment = getActivity().getIntent().getBooleanExtra(ARG_STREAM_START_COMMENT, false);
        }

        mDataProvider = DataProviderFactory.create();
        // Offline, a toast is shown and the request is skipped, but loadData below still runs.
        if (DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(getActivity())) {
            // Both callbacks are empty; the list on screen is filled only by the comments loader
            // started in loadData.
            mDataProvider.comments(new DataListener<List<Comment>>() {

                @Override
                public void onError(final ErrorCode errorCode) {
                }

                @Override
                public void onSuccess(final List<Comment> data) {
                }
            }, itemId);
        }

        // Starts the item fetch and the comments loader before the views exist; an item returned
        // before onCreateView runs would reach view fields that are still null.
        loadData();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_post_details, container, false);

        // Inflated without a parent so it can be handed to the ListView as a header, which owns
        // its layout parameters.
        View header = inflater.inflate(R.layout.activityfeed_comment_list_header, null);

        labTitle = (TextView) header.findViewById(R.id.labTitle);
        labTimestamp = (TextView) header.findViewById(R.id.labTimestamp);
        labMessage = (SuperboxTextView) header.findViewById(R.id.labMessage);
        labMessageCount = (TextView) header.findViewById(R.id.labFeedMessage);
        labLikeMessage = (TextView) header.findViewById(R.id.labLikes);
        labLikeCount = (TextView) header.findViewById(R.id.labLike);

        ivProfile = (ProfileImageIcon) header.findViewById(R.id.ivProfile);
        labProfileOverlayText = (TextView) header.findViewById(R.id.labProfileOverlayText);
        ivOther = (ImageView) header.findViewById(R.id.ivOther);
        ivLike = (ImageView) header.findViewById(R.id.ivLike);
        ivMessage = (ImageView) header.findViewById(R.id.ivFeedMessage);
        ivReply = (ImageView) header.findViewById(R.id.ivReply);
        ivDelete = (ImageView) header.findViewById(R.id.ivDelete);
        // Shown only when the feed item fetch fails.
        errorServerContainer = rootView.findViewById(R.id.error_server_container);

        containerLikes = (RelativeLayout) header.findViewById(R.id.containerLikes);
        extraContainer = header.findViewById(R.id.extraContainer);
        ivExtra = (ImageView) header.findViewById(R.id.ivExtra);
        labExtra = (TextView) header.findViewById(R.id.labExtra);
        attachmentContainer = (AttachmentViewComponent) header.findViewById(R.id.attachmentContainer);
        allAttachmentContainer = (AllAttachmentViewComponent) header.findViewById(R.id.allAttachmentContainer);

        containerPost = (RelativeLayout) rootView.findViewById(R.id.containerPost);
        labPost = (TextView) rootView.findViewById(R.id.labPost);

        lstComments = (ListView) rootView.findViewById(R.id.lstComments);
        lstComments.setHeaderDividersEnabled(false);
        // The header is added before setAdapter, which older ListView versions require; it then
        // scrolls with the comments.
        lstComments.addHeaderView(header);

        // The adapter binds its views itself, so no column mapping is given.
        String[] projection = new String[] { };
        int[] uiToBindTo = new int[] { };

        // Starts with no cursor; onLoadFinished swaps in the comments cursor and onLoaderReset
        // swaps it out again.
        adapter = new ActivityFeedCommentCursorAdapter(getActivity(),
                R.layout.activityfeed_comment_list_item, null, projection,
                uiToBindTo, 0);
        lstComments.setAdapter(adapter);

        ivLike.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Ignores taps while a like call is pending or when no item id is known.
                if (!waitingOnLikeCall && itemId != null) {
                    likeEdit();
                }
            }
        });
        // Clears only the left padding and keeps the other three sides as set by the layout.
        ivLike.setPadding(0, ivLike.getPaddingTop(), ivLike.getPaddingRight(),
                ivLike.getPaddingBottom());
        // Hidden here once and again by each type branch of updateDetailsUI, so the message icon
        // and count never show.
        ivMessage.setVisibility(View.GONE);
        labMessageCount.setVisibility(View.GONE);

        ivReply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (!DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(getActivity())) {
                    return;
                }

                // The share activity is started through the host activity with request code 257,
                // so its result goes to the activity and not to this fragment's onActivityResult.
                Intent intent = new Intent(getActivity(), ShareFeedItemActivity.class);
                intent.putExtra("feed_item_id", itemId);
                intent.putExtra("feed_item_text", labMessage.getSuperboxText());
                getActivity().startActivityForResult(intent, 257);
            }
        });
        // The delete icon is shown by updateDetailsUI for request and service items, for personal
        // posts only when created by the logged-in user, and is hidden for appointments and
        // broadcasts.
        ivDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (!DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(getActivity())) {
                    return;
                }

                // Service requests and personal posts such as microblog, check-in/out and
                // reservation ask for confirmation first. Every other type is deleted at once. In
                // each case the activity finishes once the delete succeeds.
                if ("request".equals(type)) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle(R.string.service_request_cancel_confirmation_title);
                    alert.setMessage(R.string.service_request_cancel_confirmation_message);
                    alert.setCancelable(false);

                    alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                        public void onClick(final DialogInterface dialog, final int id) {
                                // On success the host activity is finished, so the deleted item is
                                // not shown again; the null check covers a callback that arrives
                                // after detach.
                                mDataProvider.deleteFeedItem(new DataListener<Void>() {
                                    @Override
                                    public void onSuccess(final Void data) {
                                        if (getActivity() != null) {
                                            getActivity().finish();
                                        }
                                    }

                                    @Override
                                    public void onError(final ErrorCode code) {
                                        showRequestError();
                                    }
                                }, itemId);
                        }
                    });

                    alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();

                    // The style is applied to the dialog after show() has been called on it.
                    StyleUtils.applyBmcStyle(alertDialog);
                 } else if ("microblog".equals(type) || "checkout".equals(type)
                        || "checkin".equals(type) || "reservation".equals(type)) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle(R.string.activity_feed_remove_title);
                    alert.setMessage(R.string.activity_feed_remove_message);
                    alert.setCancelable(false);

                    alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                        public void onClick(final DialogInterface dialog, final int id) {
                                mDataProvider.deleteFeedItem(new DataListener<Void>() {
                                    @Override
                                    public void onSuccess(final Void data) {
                                        if (getActivity() != null) {
                                            getActivity().finish();
                                        }
                                    }

                                    @Override
                                    public void onError(final ErrorCode code) {
                                        showRequestError();
                                    }
                                }, itemId);
                        }
                    });

                    alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();

                    StyleUtils.applyBmcStyle(alertDialog);
                } else {
                        mDataProvider.deleteFeedItem(new DataListener<Void>() {
                            @Override
                            public void onSuccess(final Void data) {
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }

                            @Override
                            public void onError(final ErrorCode code) {
                                showRequestError();
                            }
                        }, itemId);
                }
            }
        });

        containerLikes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The host opens the likes list; after detach the call goes to the no-op
                // callbacks.
                mCallbacks.onLikesSelected(itemId);
            }
        });

        labPost.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (!DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(getActivity())) {
                    return;
                }

                // Started from the fragment with request code 1, so the typed comment returns to
                // this fragment's onActivityResult.
                Intent intent = new Intent(getActivity(), SuperboxActivity.class);
                intent.putExtra("commentOnlyMode", true);
                startActivityForResult(intent, 1);
            }
        });

        containerPost.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (!DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(getActivity())) {
                    return;
                }

                // Same action as tapping labPost, so either area opens the comment-only editor.
                Intent intent = new Intent(getActivity(), SuperboxActivity.class);
                intent.putExtra("commentOnlyMode", true);
                startActivityForResult(intent, 1);
            }
        });

        // Open the comment screen right away when requested on first creation.
        if (savedInstanceState == null && startComment) {
            (new Handler()).post(new Runnable() {

                @Override
                public void run() {
                    if (!DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(getActivity())) {
                        return;
                    }

                    Intent intent = new Intent(getActivity(), SuperboxActivity.class);
                    intent.putExtra("commentOnlyMode", true);
                    startActivityForResult(intent, 1);
                }
            });

        }
        return rootView;
    }

    /**
     * Toggles the user's like on the item. On success selfLike is flipped and the item is fetched
     * again, which overwrites selfLike and likeCount with the server's values and redraws the
     * header; on error the busy indicator is hidden and the flag cleared.
     */
    private void likeEdit() {
        // feedItem shows the busy indicator again and hides it when its own fetch ends, so a
        // successful toggle is covered until the redraw.
        mCallbacks.showBusyWait(true);
        waitingOnLikeCall = true;

        if (selfLike) {
                mDataProvider.likeRemove(new DataListener<List<Like>>() {
                    @Override
                    public void onSuccess(final List<Like> data) {
                        selfLike = false;
                        feedItem();
                        waitingOnLikeCall = false;
                    }

                    @Override
                    public void onError(final ErrorCode code) {
                        hideProgress();
                    }
                }, itemId);
        } else {
                mDataProvider.likeAdd(new DataListener<List<Like>>() {
                    @Override
                    public void onSuccess(final List<Like> data) {
                        selfLike = true;
                        feedItem();
                        waitingOnLikeCall = false;
                    }

                    @Override
                    public void onError(final ErrorCode code) {
                        hideProgress();
                    }
                }, itemId);
        }
    }

    /**
     * Undoes likeEdit's busy state after a failed like request so the like icon responds to taps
     * again.
     */
    private void hideProgress() {
        mCallbacks.showBusyWait(false);
        waitingOnLikeCall = false;
    }

    private void showRequestError() {
        // Provider callbacks can arrive after the fragment is detached, when getActivity() returns
        // null.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), R.string.gethelp_search_unknown_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the comment editor started from this fragment; other codes are left to
        // the superclass.
        if (requestCode == 1) {

            // The comment text is read from the "comment" extra only when the editor returns
            // RESULT_OK.
            if (resultCode == Activity.RESULT_OK) {
                String text = data.getStringExtra("comment");
                postComment(text);
            }

            // Runs whatever the result code was: the item is fetched again, the comment event is
            // broadcast and the comments are requested, without waiting on postComment's request.
            loadData();
            sendPostCommentMessage();

            mDataProvider.comments(new DataListener<List<Comment>>() {
                @Override
                public void onError(final ErrorCode errorCode) {
                }

                @Override
                public void onSuccess(final List<Comment> data) {
                }
            }, itemId);
        }
    }

    private void sendPostCommentMessage() {
        // Local broadcast with the action "PostCommentEvent" and no extras; it is delivered only
        // to receivers registered through LocalBroadcastManager in this app.
        Intent commonMessage = new Intent("PostCommentEvent");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(commonMessage);
    }

    /**
     * Fetches the item and attaches the comments loader. initLoader reconnects to a running loader
     * with the same id instead of making a new one, so calling this more than once does not
     * duplicate the comment query.
     */
    private void loadData() {

        if (itemId == null) {
            return;
        }

        feedItem();
        getLoaderManager().initLoader(commentsLoader, null, this);
    }

    /**
     * Posts a comment on the current item. Null or empty text and an offline device stop it early,
     * the latter with a toast; a failure shows the generic error toast and a success needs no
     * action here.
     */
    private void postComment(final String text) {

        if (text == null || text.length() <= 0) {
            return;
        }

        if (!DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(getActivity())) {
            return;
        }

        mDataProvider.postComment(new DataListener<List<Comment>>() {
            @Override
            public void onError(final ErrorCode errorCode) {
                showRequestError();
            }

            @Override
            public void onSuccess(final List<Comment> data) {
            }
        }, itemId, text);
    }

    /**
     * Fetches the item by id. On success the fields are copied and the header is redrawn. On
     * failure the error container is shown, the main views are hidden and handleError finishes the
     * host activity, so the screen does not stay open without data.
     */
    private void feedItem() {

        mCallbacks.showBusyWait(true);
            mDataProvider.feedItem(new DataListener<FeedItem>() {
                @Override
                public void onSuccess(final FeedItem data) {
                    updateDetailsUI(data);
                    mCallbacks.showBusyWait(false);
                }

                @Override
                public void onError(final ErrorCode code) {
                    errorServerContainer.setVisibility(View.VISIBLE);
                    hideUI();
                    handleError();
                    mCallbacks.showBusyWait(false);
                }
            }, itemId);
    }

    /**
     * The comments loader needs no arguments. The profile loader needs args holding "elementId",
     * which is also stored in createdById; any other id returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {

        CursorLoader result = null;

        if (id == commentsLoader) {
            // No selection is given, so every row at the comment URI is shown, ordered by the
            // MODIFIEDDATE column.
            result = new CursorLoader(getActivity(), MyitContentProvider.CONTENT_ACTIVITY_COMMENT_URI,
                    null, null, null, "MODIFIEDDATE");
        } else if (id == profileLoader) {
            createdById = args.getString("elementId");
            result = new CursorLoader(getActivity(), MyitContentProvider.CONTENT_PROFILE_URI,
                    null, "ELEMENTID = ?", new String[] { createdById }, null);
        }

        return result;
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {

        // Comment cursors go straight to the adapter; profile cursors set the creator's image.
        if (loader.getId() == commentsLoader) {
            adapter.swapCursor(data);
        } else if (loader.getId() == profileLoader) {

            if (profileImageLoaded) {
                // the profile image is already loaded
                return;
            }

            // moveToNext moves the new cursor from before the first row to the first row. A cached
            // row is used only for someone other than the logged-in user; for the user's own
            // posts, or when no row exists, the profile is fetched from the provider.
            if (!createdById.equals(getLoggedInUserId()) && data.moveToNext()) {
                SocialProfileVO profile = new SocialProfileVO(data);
                ivProfile.setImageDataBase64(profile.getThumbnail(), profile.getProfileTypeParsed());
                profileImageLoaded = true;
                // After the first image is set the profile loader is dropped, so later profile
                // table changes do not rerun this.
                getLoaderManager().destroyLoader(profileLoader);
            } else {
                // The loader is kept here, so each later cursor delivery repeats this request
                // until one succeeds and profileImageLoaded is set; a failed request changes
                // nothing.
                mDataProvider.profile(new DataListener<SocialProfileVO>() {
                    @Override
                    public void onSuccess(final SocialProfileVO profile) {
                        ivProfile.setImageDataBase64(profile.getThumbnail(), profile.getProfileTypeParsed());
                        profileImageLoaded = true;
                    }

                    @Override
                    public void onError(final ErrorCode code) {

                    }
                }, createdById, SocialItemType.PEOPLE);
            }
        }
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        // Only the comments loader feeds the adapter; the profile loader holds no cursor that must
        // be released.
        if (loader.getId() == commentsLoader) {
            adapter.swapCursor(null);
        }
    }

    /**
     * Lays out the header from the member fields, so updateDetailsUI(FeedItem) must fill them
     * first. Each type branch sets the icons, title and extra row it needs; a JSON parse error
     * stops the branch part way and is only logged.
     */
    private void updateDetailsUI() {

        // Pattern comes from a string resource and is used only for the appointment title.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
        simpleDateFormat.applyPattern(getString(R.string.activity_feed_appt_date_format));

        // "[]" is checked as text, so an empty array skips parsing and hides both attachment
        // views.
        if (attachmentMetaDataJSON != null && attachmentMetaDataJSON.length() > 0
                && !attachmentMetaDataJSON.equals("[]")) {

            try {
                JSONArray jsonArray = new JSONArray(attachmentMetaDataJSON);
                attachmentContainer.setVisibility( View.GONE );
                allAttachmentContainer.clearImages();
                allAttachmentContainer.setVisibility(View.VISIBLE);
                allAttachmentContainer.setViewThumbnailJson(jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            attachmentContainer.setVisibility(View.GONE);
            allAttachmentContainer.setVisibility(View.GONE);
        }

        labTimestamp.setText(DateUtil.getDateTimeString(createDate));
        labMessage.setSuperboxText(feedText);

        // Like count and icon are set for every type; the type branches then show or hide them.
        labLikeCount.setText("" + likeCount);
        int iconResource = R.drawable.feed_like;
        if (selfLike) {
            iconResource = R.drawable.feed_like_selected;
        }
        ivLike.setImageResource(iconResource);

        // With selfLike true and likeCount 5 the message is the "you and others" text with 4; with
        // selfLike false, a count of 1 uses the single-like text and a count of 3 the multi-like
        // text with 3.
        if (likeCount > 0) {
            String messageLikes = "";

            if (selfLike) {
                switch (likeCount) {
                    case 0:
                        messageLikes = getResources().getString(R.string.gethelp_search_unknown_error);
                        break;
                    case 1:
                        messageLikes = getResources().getString(R.string.activity_stream_you_like);
                        break;
                    case 2:
                        messageLikes = getResources().getString(R.string.activity_stream_you_and_one_like);
                        break;
                    default:
                        messageLikes = getString(R.string.activity_stream_you_and_multi_like, Integer.valueOf(likeCount - 1));
                        break;
                }
            } else {
                switch (likeCount) {
                    case 0:
                        messageLikes = "";
                        break;
                    case 1:
                        messageLikes = getResources().getString(R.string.activity_stream_one_like);
                        break;
                    default:
                        messageLikes = getResources().getString(R.string.activity_stream_multi_like,
                                Integer.valueOf(likeCount));
                        break;
                }
            }

            labLikeMessage.setText(messageLikes);
            containerLikes.setVisibility(View.VISIBLE);
        } else {
            containerLikes.setVisibility(View.GONE);
        }

        // Every JSONException from parsing feedData lands in the catch below, so layout steps
        // after the failed parse in that branch are skipped.
        try {
            // Personal posts show the creator's profile image and name, with taps on either
            // opening the person's profile.
            if ("microblog".equals(type) || "checkout".equals(type)
                    || "checkin".equals(type)) {
                // Once the real image has been set, later redraws (for example after a like
                // toggle) leave it in place.
                if (!profileImageLoaded) {
                    ivProfile.setImageResource(R.drawable.placeholder_profile_80);
                }

                // The listener reads the creator id back from the tag, and a null tag makes the
                // tap do nothing.
                ivProfile.setTag(createdById);
                ivProfile.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        String elementId = (String) v.getTag();
                        if (elementId != null) {
                           ProfileDetailBaseActivity.startProfileDetailActivity(getActivity(), elementId, SocialItemType.PEOPLE);
                        }
                    }
                });
                labTitle.setTag(createdById);
                labTitle.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        String elementId = (String) v.getTag();
                        if (elementId != null) {
                            ProfileDetailBaseActivity.startProfileDetailActivity(getActivity(), elementId, SocialItemType.PEOPLE);
                        }
                    }
                });

                ivLike.setVisibility(View.VISIBLE);
                ivMessage.setVisibility(View.GONE);
                ivReply.setVisibility(View.VISIBLE);

                // Only the creator of the post gets the delete icon.
                if (createdById.equals( getLoggedInUserId())) {
                    ivDelete.setVisibility( View.VISIBLE );
                } else {
                    ivDelete.setVisibility( View.GONE );
                }

                labLikeCount.setText(Integer.toString(likeCount));
                if (likeCount > 0) {
                    labLikeCount.setVisibility(View.VISIBLE);
                } else {
                    labLikeCount.setVisibility(View.GONE);
                }
                labMessageCount.setVisibility(View.GONE);

                String locationId = null;
                JSONObject feedDetails = new JSONObject(feedData);
                if (feedDetails.has("location")) {
                    // LocationTask fills labExtra and ivExtra from the content resolver with the
                    // location id. The listeners open the location profile for the id stored in
                    // the tapped view's tag and do nothing when the tag is null.
                    extraContainer.setVisibility(View.VISIBLE);
                    labExtra.setTextColor(getActivity().getResources().getColor(R.color.link_text_color));
                    locationId = feedDetails.getString("location");
                    new LocationTask(getActivity().getContentResolver(), locationId,
                            labExtra, ivExtra).execute();
                    ivExtra.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            String elementId = (String) v.getTag();
                            if (elementId != null) {
                                Intent intent = ProfileDetailBaseActivity.prepareProfileDetailsActivityIntent(getActivity());
                                intent.putExtra("id_key", elementId);
                                intent.putExtra("type_key",
                                        IOUtils.encodeEnumToInt(SocialItemType.LOCATION));
                                getActivity().startActivity(intent);
                            }
                        }
                    });
                    labExtra.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            String elementId = (String) v.getTag();
                            if (elementId != null) {
                                Intent intent = ProfileDetailBaseActivity.prepareProfileDetailsActivityIntent(getActivity());
                                intent.putExtra("id_key", elementId);
                                intent.putExtra("type_key",
                                        IOUtils.encodeEnumToInt(SocialItemType.LOCATION));
                                getActivity().startActivity(intent);
                            }
                        }
                    });
                } else {
                    extraContainer.setVisibility(View.GONE);
                }

                // "Ana" and "Lee" give "Ana Lee", a missing last name gives "Ana", and a missing
                // first name gives an empty title.
                if (firstName != null) {
                    if (lastName != null) {
                        labTitle.setText(firstName + " " + lastName);
                    } else {
                        labTitle.setText(firstName);
                    }
                } else {
                    labTitle.setText("");
                }

                // Prepare the loader. Either re-connect with an existing one, or start a new one.
                Bundle bundle = new Bundle();
                bundle.putString("elementId", createdById);
                getLoaderManager().initLoader(profileLoader, bundle, this);
            } else if ("appointment".equals(type)) {
                ivProfile.setVisibility(View.INVISIBLE);
                ivOther.setVisibility(View.VISIBLE);
                ivOther.setImageResource(R.drawable.mobile_alert_appointment);

                ivLike.setVisibility(View.GONE);
                ivMessage.setVisibility(View.GONE);
                ivReply.setVisibility(View.GONE);
                ivDelete.setVisibility(View.GONE);
                labLikeCount.setVisibility(View.GONE);
                labMessageCount.setVisibility(View.GONE);

                extraContainer.setVisibility(View.VISIBLE);
                labExtra.setTextColor(getActivity().getResources().getColor(R.color.link_text_color));
                JSONObject feedDetails = new JSONObject(feedData);
                // The "time" value is multiplied by 1000 to get milliseconds; for example 1000
                // gives 1,000,000 ms.
                long apptDate = feedDetails.getLong("time") * 1000;

                labTitle.setText(getString(R.string.activity_stream_appointment) +
                        " " + simpleDateFormat.format(apptDate));

                // display date in profile overlay
                labProfileOverlayText.setVisibility(View.VISIBLE);
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date(apptDate));
                int day = cal.get(Calendar.DAY_OF_MONTH);
                // Single-digit days get a leading space, so day 7 shows as " 7" and day 15 as
                // "15", giving both the same width.
                if (day <= 9) {
                    labProfileOverlayText.setText(" " + day);
                } else {
                    labProfileOverlayText.setText(day + "");
                }

                // The item's "feedId" is the appointment id; AppointmentLocationTask uses it and
                // any "location" text to fill the location row.
                String apptId = feedDetails.getString("feedId");
                // Location code block
                String locationText = null;
                if (feedDetails.has("location")) {
                    locationText = feedDetails.getString("location");
                }

                new AppointmentLocationTask(getActivity().getContentResolver(), apptId,
                        locationText, labExtra, ivExtra).execute();
                ivExtra.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        String elementId = (String) v.getTag();
                        if (elementId != null) {
                            Intent intent = ProfileDetailBaseActivity.prepareProfileDetailsActivityIntent(getActivity());
                            intent.putExtra("id_key", elementId);
                            intent.putExtra("type_key",
                                    IOUtils.encodeEnumToInt(SocialItemType.LOCATION));
                            getActivity().startActivity(intent);
                        }
                    }
                });
                labExtra.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        String elementId = (String) v.getTag();
                        if (elementId != null) {
                            Intent intent = ProfileDetailBaseActivity.prepareProfileDetailsActivityIntent(getActivity());
                            intent.putExtra("id_key", elementId);
                            intent.putExtra("type_key",
                                    IOUtils.encodeEnumToInt(SocialItemType.LOCATION));
                            getActivity().startActivity(intent);
                        }
                    }
                });
            } else if ("request".equals(type)) {
                JSONObject feedDetails = new JSONObject(feedData);
                String reqId = feedDetails.getString( "feedId" );

                ivProfile.setVisibility(View.INVISIBLE);
                ivOther.setVisibility(View.VISIBLE);
                ivOther.setImageResource(R.drawable.header_request);

                ivLike.setVisibility(View.GONE);
                ivMessage.setVisibility(View.GONE);
                ivReply.setVisibility(View.GONE);
                ivDelete.setVisibility(View.VISIBLE);
                labLikeCount.setVisibility(View.GONE);
                labMessageCount.setVisibility(View.GONE);

                extraContainer.setVisibility(View.VISIBLE);
                ivExtra.setVisibility(View.GONE);
                // Listeners are cleared because labExtra and ivExtra may still hold location
                // listeners from an earlier redraw.
                ivExtra.setOnClickListener(null);
                labExtra.setOnClickListener(null);
                labExtra.setTextColor(getActivity().getResources().getColor(R.color.light_gray_text_color));
                labExtra.setText(getActivity().getString(R.string.status_colon) + " " +
                        localizeSocialStatus(getActivity(), feedDetails.getString("status")));

                new ServiceRequestTask(getActivity().getContentResolver(), reqId, labTitle).execute();
            } else if ("broadcast".equals(type)) {
                ivProfile.setVisibility(View.INVISIBLE);
                ivOther.setVisibility(View.VISIBLE);
                ivOther.setImageResource(R.drawable.broadcast);

                ivLike.setVisibility(View.GONE);
                ivMessage.setVisibility(View.GONE);
                ivReply.setVisibility(View.GONE);
                ivDelete.setVisibility(View.GONE);
                labLikeCount.setVisibility(View.GONE);
                labMessageCount.setVisibility(View.GONE);

                extraContainer.setVisibility(View.GONE);

                ivExtra.setOnClickListener(null);
                labExtra.setOnClickListener(null);

                JSONObject feedDetails = new JSONObject(feedData);
                String broadcastId = feedDetails.getString("feedId");
                new BroadcastTask(getActivity().getContentResolver(), broadcastId, labTitle).execute();
            } else if( "service".equals(type) ) {
                ivProfile.setVisibility(View.INVISIBLE);
                ivOther.setVisibility(View.VISIBLE);
                ivOther.setImageResource(R.drawable.alert_issue);

                ivLike.setVisibility(View.VISIBLE);
                ivMessage.setVisibility(View.GONE);
                ivReply.setVisibility(View.VISIBLE);
                ivDelete.setVisibility(View.VISIBLE);

                labLikeCount.setText( Integer.toString( likeCount ) );
                if( likeCount > 0 ) {
                    labLikeCount.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE, so the count keeps its space next to the like
                    // icon.
                    labLikeCount.setVisibility(View.INVISIBLE);
                }

                labMessageCount.setVisibility(View.GONE);

                extraContainer.setVisibility(View.GONE);

                JSONObject feedDetails = new JSONObject(feedData);
                String serviceId = feedDetails.getString("feedId");
                new ServiceAvailabilityTask(getActivity().getContentResolver(), serviceId, labTitle).execute();
            } else {
                labMessageCount.setVisibility(View.GONE);
                labProfileOverlayText.setVisibility(View.GONE);

                if (firstName != null) {
                    if (lastName != null) {
                        labTitle.setText(firstName + " " + lastName);
                    } else {
                        labTitle.setText(firstName);
                    }
                } else {
                    labTitle.setText("");
                }

                ivExtra.setOnClickListener(null);
                labExtra.setOnClickListener(null);
            }
        } catch (JSONException e) {
            // Logs under a tag naming onLoadFinished, even though the parse runs in
            // updateDetailsUI.
            Log.e("ActivityFeedPostDetailFragment.onLoadFinished",
                    "Unable to parse feedData JSON", e);
        }
    }

    /**
     * @return i18n status string based on the key
     */
    private String localizeSocialStatus(final Context context, final String statusKey) {
        // All four strings are loaded before matching, and only one is returned.
        String openStatusString = context.getString(R.string.request_activity_status_open);
        String closedStatusString = context.getString(R.string.request_activity_status_closed);
        String inProgressStatusString = context.getString(R.string.request_activity_status_in_progress);
        String defaultStatusString = context.getString(R.string.request_activity_status_unknown);

        String statusDescription = null;

        // Matching is case-sensitive: "OPEN", "CLOSED" and "IN-PROGRESS" map to their own strings,
        // while any other key, including null, maps to the unknown-status text.
        if ("OPEN".equals(statusKey)) {
            statusDescription = openStatusString;
        } else if ("CLOSED".equals(statusKey)) {
            statusDescription = closedStatusString;
        } else if ("IN-PROGRESS".equals(statusKey)) {
            statusDescription = inProgressStatusString;
        } else {
            statusDescription = defaultStatusString;
        }

        return statusDescription;
    }

    /**
     * Reports the failure to open the item, then closes the host activity.
     */
    private void handleError() {
        ErrorHandler.handleOpenError(getActivity());
        getActivity().finish();
    }

    /**
     * Hides the attachment, likes and comment-entry areas so only the error container is left on
     * screen.
     */
    private void hideUI() {
        attachmentContainer.setVisibility(View.GONE);
        allAttachmentContainer.setVisibility(View.GONE);
        containerLikes.setVisibility(View.GONE);
        containerPost.setVisibility(View.GONE);
    }

    /**
     * Copies the fetched item into member fields and then redraws. The delete handler later reads
     * type, likeEdit reads selfLike, and onLoadFinished reads createdById.
     */
    private void updateDetailsUI(final FeedItem data) {

        type = data.getFeedObjectType();
        createdById = data.getCreatedById();
        firstName = data.getCreatedByFirstName();
        lastName = data.getCreatedByLastName();
        feedData = data.getFeedData();
        createDate = data.getCreateDate();
        feedText = data.getFeedText();
        likeCount = data.getLikeCount();
        selfLike = data.isSelfLike();
        attachmentMetaDataJSON = data.getAttachmentMetadata();

        updateDetailsUI();
    }

    /**
     * @return The Fragment title
     */
    @Override
    public int getTitleResource() {
        return FRAGMENT_TITLE_RESOURCE_ID;
    }
}
