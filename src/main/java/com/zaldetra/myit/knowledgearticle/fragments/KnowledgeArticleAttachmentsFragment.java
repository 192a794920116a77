/*
 * Shows a knowledge article's attachments, which come from the fragment arguments or the saved
 * state, in a collapsible list with a count. Tapping a row opens a downloading dialog and starts
 * one download under a fixed request key. The download's listener is created in onStart and
 * re-attached to any download still pending, so a download begun before a restart still reports
 * back. On success the bytes are written to a file, asking for storage permission first if needed,
 * and handed to a viewer app. On failure a toast is shown, and in both cases the dialog is
 * dismissed.
 */
package com.zaldetra.myit.knowledgearticle.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetra.myit.R;
import com.zaldetra.myit.components.MoreExpandedListView;
import com.zaldetra.myit.dialogs.DownloadingDialogFragment;
import com.zaldetra.myit.knowledgearticle.fragments.adapter.AttachmentsAdapter;
import com.zaldetra.myit.knowledgearticle.utils.AttachmentHelper;
import com.zaldetra.myit.permission.PermissionResolver;
import com.zaldetra.myit.permission.PermissionResponse;
import com.zaldetra.myit.spice.model.knowledgearticle.AttachmentInfo;
import com.zaldetra.myit.spice.request.knowledgearticle.GetKnowledgeAttachmentFile;
import com.zaldetra.myit.spice.service.MyitSpiceService;
import com.zaldetra.myit.spice.util.SpiceExceptionQualifier;
import com.zaldetra.myit.util.LaunchHelper;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as the click listener for the attachment rows and as the cancel callback of the downloading
 * dialog it opens.
 */
