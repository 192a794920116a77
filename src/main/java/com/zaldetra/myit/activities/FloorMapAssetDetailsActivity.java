/*
 * Hosts the asset details list and turns the actions it reports into new screens. Types 0 and 1
 * open a web view carrying the action value, its name and the asset id. Types 2 and 3 start a
 * service request for the given id. The asset id is read from the launching intent once in
 * onCreate and reused for every web-view launch, so onItemSelected depends on onCreate having run
 * first.
 */
package com.zaldetra.myit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.zaldetra.myit.R;
import com.zaldetra.myit.data.provider.action.ActionProvider;
import com.zaldetra.myit.fragments.FloorMapAssetDetailsListFragment;
import com.zaldetra.myit.util.CrashReporter;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;

/**
 * An activity representing a single floor map asset detail screen. It hosts the
 * activity_floormap_asset_details layout and handles the actions selected in
 * {@link com.zaldetra.myit.fragments.FloorMapAssetDetailsListFragment}.
 */
public class FloorMapAssetDetailsActivity extends AppCompatActivity implements FloorMapAssetDetailsListFragment.Callbacks {
    
    /**
     * Read from the intent under FloorMapAssetListActivity's selected-asset key and passed on
     * unchanged; it is null when the launcher supplied no such extra.
     */
    private String selectedAssetId;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        RotationLocker.lock(this);
        setContentView(R.layout.activity_floormap_asset_details);
        ToolbarHelper.setToolbarWithUpButton(this);
        
        selectedAssetId = getIntent().getStringExtra(FloorMapAssetListActivity.ARG_SELECTED_ASSET_ID);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        CrashReporter.checkForCrashes(this);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        
        // The Up button simply finishes this screen, returning to whichever screen started it.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onItemSelected(int type, String id, String extra, String srdMetadata) {
        // Only types 0 to 3 lead anywhere; any other type reported by the list is ignored.
        switch (type) {
            case 0:
            case 1:
                // Open the asset action in a web view
                Intent mLaunchIntent = new Intent(this, WebViewActivity.class);
                mLaunchIntent.putExtra("assetActionValue", id);
                mLaunchIntent.putExtra("assetActionType", type);
                mLaunchIntent.putExtra("selectedAssetId", this.selectedAssetId);
                mLaunchIntent.putExtra("assetActionName", extra);
                mLaunchIntent.putExtra("actionType", ActionProvider.ActionType.ASSET);
                startActivity(mLaunchIntent);
                break;
            case 2:
            case 3:
                // Launch a service request for the SRD
                Intent mCreateSRDIntent = new Intent(this, CreateServiceRequestActivity.class);
                mCreateSRDIntent.putExtra("srd_id", id);
                
                // A null or empty value leaves the srd_metadata extra out altogether rather than
                // sending an empty string.
                if (srdMetadata != null && srdMetadata.length() > 0) {
                    mCreateSRDIntent.putExtra("srd_metadata", srdMetadata);
                }
                
                startActivity(mCreateSRDIntent);
                break;
            default:
                break;
        }
        
    }
    
}
