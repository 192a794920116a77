/*
 * Lets the user attach up to three files from the gallery or camera, shows each in a thumbnail
 * slot with a remove button, and reports the count to the host through Callbacks. attachmentsUris
 * holds the chosen URIs in slot order and imageCount the number of filled slots; adding fills the
 * slot at index imageCount, and removing shifts later slots down one place so filled slots stay
 * contiguous from slot one. The add control is a toolbar menu item on phones and an in-layout
 * button on tablets, chosen once in onCreate; each strategy remembers a visibility request made
 * before it is bound. Gallery and camera launches go through a child permissions fragment first,
 * and camera photos are written into a media store row created beforehand.
 */
package com.zaldetra.myit.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zaldetra.myit.R;
import com.zaldetra.myit.dialogs.StyleUtils;
import com.zaldetra.myit.knowledgearticle.utils.AttachmentHelper;
import com.zaldetra.myit.util.ProviderUtils;
import com.zaldetra.myit.util.ResourceHelper;
import com.zaldetra.myit.util.permissions.PermissionsConstants;
import com.zaldetra.myit.util.permissions.PermissionsFragment;
import com.zaldetra.myit.util.permissions.PermissionsHelper;
import com.zaldetra.myit.util.permissions.PermissionsListener;

import java.util.ArrayList;
import java.util.List;

public class AddAttachmentFragment extends Fragment {

    private static final String TAG = "AddAttachmentFragment";

    // Request codes
    private static final int IMAGE_FROM_GALLERY_REQUEST = 102;
    /**
     * Distinct request codes let onActivityResult route each returned result to the gallery or the
     * camera handler.
     */
    private static final int CAMERA_PIC_REQUEST = 101;

    /**
     * When imageCount reaches this value the add control is hidden; any remove shows it again.
     */
    private static final int MAX_IMAGE_COUNT = 3;

    /**
     * Starts as the no-op callbacks, so numberOfAttachmentsChanged can be called unconditionally
     * whether or not the host implements Callbacks.
     */
    private Callbacks mCallbacks = sDummyCallbacks;

    private int imageCount = 0;

    /**
     * Index i holds the URI shown in slot i+1; the remove handlers shift entries so this order
     * keeps matching the thumbnails.
     */
    private List<Uri> attachmentsUris = new ArrayList<>();
    private PermissionsFragment mPermissionsFragment;
    private RelativeLayout attachment_layout_one;
    private ImageView attachment_one;
    private RelativeLayout attachment_layout_two;
    private ImageView attachment_two;
    private RelativeLayout attachment_layout_three;
    private ImageView attachment_three;
    /**
     * Temporary Uri used for taking full resolution photos.
     */
    private Uri photoURI;

