/*
 * A comment box for a knowledge item that shows the signed-in user's profile thumbnail and posts
 * either a plain comment or one with files managed by a nested SuperboxAttachmentFragment.
 * onCreateView wires the views, hooks into that child fragment, and either restores the profile
 * from saved state or loads it through a loader over the content provider. A post click locks
 * every input, reads the attachment URIs, picks one of two request types and hands it to the
 * SpiceManager. The SpiceManager only runs between onStart and onStop. Its listener unlocks the
 * inputs either way, and on success it also clears the text and the attachments.
 */
package com.zaldetra.myit.knowledgearticle.tabs;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.components.ProfileImageIcon;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.fragments.SuperboxAttachmentFragment;
import com.zaldetra.myit.knowledgearticle.utils.AttachmentHelper;
import com.zaldetra.myit.socialprofiles.ProfileDetailBaseActivity;
import com.zaldetra.myit.spice.request.BaseRequest;
import com.zaldetra.myit.spice.request.knowledgearticle.PostKnowledgeCommentAttachments;
import com.zaldetra.myit.spice.request.knowledgearticle.PutKnowledgeComment;
import com.zaldetra.myit.spice.service.MyitSpiceService;
import com.zaldetra.myit.spice.util.SpiceExceptionQualifier;
import com.zaldetra.myit.util.LoaderIdGenerator;
import com.zaldetra.myit.util.PreferencesManager;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

