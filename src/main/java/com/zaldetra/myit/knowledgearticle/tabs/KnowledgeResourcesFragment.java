/*
 * A tab showing the supporting material of a knowledge article: attachments, related articles and
 * similar articles in child fragments, each added only if the article enables that feature, plus a
 * yes/no usefulness rating. onCreate reads the arguments, which feed both the bundle passed to the
 * child fragments and the rating requests. onAttach requires the host activity to implement
 * RatingUpdateListener. A rating click locks both buttons and sends a request through the
 * SpiceManager, which runs between onStart and onStop. On success the activity gets the updated
 * article and a view switcher advances, with its position saved across recreation.
 */
package com.zaldetra.myit.knowledgearticle.tabs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.zaldetra.myit.R;
import com.zaldetra.myit.knowledgearticle.KnowledgeArticleFeatures;
import com.zaldetra.myit.knowledgearticle.fragments.KnowledgeArticleAttachmentsFragment;
import com.zaldetra.myit.knowledgearticle.fragments.KnowledgeRelatedArticlesFragment;
import com.zaldetra.myit.knowledgearticle.fragments.KnowledgeSimilarArticleFragment;
import com.zaldetra.myit.knowledgearticle.fragments.RatingUpdateListener;
import com.zaldetra.myit.spice.model.knowledgearticle.AttachmentInfo;
import com.zaldetra.myit.spice.model.knowledgearticle.KnowledgeArticle;
import com.zaldetra.myit.spice.request.BaseRequest;
import com.zaldetra.myit.spice.request.knowledgearticle.PutKnowledgeArticleNotUsefulCount;
import com.zaldetra.myit.spice.request.knowledgearticle.PutKnowledgeArticleUseCount;
import com.zaldetra.myit.spice.service.MyitSpiceService;
import com.zaldetra.myit.spice.util.SpiceExceptionQualifier;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;

public class KnowledgeResourcesFragment extends Fragment {
	private static final String LOG_TAG = KnowledgeResourcesFragment.class
			.getSimpleName();

	private static final String BUNDLE_VIEW_SWITCHER_DISPLAYED_CHILD = "BUNDLE_VIEW_SWITCHER_DISPLAYED_CHILD";

