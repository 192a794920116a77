/*
 * Shows the details of a single service request or approval: the person it is for, the
 * description, the approvers, a one-line preview of extra question and answer details, and the
 * newest comment with its attachments. A ServiceRequestInfo arrives either from the fragment
 * arguments or through the BaseDataLoader callbacks. Each callback stores it in mRequestInfo
 * before checking that the fragment is attached, so data that arrives early is kept and drawn
 * later by validateAll from onViewCreated. Taps open the requester profile, the comments screen or
 * MoreDetailsActivity, and the result of the last one may close the host activity.
 */
package com.zaldetra.myit.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.ApprovalDetailsActivity;
import com.zaldetra.myit.activities.MoreDetailsActivity;
import com.zaldetra.myit.components.ActivityLogAttachmentViewComponent;
import com.zaldetra.myit.components.ProfileImageIcon;
import com.zaldetra.myit.components.ShowMoreTextView;
import com.zaldetra.myit.data.model.ActivityLogBase;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.model.servicerequest.ServiceRequestActivityLog;
import com.zaldetra.myit.datamodels.Approver;
import com.zaldetra.myit.datamodels.BaseDataLoader;
import com.zaldetra.myit.datamodels.MoreDetailsPair;
import com.zaldetra.myit.datamodels.ServiceRequestInfo;
import com.zaldetra.myit.requests.ApprovalLineRenderer;
import com.zaldetra.myit.socialprofiles.ProfileDetailBaseActivity;
import com.zaldetra.myit.tasks.ProfileThumbnailTask;
import com.zaldetra.myit.util.ApproverListUtil;
import com.zaldetra.myit.util.DateUtil;
import com.zaldetra.myit.util.DetailsUtils;
import com.zaldetra.myit.util.LaunchHelper;
import com.zaldetra.myit.util.StringResourceUtils;
import com.zaldetra.myit.util.StringUtils;
import com.zaldetra.myit.vo.ApprovalApplication;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.util.CollectionUtils;

/**
 * Receives the metadata related to the details of a Service Request and
 * displays this information in top-down manner, based on status, visibility, and other attributes.
 */
public class RequestAdditionalInfoFragment extends Fragment implements View.OnClickListener, BaseDataLoader.OnDataLoadListener {

	/**
	 * Used as the fragment tag by whatever code adds this fragment.
	 */
	public static final String TAG = "RequestAdditionalInfoFragment";
	/**
	 * Request code for the comments screen; onActivityResult only handles MORE_DETAILS_CODE itself
	 * and passes other codes to the superclass.
	 */
	public static final int COMMENTS_ACTIVITY_CODE = 20;
	/**
	 * Request code for MoreDetailsActivity; onActivityResult matches on it to clear
	 * isDetailsWindowRequested and act on the result.
	 */
	public static final int MORE_DETAILS_CODE = 21;

    private ProfileImageIcon mProfileIconView;
    private TextView mRequestedForNameView, mRequesterEMailView, mRequesterPhoneView;
    private ShowMoreTextView mRequestDescriptionView;
    private TextView mDescriptionLabel, mQuestionsAndAnswersView;

    private RelativeLayout mCommentsContainer, mMoreDetailsPreview;

    private TextView mCommentsCounterView, mApproversCounterView,
			mAttachmentsCounterView, mAddCommentsTitle;

    private View mApproversTitleLayout;
    private View mApproversDividerView;
    private View mMoreDetailsTopDivider;
    private View mCommentsCountLayout;


    private ServiceRequestInfo mRequestInfo;
    private LinearLayout mApproversContainer, mMoreDetailsLayout;
    private ProfileImageIcon mCommentSubmitter;

    private Set<Integer> mDismissedStatusPool = new HashSet<>(Arrays.asList(
            7000, 6000, 8000, 9000));
	/**
	 * Set when MoreDetailsActivity is launched and cleared when its result comes back, so repeated
	 * taps start only one copy.
	 */
	private boolean isDetailsWindowRequested;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps mRequestInfo across configuration changes, so onViewCreated
		// can rebind the recreated views without reloading the data.
		setRetainInstance(true);

