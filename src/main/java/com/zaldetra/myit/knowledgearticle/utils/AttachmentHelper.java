package com.zaldetra.myit.knowledgearticle.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.util.LogUtils;
import com.zaldetra.myit.util.ProviderUtils;
import com.zaldetra.myit.util.image.UriHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.io.IOUtils;

/**
 * Helper for attachment. Contains various convenience methods
 */
public class AttachmentHelper {
  private static final String TAG = AttachmentHelper.class.getSimpleName();

  // common mime-types
  public static final String MIMETYPE_PDF = "application/pdf";
  public static final String MIMETYPE_POWERPOINT = "application/vnd.ms-powerpoint";
  public static final String MIMETYPE_MSWORD = "application/msword";
  public static final String MIMETYPE_EXCEL = "application/vnd.ms-excel";
  public static final String MIMETYPE_IMAGE = "image/";
  public static final String MIMETYPE_PLAIN_TEXT = "text/plain";
  public static final String APPLICATION_OCTET_STREAM = "application/octet-stream";
  private static final String TYPE_FORM_DATA = "multipart/form-data";

  // multipart form field names
  private static final String NAME_FILE = "file";
  private static final String NAME_CSRF = "csrf";

  /**
   * Get the requested attachment thumbnail icon for the specified attachment name.
   * 
   * @param attachmentName The input attachment name for which the mime-type is requested.
   * @return Returns the int representation of the corresponding attachment thumbnail.
   */
  public static int getAttachmentThumbnailByName(String attachmentName) {
    String attachmentMimeType = getAttachmentMimeType(attachmentName);
    return getAttachmentThumbnailByMimeType(attachmentMimeType);
  }

  /**
   * Get the requested attachment thumbnail icon for the specified input mime-type.
   * 
   * @param mimeType The input mime-type for which the thumbnail is requested.
   * @return Returns the int representation of the corresponding attachment thumbnail.
   */
  public static int getAttachmentThumbnailByMimeType(String mimeType) {
    if (mimeType == null) {
      return R.drawable.attachment_generic;
    }
    // The prefix test accepts both full image types such as "image/png" and the bare "image/"
    // produced by getAttachmentMimeType.
    if (mimeType.startsWith(AttachmentHelper.MIMETYPE_IMAGE)) {
      return R.drawable.attachment_image;
    } else if (mimeType.equals(AttachmentHelper.MIMETYPE_PDF)) {
      return R.drawable.attachment_pdf;
    } else if (mimeType.equals(AttachmentHelper.MIMETYPE_MSWORD)) {
      return R.drawable.attachment_doc;
    } else if (mimeType.equals(AttachmentHelper.MIMETYPE_EXCEL)) {
      return R.drawable.attachment_xls;
    } else if (mimeType.equals(AttachmentHelper.MIMETYPE_POWERPOINT)) {
      return R.drawable.attachment_ppt;
    } else if (mimeType.equals(AttachmentHelper.MIMETYPE_PLAIN_TEXT)) {
      return R.drawable.attachment_text;
    } else {
      return R.drawable.attachment_generic;
    }
  }

  /**
   * Get the requested mime-type for the specified input attachment name.
   * 
   * @param attachmentName The input attachment name for which the mime-type is requested.
   * @return Returns the String representation of the requested attachment mime-type.
   */
  public static String getAttachmentMimeType(String attachmentName) {
    // A null name, a name without a dot or an unlisted extension returns an empty string, never
    // null. That empty value falls through to the generic thumbnail.
    String mimeType = "";
    if (attachmentName != null) {
      int dotPos = attachmentName.lastIndexOf('.');
      if (dotPos != -1) {
        // The extension keeps its dot and is lowercased, and only the text after the last dot
        // counts: "Report.PDF" gives ".pdf" and "a.tar.gz" gives ".gz".
        String fileExt = TextUtils.substring(attachmentName.toLowerCase(), dotPos,
            attachmentName.length());
        if (fileExt.equals(".pdf")) {
          mimeType = AttachmentHelper.MIMETYPE_PDF;
        } else if (fileExt.equals(".doc") || fileExt.equals(".docx")) {
          mimeType = AttachmentHelper.MIMETYPE_MSWORD;
        } else if (fileExt.equals(".xls") || fileExt.equals(".xlsx")) {
          mimeType = AttachmentHelper.MIMETYPE_EXCEL;
        } else if (fileExt.equals(".ppt") || fileExt.equals(".pptx")) {
          mimeType = AttachmentHelper.MIMETYPE_POWERPOINT;
        } else if (fileExt.equals(".txt")) {
          mimeType = AttachmentHelper.MIMETYPE_PLAIN_TEXT;
        } else if (fileExt.equals(".jpg") || fileExt.equals(".jpeg") || fileExt.equals(".png")
            || fileExt.equals(".gif") || fileExt.equals(".bmp")) {
          // Images map to the bare prefix "image/" rather than a full type.
          // getAttachmentThumbnailByMimeType matches it with startsWith.
          mimeType = AttachmentHelper.MIMETYPE_IMAGE;
        }
      }
    }

    return mimeType;
  }

