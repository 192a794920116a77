/*
 * Downloads a URL into a file and reports progress along the way. The constructor checks the input
 * and prepares the target file. onPreExecute copies the shared OkHttp client and Retrofit setup
 * with a network interceptor that wraps the body in ProgressResponseBody, then builds the call.
 * doInBackground streams the body to disk and fills mResponse. onPostExecute turns mResponse into
 * success or REQUEST_FAILED. Progress flows from the interceptor through publishProgress to
 * onProgressUpdate, and cancelling aborts the call and deletes the file.
 */
package com.zaldetra.myit.data.network.progress;

import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.response.DownloadAttachmentResponse;
import com.zaldetra.myit.data.network.RestApiService;
import com.zaldetra.myit.data.network.RestApiServiceManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Async task that handles the stream downloading, it creates a Retrofit instance with progress
 * tracking and writes the stream into the given file.
 */
public class ProgressDownloaderAsyncTask extends AsyncTask<Void, Integer, Void> {
    private static final String TAG = "DownloadStreamAsyncTask";

    private Call<ResponseBody> mCall;
    private DownloadAttachmentResponse mResponse;
    private File mFile;

    private String mUrl;
    private ProgressDataListener mListener;


    public ProgressDownloaderAsyncTask(ProgressDataListener listener, String url,
                                       File path, String fileName) {
        super();
        mUrl = url;
        mListener = listener;

        if (TextUtils.isEmpty(mUrl) || path == null || TextUtils.isEmpty(fileName)) {
            if (mListener != null) {
                mListener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            }
            // A null mUrl marks invalid input for onPreExecute and onPostExecute, which both check
            // it.
            mUrl = null;
            return;
        }

        // Creating the folder or the file can fail; that leaves mFile null, and onPreExecute then
        // reports REQUEST_FAILED without building a call.
        if (!path.exists() && !path.mkdirs()) {
            Log.e(TAG, "Parent folder creation failed: " + path.getName());
            mFile = null;
            return;
        } else {
            mFile = new File(path, fileName);
        }

        // An existing file is kept here; its old content is removed later when it is opened with
        // MODE_TRUNCATE.
        if (!mFile.exists()) {
            try {
                if (!mFile.createNewFile()) {
                    mFile = null;
                    Log.e(TAG, "File creation failed");
                }
            } catch (IOException ex) {
                mFile = null;
                Log.e(TAG, "File creation failed: " + ex.getMessage(), ex);
            }
        }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // With no URL or file, mCall stays null, so doInBackground returns at once.
        if (mUrl == null || mFile == null) {
            if (mListener != null) {
                mListener.onError(ErrorCode.REQUEST_FAILED);
            }
            return;
        }

        if (mListener != null) {
            mListener.onTransferStart();
        }

        ProgressUpdateListener onProgress = (bytesRead, contentLength, done) -> {
            if (!done && contentLength != -1) {
                // The multiplication is done in long before dividing, e.g. 512 of 2048 bytes gives
                // 100 * 512 / 2048 = 25. An unknown length (-1) and the final done call publish
                // nothing.
                publishProgress((int) (100 * bytesRead / contentLength));
            }
        };

        // The OkHttpClient from the RestApiServiceManager is immutable; the creation is done
        // this way in order to add a network interceptor that allows for download progress tracking.
        OkHttpClient client = RestApiServiceManager.getOkHttpClient()
                .newBuilder()
                .addNetworkInterceptor(chain -> {
                    // A network interceptor sees the body as it comes off the network, so the
                    // wrapper counts the actual transferred bytes.
                    Response originalResponse = chain.proceed(chain.request());
                    return originalResponse.newBuilder()
                            .body(new ProgressResponseBody(originalResponse.body(), onProgress))
                            .build();
                }).build();

        // Only the base URL and converter factories are copied from the shared instance.
        Retrofit retrofit = RestApiServiceManager.getRetrofit();
        // This should never happen
        if (retrofit == null) {
            mCall = null;
            return;
        }
        // Immutable creation again, as explained above
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(retrofit.baseUrl())
                .client(client);
        for (Converter.Factory factory : retrofit.converterFactories()) {
            builder.addConverterFactory(factory);
        }

        // The call is only built here on the main thread; it is executed in doInBackground.
        mCall = builder.build().create(RestApiService.class).downloadAttachment(mUrl);
    }


    @Override
    protected Void doInBackground(Void... params) {
        if (mCall == null) {
            Log.e(TAG, "*** This should not happen. RestApiService is not created.");
            return null;
        }

        // Skips the request if the task was cancelled before it started.
        if (isCancelled()) {
            return null;
        }

        //write stream to file and update mResponse
        try (ResponseBody response = mCall.execute().body()) {
            // Retrofit gives a null body for non-2xx responses; mResponse then stays null and
            // onPostExecute reports REQUEST_FAILED.
            if (response == null) {
                return null;
            }

            try (
                    ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(mFile, ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_TRUNCATE);
                    InputStream in = new BufferedInputStream(response.byteStream(), 8192);
                    FileOutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(descriptor)
            ) {
                byte[] data = new byte[4096];
                int count;
                // Cancellation is checked after each read, so copying stops within one 4096-byte
                // chunk; onCancelled then deletes the partial file.
                while ((count = in.read(data)) != -1 && !isCancelled()) {
                    out.write(data, 0, count);
                }

                out.flush();
            } catch (FileNotFoundException e) {
                // Opening the file failed; mResponse stays null, which is reported as an error.
                return null;
            }

            mResponse = new DownloadAttachmentResponse();

            // The MIME type is guessed from the file name's extension, not from the response
            // headers, e.g. "report.pdf" gives "pdf" and then "application/pdf".
            String extension = MimeTypeMap.getFileExtensionFromUrl(mFile.getName());
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            // Extensions the map does not know fall back to a generic binary type.
            if (type == null) {
                type = "application/octet-stream";
            }
            mResponse.setMimeType(type);
            mResponse.setFilePath(mFile.getAbsolutePath());
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }

        return null;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Invalid input was already reported in onPreExecute.
        if (mListener != null && mUrl != null && mFile != null) {
            // mResponse is set only after the body was fully copied, because a cancelled task gets
            // onCancelled instead of this method.
            if (mResponse != null) {
                mListener.onSuccess(mResponse);
            } else {
                mListener.onError(ErrorCode.REQUEST_FAILED);
            }
        }
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        if (mListener != null) {
            // values[0] is the percentage computed in the progress listener.
            mListener.onProgress(values[0]);
        }
    }


    @Override
    protected void onCancelled() {
        super.onCancelled();

        if (mCall != null) {
            mCall.cancel();
        }

        // If immediate deletion fails, the file is scheduled for deletion when the VM exits.
        if (mFile != null && mFile.exists() && !mFile.delete()) {
            mFile.deleteOnExit();
        }
    }


    /**
     * Null after invalid input, otherwise the URL passed to the constructor.
     */
    public String getUrl() {
        return mUrl;
    }
}