		// handle arguments
		final Bundle bundle = getArguments();
		// A missing argument bundle or a null "request_info" parcelable leaves mRequestInfo as it
		// was; the loader callbacks can still fill it later.
		if (bundle != null) {
			final ServiceRequestInfo fromDetails =
					bundle.getParcelable("request_info");
			if (fromDetails != null) {
				mRequestInfo = fromDetails;
			}

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.request_additional_details, container, false);

		mProfileIconView = (ProfileImageIcon) view.findViewById(R.id.requester_profile_icon);
		// The generic people icon is shown until onRequestedForProfileLoaded replaces it with a
		// thumbnail or a placeholder.
		mProfileIconView.setDefaultIcon(ProfileImageIcon.selectDefaultImageForSocialType(SocialItemType.PEOPLE));
		mProfileIconView.showDefaultIcon();
		mProfileIconView.setOnClickListener(this);

		mMoreDetailsTopDivider = view.findViewById(R.id.more_details_top_divider);
		mMoreDetailsLayout = (LinearLayout) view.findViewById(R.id.more_details_section);
		mMoreDetailsPreview = (RelativeLayout) view.findViewById(R.id.more_details_preview);
		mQuestionsAndAnswersView = (TextView) view.findViewById(R.id.questions_and_answers_short);
		mRequestedForNameView = (TextView) view.findViewById(R.id.requester_full_name);
		mRequesterEMailView = (TextView) view.findViewById(R.id.requester_email);
		mRequesterPhoneView = (TextView) view.findViewById(R.id.requester_phone_number);
		mRequestDescriptionView = (ShowMoreTextView) view.findViewById(R.id.srd_reason_description);
		mDescriptionLabel = (TextView) view.findViewById(R.id.srd_description_label);

		mApproversTitleLayout = view.findViewById(R.id.approvers_title);
		mApproversCounterView = (TextView) view.findViewById(R.id.approval_approvers_counter);
		mApproversContainer = (LinearLayout) view.findViewById(R.id.approval_approvers_container);
		mApproversDividerView = view.findViewById(R.id.divider_2);