    public AddAttachmentFragment() {}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Callbacks) {
            // A host that doesn't implement Callbacks keeps the no-op default set on the field.
            mCallbacks = (Callbacks) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept across recreation because the activity may be destroyed while the camera app is
        // writing to this URI; onCreate reads it back under the same key.
        outState.putParcelable("photoURI", photoURI);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            photoURI = savedInstanceState.getParcelable("photoURI");
        }

        // The strategy is fixed here, before onCreateOptionsMenu or setAddVisible can use it.
        if (ResourceHelper.isTablet(getActivity())) {
            mAddAttachmentButtonViewStrategy = new TabletAddAttachmentViewStrategy();
        } else {
            mAddAttachmentButtonViewStrategy = new PhoneAddAttachmentViewStrategy();
        }

        // Looked up by tag first, so a permissions fragment restored by the child manager after
        // recreation is reused instead of a second one being added.
        mPermissionsFragment = (PermissionsFragment) getChildFragmentManager()
                .findFragmentByTag("PermissionsFragment");
        if (mPermissionsFragment == null) {
            mPermissionsFragment = new PermissionsFragment();
            getChildFragmentManager()
                    .beginTransaction()
                    .add(mPermissionsFragment, "PermissionsFragment")
                    .commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_add_attachment, container, false);

        initializeAttachmentOne(view);
        initializeAttachmentTwo(view);
        initializeAttachmentThree(view);

        // Without this, onCreateOptionsMenu is never called and neither strategy gets bound to its
        // add control.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

        inflater.inflate(R.menu.add_attachment_fragment_menu, menu);
        // Both strategies receive the same listener; the tablet strategy looks its button up in
        // getView(), so it relies on the fragment view already existing when the menu is created.
        mAddAttachmentButtonViewStrategy.onCreateOptionsMenu(menu, getView(), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With neither a rear nor a front camera the chooser dialog is skipped and the
                // gallery opens directly.
                if (!getActivity().getPackageManager().hasSystemFeature
                        (PackageManager.FEATURE_CAMERA) && !getActivity().getPackageManager().hasSystemFeature
                        (PackageManager.FEATURE_CAMERA_FRONT)) {
                    getImageFromGallery();
                } else {

                    LayoutInflater li = LayoutInflater.from(getActivity());
                    AlertDialog.Builder alertDialogBuilder =
                            new AlertDialog.Builder(getActivity());

                    View root = li.inflate(R.layout.add_attachment_dialog_body, null);
                    alertDialogBuilder.setView(root);
                    alertDialogBuilder.setTitle(getResources().getString(R.string.add_attachment_title));

                    alertDialogBuilder.setNeutralButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.show();
                    // The style is applied to the dialog returned by show(), after it has been
                    // created.
                    StyleUtils.applyBmcStyle(alertDialog);

                    OnClickListener dialogListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each option dismisses the dialog before launching, so it is not left
                            // on screen when the picker or camera returns.
                            alertDialog.dismiss();
                            switch (v.getId()) {
                                case R.id.camera: {
                                    getImageFromCamera();
                                    break;
                                }
                                case R.id.gallery: {
                                    getImageFromGallery();
                                    break;
                                }
                            }
                        }
                    };

                    View gallery = root.findViewById(R.id.gallery);
                    View camera = root.findViewById(R.id.camera);
                    gallery.setOnClickListener(dialogListener);
                    camera.setOnClickListener(dialogListener);
                }
            }
        });
    }

    private AddAttachmentViewStrategy mAddAttachmentButtonViewStrategy;

    /**
     * Shared first step of every remove handler: reshow the add control, decrement the count and
     * notify the host; the handlers then test the already decremented count.
     */
    private void performClickRemoveButton() {
        setAddVisible(true);
        imageCount--;
        mCallbacks.numberOfAttachmentsChanged(imageCount);

    }

    private void initializeAttachmentThree(View root) {
        attachment_layout_three = (RelativeLayout) root.findViewById(R.id.attachment_layout_three);
        attachment_three = (ImageView) root.findViewById(R.id.attachment_three);

        Button button = (Button) root.findViewById(R.id.attachment_three_remove_button);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                performClickRemoveButton();
                attachment_layout_three.setVisibility(View.GONE);
                attachment_three.setImageDrawable(null);
                // Slot three is the last of three filled slots, so its URI sits at index 2.
                attachmentsUris.remove(2);
            }
        });
    }

    private void initializeAttachmentTwo(View root) {
        attachment_layout_two = (RelativeLayout) root.findViewById(R.id.attachment_layout_two);
        attachment_two = (ImageView) root.findViewById(R.id.attachment_two);

        Button button = (Button) root.findViewById(R.id.attachment_two_remove_button);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                performClickRemoveButton();
                // Count already decremented: 1 means two images were present and slot two was
                // last, so it is just cleared; 2 means three were present, so slot three's
                // thumbnail and URI move into slot two.
                if (imageCount == 1) {
                    attachment_layout_two.setVisibility(View.GONE);
                    attachment_two.setImageDrawable(null);
                    attachmentsUris.remove(1);
                } else if (imageCount == 2) {
                    attachment_two.setImageBitmap(((BitmapDrawable) attachment_three.getDrawable()).getBitmap());
                    attachment_layout_three.setVisibility(View.GONE);
                    attachment_three.setImageDrawable(null);
                    // Moves the third URI down to index 1 and drops the old last entry, matching
                    // the thumbnail shift above.
                    attachmentsUris.set(1, attachmentsUris.get(2));
                    attachmentsUris.remove(2);
                }
            }
        });
    }

    private void initializeAttachmentOne(View root) {
        attachment_layout_one = (RelativeLayout) root.findViewById(R.id.attachment_layout_one);
        attachment_one = (ImageView) root.findViewById(R.id.attachment_one);

        Button button = (Button) root.findViewById(R.id.attachment_one_remove_button);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                performClickRemoveButton();
                // Count already decremented: 0 means slot one was the only one and everything is
                // cleared; 1 means two were present and slot two moves up; 2 means three were
                // present and both later slots move up one place.
                if (imageCount == 0) {
                    attachment_layout_one.setVisibility(View.GONE);
                    attachment_one.setImageBitmap(null);
                    attachmentsUris.clear();
                } else if (imageCount == 1) {
                    // Copies the bitmap currently shown in slot two into slot one rather than
                    // rebuilding the thumbnail from the URI.
                    attachment_one.setImageBitmap(((BitmapDrawable) attachment_two.getDrawable()).getBitmap());
                    attachment_layout_two.setVisibility(View.GONE);
                    attachment_two.setImageDrawable(null);
                    attachmentsUris.set(0, attachmentsUris.get(1));
                    attachmentsUris.remove(1);
                } else if (imageCount == 2) {
                    attachment_one.setImageBitmap(((BitmapDrawable) attachment_two.getDrawable()).getBitmap());
                    attachment_two.setImageBitmap(((BitmapDrawable) attachment_three.getDrawable()).getBitmap());
                    attachment_layout_three.setVisibility(View.GONE);
                    attachment_three.setImageDrawable(null);
                    attachmentsUris.set(0, attachmentsUris.get(1));
                    attachmentsUris.set(1, attachmentsUris.get(2));
                    attachmentsUris.remove(2);
                }
            }
        });

    }

    private void getImageFromGallery() {
        // On grant the gallery opens only while the fragment is still attached, since the answer
        // may arrive after the activity is gone; on denial an alert is shown through the
        // permissions fragment's activity.
        mPermissionsFragment.checkPermissions(PermissionsConstants.PERMISSIONS_WRITE_EXTERNAL_STORAGE,
                new PermissionsListener() {
            @Override
            public void onPermissionGranted() {
                if (getActivity() != null) {
                    gotoGallery();
                }
            }

            @Override
            public void onPermissionsDenied() {
                PermissionsHelper.showAlert(mPermissionsFragment.getActivity());
            }
        });
    }

    private void gotoGallery() {
        Intent intent = new Intent();
        // Any MIME type is accepted, and the system chooser lists every app that can supply
        // content.
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,
                getString(R.string.choose_a_file)), IMAGE_FROM_GALLERY_REQUEST);
    }

    private void getImageFromCamera() {
        mPermissionsFragment.checkPermissions(PermissionsConstants.PERMISSIONS_PHOTO,
                new PermissionsListener() {
            @Override
            public void onPermissionGranted() {
                if (getActivity() != null) {
                    takePhoto();
                }
            }

            @Override
            public void onPermissionsDenied() {
                PermissionsHelper.showAlert(mPermissionsFragment.getActivity());
            }
        });
    }

    private void takePhoto() {
        // Inserts an empty image row to obtain a content URI the camera app writes the full-size
        // photo into; a null insert shows an error toast instead of launching the camera.
        photoURI = getActivity().getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());

        if (photoURI != null) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
        } else {
            Toast.makeText(getActivity(), R.string.image_file_error,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CAMERA_PIC_REQUEST:
                processCameraImage(resultCode);
                break;

            case IMAGE_FROM_GALLERY_REQUEST:
                processGalleryImage(data);
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void processGalleryImage(Intent data) {
        // A cancelled pick comes back without data, so nothing is added.
        if (data == null || data.getData() == null) {
            return;
        }

        Uri uri = data.getData();

        if (uri != null) {
            addAttachment(uri);
        }
    }

    public void addAttachment(Uri uri) {

        // The URI is appended first, then the slot follows imageCount before the increment: with
        // one image already attached the new one goes to slot two and the count becomes 2.
        attachmentsUris.add(uri);

        if (imageCount == 0) {
            setAttachmentData(attachment_layout_one, attachment_one, uri);
        } else if (imageCount == 1) {
            setAttachmentData(attachment_layout_two, attachment_two, uri);
        } else if (imageCount == 2) {
            setAttachmentData(attachment_layout_three, attachment_three, uri);
        }

        imageCount++;
        mCallbacks.numberOfAttachmentsChanged(imageCount);


        // The third add hides the add control, since MAX_IMAGE_COUNT is 3.
        if (imageCount == MAX_IMAGE_COUNT) {
            setAddVisible(false);
        }

    }

    private void setAttachmentData(View layout, ImageView image, Uri uri) {
        // The thumbnail is a resource chosen by AttachmentHelper from the file path, not a preview
        // of the image itself.
        String path = ProviderUtils.getPathByURI(getActivity(), uri);
        layout.setVisibility(View.VISIBLE);
        int resource = AttachmentHelper.getAttachmentThumbnailByName(path);
        image.setImageResource(resource);
    }

    private void processCameraImage(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            if (photoURI != null) {

                // Reads the file path stored for the inserted row; only a row with a path is
                // attached, otherwise an error toast is shown.
                final String[] cameraData = {MediaStore.Images.ImageColumns.DATA};
                Cursor cursor = getActivity().getContentResolver().query(photoURI, cameraData, null, null, null);

                String imagePath = null;

                if (cursor != null && cursor.moveToFirst()) {
                    imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                }

                if (cursor != null) cursor.close();

                if (imagePath != null) {
                    addAttachment(photoURI);
                } else {
                    Toast.makeText(getActivity(), R.string.image_file_error,
                            Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(getActivity(), R.string.image_file_error,
                        Toast.LENGTH_LONG).show();
            }

        } else if (resultCode == Activity.RESULT_CANCELED) {
            Log.d(TAG, "User cancelled the image capture");
        } else {
            Log.d(TAG, "Image capture failed, advise user");
        }

        // On cancel or failure the placeholder row created by takePhoto is deleted and the URI
        // cleared, so no empty image entry stays in the media store.
        if (resultCode != Activity.RESULT_OK && photoURI != null) {
            getActivity().getContentResolver().delete(photoURI, null, null);
            photoURI = null;
        }
    }

    public List<Uri> getAttachmentsUris() {
        // Returns the fragment's own list, not a copy.
        return attachmentsUris;
    }

    public List<String> getAttachmentsPaths() {
        // Turns the URIs, in slot order, into file paths through AttachmentHelper.
        return AttachmentHelper.createPaths(getActivity(), attachmentsUris);
    }

    public void clearFiles() {
        // Resets the count, every slot and the URI list together and reshows the add control, so
        // the next add fills slot one.
        imageCount = 0;
        attachment_layout_one.setVisibility(View.GONE);
        attachment_one.setImageBitmap(null);
        attachmentsUris.clear();
        attachment_layout_two.setVisibility(View.GONE);
        attachment_two.setImageDrawable(null);
        attachment_layout_three.setVisibility(View.GONE);
        attachment_three.setImageDrawable(null);
        setAddVisible(true);
    }

    /**
     * Callbacks interface that a host context may implement to follow attachment changes.
     */
    public interface Callbacks {
        /**
         * Callback for when the number of attachments changes.
         */
        public void numberOfAttachmentsChanged(int numberOfAttachments);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used when the host context does not implement {@link Callbacks}.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        // Does nothing, so count changes are dropped while no host callbacks are attached.
        @Override
        public void numberOfAttachmentsChanged(int numberOfAttachments) {
        }
    };

    public void setAddVisible(boolean visible) {
        mAddAttachmentButtonViewStrategy.setAddButtonVisible(visible);
    }

    private static class TabletAddAttachmentViewStrategy implements AddAttachmentViewStrategy {

        private View mAddAttachmentButton;
        /**
         * Visibility requested before onCreateOptionsMenu found the button; null means no pending
         * request, and it is applied and cleared once the button is bound.
         */
        private Boolean willVisible;

        @Override
        public void onCreateOptionsMenu(Menu menu, View root, OnClickListener listener) {
            mAddAttachmentButton = root.findViewById(R.id.addAttachmentButton);
            mAddAttachmentButton.setOnClickListener(listener);
            if (willVisible != null) {
                setAddButtonVisible(willVisible);
                willVisible = null;
            }
        }

        @Override
        public void setAddButtonVisible(boolean visible) {
            if (mAddAttachmentButton != null) {
                setVisible(visible);
            } else {
                willVisible = visible;
            }
        }

        private void setVisible(boolean visible) {
            // The button is disabled as well as hidden, and re-enabled when shown again.
            mAddAttachmentButton.setEnabled(visible);
            if (visible) {
                mAddAttachmentButton.setVisibility(View.VISIBLE);
            } else {
                mAddAttachmentButton.setVisibility(View.GONE);
            }
        }
    }

    private static class PhoneAddAttachmentViewStrategy implements AddAttachmentViewStrategy {

        private MenuItem mAddAttachmentMenuItem;
        /**
         * Same deferral as the tablet strategy: holds a request made before the menu item exists.
         */
        private Boolean willVisible;

        @Override
        public void onCreateOptionsMenu(Menu menu, final View root, final OnClickListener listener) {
            mAddAttachmentMenuItem = menu.findItem(R.id.menu_add_attachment);
            // Forwards the menu click to the shared listener, passing the fragment root as the
            // clicked view; returning true marks the click as handled.
            mAddAttachmentMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    listener.onClick(root);
                    return true;
                }
            });
            if (willVisible != null) {
                setAddButtonVisible(willVisible);
                willVisible = null;
            }
        }

        @Override
        public void setAddButtonVisible(boolean visible) {
            if (mAddAttachmentMenuItem != null) {
                mAddAttachmentMenuItem.setVisible(visible);
            } else {
                willVisible = visible;
            }
        }
    }

    /**
     * Hides whether the add control is a menu item or a layout button; setAddButtonVisible may run
     * before onCreateOptionsMenu, so implementations must defer it until they are bound.
     */
    private interface AddAttachmentViewStrategy {

        void onCreateOptionsMenu(Menu menu, View root, OnClickListener listener);

        void setAddButtonVisible(boolean visible);
    }

}
