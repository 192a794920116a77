/*
 * Shows the action bar under a feed item: like and comment counts, plus like, comment, reply and
 * delete actions that depend on the item's FeedObjectType. Callers set the item data through the
 * setters and then call refreshView, which resets every child view and applies the layout for that
 * type; the click handlers read the same fields later. Like toggles go through the DataProvider,
 * update likeCount and haveSelfLike in the callback and redraw, while waitForLikeResponse blocks a
 * second request until the first one ends. Successful likes, unlikes and deletes are reported to
 * the optional action receiver with the ACTION_* codes.
 */
package com.zaldetra.myit.components;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.ActivityFeedPostDetailActivity;
import com.zaldetra.myit.activities.ShareFeedItemActivity;
import com.zaldetra.myit.comments.CommentActivity;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.Like;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.dialogs.StyleUtils;
import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;
import com.zaldetra.myit.socialprofiles.holders.PostItemViewHolder;
import com.zaldetra.myit.tasks.ServiceRequestActivityLogCountTask;
import com.zaldetra.myit.util.DetectNetworkConnection;
import com.zaldetra.myit.util.PreferencesManager;
import com.zaldetra.myit.util.ServerResultReceiver;
import com.zaldetra.myit.util.ServiceRequestUtils;
import com.zaldetra.myit.vo.feeddata.FeedObjectType;

import java.util.List;

public class FeedActionBar extends LinearLayout implements ServerResultReceiver.Receiver {

  /**
   * Result codes sent, with a null bundle, to the receiver given to setActionReceiver after a
   * delete, like or unlike succeeds.
   */
  public static final int ACTION_DELETE_CODE = 100;
  public static final int ACTION_LIKE_CODE = 101;
  public static final int ACTION_UNLIKE_CODE = 102;

  private ImageView feedMessageIcon;
  private TextView feedMessageNumber;
  private ImageView likeIcon;
  private TextView likeNumber;
  private ImageView replyIcon;
  private ImageView deleteIcon;

  private FeedObjectType feedType;
  private String itemId;
  /**
   * Used only for REQUEST items: it opens the comment screen, feeds the count task and identifies
   * the request to cancel.
   */
  private String serviceRequestId = null;

  private int likeCount;
  private int commentCount;
  private DataProvider mDataProvider;
  private boolean haveSelfLike;

  private String itemText;

  private String createdById;
  private Context context;

  private boolean hideTrash = false;
  /**
   * True from a like click until its request returns success or error, so repeated taps while a
   * request is pending are ignored.
   */
  private boolean waitForLikeResponse;

  /**
   * Built on a Handler created on the constructing thread, so its results reach onReceiveResult on
   * that thread.
   */
  private ServerResultReceiver mReceiver;

  private PostItemViewHolder.EventListener eventListener;

  /**
   * Read once when the view is built; when off, the reply icon is hidden for microblog-style
   * items.
   */
  private final boolean isFollowingAvailable;

  private ServerResultReceiver mActionReceiver;

  public void setActionReceiver(ServerResultReceiver actionReceiver) {
    mActionReceiver = actionReceiver;
  }

