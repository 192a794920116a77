/*
 * Builds the About screen. It appends a version string, a build time and the current server
 * address to label text taken from the layout, and opens the privacy-policy link in a browser. The
 * build time is parsed as UTC and reformatted in the device's time zone; if parsing fails, the raw
 * text is shown instead.
 */
package com.zaldetra.myit.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.util.CrashReporter;
import com.zaldetra.myit.util.DialogThemeHelper;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AboutActivity extends AppCompatActivity {
    public static final String TAG = AboutActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so that the window and
        // inflated views use it.
        if (DialogThemeHelper.isPhone(this)) setTheme(R.style.MaterialTheme);
        super.onCreate(savedInstanceState);
        RotationLocker.lock(this);

        setContentView(R.layout.activity_about);
        ToolbarHelper.setToolbarWithUpButton(this);
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CrashReporter.checkForCrashes(this);
    }

    private void initUI() {
        initBuildInfo();
        initServerInfo();
    }

    private void initBuildInfo() {
        TextView labVersion = (TextView) findViewById(R.id.labVersion);
        // Appends to the label's existing layout text rather than replacing it.
        labVersion.setText(labVersion.getText() + " 18.08.06");

        TextView labBuild = (TextView) findViewById(R.id.labBuild);
        // Round-trips a fixed string through parseDate and formatDate so that it is shown in the
        // device's locale and time zone.
        String buildDate = parseAndFormatDate("31 August 2019, 10:00");
        labBuild.setText(labBuild.getText() + " " + buildDate);
    }

    /**
     * Returns the input unchanged and logs an error when it cannot be parsed, so the label always
     * gets some text.
     */
    private String parseAndFormatDate(String isoDate) {
        Locale defaultLocale = getResources().getConfiguration().locale;
        String buildDate;
        try {
            Date date = parseDate(isoDate, defaultLocale);
            buildDate = formatDate(date, defaultLocale);
        } catch (ParseException e) {
            buildDate = isoDate;
            Log.e(TAG, "Error parsing date: " + isoDate);
        }
        return buildDate;
    }

    private Date parseDate(String isoDate, Locale defaultLocale) throws ParseException {
        // Month names are matched in the device locale. If that locale spells months differently
        // from the input, parse throws and the caller falls back to the raw string.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy, HH:mm", defaultLocale);
        // Treats the input time as UTC. With the output zone below, 10:00 UTC on a device at UTC+2
        // displays as 12:00 +0200.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.parse(isoDate);
    }

    private String formatDate(Date date, Locale defaultLocale) {
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd MMMM yyyy, HH:mm Z", defaultLocale);
        sdf2.setTimeZone(TimeZone.getDefault());
        return sdf2.format(date);
    }

    private void initServerInfo() {
        TextView serverLabel = (TextView) findViewById(R.id.labServer);
        // The label may be absent from the inflated layout, so it is null-checked before use.
        if (serverLabel != null) {
            String urlNoProtocol = MyitApplication.getPreferencesManager().urlNoProtocol();
            // Leaves the label as it is when no server URL is stored.
            if (!TextUtils.isEmpty(urlNoProtocol)) {
                serverLabel.setText(serverLabel.getText() + " " + urlNoProtocol);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Public with a View parameter so that it can be bound as an onClick handler from the layout.
     */
    public void onPrivacyPolicyUrlClick(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(getString(R.string.privacy_policy_link)));
        startActivity(browserIntent);
    }
}