		mCommentsContainer = (RelativeLayout) view.findViewById(R.id.comments_section_container);
		mCommentsCounterView = (TextView) view.findViewById(R.id.request_comments_counter);
		mAttachmentsCounterView = (TextView) view.findViewById(R.id.request_attachments_counter);
		mCommentsCountLayout = view.findViewById(R.id.comments_count_layout);
		mAddCommentsTitle = (TextView) view.findViewById(R.id.add_comments_title);
		mCommentSubmitter = (ProfileImageIcon) view.findViewById(R.id.submitterIcon);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views only exist from this point on, so data that arrived earlier through the loader
		// callbacks or the arguments is bound here.
		if (mRequestInfo != null) {
			validateAll();
		}
	}

	/**
	 * Will take correct metadata from retained data
	 * and set into views
	 */
	private void validateAll() {
		// Every call below takes the same stored object. The activity-log step comes last and ends
		// in handleCommentViewVisibility, which decides the final visibility of the comments
		// section after the other sections have been filled.
		onServiceRequestLoaded(mRequestInfo);
		onApproversLoaded(mRequestInfo);
		onRequestedForProfileLoaded(mRequestInfo);
		onMoreDetailsDataLoaded(mRequestInfo);
		onActivityLogsLoaded(mRequestInfo);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View clicked) {
		// A single listener serves the profile icon, the more-details section and the comments
		// container. The comment submitter icon has its own listener, set in onActivityLogsLoaded.
		// Any other id is ignored.
		switch (clicked.getId()) {
			case R.id.requester_profile_icon:
				onProfileImageClicked();
				break;

			case R.id.more_details_section:
				onRequestDetailsButtonClicked();
				break;

			case R.id.comments_section_container:
				onCommentsClicked();
				break;

			default:
		}
	}

	private void onCommentsClicked() {
		LaunchHelper.startCommentActivity(getActivity(), mRequestInfo);
	}

	private void onRequestDetailsButtonClicked() {
		// Returns when the fragment is detached, or when a details screen is already open and its
		// result has not yet come back.
		if (!isAdded() || isDetailsWindowRequested) {
			return;
		}
		isDetailsWindowRequested = true;

		// Copies the context extras of the host activity into the new intent so that
		// MoreDetailsActivity sees the same cart, feed, approval and provider values. This assumes
		// the host intent carries an extras bundle.
		final String cartName = (String) getActivity().getIntent().getExtras().get(
				"CART_DESCRIPTION");
		final String myStuffName = getActivity().getIntent().getStringExtra("MY_STUFF_NAME");
		final Intent intent = new Intent(getActivity(), MoreDetailsActivity.class);

		intent.putExtra("MY_STUFF_NAME", myStuffName);
		intent.putExtra("request_info", mRequestInfo);
		intent.putExtra("request_type", MoreDetailsActivity.MoreDetailsTypes.SERVICE_REQUEST);
		intent.putExtra("CART_DESCRIPTION", cartName);

		// populate intent with approval details
		String feedData = getActivity().getIntent().getExtras().getString("feed_data");
		boolean isSBEApproval = getActivity().getIntent().getExtras().getBoolean("sbe_approval");
		String providerSourceName = getActivity().getIntent().getExtras().getString("providerSourceName");
		String detailId = getActivity().getIntent().getExtras().getString("detail_id");
		intent.putExtra("feed_data", feedData);
		intent.putExtra("sbe_approval", isSBEApproval);
		intent.putExtra("providerSourceName", providerSourceName);
		intent.putExtra("detail_id", detailId);

		// APPROVAL_DETAILS is forwarded only when the host intent has it and its value is not
		// null.
		if (getActivity().getIntent().hasExtra("APPROVAL_DETAILS")) {
			String approvalDetails = getActivity().getIntent().getExtras().getString("APPROVAL_DETAILS");
			if (approvalDetails != null) {
				intent.putExtra("APPROVAL_DETAILS", approvalDetails);
			}
		}
		// Starting from the fragment sends the result to this fragment's onActivityResult, which
		// resets the flag set above.
		startActivityForResult(intent, MORE_DETAILS_CODE);
	}

	private void onProfileImageClicked() {
		// Navigation happens only when a requester profile with an element id is known. Otherwise
		// the tap does nothing.
		if (mRequestInfo != null && mRequestInfo.getRequesterProfile() != null) {
			final String elementId = mRequestInfo.getRequesterProfile().getElementId();
			if (elementId != null) {
				ProfileDetailBaseActivity.startProfileDetailActivity(getActivity(), elementId, SocialItemType.PEOPLE);
			}
		}
	}

	@Override
	public void onActivityLogsLoaded(final ServiceRequestInfo data) {
		// Stored before the attachment check so that validateAll can draw it once the view exists.
		mRequestInfo = data;
        if (!isAdded()) {
            return; // not yet attached
        }

		// Set here, not in onCreateView, so the comments section responds to taps only after log
		// data has been delivered.
		mCommentsContainer.setOnClickListener(this);

		final View commentContainer =
				mCommentsContainer.findViewById(R.id.request_last_comment_container);

		// With no logs or no status code, the newest-comment preview and the counters are hidden
		// and the "add comments" title is shown. The section visibility is still resolved before
		// returning, though that method also returns early when the status code or the logs list
		// is null.
		if (mRequestInfo == null || mRequestInfo.getActivityLogs() == null
                || mRequestInfo.getActivityLogs().size() <= 0
				|| mRequestInfo.getStatusCode() == null) {
			commentContainer.setVisibility(View.GONE);
			mAddCommentsTitle.setVisibility(View.VISIBLE);
			mCommentsCountLayout.setVisibility(View.GONE);
			handleCommentViewVisibility();
			return;
		} else {
			commentContainer.setVisibility(View.VISIBLE);
			mAddCommentsTitle.setVisibility(View.GONE);
			mCommentsCountLayout.setVisibility(View.VISIBLE);
		}

		// Service broker requests count the loaded logs themselves. Other types use the comment
		// count that comes with the request.
		if (mRequestInfo.getDetailsType() == ServiceRequestInfo.DetailsType.SB_REQUEST) {
			mCommentsCounterView.setText(String.valueOf(mRequestInfo.getActivityLogs().size()));
		} else {
			mCommentsCounterView.setText(String.valueOf(mRequestInfo.getCommentsCount()));
		}

		mAttachmentsCounterView.setText(String.valueOf(mRequestInfo.getAttachmentsCount()));

		final TextView mCommentsMessageView = (TextView) mCommentsContainer.findViewById(R.id.notesTextView);
		final TextView mCommentDateTextView = (TextView) mCommentsContainer.findViewById(R.id.createDateTextView);
		final ProfileImageIcon mProfileIconView = (ProfileImageIcon) mCommentsContainer.findViewById(R.id.submitterIcon);
		final TextView mCommentSubmitterTextView = (TextView) mCommentsContainer.findViewById(R.id.nameTextView);

		final ViewGroup attachmentContainer =
				(ViewGroup) mCommentsContainer.findViewById(R.id.attachment_container);

		// Chooses the change, service broker or service request attachment layout. The inflated
		// view is appended to attachment_container on every call.
		int attachmentViewResId = getAttachmentViewResId(mRequestInfo);

		LayoutInflater inflater = (LayoutInflater) getActivity().
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final View attachmentView = inflater
				.inflate(attachmentViewResId, attachmentContainer, false);

		attachmentContainer.addView(attachmentView);

		final ActivityLogAttachmentViewComponent logAttachmentViewComponent =
				(ActivityLogAttachmentViewComponent) attachmentContainer
						.findViewById(R.id.attachment_component);

		// Sort ServiceRequestActivityLog entries by their createDate
		Collections.sort(mRequestInfo.getActivityLogs(),
				new Comparator<ServiceRequestActivityLog>() {
					@Override
					public int compare(ServiceRequestActivityLog serviceRequestActivityLog,
									   ServiceRequestActivityLog otherServiceRequestActivityLog) {
						// A log with no create date counts as 0, so it sorts before every dated
						// log. Sorting is ascending and in place on the request's own list, so its
						// last element is the newest log.
						final long first = serviceRequestActivityLog.getCreateDate() == null ? 0L
								: serviceRequestActivityLog.getCreateDate();
						final long second = otherServiceRequestActivityLog.getCreateDate() == null ? 0L
								: otherServiceRequestActivityLog.getCreateDate();
						return first < second ? -1 : (first == second ? 0 : 1);
					}
				}
		);

		// This is the newest log after the sort above. The list is known to be non-empty because
		// of the early return.
		ActivityLogBase lastLog = mRequestInfo.getActivityLogs().get(
				mRequestInfo.getActivityLogs().size() - 1);

		final String mCommentsMessage = lastLog.getNotes();
		if (mCommentsMessage != null && mCommentsMessage.length() > 0) {
			mCommentsMessageView.setText(StringUtils.decodeMentions(mCommentsMessage));
			mCommentsMessageView.setVisibility(View.VISIBLE);
			// Caps the newest comment preview at six lines; the full text lives on the comments
			// screen.
			mCommentsMessageView.setMaxLines(6);
		} else {
			mCommentsMessageView.setVisibility(View.GONE);
		}

		// The create date is multiplied by 1000 to give milliseconds, so it is taken to be in
		// seconds; a missing date is passed as 0.
		final CharSequence relatedDateText = DateUtil
				.getRelatedDateText(lastLog.getCreateDate() == null ? 0L
						: lastLog.getCreateDate() * 1000L, getActivity());
		// A relative date text that begins with "0" (for example "0 minutes ago") is replaced by
		// the "just now" string.
		mCommentDateTextView.setText(relatedDateText.toString().startsWith("0") ? getString(R.string.just_now)
						: relatedDateText);


        final String submitter = lastLog.getSubmitter();
        // The loading text stays when submitter is null. Otherwise ProfileThumbnailTask fills the
        // icon and name views in the background.
        mCommentSubmitterTextView.setText(R.string.activity_stream_loading);
        if (submitter != null) {
            new ProfileThumbnailTask(
                    getActivity(),
                    submitter,
                    mProfileIconView,
                    mCommentSubmitterTextView, SocialItemType.PEOPLE).execute();
        }

		// The component id is looked up inside the layout inflated above, so it is null if that
		// layout has no attachment_component.
		if (logAttachmentViewComponent != null) {
			logAttachmentViewComponent.setProvideSourceName
					(mRequestInfo.getProviderSourceName());

            if (mRequestInfo.getActivityLogAttachments() != null) {
                logAttachmentViewComponent.setActivityLogId(lastLog.getId(),
                        mRequestInfo.getActivityLogAttachments());
            } else {
                logAttachmentViewComponent.setActivityLogId(lastLog.getId());
            }

            // The component is hidden when the request's attachment list is null or empty, even
            // though a log id has been set on it.
            logAttachmentViewComponent.setVisibility(
                    CollectionUtils.isEmpty(mRequestInfo.getActivityLogAttachments())
                            ? View.GONE : View.VISIBLE);
		}

		// The submitter variable is captured as it is now. The listener opens the submitter's
		// profile and does nothing if no submitter was known.
		mCommentSubmitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (submitter != null) {
					ProfileDetailBaseActivity.startProfileDetailActivity(getActivity(), submitter, SocialItemType.PEOPLE);
				}
			}
		});

		handleCommentViewVisibility();
	}

	private void handleCommentViewVisibility() {
		// Each early return leaves the comments container with its current visibility.
		if (mRequestInfo == null) return;
		if (mRequestInfo.getStatusCode() == null) return;
		if (mRequestInfo.getActivityLogs() == null) return;

		// Approval details and requests hide the comments section under different rules. In both
		// cases the section stays visible whenever at least one log exists.
		if (mRequestInfo.getDetailsType() == ServiceRequestInfo.DetailsType.APPROVAL) {
            handleApprovalCommentsVisibility();
		} else {
            handleRequestCommentsVisibility();
        }

        // For service broker requests that have question and answer pairs, the more-details
        // preview is bound again from the same data.
        if (isSbRequest(mRequestInfo)) {
            if (hasMoreDetails(mRequestInfo)) {
                onMoreDetailsDataLoaded(mRequestInfo);
            }
        }
	}

    private boolean isStatusDismissed(ServiceRequestInfo requestInfo) {
        // Any status code of 6000 or more counts as dismissed, so 6000 and 9500 both qualify. The
        // code must not be null; handleCommentViewVisibility checks this before calling the
        // visibility helpers.
        return requestInfo.getStatusCode() >= 6000;
    }

	@Override
	public void onRequestedForProfileLoaded(final ServiceRequestInfo data) {
		mRequestInfo = data;
        if (!isAdded()) {
            return; // not yet attached
        }

		// Without a profile, the full name and a placeholder icon are shown only if the name is
		// non-empty. With an empty name the views keep whatever onServiceRequestLoaded set.
		if (data.getRequesterProfile() == null) {
			// no profile exists, so only the full name is shown
            if (!TextUtils.isEmpty(data.getRequestedForFullName())) {
                mRequestedForNameView.setText(data.getRequestedForFullName());
                mProfileIconView.setDefaultIcon(R.drawable.placeholder_profile);
                mProfileIconView.showDefaultIcon();
            }
		} else {
			final String contactName = data.getRequesterProfile().getDisplayName();
			// The profile thumbnail is supplied as Base64 image data; the content description
			// pairs the display name with the profile screen title.
			mProfileIconView.setImageDataBase64(data.getRequesterProfile().getThumbnail());
			mRequestedForNameView.setText(contactName);
			mProfileIconView.setContentDescription(
					StringResourceUtils.getConcatWithSpace(contactName,
							StringResourceUtils.getResource(R.string.profile_details_activity_default_scr_title)));
		}
	}

	@Override
	public void onApprovalLoaded(final ServiceRequestInfo data) {
        // Only stores the data; nothing is drawn for this callback.
        mRequestInfo = data;
	}

	@Override
	public void onServiceRequestLoaded(final ServiceRequestInfo data) {
        mRequestInfo = data;
        if (!isAdded()) {
            return; // not yet attached
        }

		// The name is set even when empty. Email and phone views below are hidden when their value
		// is null or "".
		mRequestedForNameView.setText(mRequestInfo.getRequestedForFullName());

		if (mRequestInfo.getRequestedForEMail() != null
				&& !mRequestInfo.getRequestedForEMail().equals("")) {
			mRequesterEMailView.setText(mRequestInfo.getRequestedForEMail());
			mRequesterEMailView.setVisibility(View.VISIBLE);
		} else {
			mRequesterEMailView.setVisibility(View.GONE);
		}
		if (mRequestInfo.getRequestedForPhone() != null
				&& !mRequestInfo.getRequestedForPhone().equals("")) {
			DetailsUtils.initPhoneView(mRequesterPhoneView, mRequestInfo.getRequestedForPhone());
			mRequesterPhoneView.setVisibility(View.VISIBLE);
		} else {
			mRequesterPhoneView.setVisibility(View.GONE);
		}

		if (mRequestInfo.getRequestDescription() != null
				&& !"".equals(mRequestInfo.getRequestDescription())) {
			mDescriptionLabel.setVisibility(View.VISIBLE);
			mRequestDescriptionView.setVisibility(View.VISIBLE);

			// The description is parsed as HTML, so tags in it are rendered instead of shown as
			// text. When it is empty the label and text view keep the visibility given by the
			// layout.
			mRequestDescriptionView.setText(
					Html.fromHtml(mRequestInfo.getRequestDescription()));
		}

        // Runs after the texts are set so the comments section matches the status that was just
        // loaded.
        handleCommentViewVisibility();
	}

    @Override
    public void onMoreDetailsDataLoaded(final ServiceRequestInfo data) {
        mRequestInfo = data;
        if (!isAdded()) {
            return; // not yet attached
        }

        final List<MoreDetailsPair> pairs = mRequestInfo.getMoreDetailPairs();
        // The preview and click target are enabled only when there is at least one pair. An empty
        // or null list leaves the section as it was.
        if (pairs != null && pairs.size() > 0) {
            mMoreDetailsTopDivider.setVisibility(View.VISIBLE);
            mMoreDetailsPreview.setVisibility(View.VISIBLE);
            mMoreDetailsLayout.setOnClickListener(this);

            final StringBuilder detailBuilder = new StringBuilder();
            // Pairs are joined in list order. For example, ("Size", "L") and ("Color", "Red")
            // become "Size L, Color Red".
            for (int i = 0; i < pairs.size(); ++i) {
                final MoreDetailsPair detailPair = pairs.get(i);
                // add the detail
                detailBuilder
                        .append(detailPair.question)
                        .append(" ")
                        .append(detailPair.answer);

                // A separator is added after each pair except the last one, so the text never ends
                // with a comma.
                if (i != pairs.size() - 1) {
                    detailBuilder.append(", ");
                }
            }
            if (detailBuilder.length() > 0) {
                mQuestionsAndAnswersView.setText(detailBuilder.toString());
                mQuestionsAndAnswersView.setVisibility(View.VISIBLE);
            }
        }
    }

	@Override
	public void onApproversLoaded(final ServiceRequestInfo data) {
        mRequestInfo = data;
        if (!isAdded()) {
            return; // not yet attached
        }

		// A count of 0 leaves the approver views in their layout state. Otherwise the count is
		// shown, and the normalized approver list is drawn into the container.
		if (mRequestInfo.getApproversCount() != 0) {
			mApproversContainer.setVisibility(View.VISIBLE);
			mApproversTitleLayout.setVisibility(View.VISIBLE);
			mApproversDividerView.setVisibility(View.VISIBLE);
			mApproversCounterView.setText(String.valueOf(mRequestInfo.getApproversCount()));

			// the renderer needs an array
			final List<Approver> approversList =
					ApproverListUtil.normalizeApproversList(mRequestInfo.getApprovers());
			Approver[] approversArray = new Approver[approversList.size()];
			approversList.toArray(approversArray);

			new ApprovalLineRenderer(getActivity(), approversArray)
					.renderApproversOnLayout(mApproversContainer);
		}
	}

    @Override
    public void onLoadFailed() {

    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the more-details result is handled here. The flag is cleared first so the details
		// screen can be opened again.
		if (MORE_DETAILS_CODE == requestCode) {
			isDetailsWindowRequested = false;
			// When MoreDetailsActivity returns this specific result code, it is passed on to the
			// host activity, which then closes. Any other code leaves the host open and, on the
			// approval details screen, asks it to refresh.
			if (16794659 == resultCode) {
				getActivity().setResult(resultCode);
				getActivity().finish();
			} else if (getActivity() instanceof ApprovalDetailsActivity) {
				((ApprovalDetailsActivity) getActivity()).updateScreen();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

    private boolean requestSupportsComments(@NonNull ServiceRequestInfo requestInfo) {
        // Requires a non-null list of available actions, and checks it for the exact string
        // "COMMENT".
        return requestInfo.getAvailableActions().contains("COMMENT");
    }

    private void handleApprovalCommentsVisibility() {
        // Approval comments are hidden only when there are no logs and the application is service
        // broker, change or SSM, or the status code is 6000 or more. For example, a change
        // approval with an empty log list gets GONE, while the same approval with one log stays
        // VISIBLE.
        int visibility = (hideApprovalComments() || isStatusDismissed(mRequestInfo)) &&
                !hasComments(mRequestInfo) ? View.GONE : View.VISIBLE;
        mCommentsContainer.setVisibility(visibility);
    }

    private void handleRequestCommentsVisibility() {
        // For example, a request with status 7000 and no logs gets GONE. A service broker request
        // without the COMMENT action but with one log stays VISIBLE.
        int visibility = (isStatusDismissed(mRequestInfo) || hideSbComments()) &&
                !hasComments(mRequestInfo) ? View.GONE : View.VISIBLE;
        mCommentsContainer.setVisibility(visibility);
    }

    private boolean hideApprovalComments() {
        // The application string is compared without regard to case against the names of three
        // ApprovalApplication values.
        return isSbApproval(mRequestInfo) || isChange(mRequestInfo) ||
                isSSM(mRequestInfo);
    }

    private boolean hideSbComments() {
        // Only service broker requests can have comments hidden for lack of the COMMENT action;
        // other request types ignore the action list.
        return isSbRequest(mRequestInfo) && !requestSupportsComments(mRequestInfo);
    }

    private boolean isSbRequest(@NonNull ServiceRequestInfo requestInfo) {
        return requestInfo.getDetailsType() == ServiceRequestInfo.DetailsType.SB_REQUEST;
    }

    private boolean isSbApproval(@NonNull ServiceRequestInfo requestInfo) {
        return ApprovalApplication.sbe_request.toString().equalsIgnoreCase(requestInfo.getApplication());
    }

    private boolean hasComments(@NonNull ServiceRequestInfo requestInfo) {
        // The logs list must not be null; callers reach this only after
        // handleCommentViewVisibility has checked for that.
        return requestInfo.getActivityLogs().size() > 0;
    }

    private boolean isChange(@NonNull ServiceRequestInfo requestInfo) {
        return ApprovalApplication.change.toString().equalsIgnoreCase(requestInfo.getApplication());
    }

    private boolean isSSM(@NonNull ServiceRequestInfo requestInfo) {
        return ApprovalApplication.ssm_case.toString().equalsIgnoreCase(requestInfo.getApplication());
    }

    private boolean hasMoreDetails(@NonNull ServiceRequestInfo requestInfo) {
        return requestInfo.getMoreDetailPairs() != null &&
                requestInfo.getMoreDetailPairs().size() > 0;
    }

    private int getAttachmentViewResId(ServiceRequestInfo requestInfo) {
        int attachmentViewResId;
        // The change application is checked first, so a change request uses the change layout
        // whatever its details type. Otherwise the choice is between the service broker and the
        // plain service request layouts.
        if (isChange(requestInfo)) {
            attachmentViewResId = R.layout.change_request_attachment_component;
        } else {
            attachmentViewResId = isSbRequest(requestInfo) ? R.layout.service_broker_attachment_component
                    : R.layout.service_request_attachment_component;
        }
        return attachmentViewResId;
    }
}
