package com.zaldetra.myit.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.qozix.tileview.graphics.BitmapDecoder;

import java.io.File;

/**
 * Decodes floor map tiles from the cache files that FileStorageUtils writes
 * (cache/&lt;floorMapId&gt;/scale_S_r_R_c_C.png). A tile with no file gives null, so the view
 * leaves that tile empty.
 */
public class FloormapTileBitmapDecoder implements BitmapDecoder {

    private static final String CACHE_PATH = "/Android/data/com.zaldetra.myit/cache/";

    private final BitmapFactory.Options options = new BitmapFactory.Options();

    public FloormapTileBitmapDecoder() {
        options.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    @Override
    public Bitmap decode(String fileName, Context context) {
        File file = new File(Environment.getExternalStorageDirectory(), CACHE_PATH + fileName);
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}
