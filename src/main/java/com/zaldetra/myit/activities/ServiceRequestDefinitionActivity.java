/*
 * Shows a list of service request definitions in one of two quick-pick modes and opens the
 * create-request screen for the one the user picks. onCreate reads the provider source name and
 * the mode from the launch extras. onResume then sets the title and the list contents from that
 * mode each time the screen resumes. A View All button opens the category list with the same
 * provider and a mapped mode, and results coming back under the QR request code either open a
 * floor map for the scanned asset or show the permissions alert.
 */
package com.zaldetra.myit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.zaldetra.myit.R;
import com.zaldetra.myit.fragments.ServiceRequestDefinitionListFragment;
import com.zaldetra.myit.util.CrashReporter;
import com.zaldetra.myit.util.LaunchFloormapAssetHelper;
import com.zaldetra.myit.util.RebrandingHelper;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;
import com.zaldetra.myit.util.permissions.PermissionsConstants;
import com.zaldetra.myit.util.permissions.PermissionsHelper;

public class ServiceRequestDefinitionActivity extends AppCompatActivity implements ServiceRequestDefinitionListFragment.Callbacks {

    /**
     * onActivityResult acts only on results returned under this code.
     */
    private static final int QRCODE_ACTIVITY_REQUEST_CODE = 1;
    private ServiceRequestDefinitionListFragment serviceRequestDefinitionListView;
    private String providerSourceName;
    private Button viewAllButton;

    /**
     * Replaced in onCreate by the "mode" extra; Bundle.getInt gives 0 when that key is missing,
     * and a mode of 0 leaves the title and list untouched.
     */
    private int mode = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RotationLocker.lock(this);

        setContentView(R.layout.activity_service_request_definition);

        ToolbarHelper.setToolbarWithUpButton(this);

        // The launch intent must carry extras, since getExtras() is used without a null check.
        providerSourceName = getIntent().getExtras().getString("providerSourceName");
        mode = getIntent().getExtras().getInt("mode");

        initializeViewAllButton();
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

    private void initializeViewAllButton() {
        viewAllButton = (Button) findViewById(R.id.viewAll);
        viewAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ServiceRequestDefinitionActivity.this, CategoryServiceRequestDefinitionActivity.class);
                // "other" quick pick (2) maps to list mode 2, everything else to list mode 1
                int targetMode = mode == 2 ? 2 : 1;
                intent.putExtra("providerSourceName", providerSourceName);
                intent.putExtra("mode", targetMode);                    // Send service request definition list mode
                startActivity(intent);
            }
        });
    }

    /**
     * Runs from onResume, so the title and quick-pick list are applied again on every resume. Mode
     * 1 shows the problem quick pick and mode 2 the other quick pick, each titled by its rebranded
     * string when RebrandingHelper returns one and by the default resource otherwise.
     */
    private void initializeServiceRequestDefinitionListView() {
        serviceRequestDefinitionListView = (ServiceRequestDefinitionListFragment) getSupportFragmentManager().findFragmentById(R.id.service_request_definition_list);

        switch (this.mode) {
            case 1: {
                String problem = RebrandingHelper.getString(this, "TOBEFIXED");
                if (problem != null) {
                    setTitle(problem);
                } else{
                    setTitle(R.string.assistance_problem);
                }
                serviceRequestDefinitionListView.showProblemQuickPick();
                break;
            }

            case 2: {
                String other = RebrandingHelper.getString(this, "SMTHNEED");
                if (other != null) {
                    setTitle(other);
                } else{
                    setTitle(R.string.assistance_other);
                }
                serviceRequestDefinitionListView.showOtherQuickPick();
                break;
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        CrashReporter.checkForCrashes(this);
        initializeServiceRequestDefinitionListView();
    }

    // callback for the user select a service request definition.  create new service
    // request activity will be show up.
    @Override
    public void onServiceRequestDefinitionSelected(String id) {
        Intent intent = new Intent(this, CreateServiceRequestActivity.class);
        // The chosen definition id goes to CreateServiceRequestActivity under "srd_id".
        intent.putExtra("srd_id", id);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {

        super.onActivityResult(requestCode, resultCode, i);
        switch (requestCode) {
            case QRCODE_ACTIVITY_REQUEST_CODE:
                switch (resultCode) {
                    case RESULT_OK:
                        // A successful scan must return an intent; the floor map opens only when
                        // it carries a barcode result, and the whole intent is handed to
                        // LaunchFloormapAssetHelper.
                        if(i.getStringExtra("barcodeResult") != null) {
                            LaunchFloormapAssetHelper.launchFloormapWithAsset(this, i);
                        }
                        break;
                    case RESULT_CANCELED:
                        // A cancelled scan may return no intent; the alert is shown only when it
                        // reports the permission-denied code.
                        if (i != null && i.getIntExtra("permissionError", 0) == PermissionsConstants.PERMISSION_DENIED_INTENT_CODE) {
                            PermissionsHelper.showAlert(this);
                        }
                        break;
                        default:
                            break;
                }
                break;
            default:
                break;
        }
    }
}