public class KnowledgeCommentsFragment extends Fragment implements
		SuperboxAttachmentFragment.Callbacks {
	private static final String LOG_TAG = KnowledgeCommentsFragment.class
			.getSimpleName();
	/**
	 * Static, so the ID is taken from the generator once when the class loads and every instance
	 * of this fragment shares it.
	 */
	private static final int PROFILE_LOADER = LoaderIdGenerator.getSingleton()
			.getNextLoaderId();
	private static final String BUNDLE_USER_PROFILE = "BUNDLE_USER_PROFILE";
	private PreferencesManager mPreferencesManager;
	/**
	 * Built with the field, but it can only run requests after onStart starts it.
	 */
	private SpiceManager mSpiceManager = new SpiceManager(MyitSpiceService.class);
	private String mKnowledgeId;
	private EditText mCommentText;
	private Button mPostCommentButton;
	private Button mAddAttachment;
	private ProfileImageIcon mProfileIcon;
	/**
	 * Null until it is restored in onCreateView or delivered by the profile loader; the icon click
	 * handler does nothing while it is null.
	 */
	private SocialProfileVO mUserProfile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPreferencesManager = MyitApplication.getPreferencesManager();
		// Arguments must exist, but only the "id" string is read from them, so mKnowledgeId is
		// null if that key is absent.
		if (getArguments() == null) {
			throw new IllegalArgumentException(
					"You must provide EXTRA_ID to launch this fragment");
		}
		mKnowledgeId = getArguments().getString("id");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_knowledge_comments,
				container, false);
		mPostCommentButton = (Button) view
				.findViewById(R.id.postComment);
		// Starts disabled; the text watcher enables it once the field holds at least one
		// character.
		mPostCommentButton.setEnabled(false);
		mAddAttachment = (Button) view.findViewById(R.id.addAttachment);
		mCommentText = (EditText) view.findViewById(R.id.commentText);
		mProfileIcon = (ProfileImageIcon) view.findViewById(R.id.submitterIcon);
		mProfileIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The profile screen opens only once a profile is loaded and it carries an element
				// ID.
				if (mUserProfile != null) {
					String elementId = mUserProfile.getElementId();
					if (elementId != null) {
						ProfileDetailBaseActivity.startProfileDetailActivity(
								getActivity(), elementId,
								mUserProfile.getProfileTypeParsed());
					}
				}
			}
		});
		mCommentText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i,
										  int i2, int i3) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i,
									  int i2, int i3) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// TextUtils.isEmpty only tests for zero length, so text made only of spaces still
				// enables posting.
				mPostCommentButton.setEnabled(!TextUtils.isEmpty(editable));
			}
		});
		// hack - This button isn't needed by Comments fragment
		view.findViewById(R.id.attach_action).setVisibility(View.GONE);
		// The child fragment may be absent, in which case its setup and the "+" visibility check
		// are skipped.
		SuperboxAttachmentFragment attachmentFragment = findAttachmentFragment();
		if (attachmentFragment != null) {
			// The child's own attach-button visibility logic is turned off and its callbacks are
			// routed here, so this fragment drives the "+" button through onNumAttachmentsChanged.
			attachmentFragment.enableAttachButtonDynamicVisibility(false);
			attachmentFragment.setListenerExplicitly(this);
			checkAttachmentButtonVisibility();
		}
		initButtonListeners();
		// A profile saved before recreation is reused, so the loader below runs only when nothing
		// was saved.
		if (savedInstanceState != null) {
			mUserProfile = savedInstanceState.getParcelable(BUNDLE_USER_PROFILE);
		}
		if (mUserProfile != null) {
			mProfileIcon.setImageDataBase64(mUserProfile.getThumbnail(),
					mUserProfile.getProfileTypeParsed());
		} else {
			fetchProfileIcon();
		}
		return view;
	}

	// Retrieves the thumbnail of the user's profile so we can show it.
	private void fetchProfileIcon() {
		// initLoader reuses an existing loader with this ID, and its last cursor is delivered
		// again instead of a new query running.
		getLoaderManager().initLoader(PROFILE_LOADER, null,
				new LoaderManager.LoaderCallbacks<Cursor>() {
					@Override
					public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
						if (i == PROFILE_LOADER) {
							// Selects the profile row whose ELEMENTID equals the stored user
							// login.
							return new CursorLoader(getActivity(),
									MyitContentProvider.CONTENT_PROFILE_URI,
									null,
									"ELEMENTID = ?",
									new String[] { mPreferencesManager
											.getUserLogin() }, null);
						}
						throw new IllegalStateException("Unknown loader: " + i);
					}

					@Override
					public void onLoadFinished(Loader<Cursor> cursorLoader,
							Cursor cursor) {
						// Only the first row is used; an empty cursor leaves mUserProfile null and
						// the icon unchanged.
						if (cursorLoader.getId() == PROFILE_LOADER
								&& cursor.moveToNext()) {
							mUserProfile = new SocialProfileVO(cursor);
							mProfileIcon.setImageDataBase64(
									mUserProfile.getThumbnail(),
									mUserProfile.getProfileTypeParsed());
						}
					}

					@Override
					public void onLoaderReset(Loader<Cursor> cursorLoader) {
					}
				});
	}

	// Initializes the "+" button and the "Post comment" button.
	private void initButtonListeners() {
		mPostCommentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// All inputs are locked so the comment cannot be edited or sent twice while the
				// request runs; both listener paths unlock them.
				mPostCommentButton.setEnabled(false);
				mCommentText.setEnabled(false);
				mAddAttachment.setEnabled(false);

				SuperboxAttachmentFragment attachmentFragment = findAttachmentFragment();
				// Attachment previews are frozen too, so the URI list read next stays the one that
				// is sent.
				attachmentFragment.setPreviewsEnabled(false);
				List<Uri> uris = attachmentFragment.getAttachmentsUris();

				postCommentWithAttachments(mCommentText.getText().toString(),
						uris);
			}
		});

		mAddAttachment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				findAttachmentFragment().addAttachment();
			}
		});
	}

	private SuperboxAttachmentFragment findAttachmentFragment() {
		// The fragment comes from this fragment's layout, so it sits in the child fragment manager.
		return (SuperboxAttachmentFragment) getChildFragmentManager()
				.findFragmentById(R.id.fragmentAttachment);
	}

	// Prepares and sends a request using the list of URIs of attachments
	private void postCommentWithAttachments(String commentText, List<Uri> uris) {
		// With no attachments a plain PutKnowledgeComment is sent; otherwise the URIs are turned
		// into paths and sent as multipart data.
		if (uris.isEmpty()) {
			executePostCommentRequest(new PutKnowledgeComment(commentText,
					mKnowledgeId));
		} else {
			PostKnowledgeCommentAttachments.MultipartData multipartData = new PostKnowledgeCommentAttachments.MultipartData(
					commentText,
					AttachmentHelper.createPaths(getActivity(), uris));
			executePostCommentRequest(new PostKnowledgeCommentAttachments(
					multipartData, mKnowledgeId));
		}
	}

	// Executes a request to post a comment
	private <T> void executePostCommentRequest(BaseRequest<T> request) {
		getActivity().setProgressBarIndeterminateVisibility(true);
		// With a null cache key RoboSpice does not cache the response, so every post goes to the
		// network.
		mSpiceManager.execute(request, null,
				-1L,
				new RequestListener<T>() {
					@Override
					public void onRequestFailure(SpiceException e) {
						// The result can arrive after the fragment is detached, when getActivity()
						// is null and the views are stale, so it is ignored.
						if (!isAdded()) {
							// The call has finished when we're detached
							return;
						}
						// The exception becomes a readable message that is both logged and shown
						// to the user.
						String error = SpiceExceptionQualifier
								.buildErrorString(e, getResources());
						Log.e(LOG_TAG, "PutKnowledgeComment failed: " + error);
						Toast.makeText(getActivity(), error, Toast.LENGTH_LONG)
								.show();
						// Allow to post the comment again
						mPostCommentButton.setEnabled(true);
						mCommentText.setEnabled(true);
						mAddAttachment.setEnabled(true);
						// Make the attachment fragment accept modifications
						// again
						findAttachmentFragment().setPreviewsEnabled(true);
						getActivity().setProgressBarIndeterminateVisibility(
								false);
					}

					@Override
					public void onRequestSuccess(T knowledgeComment) {
						if (!isAdded()) {
							// The call has finished when we're detached
							return;
						}
						mPostCommentButton.setEnabled(true);
						mCommentText.setEnabled(true);
						mAddAttachment.setEnabled(true);

						// Clearing the text fires the watcher with empty input, so the post button
						// enabled a few lines above is disabled again until new text is typed.
						mCommentText.setText(null);
						mCommentText.clearFocus();

						// Discard comment attachments
						SuperboxAttachmentFragment attachmentFragment = findAttachmentFragment();
						// Attachments are dropped so the next comment starts with an empty list.
						attachmentFragment.removeAllAttachments();
						// Make the attachment fragment accept modifications
						// again
						attachmentFragment.setPreviewsEnabled(true);

						Toast.makeText(getActivity(),
								R.string.comment_was_added,
								Toast.LENGTH_SHORT).show();
						getActivity().setProgressBarIndeterminateVisibility(
								false);
					}
				});
	}

	@Override
	public void onStart() {
		super.onStart();
		mSpiceManager.start(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		// shouldStop is only called if start actually ran.
		if (mSpiceManager.isStarted()) {
			mSpiceManager.shouldStop();
		}
	}

	@Override
	public void onNumAttachmentsChanged(int numAttachments) {
		// The count passed in is ignored; the child fragment is asked directly whether its limit
		// is reached.
		checkAttachmentButtonVisibility();
	}

	// Updates the visibility of the "+" button
	private void checkAttachmentButtonVisibility() {
		boolean attachLimitReached = findAttachmentFragment()
				.attachmentLimitReached();
		mAddAttachment.setVisibility(attachLimitReached ? View.GONE
				: View.VISIBLE);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The profile, which may still be null, is saved so a recreated view can skip the loader.
		outState.putParcelable(BUNDLE_USER_PROFILE, mUserProfile);
	}
}
