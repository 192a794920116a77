/*
 * Hosts a SearchOBOPersonFragment from the layout and returns its selection to the caller. Any
 * menu action first copies the fragment's current list from getOBOPersons into the launching
 * intent, and that intent is reused as the result. The select item adds getSelectedUser and
 * returns RESULT_OK, while the up button returns RESULT_CANCELED carrying only the list.
 */
package com.zaldetra.myit.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.zaldetra.myit.R;
import com.zaldetra.myit.fragments.SearchOBOPersonFragment;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;

public class SearchOBOPersonWrapperActivity extends AppCompatActivity {

    public static final String EXTRA_PERSON = "obo_person";
    public static final String EXTRA_BUNDLE_OBO_LIST = "editing_obo_list";
    public static final String EXTRA_SRD_HIDING_DATA = "srd_hiding_data";
    public static final String BUNDLE_PREV_OBO_PERSON_DATA = "obo_prev_obo_person_data";
    public static final String EXTRA_SRD_HAS_OBO = "srd_has_obo";
    public static final String BUNDLE_MYSELF_DATA = "obo_myself_data";

    /**
     * Found in the layout during onCreate; onOptionsItemSelected relies on it being non-null.
     */
    public SearchOBOPersonFragment mSearchOBOPersonFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RotationLocker.lock(this);
        setContentView(R.layout.activity_search_obo_person_wrapper);
        ToolbarHelper.setToolbarWithUpButton(this);

        mSearchOBOPersonFragment = (SearchOBOPersonFragment) getSupportFragmentManager().findFragmentById(R.id.searchOBOPersonFragment);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_obo_search, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The launching intent itself becomes the result, so every extra it arrived with is
        // returned along with the new ones.
        Intent intent = getIntent();
        // The list is written only when non-null; otherwise any list that arrived under the same
        // key is returned unchanged.
        if (mSearchOBOPersonFragment.getOBOPersons() != null) {
            intent.putExtra(EXTRA_BUNDLE_OBO_LIST, mSearchOBOPersonFragment.getOBOPersons());
        }

        int id = item.getItemId();
        switch (id) {
            case R.id.menu_select:
                intent.putExtra(EXTRA_PERSON, mSearchOBOPersonFragment.getSelectedUser());
                setResult(Activity.RESULT_OK, intent);
                finish();
                return true;

            case android.R.id.home:
                // The edited list is still returned on cancel, so the caller can keep changes made
                // during the search.
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
                return true;

            default:
                // Other items are passed to the superclass; the list has already been added to the
                // intent, but no result is set here.
                return super.onOptionsItemSelected(item);
        }
    }


}
