/*
 * Recomputes four flags on each category row that tell whether it holds problem or other service
 * request definitions, and whether any of them are supported. updateContainmentInfo first clears
 * the flags on every category. It then reads each definition-category row and sets the matching
 * flags on that category. When that write changes a row, the same flags are pushed to each parent
 * listed in the hierarchy map, recursively. All reads and writes go through the ContentResolver
 * passed in.
 */
package com.zaldetra.myit.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.zaldetra.myit.contentprovider.MyitContentProvider;

/*
* The class used to manage relationship between Category and ServiceRequestDefinition(SRD) objects.
*/
public class CategorySrdRelationshipHelper {

    private static final String TAG = "CategorySrdRelationshipHelper";

    private final ContentResolver contentResolver;

    public CategorySrdRelationshipHelper(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    /*
	 * Updates containment information for all categories.
	 */
    public void updateContainmentInfo() {
        long operationStartTime = System.currentTimeMillis();

        Log.i(TAG, "Updating Category Containment Info...");

        // reset containment info for all categories
        resetContainmentInfo();

        // update containment info for each category
        String[] projection = new String[]{
                "SERVICEREQUESTDEFINITION.TITLE",
                "SERVICEREQUESTDEFINITION.ISPROBLEM",
                "SERVICEREQUESTDEFINITION.ISSUPPORTED",
                "CATEGORYSERVICEREQUESTDEFINITIONMAP.CATEGORYID"
        };

        // Each row carries one definition's title, its problem and supported flags, and one mapped
        // category id, and each row is applied on its own.
        Cursor srdCursor = contentResolver.query(MyitContentProvider.CONTENT_SRD_AND_CATEGORYSRD_URI,
                projection, null, null, null);
        try {
            while (srdCursor.moveToNext()) {
                int srdTitleColumnIndex = srdCursor.getColumnIndexOrThrow("TITLE");
                String srdTitle = srdCursor.getString(srdTitleColumnIndex);

                int categoryIdColumnIndex = srdCursor.getColumnIndexOrThrow("CATEGORYID");
                String categoryId = srdCursor.getString(categoryIdColumnIndex);

                int isProblemColumnIndex = srdCursor.getColumnIndexOrThrow("ISPROBLEM");
                int isProblemDB = srdCursor.getInt(isProblemColumnIndex);
                // Flags are stored as integers, and only 1 counts as true.
                boolean isProblem = isProblemDB == 1 ? true : false;

                int isSupportedColumnIndex = srdCursor.getColumnIndexOrThrow("ISSUPPORTED");
                int isSupportedDB = srdCursor.getInt(isSupportedColumnIndex);
                boolean isSupported = isSupportedDB == 1 ? true : false;

                updateCategoryWithSrdInfo(srdTitle, categoryId, isProblem, isSupported);
            }

            long operationTime = System.currentTimeMillis() - operationStartTime;
            Log.i(TAG, "Updating Category Containment Info Complete. Duration = " + operationTime + " ms");
        } finally {
            // The cursor is closed even when reading a column throws.
            if (srdCursor != null && !srdCursor.isClosed()) {
                srdCursor.close();
            }
        }
    }

    /*
     * Clear all data about containment of problems and request in all categories.
     * Should be called before updating all relationship for all categories
     */
    private void resetContainmentInfo() {
        // Clearing must come before any row is applied. The update step only sets flags to 1 and
        // skips flags already set, so stale flags would otherwise persist and block propagation to
        // parents.
        ContentValues values = new ContentValues(4);
        values.put("CONTAINSPROBLEMSRDS", 0);
        values.put("CONTAINSOTHERSRDS", 0);
        values.put("CONTAINSSUPPORTEDPROBLEMSRDS", 0);
        values.put("CONTAINSSUPPORTEDOTHERSRDS", 0);
        int updatedRows = contentResolver.update(MyitContentProvider.CONTENT_CATEGORY_URI, values, null, null);
        Log.d(TAG, "Containment info for " + updatedRows + " category(s) has been reset");
    }

    /*
     * Update containment for one Category. After containment for this Category is updated, method will
     * be called for all parent categories.
     */
    private void updateCategoryWithSrdInfo(String srdTitle, String categoryId, boolean isProblem, boolean isSupported) {
        boolean wasContainmentChanged = false;
        Cursor categoryCursor = loadCategory(categoryId);
        try {
            // Only the first matching row is read; an unknown category id changes nothing and ends
            // the climb for that branch.
            if (categoryCursor.moveToNext()) {
                int nameColumnIndex = categoryCursor.getColumnIndexOrThrow("NAME");
                categoryCursor.getString(nameColumnIndex);

                // containment flags before update
                boolean containsProblemSrds = false;
                boolean containsOtherSrds = false;
                boolean containsSupportedProblemSrds = false;
                boolean containsSupportedOtherSrds = false;

                int containsProblemSrdsColumIndex = categoryCursor.getColumnIndexOrThrow("CONTAINSPROBLEMSRDS");
                int containsProblemSrdsDB = categoryCursor.getInt(containsProblemSrdsColumIndex);
                containsProblemSrds = containsProblemSrdsDB == 1 ? true : false;
                int containsOtherSrdsColumIndex = categoryCursor.getColumnIndexOrThrow("CONTAINSOTHERSRDS");
                int containsOtherSrdsDB = categoryCursor.getInt(containsOtherSrdsColumIndex);
                containsOtherSrds = containsOtherSrdsDB == 1 ? true : false;

                int containsSupportedProblemSrdsColumIndex = categoryCursor.getColumnIndexOrThrow("CONTAINSSUPPORTEDPROBLEMSRDS");
                int containsSupportedProblemSrdsDB = categoryCursor.getInt(containsSupportedProblemSrdsColumIndex);
                containsSupportedProblemSrds = containsSupportedProblemSrdsDB == 1 ? true : false;

                int containsSupportedOtherSrdsColumIndex = categoryCursor.getColumnIndexOrThrow("CONTAINSSUPPORTEDOTHERSRDS");
                int containsSupportedOtherSrdsDB = categoryCursor.getInt(containsSupportedOtherSrdsColumIndex);
                containsSupportedOtherSrds = containsSupportedOtherSrdsDB == 1 ? true : false;

                // At most two flags are written, both of one kind, problem or other, and only
                // flags still 0 are included; an already flagged category yields an empty set and
                // no update.
                ContentValues values = new ContentValues(2);
                if (isProblem) {
                    if (!containsProblemSrds) {
                        values.put("CONTAINSPROBLEMSRDS", 1);
                    }
                    if (isSupported && !containsSupportedProblemSrds) {
                        values.put("CONTAINSSUPPORTEDPROBLEMSRDS", 1);
                    }
                } else {
                    if (!containsOtherSrds) {
                        values.put("CONTAINSOTHERSRDS", 1);
                    }
                    if (isSupported && !containsSupportedOtherSrds) {
                        values.put("CONTAINSSUPPORTEDOTHERSRDS", 1);
                    }
                }

                // An empty set means nothing changed, which ends propagation here. This is what
                // stops the recursion, even when the hierarchy leads back to a category that is
                // already flagged.
                if (values.size() > 0) {
                    String query = "ID=?";
                    String[] args = new String[]{categoryId};
                    int affectedRows = contentResolver.update(MyitContentProvider.CONTENT_CATEGORY_URI, values, query, args);
                    if (affectedRows > 0) {
                        wasContainmentChanged = true;
                    }
                }
            }
        } finally {
            if (categoryCursor != null && !categoryCursor.isClosed()) {
                categoryCursor.close();
            }
        }

        if (wasContainmentChanged) {
            // update containment in Parent Categories only if containment in children categories was changed
            Cursor parentsCursor = loadCategoryParents(categoryId);
            try {
                while (parentsCursor.moveToNext()) {
                    int parentCategoryIdIndex = parentsCursor.getColumnIndexOrThrow("PARENTCATEGORYID");
                    String parentCategoryId = parentsCursor.getString(parentCategoryIdIndex);
                    if (parentCategoryId != null) {
                        // Each parent goes through the same check, so flags climb until they reach
                        // a category that already has them or has no parent row.
                        updateCategoryWithSrdInfo(srdTitle + "|parent", parentCategoryId, isProblem, isSupported);
                    }
                }
            } finally {
                if (parentsCursor != null && !parentsCursor.isClosed()) {
                    parentsCursor.close();
                }
            }
        }
    }

    /**
     * Selects the category by ID, with its name and the four flag columns.
     */
    private Cursor loadCategory(String categoryId) {
        String[] projection = new String[]{
                "NAME",
                "CONTAINSPROBLEMSRDS",
                "CONTAINSOTHERSRDS",
                "CONTAINSSUPPORTEDPROBLEMSRDS",
                "CONTAINSSUPPORTEDOTHERSRDS"
        };

        String selection = "ID=?";
        String[] selectionArgs = new String[]{categoryId};

        return contentResolver.query(MyitContentProvider.CONTENT_CATEGORY_URI, projection, selection, selectionArgs, null);
    }

    /**
     * Reads the hierarchy rows whose CATEGORYID is the given category; each row holds one
     * PARENTCATEGORYID, so a category can have several parents.
     */
    private Cursor loadCategoryParents(String categoryId) {
        String[] projection = new String[]{
                "PARENTCATEGORYID"
        };

        String query = "CATEGORYID=?";
        String[] args = new String[]{categoryId};

        return contentResolver.query(MyitContentProvider.CONTENT_CATEGORYHIERARCHYMAP_URI, projection, query, args, null);
    }
}
