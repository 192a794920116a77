/*
 * Turns an incoming deep-link URI into extras for the login screen and then finishes. The first
 * value of each query parameter is packed into a flat JSON object, sourceType is also passed on
 * its own, and login starts in a fresh task.
 */
package com.zaldetra.myit.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.zaldetra.myit.fcm.FirebaseMessagingUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.CollectionUtils;

public class DeepLinkReceiver extends AppCompatActivity {

    public static final String TAG = "DeepLinkReceiver";

    private static final String SOURCE_TYPE = "sourceType";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Uri uri = intent.getData();

        Map<String, String> parameters = parseOptions(uri);

        // Null when the link has no sourceType parameter, so the extra is then null.
        String sourceType = parameters.get(SOURCE_TYPE);
        String contextJsonString = parametersToJsonString(parameters);

        // Create intent for the login activity
        Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Log.d(TAG, "contextJSON: " + contextJsonString);
        loginIntent.putExtra(FirebaseMessagingUtils.CONTEXT_JSON_KEY, contextJsonString);
        loginIntent.putExtra(FirebaseMessagingUtils.EXTRA_DATA_KEY, sourceType);
        loginIntent.putExtra("is_deep_link", true);

        // CLEAR_TASK together with NEW_TASK clears the task's existing activities, so login starts
        // on a new stack.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                         | Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(loginIntent);

        // Finishes at once; this activity shows no UI of its own.
        finish();
    }

    /**
     * Parses the URI query string into a map holding the first value of each parameter
     *
     * @param uri {@link Uri}
     * @return Parameters Map
     */
    private Map<String, String> parseOptions(Uri uri) {
        Map<String, String> map = new HashMap<>();

        // Only the first value of a repeated key is kept; for example, "?sourceType=x&a=1&a=2"
        // gives {sourceType=x, a=1}.
        for (String key : uri.getQueryParameterNames()) {
            List<String> values = uri.getQueryParameters(key);

            if (CollectionUtils.isEmpty(values)) {
                continue;
            }

            map.put(key, values.get(0));
        }

        return map;
    }

    private String parametersToJsonString(Map<String, String> map) {
        JsonObject payload = new JsonObject();

        // An empty map gives the JSON text "{}".
        if (CollectionUtils.isEmpty(map)) {
            return new Gson().toJson(payload);
        }

        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Every value is added as a JSON string.
            payload.addProperty(entry.getKey(), entry.getValue());
        }

        return new Gson().toJson(payload);
    }
}