	private RatingUpdateListener mRatingUpdateListener;
	private SpiceManager mSpiceManager = new SpiceManager(MyitSpiceService.class);
	private String mProviderSourceName;
	private String mKnowledgeId;
	private String mKnowledgeTitle;
	/**
	 * The index of the shown switcher child: 0 by default, read back from saved state, and updated
	 * after each successful rating.
	 */
	private int mViewSwitcherDisplayedChild;
	private KnowledgeArticle mKnowledgeArticle;
	private Button mUsefulYesButton;
	private Button mUsefulNoButton;
	private ViewSwitcher mRatingButtonSwitcher;
	private ArrayList<AttachmentInfo> mAttachmentInfos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() == null) {
			throw new IllegalArgumentException(
					"You must provide EXTRA_ID to launch this fragment");
		}
		mProviderSourceName = getArguments().getString("providerSourceName");
		mKnowledgeId = getArguments().getString("id");
		mKnowledgeTitle = getArguments().getString("title");
		// onCreateView calls methods on this object, so the "article" argument must be present.
		mKnowledgeArticle = getArguments().getParcelable("article");
		mAttachmentInfos = getArguments().getParcelableArrayList("attachments");
	}

	@Override
	public void onStart() {
		super.onStart();
		mSpiceManager.start(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mSpiceManager.isStarted()) {
			mSpiceManager.shouldStop();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Checking at attach time makes a host without the listener fail at once; a null activity
		// also fails the instanceof test.
		if (activity instanceof RatingUpdateListener) {
            mRatingUpdateListener = (RatingUpdateListener) activity;
		} else {
			throw new IllegalArgumentException(
					"Activity must implement RatingButtonClickListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_knowledge_all_resources,
				container, false);

		// Child fragments are added only on first creation; after recreation the child fragment
		// manager restores them itself, so only the switcher index is read.
		if (savedInstanceState == null) {
			// One bundle is shared by all three child fragments; the article object itself is not
			// passed on.
			Bundle bundle = new Bundle();
			bundle.putString("providerSourceName", mProviderSourceName);
			bundle.putString("id", mKnowledgeId);
			bundle.putString("title", mKnowledgeTitle);
			bundle.putParcelableArrayList("attachments", mAttachmentInfos);

			FragmentTransaction ft = getChildFragmentManager().beginTransaction();

			// Attachments need both the feature flag and a non-empty list, so a flag that is on
			// with an empty list leaves the placeholder empty.
			boolean attachmentsAvailable = mAttachmentInfos != null
					&& !mAttachmentInfos.isEmpty();

			if (mKnowledgeArticle
					.isFeatureEnabled(KnowledgeArticleFeatures.ATTACHMENTS)
					&& attachmentsAvailable) {
				Fragment f = new KnowledgeArticleAttachmentsFragment();
				f.setArguments(bundle);
				ft.replace(
						R.id.attachmentsPlaceholder,
						f);
			}
			if (mKnowledgeArticle
					.isFeatureEnabled(KnowledgeArticleFeatures.RELATED_ARTICLES)) {
				Fragment f = new KnowledgeRelatedArticlesFragment();
				f.setArguments(bundle);
				ft.replace(
						R.id.relatedArticlesPlaceholder,
						f);
			}

			if (mKnowledgeArticle
					.isFeatureEnabled(KnowledgeArticleFeatures.SIMILAR_ARTICLES)) {
				Fragment f = new KnowledgeSimilarArticleFragment();
				f.setArguments(bundle);
				ft.replace(
						R.id.similarPlaceholder,
						f);
			}
			// Committed even when no feature is enabled, in which case the transaction is empty.
			ft.commit();
		} else {
			mViewSwitcherDisplayedChild = savedInstanceState.getInt(
					BUNDLE_VIEW_SWITCHER_DISPLAYED_CHILD, 0);
		}

		mUsefulYesButton = (Button) view.findViewById(R.id.yes);
		mUsefulNoButton = (Button) view.findViewById(R.id.no);
		mRatingButtonSwitcher = (ViewSwitcher) view
				.findViewById(R.id.ratingButtonsSwitcher);
		// With animation off, the restored child appears directly instead of sliding in.
		mRatingButtonSwitcher.setAnimateFirstView(false);
		mRatingButtonSwitcher.setDisplayedChild(mViewSwitcherDisplayedChild);
		initRatingButtonListeners();
		//hide the "is this article useful" part on the bottom of the
		//screen if the feature is turned off
		if(!mKnowledgeArticle.isFeatureEnabled(KnowledgeArticleFeatures.RATING)
				&& mRatingButtonSwitcher != null){
			mRatingButtonSwitcher.setVisibility(View.GONE);
		}

		return view;
	}

	// Initializes listeners for "Yes" and "No" buttons.
	private void initRatingButtonListeners() {
		mUsefulYesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both buttons go through the same method and differ only in the request class
				// they send.
				sendRequestUpdateRating(new PutKnowledgeArticleUseCount(
						mProviderSourceName, mKnowledgeId));
			}
		});

		mUsefulNoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendRequestUpdateRating(new PutKnowledgeArticleNotUsefulCount(
						mProviderSourceName, mKnowledgeId));
			}
		});
	}

	// Executes a request for updating rating for Knowledge Article.
	private void sendRequestUpdateRating(BaseRequest<KnowledgeArticle> request) {
		getActivity().setProgressBarIndeterminateVisibility(true);
		// Both buttons are locked so only one rating request is in flight at a time.
		mUsefulYesButton.setEnabled(false);
		mUsefulNoButton.setEnabled(false);
		mSpiceManager.execute(request, null,
				-1L,
				new RequestListener<KnowledgeArticle>() {
					@Override
					public void onRequestFailure(SpiceException e) {
						String error = SpiceExceptionQualifier
								.buildErrorString(e, getResources());
						Log.e(LOG_TAG, "PutKnowledgeArticleUseCount failed: "
								+ error);
						Toast.makeText(getActivity(), error, Toast.LENGTH_LONG)
								.show();
						mUsefulYesButton.setEnabled(true);
						mUsefulNoButton.setEnabled(true);
						getActivity()
								.setProgressBarIndeterminateVisibility(false);
					}

					@Override
					public void onRequestSuccess(KnowledgeArticle knowledgeArticle) {
						// The activity is given the article returned by the server so it can show
						// the new rating.
						if (mRatingUpdateListener != null) {
							mRatingUpdateListener
									.onRatingUpdated(knowledgeArticle);
						}
						// showNext moves from child 0 to child 1 and wraps to 0 after the last,
						// and the new index is stored for onSaveInstanceState.
						mRatingButtonSwitcher.showNext();
						mViewSwitcherDisplayedChild = mRatingButtonSwitcher
								.getDisplayedChild();
						mUsefulYesButton.setEnabled(true);
						mUsefulNoButton.setEnabled(true);
						getActivity()
								.setProgressBarIndeterminateVisibility(false);
					}
				});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The index is read from the switcher itself, which matches mViewSwitcherDisplayedChild
		// after every update.
		outState.putInt(BUNDLE_VIEW_SWITCHER_DISPLAYED_CHILD,
				mRatingButtonSwitcher.getDisplayedChild());
	}
}
