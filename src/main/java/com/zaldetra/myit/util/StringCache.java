/*
 * Process-wide cache of resource strings keyed by resource id. Each string is stored with the
 * locale it was loaded under, so a locale change reloads it instead of serving text in the old
 * language.
 */
package com.zaldetra.myit.util;

import android.content.res.Resources;
import android.util.Pair;

import com.zaldetra.myit.MyitApplication;

import java.util.Locale;

public class StringCache {
    /**
     * Built when the class loads, which calls MyitApplication.getInstance(), so the application
     * instance must exist before getInstance() is first used.
     */
    private final static StringCache self = new StringCache();

    private final Resources res;
    private final FixedSizeCacheMap<Integer, StringItem> cache;

    private static final int CACHE_SIZE = 256;
    private static final int MAX_ELEMENT_CHAR_SIZE = 8192;

    public static StringCache getInstance(){
        return self;
    }

    private StringCache(){
        this.res = MyitApplication.getInstance().getResources();
        // Passes 128 (CACHE_SIZE >> 1) and 256 to FixedSizeCacheMap.
        this.cache = new FixedSizeCacheMap<>(CACHE_SIZE >> 1, CACHE_SIZE);
    }

    public String getString(int resId){
        Locale locale = res.getConfiguration().locale;
        String result = null;
        StringItem stringItem = cache.get(resId);

        if (stringItem != null) {
            if(stringItem.second.equals(locale)) {
                result = stringItem.first;
            }else {
                cache.remove(resId);
                result = getAndCacheString(resId, locale);
            }
        } else {
            result = getAndCacheString(resId, locale);
        }

        return result;

    }

    private String getAndCacheString(int resId,Locale locale){
        String string = res.getString(resId);
        // A string longer than 8192 characters is returned but never cached, so it is read from
        // resources on every call.
        if(string.length() <= MAX_ELEMENT_CHAR_SIZE){
            cache.put(resId, new StringItem(string, locale));
        }
        return string;
    }


    private class StringItem extends Pair<String,Locale>{
        public StringItem(String string, Locale locale) {
            super(string, locale);
        }
    }
}
