/*
 * Shows one level of a category tree: the fragment lists the categories and service request
 * definitions under the parent id from the intent, as problem categories or other categories
 * depending on the mode. Picking a category starts another instance of this activity one level
 * deeper, and picking a definition opens the create-request screen with its id. The parent id,
 * provider source name and mode are read once in onCreate and reused by onResume, the share action
 * and the menu. A scan result under the QR code request code either opens the floor map for the
 * scanned asset or shows a permission alert.
 */
package com.zaldetra.myit.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.zaldetra.myit.R;
import com.zaldetra.myit.fragments.CategoryServiceRequestDefinitionListFragment;
import com.zaldetra.myit.share.DeepLink;
import com.zaldetra.myit.share.DeepLinks;
import com.zaldetra.myit.share.ShareDeepLinkWrapper;
import com.zaldetra.myit.util.CrashReporter;
import com.zaldetra.myit.util.LaunchFloormapAssetHelper;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;
import com.zaldetra.myit.util.permissions.PermissionsConstants;
import com.zaldetra.myit.util.permissions.PermissionsHelper;

public class CategoryServiceRequestDefinitionActivity extends AppCompatActivity
    implements CategoryServiceRequestDefinitionListFragment.Callbacks
{
  /**
   * onCategorySelected writes this key as the literal "parent_id", so the two spellings must stay
   * equal.
   */
  public static final String PARENT_ID = "parent_id";
  private Menu actionBarMenu;

  private CategoryServiceRequestDefinitionListFragment categoryServiceRequestDefinitionListView;
  private String                                       parentId;
  private String                                       providerSourceName;
  /**
   * 1 selects problem categories; any other value, including 0 when the extra is absent, selects
   * the other categories.
   */
  private int                                          mode;
  /**
   * onActivityResult matches this code to handle barcode scan results.
   */
  private static final int QRCODE_ACTIVITY_REQUEST_CODE = 1;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    RotationLocker.lock(this);

    setContentView(R.layout.activity_category_service_request_definition);

    ToolbarHelper.setToolbarWithUpButton(this );

    // overwrite the Activity Title
    String title = getIntent().getExtras().getString("title");
    if(title != null) {
      setTitle(title);
    }
    else {
      setTitle(R.string.title_view_all);
    }

    parentId = getIntent().getExtras().getString(PARENT_ID);
    providerSourceName = getIntent().getExtras().getString("providerSourceName");
    mode = getIntent().getExtras().getInt("mode");
    categoryServiceRequestDefinitionListView =
        (CategoryServiceRequestDefinitionListFragment) getSupportFragmentManager().findFragmentById(
            R.id.category_service_request_definition_list);
  }

  @Override protected void onResume()
  {
    super.onResume();

    CrashReporter.checkForCrashes(this );

    // mode 1 selects problem categories
    if(mode == 1) {
      categoryServiceRequestDefinitionListView.showProblemCategoriesAndServiceRequestDefinitionsForParent(providerSourceName, parentId);
    }
    else {
      categoryServiceRequestDefinitionListView.showOtherCategoriesAndServiceRequestDefinitionsForParent(providerSourceName, parentId);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int id = item.getItemId();
    switch(id) {
      case android.R.id.home:
        finish();
        return true;
      case R.id.share_link:
        // The shared link is built from the provider source name and parent id, tagged as a
        // definition category; onCreateOptionsMenu hides this item when the parent id is null.
        ShareDeepLinkWrapper.shareContentItem(new DeepLink(providerSourceName, parentId,
                                                          DeepLinks.SRD_CATEGORY), null, this);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.activity_category_service_request_definition, menu);
    actionBarMenu = menu;
    MenuItem item = actionBarMenu.findItem(R.id.share_link);
    // The top level has no parent id to put in a link, so the share item is hidden there.
    if(item != null && parentId == null) {
      item.setVisible(false);
    }
    return true;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent)
  {
    super.onActivityResult(requestCode, resultCode, intent);

    switch(requestCode) {
      case QRCODE_ACTIVITY_REQUEST_CODE:
        switch(resultCode) {
          case Activity.RESULT_OK:
            // The whole result intent, not only the barcode string, is passed on to the floor map
            // helper.
            if(intent.getStringExtra("barcodeResult") != null) {
              LaunchFloormapAssetHelper.launchFloormapWithAsset(this, intent);
            }
            break;
          case Activity.RESULT_CANCELED:
            // A cancelled result may have no intent, hence the null check; the permission alert
            // shows only when the error extra equals the denied code, and an absent extra reads as
            // 0.
            if(intent != null && intent.getIntExtra("permissionError", 0) == PermissionsConstants.PERMISSION_DENIED_INTENT_CODE) {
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

  @Override
  public void onCategorySelected(String providerSourceName, int mode, String parentId, String title)
  {
    // Each selected category pushes a new instance of this activity, so Back and Up walk back up
    // the tree one level at a time.
    Intent intent = new Intent(CategoryServiceRequestDefinitionActivity.this, CategoryServiceRequestDefinitionActivity.class);
    intent.putExtra("providerSourceName", providerSourceName);
    intent.putExtra("mode", mode);
    intent.putExtra("parent_id", parentId);
    intent.putExtra("title", title);
    startActivity(intent);
  }

  @Override
  public void onServiceRequestDefinitionSelected(String id)
  {
    // The create screen receives the definition id under the key "srd_id".
    Intent intent = new Intent(this, CreateServiceRequestActivity.class);
    intent.putExtra("srd_id", id);
    startActivity(intent);
  }
}
