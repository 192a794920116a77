/*
 * Turns a content Uri into a local file path, or in some cases another identifier string. Document
 * URIs are dispatched by authority: external-storage documents by their document-id prefix,
 * download documents by row id, and media documents by type and id. Plain content and file scheme
 * URIs are handled separately. Every provider lookup goes through getDataColumn, which reads the
 * "_data" column of the first matching row. Null is returned wherever no branch produces a value.
 */
package com.zaldetra.myit.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class ProviderUtils {

    private static final String CONTENT_TYPE = "content";

    private static final String EXT_STORAGE_AUTHORITY = "com.android.externalstorage.documents";
    private static final String DOWNLOADS_AUTHORITY = "com.android.providers.downloads.documents";
    private static final String MEDIA_AUTHORITY = "com.android.providers.media.documents";
    private static final String GOOGLE_PHOTOS_AUTHORITY = "com.google.android.apps.photos.content";
    private static final String GOOGLE_DRIVE_AUTHORITY = "com.google.android.apps.docs.storage";
    private static final String GOOGLE_DRIVE_LEGACY_AUTHORITY = "com.google.android.apps.docs.storage.legacy";

    private static final String IMAGE_TYPE = "image";
    private static final String VIDEO_TYPE = "video";
    private static final String AUDIO_TYPE = "audio";

    private ProviderUtils() {
    }

    /**
     * The result depends on the branch: a real path for the external-storage, file and _data
     * branches; the last path segment for the isGooglePhotosUri and isGoogleDriveUri authorities;
     * and the document id for any other scheme.
     */
    public static String getPathByURI(final Context context, final Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            if (isExtStorageDoc(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // Document ids have the form "<volume>:<relative path>". For example,
                // "primary:DCIM/a.jpg" becomes <external storage dir>/DCIM/a.jpg. Any other volume
                // reaches the final return null.
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDoc(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                final long rowId;
                try {
                    rowId = Long.parseLong(id);
                } catch (NumberFormatException e) {
                    return null;
                }
                final Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), rowId);
                return getDataColumn(context, contentUri, null, null);
            } else if (isMediaDoc(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // For example, "image:17" selects the external images table with _id=17. Types
                // other than image, video and audio return null.
                final String[] split = docId.split(":");
                final String type = split[0];
                Uri contentUri = null;
                if (IMAGE_TYPE.equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if (VIDEO_TYPE.equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if (AUDIO_TYPE.equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (contentUri == null) {
                    return null;
                }
                final String selection = "_id=?";
                final String[] selectionArgs = new String[]{
                        split[1]
                };
                return getDataColumn(context, contentUri, selection, selectionArgs);
            }
        } else if (CONTENT_TYPE.equalsIgnoreCase(uri.getScheme())) {

            // For these authorities the path segment is returned as is, without any provider
            // query.
            if (isGooglePhotosUri(uri) || isGoogleDriveUri(uri)) {
                return uri.getLastPathSegment();
            }

            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        } else {
            // Reached only for URIs that are not document URIs and have neither a content nor a
            // file scheme.
            return DocumentsContract.getDocumentId(uri);
        }
        return null;
    }

    /**
     * Projects only the "_data" column and returns the value from the first row, or null when the
     * query returns no cursor or no rows. The finally block closes the cursor even when
     * getColumnIndexOrThrow throws.
     */
    private static String getDataColumn(final Context context, final Uri uri,
            final String selection, final String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                final int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static boolean isExtStorageDoc(final Uri uri) {
        return EXT_STORAGE_AUTHORITY.equals(uri.getAuthority());
    }

    private static boolean isDownloadsDoc(final Uri uri) {
        return DOWNLOADS_AUTHORITY.equals(uri.getAuthority());
    }

    private static boolean isMediaDoc(final Uri uri) {
        return MEDIA_AUTHORITY.equals(uri.getAuthority());
    }

    private static boolean isGooglePhotosUri(final Uri uri) {
        return GOOGLE_PHOTOS_AUTHORITY.equals(uri.getAuthority());
    }

    private static boolean isGoogleDriveUri(final Uri uri) {
        // Both the current and the legacy authority count as drive URIs.
        return GOOGLE_DRIVE_AUTHORITY.equals(uri.getAuthority()) || GOOGLE_DRIVE_LEGACY_AUTHORITY
                .equals(uri.getAuthority());
    }
}
