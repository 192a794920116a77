/*
 * Writes downloaded content into the app's cache folder under external storage: floor map tiles
 * decoded from Base64 on a background thread, and arbitrary streams copied to a caller-chosen
 * path. Each path is resolved against Environment.getExternalStorageDirectory() and checked with
 * isInsideDirectory, so an id or path containing .. segments cannot place a file outside the cache
 * root. Failures are logged and swallowed: writeFloorMapFile reports no errors to its caller and
 * saveFile returns null.
 */
package com.zaldetra.myit.data.storage;

import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.util.Log;

import com.zaldetra.myit.data.model.location.FloorMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileStorageUtils {

    private static final String TAG = FileStorageUtils.class.getSimpleName();

    /**
     * For example scale 2, row 3 and column 5 give scale_2_r_3_c_5.png.
     */
    private static final String FLOOR_MAP_FILENAME_PATTERN = "scale_%d_r_%d_c_%d.png";

    public static final String DEFAULT_MIME_TYPE = "application/octet-stream";

    /**
     * Returns at once; the decode and write run on a new thread, so the tile may not exist yet
     * when the caller continues, and any error only reaches the log. The scale is cast to int for
     * the file name, dropping any fractional part.
     */
    public static void writeFloorMapFile(final FloorMap floorMap, final String id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] tiles = Base64.decode(floorMap.getTile(), Base64.DEFAULT);

                    ParcelFileDescriptor parcelFileDescriptor = openFloorMapFile(id, (int) floorMap.getScale(), floorMap.getRow(), floorMap.getColumn(), "w");

                    // AutoCloseOutputStream closes the descriptor when the stream is closed, so
                    // the finally block releases both.
                    FileOutputStream outputStream = new ParcelFileDescriptor.AutoCloseOutputStream(parcelFileDescriptor);

                    try {
                        outputStream.write(tiles);
                    } finally {
                        outputStream.close();
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Error writing floormap tile.", ex);
                }
            }
        }).start();
    }

    /**
     * Resolves the tile file under cache/<floorMapId>, creating the directory and an empty file
     * when needed, and opens it with a mode picked from the mode string.
     */
    private static ParcelFileDescriptor openFloorMapFile(String floorMapId, int scale, int row, int column, String mode) throws FileNotFoundException {
        //Use scale, row, col as file name
        String path = "/Android/data/com.zaldetra.myit/cache/" + floorMapId + "/" + String.format(FLOOR_MAP_FILENAME_PATTERN, scale, row, column);

        File cacheDir = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.zaldetra.myit/cache/" + floorMapId);
        File cacheRoot = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.zaldetra.myit/cache");
        // The containment check runs before mkdirs, so an id such as ../x is rejected before any
        // directory is created.
        if (!isInsideDirectory(cacheRoot, cacheDir)) {
            throw new FileNotFoundException("Floor map path is outside the cache directory: " + floorMapId);
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        File file = new File(Environment.getExternalStorageDirectory(), path);
        // None of the modes chosen below includes MODE_CREATE, so the file is created here first;
        // if creation fails, it is only logged and the open below throws FileNotFoundException
        // instead.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, "File creation failed: " + e.getMessage(), e);
            }
        }
        int fileMode = 0;

        // The checks are ordered, so "w" wins over "r" and "+": "rw" opens write-only, and a
        // string with none of these letters leaves the mode at 0.
        if (mode.contains("w")) {
            fileMode = ParcelFileDescriptor.MODE_WRITE_ONLY;
        } else if (mode.contains("r")) {
            fileMode = ParcelFileDescriptor.MODE_READ_ONLY;
        } else if (mode.contains("+")) {
            fileMode = ParcelFileDescriptor.MODE_APPEND;
        }

        return ParcelFileDescriptor.open(file, fileMode);
    }

    /**
     * Copies inputStream into cache/<directory><filePath> and returns the absolute path, or null
     * if the path leaves the cache root or opening or copying fails. The two parts are joined with
     * no separator, so "docs" and "/a.pdf" give cache/docs/a.pdf. inputStream is read to its end
     * but not closed here.
     */
    public static String saveFile(String directory, String filePath, InputStream inputStream) {
        String path = "/Android/data/com.zaldetra.myit/cache/" + directory + filePath;

        File cacheDir = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.zaldetra.myit/cache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        File file = new File(Environment.getExternalStorageDirectory(), path);

        if (!isInsideDirectory(cacheDir, file)) {
            Log.e(TAG, "File path is outside the cache directory: " + directory + filePath);
            return null;
        }

        File parentDir = file.getParentFile();
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, "File creation failed: " + e.getMessage(), e);
            }
        }

        // MODE_TRUNCATE discards old content, so a shorter new file leaves no stale bytes at its
        // end.
        int fileMode = ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_TRUNCATE;

        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = ParcelFileDescriptor.open(file, fileMode);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return null;
        }

        FileOutputStream outputStream = new ParcelFileDescriptor.AutoCloseOutputStream(parcelFileDescriptor);

        try {
            byte[] buffer = new byte[1024];
            int bytesRead;
            // Stops when read returns -1 at end of stream; a read that returns 0 also ends the
            // copy.
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                outputStream.close();
            } catch (IOException closeException) {
                closeException.printStackTrace();
            }
            return null;
        }

        return file.getAbsolutePath();
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. Appending the separator to
     * the base keeps a sibling such as cache2 from passing as inside cache. A path that cannot be
     * resolved counts as outside.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String base = directory.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            Log.e(TAG, "Path resolution failed: " + e.getMessage(), e);
            return false;
        }
    }
}
