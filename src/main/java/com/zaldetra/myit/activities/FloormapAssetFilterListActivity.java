/*
 * Lets the user pick which asset statuses and types the floor map shows, then hands the choice
 * back to the caller. onCreate reads the current choice from the intent and starts a loader for
 * every asset type. onLoadFinished keeps only the types that have a pin, lists their names and
 * re-checks the ones the caller passed. assetTypes stays in step with the list rows, so on Done
 * getResultIntent can turn the checked row positions back into type ids and names.
 */
package com.zaldetra.myit.activities;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.util.LoaderIdGenerator;
import com.zaldetra.myit.util.ToolbarHelper;
import com.zaldetra.myit.vo.FloorMapAssetTypeVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Filter of the floor map's assets: which statuses (good, bad, unknown) and which asset types are
 * shown. Opened with the current filter ("good", "unknown", "bad", "show_id_list"); Done returns
 * the same extras plus the chosen types' names ("show_name_list") with RESULT_OK. No type checked
 * means no type filter.
 */
public class FloormapAssetFilterListActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * An asset type's alias is an index into this array; the key names the type's pin drawables
     * (location_pin_&lt;key&gt;, location_&lt;key&gt;, with _unknown or _problem for the status).
     */
    public static final String[] assetTypeKeys = {"printer", "room", "desk", "kiosk", "other"};

    /**
     * Taken once when the class loads, so every instance of this screen asks for the same loader
     * id.
     */
    private static final int ASSET_TYPES_LOADERID = LoaderIdGenerator.getSingleton().getNextLoaderId();

    private CheckBox checkGood;
    private CheckBox checkBad;
    private CheckBox checkUnknown;
    private ListView typeList;
    /**
     * Same order as the list rows, so a row position indexes its type here; rebuilt on each load.
     */
    private final List<FloorMapAssetTypeVO> assetTypes = new ArrayList<>();
    /**
     * The caller's type ids, read only when rows are checked after a load; empty when the extra is
     * missing.
     */
    private List<String> checkedTypeIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floormap_asset_filter_list);
        ToolbarHelper.setToolbarWithUpButton(this);

        checkGood = (CheckBox) findViewById(R.id.check_good);
        checkBad = (CheckBox) findViewById(R.id.check_bad);
        checkUnknown = (CheckBox) findViewById(R.id.check_unknown);
        typeList = (ListView) findViewById(R.id.type_list);
        typeList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        Intent intent = getIntent();
        // Each status defaults to shown when the caller passes no extra.
        checkGood.setChecked(intent.getBooleanExtra("good", true));
        checkBad.setChecked(intent.getBooleanExtra("bad", true));
        checkUnknown.setChecked(intent.getBooleanExtra("unknown", true));
        String[] showIds = intent.getStringArrayExtra("show_id_list");
        checkedTypeIds = showIds != null ? Arrays.asList(showIds) : new ArrayList<String>();

        // Started after checkedTypeIds is set, because onLoadFinished reads it.
        getLoaderManager().initLoader(ASSET_TYPES_LOADERID, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Every column of every asset type, with no selection, sorted by name ignoring case.
        return new CursorLoader(this, MyitContentProvider.CONTENT_LOCATIONFLOORMAPASSETTYPE_URI, null, null, null, "NAME COLLATE NOCASE");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The loader can deliver again when the data changes, so the old types are dropped first
        // to keep them in step with the new rows.
        assetTypes.clear();
        List<String> names = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                FloorMapAssetTypeVO type = new FloorMapAssetTypeVO(cursor);
                // Only types with a pin (alias is an index into assetTypeKeys) are on the map.
                if (hasKey(type.getAlias())) {
                    assetTypes.add(type);
                    names.add(type.getName());
                }
            } while (cursor.moveToNext());
        }
        typeList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // Checks a row when its type id is among the caller's ids; with ids ["7"], only the row
        // whose type has id 7 is checked.
        for (int i = 0; i < assetTypes.size(); i++) {
            typeList.setItemChecked(i, checkedTypeIds.contains(assetTypes.get(i).getId()));
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * True only for an integer alias inside the key array: "2" gives true, while "5", "-1", "x"
     * and null give false, the last two through NumberFormatException.
     */
    private static boolean hasKey(String alias) {
        try {
            int index = Integer.parseInt(alias);
            return index >= 0 && index < assetTypeKeys.length;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done_only, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes the screen with no extras, so the caller keeps its current filter.
                setResult(RESULT_CANCELED);
                finish();
                return true;
            case R.id.menu_done:
                setResult(RESULT_OK, getResultIntent());
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private Intent getResultIntent() {
        // Filled together in row order, so ids[k] and names[k] always describe the same type; with
        // nothing checked both arrays are empty, which means no type filter.
        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        SparseBooleanArray checked = typeList.getCheckedItemPositions();
        for (int i = 0; i < assetTypes.size(); i++) {
            if (checked != null && checked.get(i)) {
                ids.add(assetTypes.get(i).getId());
                names.add(assetTypes.get(i).getName());
            }
        }
        Intent intent = new Intent();
        intent.putExtra("good", checkGood.isChecked());
        intent.putExtra("bad", checkBad.isChecked());
        intent.putExtra("unknown", checkUnknown.isChecked());
        intent.putExtra("show_id_list", ids.toArray(new String[ids.size()]));
        intent.putExtra("show_name_list", names.toArray(new String[names.size()]));
        return intent;
    }
}
