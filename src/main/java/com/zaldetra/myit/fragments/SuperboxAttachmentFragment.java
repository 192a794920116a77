/*
 * Manages a small set of attachments for a form, up to a limit that defaults to three. The user
 * can pick a file through a gallery chooser or take a photo with the camera. Each chosen content
 * URI and its guessed MIME type go into two parallel lists, and a downsampled preview is shown in
 * one of three fixed image views. addAttachment checks the limit, permission checks run through a
 * child PermissionsFragment, and the picker or camera result returns through onActivityResult into
 * addImage. Tapping a preview offers remove or view, and every change in the count is reported to
 * a Callbacks listener and decides whether the attach button is shown.
 */
package com.zaldetra.myit.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import com.zaldetra.myit.R;
import com.zaldetra.myit.dialogs.StyleUtils;
import com.zaldetra.myit.knowledgearticle.utils.AttachmentHelper;
import com.zaldetra.myit.util.permissions.PermissionsConstants;
import com.zaldetra.myit.util.permissions.PermissionsFragment;
import com.zaldetra.myit.util.permissions.PermissionsHelper;
import com.zaldetra.myit.util.permissions.PermissionsListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SuperboxAttachmentFragment extends Fragment {
    /**
     * Bundle key for the limit; it is written in onSaveInstanceState and read back in
     * onCreateView.
     */
    private static final String ATTACHMENT_LIMIT_KEY = "ATTACHMENT_LIMIT_KEY";

    /**
     * Request codes passed to startActivityForResult and routed in onActivityResult; of these, the
     * class itself starts only the camera and gallery codes.
     */
    private static final int CAMERA_PIC_REQUEST = 101;
    private static final int IMAGE_FROM_GALLERY_REQUEST = 102;
    private static final int CAMERA_GALLERY_PIC_REQUEST = 103;

    /**
     * No-op listener used whenever no host listener is set, so mCallbacks can be called without a
     * null check unless setListenerExplicitly is given null.
     */
    private static Callbacks sDummyCallbacks = count -> {
    };

    /**
     * When false, tapping a preview does nothing; onCreateView sets it back to true each time the
     * view is built.
     */
    private boolean mPreviewsEnabled;

    /**
     * URI of the empty MediaStore row that the camera writes into; it is saved across recreation
     * so the camera result can still find it.
     */
    private Uri photoURI;
    private ImageView attachmentAction;
    /**
     * Headless child fragment that runs the permission requests; onCreate finds it or creates it.
     */
    private @Nullable
    PermissionsFragment mPermissionsFragment;

    public void setPreviewsEnabled(boolean enable) {
        this.mPreviewsEnabled = enable;
    }

    public enum AttachmentGalleryMode {
        IMAGE, ALL_FILES
    }

    public interface Callbacks {
        void onNumAttachmentsChanged(int numAttachments);
    }

    private Callbacks mCallbacks = sDummyCallbacks;

    /**
     * Content URIs of the attachments in display order; index i matches preview slot i and entry i
     * of mimeTypes.
     */
    public List<Uri> attachmentsUris = new ArrayList<>();

    private ImageView attachment_one;
    private ImageView attachment_two;
    private ImageView attachment_three;
    /**
     * Number of attachments added; it picks the preview slot for the next image and drives the
     * limit check.
     */
    private int imageCount = 0;

    public static final String TAG = "SuperboxAttachmentFrag";

    /**
     * Count at which the attach button hides and addAttachment stops; the default of 3 matches the
     * three preview slots.
     */
    private int attachmentlimit = 3;

    /**
     * When false, checkAttachButtonStatus leaves the attach button's visibility to the caller.
     */
    private boolean attachButtonDynamicVisibility = true;

    /**
     * MIME type for each attachment, guessed from the path extension; an entry is null when the
     * extension is unknown.
     */
    private List<String> mimeTypes = new ArrayList<>();

    /**
     * Chooses the type filter that gotoGallery puts on the picker intent.
     */
    private AttachmentGalleryMode attachmentGalleryMode = AttachmentGalleryMode.IMAGE;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the attachment lists and imageCount across configuration
        // changes, which onCreateView relies on to redraw the previews.
        setRetainInstance(true);
        if (savedInstanceState != null) {
            photoURI = savedInstanceState.getParcelable("photoURI");
        }
        // Looked up by tag first, so a restored child is reused instead of a second one being
        // added after recreation.
        mPermissionsFragment = (PermissionsFragment) getChildFragmentManager().findFragmentByTag("PermissionsFragment");
        if (mPermissionsFragment == null) {
            mPermissionsFragment = new PermissionsFragment();
            getChildFragmentManager().beginTransaction().add(mPermissionsFragment, "PermissionsFragment").commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("imageCount", imageCount);
        // The cast needs the list to be an ArrayList; it is created as one, and any other List
        // implementation would throw ClassCastException here.
        outState.putParcelableArrayList("attachmentsUris", (ArrayList<? extends Parcelable>) attachmentsUris);
        outState.putInt(ATTACHMENT_LIMIT_KEY, attachmentlimit);
        outState.putParcelable("photoURI", photoURI);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_superbox_attachment, container, false);

        if (savedInstanceState != null) {
            // Restores a limit that was set before recreation; without a bundle the current field
            // value is kept.
            attachmentlimit = savedInstanceState.getInt(ATTACHMENT_LIMIT_KEY, attachmentlimit);
        }

        attachmentAction = (ImageView) rootView.findViewById(R.id.attach_action);

        attachment_one = (ImageView) rootView.findViewById(R.id.attachment_one);
        attachment_one.setOnClickListener(v -> clickAttachment(0));
        // All slots start hidden, and the loop below shows only those backed by an attachment.
        attachment_one.setVisibility(View.GONE);

        attachment_two = (ImageView) rootView.findViewById(R.id.attachment_two);
        attachment_two.setOnClickListener(v -> clickAttachment(1));
        attachment_two.setVisibility(View.GONE);

        attachment_three = (ImageView) rootView.findViewById(R.id.attachment_three);
        attachment_three.setOnClickListener(v -> clickAttachment(2));
        attachment_three.setVisibility(View.GONE);

        // Redraws the previews of attachments kept by the retained instance, decoding each from
        // its content URI because the old bitmaps went away with the old views.
        for (int i = 0; i < imageCount; i++) {
            showImageAtPosition(i, attachmentsUris.get(i));
        }

        // Any setPreviewsEnabled(false) made before this point is overwritten, so it has effect
        // only when called after the view exists.
        mPreviewsEnabled = true;

        checkAttachButtonStatus();

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity becomes the listener only if it implements Callbacks; otherwise the
        // no-op or an explicitly set listener stays in place.
        if (context instanceof Callbacks) {
            mCallbacks = (Callbacks) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Resets to the no-op so no counts are sent to a detached host.
        mCallbacks = sDummyCallbacks;
    }

    public void setAttachmentGalleryMode(AttachmentGalleryMode attachmentGalleryMode) {
        this.attachmentGalleryMode = attachmentGalleryMode;
    }

    /**
     * Replaces the listener directly; a later onAttach with a Callbacks context, or onDetach,
     * overrides it.
     */
    public void setListenerExplicitly(Callbacks listener){
        this.mCallbacks = listener;
    }

    private void clickAttachment(final int position) {

        if(!mPreviewsEnabled){
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.attachment_question);
        // The positive button removes and the neutral button opens an external viewer, both acting
        // on the slot index that was tapped.
        builder.setPositiveButton(R.string.dialog_remove, (di, which) -> {
            removeAttachment(position);
            di.dismiss();
        });
        builder.setNeutralButton(R.string.dialog_view, (di, which) -> {
            viewImage(position);
            di.dismiss();
        });
        builder.setNegativeButton(R.string.dialog_cancel, (di, which) -> di.dismiss());
        AlertDialog alert = builder.create();

        alert.show();
        // Style is applied after show, once the dialog's buttons exist.
        StyleUtils.applyBmcStyle(alert);

    }

    /**
     * The cases fall through on purpose so each later preview moves forward one slot. With three
     * images and position 0, slot two's bitmap goes to slot one, case 1 sees imageCount 3 > 2 and
     * copies slot three into slot two, and case 2 hides slot three. With two images and position
     * 0, slot two moves to slot one, then case 1 clears and hides slot two and breaks.
     */
    public void removeAttachment(int position) {

        // switch case in removal to take care of shifting attachments upwards
        switch (position) {
            case 0:
                // if there is more than 1 image, make next image in the list the first image to be showed
                if (imageCount > 1) {
                    BitmapDrawable image = (BitmapDrawable) attachment_two.getDrawable();
                    Bitmap bitmap = image.getBitmap();
                    attachment_one.setImageBitmap(bitmap);
                }

                // If there is only one image, remove the image and set visibility to gone
                else {
                    attachment_one.setImageBitmap(null);
                    attachment_one.setVisibility(View.GONE);
                    break;
                }

            case 1:
                // if there are more than two images, make third image the second image in the list
                if (imageCount > 2) {
                    BitmapDrawable image = (BitmapDrawable) attachment_three.getDrawable();
                    Bitmap bitmap = image.getBitmap();
                    attachment_two.setImageBitmap(bitmap);
                }
                // If there is only two images, remove the second image and set visibility to gone
                else {
                    attachment_two.setImageBitmap(null);
                    attachment_two.setVisibility(View.GONE);
                    break;
                }

            case 2:
                //remove image and set visibility to gone
                attachment_three.setImageBitmap(null);
                attachment_three.setVisibility(View.GONE);
        }
        // The index checks guard against lists shorter than the position; removing an entry shifts
        // later entries down, matching the shifted previews.
        if (position < attachmentsUris.size()) {
            attachmentsUris.remove(position);
        }
        if (position < mimeTypes.size()) {
            mimeTypes.remove(position);
        }
        imageCount--;

        mCallbacks.onNumAttachmentsChanged(imageCount);
        checkAttachButtonStatus();
    }

    public void removeAllAttachments() {

        // The count is captured first because each removeAttachment call decrements imageCount;
        // removing index 0 repeatedly empties the lists as the rest shift forward, and the
        // listener is notified once per removal.
        int initCount = imageCount;

        for(int ix = 0 ; ix < initCount ; ix++){
            removeAttachment(0);
        }

    }

    public void addAttachment() {
        if (attachmentLimitReached()) {
            return;
        }
        // Without either camera feature the gallery opens directly; otherwise a two-item dialog
        // offers camera at index 0 or gallery at index 1.
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
                && !getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            getImageFromGallery();
        } else {
            String[] opsForAttachment = {getString(R.string.camera), getString(R.string.gallery)};
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.add_attachment_title));
            builder.setItems(opsForAttachment, (di, which) -> {
                        if (which == 0) {
                            getImageFromCamera();
                        }
                        if (which == 1) {
                            getImageFromGallery();
                        }
                    }
            );

            builder.setNeutralButton(R.string.dialog_cancel, (di, which) -> di.dismiss());
            StyleUtils.applyBmcStyle(builder.show());
        }
    }

    /**
     * Takes effect at the next limit check; it neither hides the button now nor removes
     * attachments already added.
     */
    public void setAttachmentlimit(int attachmentlimit) {
        this.attachmentlimit = attachmentlimit;
    }

    private void viewImage(int position) {
        // Positions beyond the URI list are ignored.
        if (position < attachmentsUris.size()) {
            viewImage(attachmentsUris.get(position));
        }
    }

    private void viewImage(Uri contentUri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        String type = getActivity().getContentResolver().getType(contentUri);
        if (type == null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(contentUri.toString()));
        }
        intent.setDataAndType(contentUri, type != null ? type : "image/*");
        startActivity(intent);
    }

    private void getImageFromGallery() {
        // 300: permission request code for reading from the gallery
        mPermissionsFragment.checkPermissions(PermissionsConstants.PERMISSIONS_WRITE_EXTERNAL_STORAGE, new PermissionsListener() {
            @Override
            public void onPermissionGranted() {
                // The permission result can arrive after the fragment has detached, when
                // getActivity() returns null, so the picker is opened only while attached.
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

        String mimeType;

        // ALL_FILES accepts any type, while IMAGE and the default case both limit the picker to
        // images.
        switch (attachmentGalleryMode) {

            case ALL_FILES:
                mimeType = "*/*";
                break;

            case IMAGE:
                mimeType = "image/*";
                break;

            default:
                mimeType = "image/*";
                break;
        }

        Intent intent = new Intent();
        intent.setType(mimeType);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser's result comes back to onActivityResult under IMAGE_FROM_GALLERY_REQUEST.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), IMAGE_FROM_GALLERY_REQUEST);
    }

    private void getImageFromCamera() {
        // 301: permission request code for taking a photo
        mPermissionsFragment.checkPermissions(PermissionsConstants.PERMISSIONS_PHOTO, new PermissionsListener() {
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
        // Inserting an empty row reserves a MediaStore URI for the camera to write the full-size
        // photo into; a null result means no row was created, and the user gets an error toast.
        photoURI = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        if (photoURI != null) {
            Intent cameraIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
        } else {
            Toast.makeText(getActivity(), R.string.image_file_error, Toast.LENGTH_LONG).show();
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
            case CAMERA_GALLERY_PIC_REQUEST:
                // A null intent or the capture action means the result came from the camera; any
                // other successful result is handled as a gallery pick.
                if (data == null || MediaStore.ACTION_IMAGE_CAPTURE.equals(data.getAction())) {
                    processCameraImage(resultCode);
                } else if (resultCode == Activity.RESULT_OK) {
                    processGalleryImage(data);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void processGalleryImage(Intent data) {
        if (data != null && data.getData() != null) {
            Uri selectedImageUri = data.getData();
            if (selectedImageUri != null) {

                // Decoded so the prefix and provider checks below see plain text rather than
                // percent escapes.
                String evaluatedString = Uri.decode(selectedImageUri.toString());

                // URIs from these two providers are rejected with a toast instead of being
                // attached.
                if (evaluatedString.contains("googleusercontent.com") || evaluatedString.contains("android.gallery3d.provider")) { // gmail app or google drive app...
                    Toast.makeText(getActivity(), getString(R.string.google_drive_not_supported), Toast.LENGTH_SHORT).show();
                } else if (evaluatedString.startsWith("file://")) {
                    String selectedImagePath = evaluatedString.substring(7);
                    addImage(selectedImagePath, selectedImageUri);
                } else { // use content resolver
                    // For content URIs the path is a name from AttachmentHelper, which addImage
                    // uses for the MIME guess and the decode attempt.
                    String selectedImagePath = AttachmentHelper.parseName(selectedImageUri);
                    addImage(selectedImagePath, selectedImageUri);
                }
            }
        }
    }

    private void processCameraImage(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            String photoPath = null;
            if (photoURI != null) {
                // Reads the file path that MediaStore recorded for the photo row, which addImage
                // needs to decode the preview and guess the MIME type.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getActivity().getContentResolver().query(photoURI, filePathColumn, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    photoPath = cursor.getString(columnIndex);
                }
                // The cursor is closed whether or not a row was found.
                if (cursor != null) {
                    cursor.close();
                }
                if (photoPath != null) {
                    addImage(photoPath, photoURI);
                } else {
                    Toast.makeText(getActivity(), R.string.image_file_error, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity(), R.string.image_file_error, Toast.LENGTH_LONG).show();
            }
        } else if (photoURI != null) {
            getActivity().getContentResolver().delete(photoURI, null, null);
            photoURI = null;
        }
    }

    public void addImage(String path, Uri content) {
        addImage(path, content, true);
    }

    public void addImage(String path, Uri content, boolean performCallbacks) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // An inSampleSize of 16 decodes at 1/16 of the width and height, so a 4000x3000 photo
        // becomes about 250x187 pixels, enough for a thumbnail at far less memory.
        options.inSampleSize = 16;

        // The URI and MIME type are appended before decoding, so both lists grow together whether
        // or not the decode succeeds.
        attachmentsUris.add(content);
        //add mimeType to the list
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        mimeTypes.add(mimeType);

        Bitmap image = BitmapFactory.decodeFile(path, options);
        // Files that cannot be decoded, such as non-images or paths that cannot be read directly,
        // fall back to a generic attachment icon.
        if (image == null) {
            image = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.attachment_generic);
        }

        // imageCount before the increment is the slot index, so a count of three or more fills no
        // slot.
        if (imageCount == 0) {
            attachment_one.setImageBitmap(image);
            attachment_one.setVisibility(View.VISIBLE);
        } else if (imageCount == 1) {
            attachment_two.setImageBitmap(image);
            attachment_two.setVisibility(View.VISIBLE);
        } else if (imageCount == 2) {
            attachment_three.setImageBitmap(image);
            attachment_three.setVisibility(View.VISIBLE);
        }
        imageCount += 1;

        // Passing false lets a caller add attachments without notifying the listener.
        if (performCallbacks) {
            mCallbacks.onNumAttachmentsChanged(imageCount);
        }

        checkAttachButtonStatus();
    }

    /**
     * Unlike addImage, this only redraws a slot and leaves the lists and imageCount unchanged;
     * positions other than 0 to 2 are ignored.
     */
    public void showImageAtPosition(int position, Uri imagePath) {
        switch (position) {
            case 0:
                attachment_one.setImageBitmap(decodePreview(imagePath));
                attachment_one.setVisibility(View.VISIBLE);
                break;
            case 1:
                attachment_two.setImageBitmap(decodePreview(imagePath));
                attachment_two.setVisibility(View.VISIBLE);
                break;
            case 2:
                attachment_three.setImageBitmap(decodePreview(imagePath));
                attachment_three.setVisibility(View.VISIBLE);
                break;
        }
    }

    private Bitmap decodePreview(Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 16;
        Bitmap image = null;
        // Reads through the content resolver, so content URIs work as well as file paths;
        // try-with-resources closes the stream.
        try (InputStream in = getActivity().getContentResolver().openInputStream(uri)) {
            image = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            image = null;
        }
        if (image == null) {
            image = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.attachment_generic);
        }
        return image;
    }

    private void checkAttachButtonStatus() {

        if (!attachButtonDynamicVisibility) {
            return;
        }

        // With a limit of 3 and imageCount 3 the button hides, and removing one attachment makes
        // it visible again.
        if (attachmentLimitReached()) {
            attachmentAction.setVisibility(View.GONE);
        } else {
            attachmentAction.setVisibility(View.VISIBLE);
        }
    }

    public void enableAttachButtonDynamicVisibility(boolean b) {
        this.attachButtonDynamicVisibility = b;
    }

    /**
     * Returns the live list, not a copy, and its order matches getAttachmentsUris.
     */
    public List<String> getMimeTypes() {
        return mimeTypes;
    }

    public boolean hasAttachments() {
        return imageCount > 0;
    }

    public int getAttachmentCount() {
        return imageCount;
    }

    /**
     * Because of ">=", a limit lowered below the current count also counts as reached.
     */
    public boolean attachmentLimitReached() {
        return imageCount >= attachmentlimit;
    }

    public List<Uri> getAttachmentsUris() {
        return attachmentsUris;
    }
}
