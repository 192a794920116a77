/*
 * Extracts the "providerSourceName" field from JSON feed data, either returning it or storing it
 * as an Intent extra under the same key. Each public entry point builds a fresh PSNExtractor and
 * chains from() and, when an intent is involved, to() before calling addPSN or getPSN. The feed
 * data must be set before extraction; when it is unset, empty or unparseable, the result is null.
 */
package com.zaldetra.myit.util;

import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ProviderSourceUtils {

    private ProviderSourceUtils() {
    }

    public static final String PROVIDER_SOURCE_NAME = "providerSourceName";
    public static final String PROVIDER_SOURCE_NAME_PSN = "psn";

    private static final String TAG = "ProviderSourceUtils";

    /**
     * Returns the same intent it was given. A null intent is returned as null, and the extra's
     * value is null when the field is absent.
     */
    public static Intent addProviderSourceName(final Intent intent, final String feedData) {
        return new PSNExtractor()
                .from(feedData)
                .to(intent)
                .addPSN();
    }

    public static Intent addProviderSourceName(final Intent intent, final JSONObject feedData) {
        return new PSNExtractor()
                .from(feedData)
                .to(intent)
                .addPSN();
    }

    public static String getProviderSourceName(final String feedData) {
        return new PSNExtractor()
                .from(feedData)
                .getPSN();
    }

    /**
     * Fluent holder for one extraction. The feed data is always stored as a string, so both input
     * kinds share one parsing path.
     */
    private static class PSNExtractor {

        private String feedData;
        private Intent intent;

        public PSNExtractor from(final String feedData) {
            this.feedData = feedData;
            return this;
        }

        public PSNExtractor from(final JSONObject feedData) {
            // The JSONObject is serialised here and parsed again in extractPSN.
            this.feedData = feedData.toString();
            return this;
        }

        public PSNExtractor to(final Intent intent) {
            this.intent = intent;
            return this;
        }

        Intent addPSN() {
            // The extra is written even when getPSN returns null.
            if (intent != null) {
                intent.putExtra(PROVIDER_SOURCE_NAME, getPSN());
            }
            return intent;
        }

        String getPSN() {
            return extractPSN(feedData);
        }

        /**
         * For '{"providerSourceName":"hr"}' this returns "hr" and for '{}' it returns null.
         * Malformed JSON is logged and also yields null instead of throwing.
         */
        private String extractPSN(final String feedData) {
            String providerSourceName = null;

            if (!TextUtils.isEmpty(feedData)) {
                try {
                    final JSONObject jsonObject = new JSONObject(feedData);
                    if (jsonObject.has(PROVIDER_SOURCE_NAME)) {
                        providerSourceName = jsonObject.getString(PROVIDER_SOURCE_NAME);
                    }
                } catch (JSONException ex) {
                    LogUtils.e(TAG, ex.getMessage());
                }
            }
            return providerSourceName;
        }
    }
}