  /**
   * Transform file from input byte data and filename
   * 
   * @param data File data as byte array
   * @param filename the filename
   * @return the file in the public downloads directory, or null if external storage is not writable
   */
  public static File toFile(byte[] data, String filename) {
    FileOutputStream os = null;
    File file = null;

    // When external storage is not mounted, nothing is written and null is returned.
    if (isExternalStorageWritable()) {
      try {
        // An existing file of the same name in Downloads is truncated and overwritten.
        file = new File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename);
        os = new FileOutputStream(file);
        os.write(data);
      } catch (FileNotFoundException e) {
        Log.e(TAG, "Error creating attachment file", e);
        file = null;
      } catch (IOException e) {
        Log.e(TAG, "Error writing attachment file", e);
        file = null;
      } finally {
        if (os != null) {
          try {
            os.close();
          } catch (IOException e) {
            Log.e(TAG, "Error closing attachment file stream", e);
          }
        }
      }
    }

    // A failed open or write returns null as well.
    return file;
  }

  public static Bitmap base64ToBitmap(String base64String) {
    // Flag 0 is Base64.DEFAULT. Malformed Base64 throws IllegalArgumentException, and bytes that
    // are not a decodable image give a null Bitmap.
    byte[] decodedBytes = Base64.decode(base64String, 0);
    return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
  }

  /* Checks if external storage is available for read and write */
  public static boolean isExternalStorageWritable() {
    String state = Environment.getExternalStorageState();
    // Only MEDIA_MOUNTED counts; a read-only mount is reported as not writable.
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      return true;
    }
    return false;
  }

  /**
   * Any content Uri works, not just video. The whole content is read into memory. The result is
   * null when the resolver returns no stream or reading throws.
   */
  public static byte[] getContent(Uri videoPath, Context context) {
    InputStream iStream = null;
    byte[] byteArray = null;
    try {
      iStream = context.getContentResolver().openInputStream(videoPath);
      if (iStream != null) {
        byteArray = IOUtils.toByteArray(iStream);
      }
      return byteArray;
    } catch (IOException e) {
      LogUtils.e(TAG, e.getMessage());
    } finally {
      IOUtils.closeQuietly(iStream);
    }
    return null;
  }

  public static List<MultipartBody.Part> createAttachmentsBodyFromUris(List<Uri> urisFiles) {
    List<MultipartBody.Part> partsList = new ArrayList<>();
    // The csrf part is always first, so the list holds one more part than there are Uris. An empty
    // input yields only the csrf part. A Uri whose content cannot be read makes the result null.
    partsList.add(createCsrfToken());
    for (Uri uriFile : urisFiles) {
      MultipartBody.Part part = createAttachmentMultipartBody(uriFile);
      if (part == null) {
        return null;
      }
      partsList.add(part);
    }
    return partsList;
  }

  public static List<MultipartBody.Part> createAttachmentsBodyFromPaths(List<String> paths) {
    List<MultipartBody.Part> partsList = new ArrayList<>();
    // As with the Uri variant, the csrf part precedes every file part.
    partsList.add(createCsrfToken());
    for (String path : paths) {
      File file = new File(path);
      // The part name here is the literal "file", the same value as NAME_FILE. Each body is sent
      // with the multipart/form-data media type.
      MultipartBody.Part partFile = MultipartBody.Part.createFormData("file", file.getName(),
          RequestBody.create(MediaType.parse(TYPE_FORM_DATA), file));
      partsList.add(partFile);
    }

    return partsList;
  }

  public static String parseName(Uri uri) {

    return UriHelper.getFileNameFromUri(MyitApplication.getInstance(), uri);
  }

  public static List<String> createPaths(Context context, List<Uri> uris) {
    // Paths keep the order and count of the input Uris.
    List<String> paths = new ArrayList<>(uris.size());

    for (Uri uri : uris) {
      String path = ProviderUtils.getPathByURI(context, uri);
      paths.add(path);
    }
    return paths;
  }

  /**
   * The body factories below return null when the content cannot be read. Retrofit fails a call
   * whose body is null and hands that failure to the call's onFailure.
   */
  public static RequestBody createAttachmentRequestBody(Uri fileUri, String mediaType) {
    // Content is read through the application instance, not a caller-supplied Context.
    byte[] byteFile = getContent(fileUri, MyitApplication.getInstance());
    return byteFile != null ? RequestBody.create(MediaType.parse(mediaType), byteFile) : null;
  }

  public static RequestBody createAttachmentRequestBodyForm(Uri fileUri) {
    byte[] byteFile = getContent(fileUri, MyitApplication.getInstance());
    return byteFile != null ? RequestBody.create(MediaType.parse(TYPE_FORM_DATA), byteFile) : null;
  }

  public static RequestBody createAttachmentRequestBodyOctet(Uri fileUri) {
    byte[] byteFile = getContent(fileUri, MyitApplication.getInstance());
    return byteFile != null ? RequestBody.create(MediaType.parse(APPLICATION_OCTET_STREAM),
        byteFile) : null;
  }

  private static MultipartBody.Part createCsrfToken() {
    // The token is read from preferences each time a part list is built.
    return MultipartBody.Part.createFormData(NAME_CSRF,
        MyitApplication.getPreferencesManager().getCSRFToken());
  }

  private static MultipartBody.Part createAttachmentMultipartBody(Uri fileUri) {
    // The form file name comes from the Uri through UriHelper, and the body is the full content
    // read via getContent. Content that cannot be read gives no part.
    RequestBody body = createAttachmentRequestBodyForm(fileUri);
    return body != null ? MultipartBody.Part.createFormData(NAME_FILE, parseName(fileUri), body) : null;
  }
}