public class KnowledgeArticleAttachmentsFragment extends Fragment implements AdapterView.OnItemClickListener,
        DownloadingDialogFragment.OnCancelFileDownloadingListener {
    /**
     * Key under which the current attachment list is saved and restored across recreation.
     */
    private static final String BUNDLE_ATTACHMENTS = "BUNDLE_ATTACHMENTS";
    private static final String TAG = KnowledgeArticleAttachmentsFragment.class.getSimpleName();

    /**
     * A single manager is kept for the fragment's life; it is started in onStart and told to stop
     * in onStop.
     */
    private SpiceManager mSpiceManager = new SpiceManager(MyitSpiceService.class);
    private MoreExpandedListView lvAttachments;
    private TextView mEmptyListView;
    private View mMainLayout;
    private TextView mShowMore;
    private TextView tvTotal;
    private AttachmentsAdapter attachmentAdapter;

    private ArrayList<AttachmentInfo> mAttachmentInfos;
    /**
     * Created in onStart and passed to every download, so downloads rely on onStart having run
     * first.
     */
    private PendingRequestListener<GetKnowledgeAttachmentFile.Response> mDownloadAttachmentRequestListener;

    private String mId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAttachmentInfos = new ArrayList<>();
        // Fails fast when the fragment is created without an arguments bundle, since both the id
        // and the attachment list come from it.
        if (getArguments() == null) {
            throw new IllegalArgumentException("You must provide EXTRA_ID to launch this fragment");
        }
        mId = getArguments().getString("id");
        mAttachmentInfos = getArguments().getParcelableArrayList("attachments");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_knowledge_attachments, container, false);

        mMainLayout = view.findViewById(R.id.attachment_articles_main_layout);
        lvAttachments = (MoreExpandedListView) view.findViewById(R.id.attachments);

        // A saved list replaces the one from the arguments, so the state from before recreation
        // wins.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(BUNDLE_ATTACHMENTS)) {
                mAttachmentInfos = savedInstanceState.getParcelableArrayList(BUNDLE_ATTACHMENTS);
            }
        }

        attachmentAdapter = new AttachmentsAdapter(getActivity(), 0, mAttachmentInfos);
        lvAttachments.setAdapter(attachmentAdapter);

        mEmptyListView = (TextView) view.findViewById(R.id.emptyList);
        // The empty view shows a loading text at first; checkItemsVisibility swaps it for the "no
        // attachments" text once the list is known to be empty.
        mEmptyListView.setText(R.string.activity_stream_loading);
        lvAttachments.setEmptyView(mEmptyListView);
        lvAttachments.setOnItemClickListener(this);
        lvAttachments.setExpanded(false);

        tvTotal = (TextView) view.findViewById(R.id.total);
        tvTotal.setVisibility(View.GONE);

        mShowMore = (TextView) view.findViewById(R.id.attachment_more);
        // Toggles between the collapsed and full list, and flips the button text to match the new
        // state.
        mShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lvAttachments.setExpanded(!lvAttachments.getExpanded());
                // Setting the same adapter again makes the list rebuild its rows under the new
                // expanded flag.
                lvAttachments.setAdapter(attachmentAdapter);

                if (lvAttachments.getExpanded()) {
                    mShowMore.setText(R.string.expand_show_less);
                } else {
                    mShowMore.setText(R.string.expand_show_more);
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The manager must be started before addDownloadAttachmentRequestListenerIfPending, which
        // asks it for pending requests.
        mSpiceManager.start(getActivity());
        if (mAttachmentInfos != null && mAttachmentInfos.isEmpty()) {
            lvAttachments.setVisibility(View.GONE);
        }

        checkItemsVisibility();
        addDownloadAttachmentRequestListenerIfPending();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mSpiceManager.isStarted()) {
            mSpiceManager.shouldStop();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes straight into the list backing the adapter.
        AttachmentInfo info = mAttachmentInfos.get(position);
        // The dialog is tagged with its class name, and hideDownloadingDialog looks it up by that
        // same tag.
        DownloadingDialogFragment.newInstance(getString(R.string.downloading), info.name, this).show(getFragmentManager(), DownloadingDialogFragment.class.getName());
        fetchAttachmentFile(info);
    }

    @Override
    public void onCancelFileDownloading() {
        // Cancels by response type and the shared REQUEST_KEY; every attachment download uses that
        // key, so this targets whichever download is running.
        mSpiceManager.cancel(GetKnowledgeAttachmentFile.Response.class, GetKnowledgeAttachmentFile.REQUEST_KEY);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(BUNDLE_ATTACHMENTS, mAttachmentInfos);
    }

    private void checkItemsVisibility() {
        tvTotal.setVisibility(View.VISIBLE);
        // Shows the number of attachments, for example "3" for three items.
        tvTotal.setText(String.valueOf(mAttachmentInfos.size()));

        if (mAttachmentInfos.isEmpty()) {
            mEmptyListView.setText(R.string.knowledge_article_no_attachments);
        }
        // More than two items shows the "show more" control: three items show it, two hide it.
        setItemVisibility(mShowMore, mAttachmentInfos.size() > 2);
        setItemVisibility(mMainLayout, !mAttachmentInfos.isEmpty());
    }

    private void addDownloadAttachmentRequestListenerIfPending() {
        // Each callback returns early when the fragment is no longer added, because they use
        // getActivity, getResources or the fragment manager.
        mDownloadAttachmentRequestListener = new PendingRequestListener<GetKnowledgeAttachmentFile.Response>() {
            @Override
            public void onRequestNotFound() {
                // Nothing is pending, for example after a restart once the download has already
                // finished, so any leftover dialog is dismissed.
                if (!isAdded()) {
                    return;
                }
                hideDownloadingDialog();
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                if (!isAdded()) {
                    return;
                }
                // Cancelled requests end quietly with no toast and no dismissal here.
                if (SpiceExceptionQualifier.isRequestCancelled(spiceException)) {
                    return;
                }
                String errorMessage = SpiceExceptionQualifier.buildErrorString(spiceException, getResources());
                Log.e(TAG, "GetAttachmentFile failed: " + errorMessage);
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                hideDownloadingDialog();
            }

            @Override
            public void onRequestSuccess(GetKnowledgeAttachmentFile.Response response) {
                if (!isAdded()) { return; }
                final Context context = getActivity();
                final String fileName = response.fileName;
                final String contentType = response.contentType;
                final byte[] fileData = response.content;

                // The dialog is dismissed before the file is handled, whatever the outcome.
                hideDownloadingDialog();

                if (fileData == null) {
                    Toast.makeText(context, R.string.file_open_error, Toast.LENGTH_LONG).show();
                } else {
                    // The prompt appears when either write or read storage is not granted.
                    // Otherwise the file is written and opened directly.
                    if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        // Both storage permissions are requested together; the file is written and
                        // opened only if the response reports them granted.
                        PermissionResolver.newInstance()
                                .createPermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
                                .setPermissionCallback((PermissionResponse permissionResponse) -> {
                                    if (permissionResponse.isGranted()) {
                                        File file = AttachmentHelper.toFile(fileData, fileName);
                                        // toFile can return null, in which case no viewer is
                                        // launched and no message is shown.
                                        if (file != null) {
                                            LaunchHelper.launchFileViewerApp(context, file, contentType);
                                        }
                                    } else {
                                        LaunchHelper.permissionRequestDenied(getActivity());
                                    }
                                })
                                .enqueue(getContext());
                    } else {
                        File file = AttachmentHelper.toFile(fileData, fileName);
                        if (file != null) {
                            LaunchHelper.launchFileViewerApp(context, file, contentType);
                        }
                    }
                }
            }
        };
        mSpiceManager.addListenerIfPending(GetKnowledgeAttachmentFile.Response.class, GetKnowledgeAttachmentFile.REQUEST_KEY, mDownloadAttachmentRequestListener);
    }

    private void fetchAttachmentFile(AttachmentInfo info) {
        // Uses REQUEST_KEY as the cache key, the same key that addListenerIfPending and
        // onCancelFileDownloading use.
        mSpiceManager.execute(new GetKnowledgeAttachmentFile(info),
                GetKnowledgeAttachmentFile.REQUEST_KEY,
                -1L,
                mDownloadAttachmentRequestListener);
    }

    private void hideDownloadingDialog() {
        // The instanceof check also covers a missing dialog, since null fails it.
        Fragment fragment = getFragmentManager().findFragmentByTag(DownloadingDialogFragment.class.getName());
        if (fragment instanceof AppCompatDialogFragment) {
            ((AppCompatDialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    /**
     * Null views are ignored; hidden views use GONE, so they take no layout space.
     */
    private void setItemVisibility(View item, boolean isVisible) {
        if (item != null) {
            if (isVisible) {
                item.setVisibility(View.VISIBLE);
            } else {
                item.setVisibility(View.GONE);
            }
        }
    }
}