  public FeedActionBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    feedType = null;
    isFollowingAvailable = FeatureSettingsHelper.isFeatureEnabled("Updates");
    initUI();
    initReceiver();
    mDataProvider = DataProviderFactory.create();
  }


  private void initReceiver() {
    mReceiver = new ServerResultReceiver(new Handler());
    mReceiver.setReceiver(this);
  }

  private void initUI() {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.feed_action_bar, this);

    feedMessageIcon = (ImageView) findViewById(R.id.icon_feed_message);
    feedMessageNumber = (TextView) findViewById(R.id.feed_message_number);

    likeIcon = (ImageView) findViewById(R.id.icon_like);
    likeNumber = (TextView) findViewById(R.id.like_number);

    replyIcon = (ImageView) findViewById(R.id.icon_reply);
    deleteIcon = (ImageView) findViewById(R.id.icon_delete);

    setupOnClickListeners();
  }

  /**
   * Toggles the current user's like on itemId: it removes the like when haveSelfLike is set and
   * adds one otherwise. Only the success callback changes haveSelfLike and likeCount and redraws,
   * so a failed request leaves the display as it was. Both outcomes clear waitForLikeResponse.
   * Example: a count of 4 with no self like becomes 5 with the selected icon.
   */
  private void likeEdit() {
    if (haveSelfLike) {
      mDataProvider.likeRemove(new DataListener<List<Like>>() {
        @Override
        public void onSuccess(List<Like> data) {
          waitForLikeResponse = false;
          if (mActionReceiver != null) {
            mActionReceiver.send(ACTION_UNLIKE_CODE, null);
          }
          haveSelfLike = false;
          likeCount--;
          setupMicroblogView();
        }

        @Override
        public void onError(ErrorCode errorCode) {
          waitForLikeResponse = false;
        }
      }, itemId);
    } else {
      mDataProvider.likeAdd(new DataListener<List<Like>>() {
        @Override
        public void onSuccess(List<Like> data) {
          waitForLikeResponse = false;
          if (mActionReceiver != null) {
            mActionReceiver.send(ACTION_LIKE_CODE, null);
          }
          haveSelfLike = true;
          likeCount++;
          setupMicroblogView();
        }

        @Override
        public void onError(ErrorCode errorCode) {
          waitForLikeResponse = false;
        }
      }, itemId);
    }
  }

  private void setupOnClickListeners() {
    likeIcon.setOnClickListener(onLikeClick);
    likeNumber.setOnClickListener(onLikeClick);
    feedMessageIcon.setOnClickListener(onFeedMessageClick);
    feedMessageNumber.setOnClickListener(onFeedMessageClick);
    replyIcon.setOnClickListener(onReplyClick);
    deleteIcon.setOnClickListener(onDeleteClick);
  }

  /**
   * Does nothing unless the network check passes. The flag is set before likeEdit runs so that a
   * callback clearing it cannot be overwritten afterwards.
   */
  private View.OnClickListener onLikeClick = new OnClickListener() {
    @Override
    public void onClick(View v) {
      if (DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(context)) {
        if(!waitForLikeResponse) {
          waitForLikeResponse = true;
          likeEdit();
        }
      }
    }
  };

  /**
   * Requests open CommentActivity keyed by serviceRequestId; every other type opens the post
   * detail screen for itemId with auto-comment turned on. Both pass providerSourceName.
   */
  private View.OnClickListener onFeedMessageClick = new OnClickListener() {
    @Override
    public void onClick(View v) {
      if (DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(context)) {
        Intent intent;
        if(feedType == FeedObjectType.REQUEST) {
          intent = new Intent(context, CommentActivity.class);
          intent.putExtra("ID", serviceRequestId);
        } else {
          intent = new Intent(context, ActivityFeedPostDetailActivity.class);
          intent.putExtra("stream_item_id", itemId);
          intent.putExtra("stream_auto_comment", true);
        }
        intent.putExtra("providerSourceName", providerSourceName);
        context.startActivity(intent);
      }
    }
  };

  private View.OnClickListener onReplyClick = new OnClickListener() {
    @Override
    public void onClick(View v) {
      if (!DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(context)) {
        return;
      }
      // The context must be an Activity, because it is cast to call startActivityForResult; the
      // item text is added only when it has been set.
      Intent intent = new Intent(context, ShareFeedItemActivity.class);
      intent.putExtra("feed_item_id", itemId);
      if (itemText != null) {
        intent.putExtra("feed_item_text", itemText);
      }
      ((Activity) context).startActivityForResult(intent, 257);
    }
  };

  /**
   * Delete behaviour depends on the type. Requests are cancelled through ServiceRequestUtils after
   * a confirmation dialog, and microblog, check-in, check-out and reservation items are deleted
   * through the DataProvider after a confirmation dialog. Any other type is deleted at once, with
   * no dialog and no handling of the result.
   */
  private View.OnClickListener onDeleteClick = new OnClickListener() {
    @Override
    public void onClick(View v) {
      if (!DetectNetworkConnection.checkNetworkAvailableWithToastForOffline(context)) {
        return;
      }
      if(feedType == FeedObjectType.REQUEST) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.service_request_cancel_confirmation_title);
        builder.setMessage(R.string.service_request_cancel_confirmation_message);
        // Not cancelable, so the dialog closes only through the Yes or No buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.yes,
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              Log.d("CANCEL REQUEST ::::::", "Yes clicked");
              ServiceRequestUtils.cancel(context, providerSourceName, serviceRequestId);
            }
          });
        builder.setNegativeButton(R.string.no,
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              dialog.cancel();
            }
          });
        AlertDialog alert = builder.create();

        alert.show();
        // Styling is applied after show(), once the dialog's views have been created.
        StyleUtils.applyBmcStyle(alert);
      } else if (feedType == FeedObjectType.MICROBLOG
        || feedType == FeedObjectType.CHECKOUT
        || feedType == FeedObjectType.CHECKIN
        || feedType == FeedObjectType.RESERVATION) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.activity_feed_remove_title);
        builder.setMessage(R.string.activity_feed_remove_message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.yes,
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                // On success the action receiver gets ACTION_DELETE_CODE and the event listener is
                // told to remove itemId; errors are not acted on.
                mDataProvider.deleteFeedItem(new DataListener<Void>() {
                  @Override
                  public void onSuccess(Void data) {
                    if (mActionReceiver != null) {
                      mActionReceiver.send(ACTION_DELETE_CODE, null);
                    }
                    if (eventListener != null)
                    {
                        eventListener.onItemRemoved(itemId);
                    }
                  }

                  @Override
                  public void onError(ErrorCode errorCode) {

                  }
                }, itemId);
              }
            });
        builder.setNegativeButton(R.string.no,
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
              }
            });
        AlertDialog alert = builder.create();

        alert.show();
        StyleUtils.applyBmcStyle(alert);
      } else {
        mDataProvider.deleteFeedItem(new DataListener<Void>() {
              @Override
              public void onSuccess(Void data) {
              }

              @Override
              public void onError(ErrorCode errorCode) {
              }
            }, itemId
        );
      }
    }
  };

  /**
   * Must be called after the setters, since none of them redraw. A null type is treated as
   * UNKNOWN, which hides the whole bar. initView runs first and makes the bar and its children
   * visible again, so a bar hidden or trimmed by an earlier type is restored before the new type's
   * setup runs.
   */
  public void refreshView() {
    if (feedType == null) {
      feedType = FeedObjectType.UNKNOWN;
    }
    initView();
    switch (feedType) {
      case MICROBLOG:
      case CHECKIN:
      case CHECKOUT:
      case RESERVATION:
        setupMicroblogView();
        break;
      case REQUEST:
        setupRequestView();
        break;
      case BROADCAST:
        setupBroadcastView();
        break;
      case APPOINTMENT:
        setupAppointmentView();
        break;
      case UNKNOWN:
        setupUnknownView();
        break;
      default:
        setVisibility(GONE);
        break;
    }
  }

  private void setupUnknownView() {
    setVisibility(GONE);
  }

  private void setupAppointmentView() {
    setVisibility(GONE);
  }

  /**
   * Leaves the bar itself visible but hides every child, so broadcast items get an empty bar with
   * no actions.
   */
  private void setupBroadcastView() {
    feedMessageIcon.setVisibility(GONE);
    feedMessageNumber.setVisibility(GONE);
    likeIcon.setVisibility(GONE);
    likeNumber.setVisibility(GONE);
    replyIcon.setVisibility(GONE);
    deleteIcon.setVisibility(GONE);
  }

  private void initView() {
    setVisibility(VISIBLE);
    feedMessageIcon.setVisibility(VISIBLE);
    feedMessageNumber.setVisibility(GONE);
    likeIcon.setVisibility(VISIBLE);
    likeNumber.setVisibility(VISIBLE);
    replyIcon.setVisibility(VISIBLE);
    deleteIcon.setVisibility(VISIBLE);
  }

  /**
   * Also called from the like callbacks to redraw after a toggle. The delete icon shows only when
   * the logged-in user's login equals createdById; a null createdById never matches, so in that
   * case the icon stays hidden.
   */
  private void setupMicroblogView() {
    setIntValueIfNotNil(likeNumber, likeCount);
    setIntValueIfNotNil(feedMessageNumber, commentCount);
    // The selected drawable marks an item the current user already likes.
    int res = haveSelfLike ? R.drawable.feed_like_selected : R.drawable.feed_like;
    likeIcon.setImageResource(res);

    if (!isFollowingAvailable) {
      replyIcon.setVisibility(GONE);
    }

    String userLogin = MyitApplication.getPreferencesManager().getUserLogin();

    if (!userLogin.equals(createdById)) {
      deleteIcon.setVisibility(GONE);
    } else {
      deleteIcon.setVisibility(VISIBLE);
    }
  }

  /**
   * Zero still sets the text "0" but makes the view INVISIBLE, which keeps its space in the
   * layout; any other value, for example 12, is shown as "12".
   */
  private void setIntValueIfNotNil(TextView textView, int value) {
    if (value == 0) {
      textView.setText("0");
      textView.setVisibility(INVISIBLE);
    } else {
      textView.setVisibility(VISIBLE);
      textView.setText(Integer.toString(value));
    }
  }

  /**
   * The comment count starts hidden at zero, and ServiceRequestActivityLogCountTask is then
   * started with the content resolver, the request id and the count view. Only the delete icon can
   * remain beside the comment icon, and it shows only when hideTrash is false and the current user
   * created the request.
   */
  private void setupRequestView() {
    setIntValueIfNotNil(feedMessageNumber, 0);
    new ServiceRequestActivityLogCountTask(context.getContentResolver(), serviceRequestId, feedMessageNumber).execute();
    likeIcon.setVisibility(GONE);
    likeNumber.setVisibility(GONE);
    replyIcon.setVisibility(GONE);

    PreferencesManager preferences = MyitApplication.getPreferencesManager();

    if (hideTrash == false) {
      if (preferences.getUserLogin().equals(createdById)) {
        deleteIcon.setVisibility(VISIBLE);
      } else {
        deleteIcon.setVisibility(GONE);
      }
    } else {
      deleteIcon.setVisibility(GONE);
    }
  }

  public void setProviderSourceName(String providerSourceName) {
    this.providerSourceName = providerSourceName;
  }


  public void setFeedObjectType(FeedObjectType feedType) {
    this.feedType = feedType;
  }

  public void setItemCreatorId(String createdById) {
    this.createdById = createdById;
  }

  public void setItemId(String itemId) {
    this.itemId = itemId;
  }


  public void setItemText(String itemText) {
    this.itemText = itemText;
  }

  public void setSelfLike(boolean haveSelfLike) {
    this.haveSelfLike = haveSelfLike;
  }

  public void setCommentCount(int commentCount) {
    this.commentCount = commentCount;
  }

  public void setLikeCount(int likeCount) {
    this.likeCount = likeCount;
  }

  public void setHideTrash(boolean hideTrash) {
    this.hideTrash = hideTrash;
  }

  public void setServiceRequestId(String serviceRequestId) {
    this.serviceRequestId = serviceRequestId;
  }

  /**
   * Passed on to the comment and detail screens and to request cancellation.
   */
  private String providerSourceName;

  /**
   * Any result delivered to the receiver clears the pending-like flag, so like clicks work again.
   */
  @Override
  public void onReceiveResult(int resultCode, Bundle resultData) {
    waitForLikeResponse = false;
  }

  public void setEventListener(PostItemViewHolder.EventListener eventListener)
  {
      this.eventListener = eventListener;
  }
}
