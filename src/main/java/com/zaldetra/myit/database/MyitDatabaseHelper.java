/*
 * Opens the app's SQLite database file through SQLiteOpenHelper and hands all schema work to
 * per-table classes. When the file does not exist yet, the framework calls onCreate, which asks
 * each table class to create its table. When the stored version is lower than DATABASE_VERSION, it
 * calls onUpgrade, which passes the old and new versions on to each table class. makePlaceholders
 * is a separate static helper that builds the comma-separated question marks used for bound
 * arguments in a SQL list.
 */
package com.zaldetra.myit.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyitDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Name of the database file; changing it makes the helper open a new, empty database instead
     * of the existing one.
     */
    private static final String DATABASE_NAME = "myit.sqlite";
    /**
     * Raising this number makes the framework call onUpgrade on the next open, and for the
     * location tables shown that drops and rebuilds them, losing their rows. Lowering it on an
     * installed database reaches SQLiteOpenHelper's default downgrade handling, which throws,
     * since onDowngrade is not overridden here.
     */
    private static final int DATABASE_VERSION = 91;


    /**
     * Returns len placeholders joined by commas, e.g. len 3 gives "?,?,?", whose five characters
     * match the builder's initial capacity of 3 * 2 - 1.
     */
    public static String makePlaceholders(int len) {
        // Zero or negative lengths throw a RuntimeException instead of returning an empty string,
        // so callers must check for an empty argument list first.
        if (len < 1) {
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            // The first "?" is appended before the loop, so the loop starts at 1 and adds len - 1
            // more ",?" pieces, which gives no leading or trailing comma.
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }


    /**
     * The database is opened lazily, on the first getWritableDatabase or getReadableDatabase call,
     * and that is when onCreate or onUpgrade runs.
     */
    public MyitDatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }

    /**
     * Runs once for a new database file, inside a transaction opened by the framework, so an
     * exception from any table's create statement leaves no partial schema committed.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        // A table class added to the database needs a call here and a matching call in onUpgrade;
        // without the first its table is missing on new installs, and without the second its old
        // schema is kept after upgrades.
        AppointmentScheduleTable.onCreate(db);
        AppointmentTable.onCreate(db);
        BroadcastNotificationTable.onCreate(db);
        BrowseHistoryTable.onCreate(db);
        CategoryHierarchyMapTable.onCreate(db);
        CategoryServiceRequestDefinitionMapTable.onCreate(db);
        CategoryTable.onCreate(db);
        ContactInfoTable.onCreate(db);
        DatasourceTable.onCreate(db);
        FeatureSettingsTable.onCreate(db);
        HowToTable.onCreate(db);
        LocationFloormapAssetActionTable.onCreate(db);
        ServiceActionTable.onCreate(db);
        LocationFloormapAssetTable.onCreate(db);
        LocationFloormapAssetTypeTable.onCreate(db);
        LocationFloormapTable.onCreate(db);
        LocationTable.onCreate(db);
        PersonTable.onCreate(db);
        RebrandingSettingsTable.onCreate(db);
        ScheduleSlotUsageTable.onCreate(db);
        ServiceAvailabilityTable.onCreate(db);
        ServiceRequestActivityLogTable.onCreate(db);
        ServiceRequestActivityLogAttachmentTable.onCreate(db);
        ServiceRequestAnswerTable.onCreate(db);
        ServiceRequestDefinitionQuestionChoiceOptionTable.onCreate(db);
        ServiceRequestDefinitionQuestionChoiceTable.onCreate(db);
        ServiceRequestDefinitionQuestionDateTable.onCreate(db);
        ServiceRequestDefinitionQuestionMapTable.onCreate(db);
        ServiceRequestDefinitionQuestionNumberTable.onCreate(db);
        ServiceRequestDefinitionQuestionTextTable.onCreate(db);
        ServiceRequestDefinitionSettingsTable.onCreate(db);
        ServiceRequestDefinitionTable.onCreate(db);
        ServiceRequestDefinitionActionsTable.onCreate(db);
        ServiceRequestTable.onCreate(db);
        SyncTimeTable.onCreate(db);
        UserPreferencesTable.onCreate(db);
        ServiceRequestDefnitionQuestionConditionMap.onCreate(db);
        ApprovalTable.onCreate(db);
        ApproverTable.onCreate(db);
        ApprovalProcessTable.onCreate(db);
        ApprovalInlineCommentsTable.onCreate(db);
        ActivityStreamTable.onCreate(db);
        ActivityStreamNotificationTable.onCreate(db);
        ActivityCommentTable.onCreate(db);
        ActivityLikeTable.onCreate(db);
        ProfileTable.onCreate(db);
        // The same FollowingTable code serves two table names, FOLLOWING and FOLLOWINGOTHERUSER,
        // and onUpgrade passes the same two names, so the names here and there must stay
        // identical.
        FollowingTable.onCreate(db, "FOLLOWING");
        FollowingTable.onCreate(db, "FOLLOWINGOTHERUSER");
        QuickLinkTable.onCreate(db);

    }

    /**
     * Runs when the stored version is lower than DATABASE_VERSION, also inside a framework
     * transaction. The version numbers are passed unchanged to every table class, and each class
     * decides what to do with them; the three location table classes only log them before dropping
     * and recreating their tables.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        AppointmentScheduleTable.onUpgrade(db, oldVersion, newVersion);
        AppointmentTable.onUpgrade(db, oldVersion, newVersion);
        BroadcastNotificationTable.onUpgrade(db, oldVersion, newVersion);
        BrowseHistoryTable.onUpgrade(db, oldVersion, newVersion);
        CategoryHierarchyMapTable.onUpgrade(db, oldVersion, newVersion);
        CategoryServiceRequestDefinitionMapTable.onUpgrade(db, oldVersion, newVersion);
        CategoryTable.onUpgrade(db, oldVersion, newVersion);
        ContactInfoTable.onUpgrade(db, oldVersion, newVersion);
        DatasourceTable.onUpgrade(db, oldVersion, newVersion);
        FeatureSettingsTable.onUpgrade(db, oldVersion, newVersion);
        HowToTable.onUpgrade(db, oldVersion, newVersion);
        LocationFloormapAssetActionTable.onUpgrade(db, oldVersion, newVersion);
        ServiceActionTable.onUpgrade(db, oldVersion, newVersion);
        LocationFloormapAssetTable.onUpgrade(db, oldVersion, newVersion);
        LocationFloormapAssetTypeTable.onUpgrade(db, oldVersion, newVersion);
        LocationFloormapTable.onUpgrade(db, oldVersion, newVersion);
        LocationTable.onUpgrade(db, oldVersion, newVersion);
        PersonTable.onUpgrade(db, oldVersion, newVersion);
        RebrandingSettingsTable.onUpgrade(db, oldVersion, newVersion);
        ScheduleSlotUsageTable.onUpgrade(db, oldVersion, newVersion);
        ServiceAvailabilityTable.onUpgrade(db, oldVersion, newVersion);
        ServiceRequestActivityLogTable.onUpgrade(db, oldVersion, newVersion);
        ServiceRequestActivityLogAttachmentTable.onUpgrade(db, oldVersion, newVersion);
        ServiceRequestAnswerTable.onUpgrade(db, oldVersion, newVersion);
        ServiceRequestDefinitionQuestionChoiceOptionTable.onUpgrade(db, oldVersion, newVersion);
        ServiceRequestDefinitionQuestionChoiceTable.onUpgrade(db, oldVersion, newVersion);
        ServiceRequestDefinitionQuestionDateTable.onUpgrade(db, oldVersion, newVersion);
        ServiceRequestDefinitionQuestionMapTable.onUpgrade(db, oldVersion, newVersion);
        ServiceRequestDefinitionQuestionNumberTable.onUpgrade(db, oldVersion, newVersion);
        ServiceRequestDefinitionQuestionTextTable.onUpgrade(db, oldVersion, newVersion);
        ServiceRequestDefinitionSettingsTable.onUpgrade(db, oldVersion, newVersion);
        ServiceRequestDefinitionTable.onUpgrade(db, oldVersion, newVersion);
        ServiceRequestDefinitionActionsTable.onUpgrade(db, oldVersion, newVersion);
        ServiceRequestTable.onUpgrade(db, oldVersion, newVersion);
        SyncTimeTable.onUpgrade(db, oldVersion, newVersion);
        UserPreferencesTable.onUpgrade(db, oldVersion, newVersion);
        ServiceRequestDefnitionQuestionConditionMap.onUpgrade(db, oldVersion, newVersion);
        ApprovalTable.onUpgrade(db, oldVersion, newVersion);
        ApproverTable.onUpgrade(db, oldVersion, newVersion);
        ApprovalProcessTable.onUpgrade(db, oldVersion, newVersion);
        ApprovalInlineCommentsTable.onUpgrade(db, oldVersion, newVersion);
        ActivityStreamTable.onUpgrade(db, oldVersion, newVersion);
        ActivityStreamNotificationTable.onUpgrade(db, oldVersion, newVersion);
        ActivityCommentTable.onUpgrade(db, oldVersion, newVersion);
        ActivityLikeTable.onUpgrade(db, oldVersion, newVersion);
        ProfileTable.onUpgrade(db, oldVersion, newVersion);
        FollowingTable.onUpgrade(db, oldVersion, newVersion, "FOLLOWING");
        FollowingTable.onUpgrade(db, oldVersion, newVersion, "FOLLOWINGOTHERUSER");
        QuickLinkTable.onUpgrade(db, oldVersion, newVersion);
    }
}
