/*
 * Exposes a SQLite database, reached through MyitDatabaseHelper, as content URIs under one
 * authority, and keeps floor-map image files on external storage. Every call first turns its URI
 * into an int code with uriMatcher, then into a table name with uriContantToTableNameMap; codes
 * for the "/#" forms add an "_id=<n>" clause taken from the second path segment. Three combined
 * URIs read two tables at once through a fixed join condition; they have no table entry, so writes
 * to them change nothing. Writes notify the written URI and, through notifyJoins, the combined
 * URIs built on that table. insert falls back to update for some question tables and the timeline,
 * and floor-map insert, delete and openFile share one file naming scheme: a per-column directory
 * holding one file per row id.
 */
package com.zaldetra.myit.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.zaldetra.myit.database.MyitDatabaseHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MyitContentProvider extends ContentProvider {
	/**
	 * Log tag used only by openFile when it cannot create a backing file.
	 */
	private static final String TAG = MyitContentProvider.class
			.getSimpleName();

	/**
	 * When true, insert passes CONFLICT_IGNORE, so a row that breaks a constraint is skipped and
	 * insertWithOnConflict returns -1, which sends insert into its update fallback; when false,
	 * CONFLICT_NONE is passed. The field is static but not final, so changing it affects every
	 * later insert from any caller of this class.
	 */
	private static boolean IGNORE_INSERT_CONFLICTS = true;

	/**
	 * Every URI constant below and every uriMatcher pattern is built from this one value, so a
	 * change here moves all of them together.
	 */
	private static final String authority = "com.zaldetra.myit.provider";

	/**
	 * The path of each constant must equal, character for character, a pattern registered in
	 * uriMatcher, because insert compares some of these constants with uri.equals and all calls
	 * resolve tables through the matcher. Appending "/<id>" to a constant gives the single-row
	 * form that the "/#" patterns accept.
	 */
	public static final Uri CONTENT_APPOINTMENTSCHEDULE_URI = Uri
			.parse("content://" + authority + "/appointmentschedule");
	public static final Uri CONTENT_APPOINTMENT_URI = Uri.parse("content://"
			+ authority + "/appointment");
	public static final Uri CONTENT_BROADCASTNOTIFIATION_URI = Uri
			.parse("content://" + authority + "/broadcastnotifiation");
	public static final Uri CONTENT_BROWSEHISTORY_URI = Uri.parse("content://"
			+ authority + "/browsehistory");
	public static final Uri CONTENT_CATEGORYHIERARCHYMAP_URI = Uri
			.parse("content://" + authority + "/categoryhierarchymap");
	public static final Uri CONTENT_CATEGORYSRD_URI = Uri.parse("content://"
			+ authority + "/categorysrd");
	public static final Uri CONTENT_CATEGORY_URI = Uri.parse("content://"
			+ authority + "/category");
	/**
	 * The three combined URIs below are only meaningful to query, which gives each its own table
	 * list and join condition; writes do not target them directly, and only notifyJoins sends
	 * change notifications to them.
	 */
	public static final Uri CONTENT_CATEGORY_AND_CATEGORYHIERARCHYMAP_URI = Uri
			.parse("content://" + authority + "/categoryandcategoryhierarchymap");
	public static final Uri CONTENT_SRD_AND_CATEGORYSRD_URI = Uri
			.parse("content://" + authority + "/srdandcategorysrd");
	public static final Uri CONTENT_CONTACTINFO_URI = Uri.parse("content://"
			+ authority + "/contactinfo");
	public static final Uri CONTENT_DATASOURCE_URI = Uri.parse("content://"
			+ authority + "/datasource");
	public static final Uri CONTENT_FEATURESETTINGS_URI = Uri
			.parse("content://" + authority + "/featuresettings");
	public static final Uri CONTENT_HOWTO_URI = Uri.parse("content://"
			+ authority + "/howto");
	public static final Uri CONTENT_LOCATIONFLOORMAPASSETACTION_URI = Uri
			.parse("content://" + authority + "/locationfloormapassetaction");
	public static final Uri CONTENT_LOCATIONFLOORMAPASSET_URI = Uri
			.parse("content://" + authority + "/locationfloormapasset");
	public static final Uri CONTENT_LOCATIONFLOORMAPASSETTYPE_URI = Uri
			.parse("content://" + authority + "/locationfloormapassettype");
	public static final Uri CONTENT_LOCATIONFLOORMAP_URI = Uri
			.parse("content://" + authority + "/locationfloormap");
	public static final Uri CONTENT_LOCATION_URI = Uri.parse("content://"
			+ authority + "/location");
	public static final Uri CONTENT_PERSON_URI = Uri.parse("content://"
			+ authority + "/person");
	public static final Uri CONTENT_REBRANDINGSETTINGS_URI = Uri
			.parse("content://" + authority + "/rebrandingsettings");
	public static final Uri CONTENT_SCHEDULESLOTUSAGE_URI = Uri
			.parse("content://" + authority + "/scheduleslotusage");
	public static final Uri CONTENT_SERVICEAVAILABILITY_URI = Uri
			.parse("content://" + authority + "/serviceavailability");
	public static final Uri CONTENT_SRACTIVITYLOG_URI = Uri
			.parse("content://" + authority + "/sractivitylog");
	public static final Uri CONTENT_SRACTIVITYLOGATTACHMENT_URI = Uri
			.parse("content://" + authority + "/sractivitylogattachment");
	public static final Uri CONTENT_SRANSWER_URI = Uri.parse("content://"
			+ authority + "/sranswer");
	public static final Uri CONTENT_SRDQUESTIONCHOICEOPTION_URI = Uri.parse("content://" + authority + "/srdquestionchoiceoption");
	public static final Uri CONTENT_SRDQUESTIONCHOICE_URI = Uri.parse("content://" + authority + "/srdquestionchoice");
	public static final Uri CONTENT_SRDQUESTIONDATE_URI = Uri.parse("content://" + authority + "/srdquestiondate");
	public static final Uri CONTENT_SRDQUESTIONMAP_URI = Uri.parse("content://" + authority + "/srdquestionmap");
	public static final Uri CONTENT_SRDQUESTIONNUMBER_URI = Uri.parse("content://" + authority + "/srdquestionnumber");
	public static final Uri CONTENT_SRDQUESTIONTEXT_URI = Uri.parse("content://" + authority + "/srdquestiontext");
	public static final Uri CONTENT_SRDSETTINGS_URI = Uri.parse("content://" + authority + "/srdsettings");
	public static final Uri CONTENT_SRD_URI = Uri.parse("content://" + authority + "/srd");
	public static final Uri CONTENT_SR_URI = Uri.parse("content://" + authority + "/sr");
	public static final Uri CONTENT_SR_AND_SRD_URI = Uri.parse("content://" + authority + "/srandsrd");
	public static final Uri CONTENT_SYNCTIME_URI = Uri.parse("content://" + authority + "/synctime");
	public static final Uri CONTENT_USERPREFERENCES_URI = Uri.parse("content://" + authority + "/userpreferences");
	public static final Uri CONTENT_SRDQUESTIONCONDITIONMAP_URI = Uri.parse("content://" + authority + "/srdquestionconditionmap");

	/**
	 * Listed with the question-table URIs in insert's update fallback, so a failed insert here is
	 * retried as an update keyed on the ID column.
	 */
	public static final Uri CONTENT_SRDACTIONS_URI = Uri.parse("content://" + authority + "/srdaction");

	public static final Uri CONTENT_APPROVAL_URI = Uri.parse("content://" + authority + "/approval");

	public static final Uri CONTENT_APPROVER_URI = Uri.parse("content://" + authority + "/approver");

	public static final Uri CONTENT_APPROVAL_PROCESS_URI = Uri.parse("content://" + authority + "/approvalprocess");

	public static final Uri CONTENT_APPROVAL_COMMENT_URI = Uri.parse("content://" + authority + "/approvalcomment");

	public static final Uri CONTENT_ACTIVITY_STREAM_URI = Uri.parse("content://" + authority + "/activitystream");

	public static final Uri CONTENT_ACTIVITY_STREAM_NOTIFICATION_URI = Uri.parse("content://" + authority + "/activitystreamnotification");

	public static final Uri CONTENT_ACTIVITY_LIKE_URI = Uri.parse("content://" + authority + "/activitylike");

	public static final Uri CONTENT_ACTIVITY_COMMENT_URI = Uri.parse("content://" + authority + "/activitycomment");

	public static final Uri CONTENT_PROFILE_URI = Uri.parse("content://" + authority + "/profile");

	public static final Uri CONTENT_FOLLOWING_URI = Uri.parse("content://" + authority + "/following");

	public static final Uri CONTENT_TIMELINE_URI = Uri.parse("content://" + authority + "/timeline");

	public static final Uri CONTENT_OTHER_USER_FOLLOWING_URI = Uri.parse("content://" + authority + "/followingotheruser");

	public static final Uri CONTENT_SERVICEACTION_URI = Uri.parse("content://" + authority + "/serviceaction");

	public static final Uri CONTENT_QUICK_LINK_URI = Uri.parse("content://" + authority + "/quicklink");

	/**
	 * Match codes come in pairs: ALL_ for a whole table and SINGLE_ for one row addressed by
	 * "_id". Only uniqueness matters, and none may equal UriMatcher.NO_MATCH (-1); the gaps in the
	 * numbering and the declaration order have no effect.
	 */
	private static final int ALL_APPOINTMENTSCHEDULE = 1;
	private static final int SINGLE_APPOINTMENTSCHEDULE = 2;
	private static final int ALL_APPOINTMENT = 3;
	private static final int SINGLE_APPOINTMENT = 4;
	private static final int ALL_BROADCASTNOTIFIATION = 5;
	private static final int SINGLE_BROADCASTNOTIFIATION = 6;
	private static final int ALL_BROWSEHISTORY = 7;
	private static final int SINGLE_BROWSEHISTORY = 8;
	private static final int ALL_CATEGORYHIERARCHYMAP = 9;
	private static final int SINGLE_CATEGORYHIERARCHYMAP = 10;
	private static final int ALL_CATEGORYSRD = 11;
	private static final int SINGLE_CATEGORYSRD = 12;
	private static final int ALL_CATEGORY = 13;
	private static final int SINGLE_CATEGORY = 14;
	private static final int ALL_CONTACTINFO = 15;
	private static final int SINGLE_CONTACTINFO = 16;
	private static final int ALL_DATASOURCE = 17;
	private static final int SINGLE_DATASOURCE = 18;
	private static final int ALL_FEATURESETTINGS = 19;
	private static final int SINGLE_FEATURESETTINGS = 20;
	private static final int ALL_HOWTO = 21;
	private static final int SINGLE_HOWTO = 22;
	private static final int ALL_LOCATIONFLOORMAPASSETACTION = 23;
	private static final int SINGLE_LOCATIONFLOORMAPASSETACTION = 24;
	private static final int ALL_LOCATIONFLOORMAPASSET = 25;
	private static final int SINGLE_LOCATIONFLOORMAPASSET = 26;
	private static final int ALL_LOCATIONFLOORMAPASSETTYPE = 27;
	private static final int SINGLE_LOCATIONFLOORMAPASSETTYPE = 28;
	private static final int ALL_LOCATIONFLOORMAP = 29;
	private static final int SINGLE_LOCATIONFLOORMAP = 30;
	private static final int ALL_LOCATION = 31;
	private static final int SINGLE_LOCATION = 32;
	private static final int ALL_PERSON = 33;
	private static final int SINGLE_PERSON = 34;
	private static final int ALL_REBRANDINGSETTINGS = 35;
	private static final int SINGLE_REBRANDINGSETTINGS = 36;
	private static final int ALL_SCHEDULESLOTUSAGE = 37;
	private static final int SINGLE_SCHEDULESLOTUSAGE = 38;
	private static final int ALL_SERVICEAVAILABILITY = 39;
	private static final int SINGLE_SERVICEAVAILABILITY = 40;
	private static final int ALL_SRACTIVITYLOG = 41;
	private static final int SINGLE_SRACTIVITYLOG = 42;
	private static final int ALL_SRANSWER = 43;
	private static final int SINGLE_SRANSWER = 44;
	private static final int ALL_SRDQUESTIONCHOICEOPTION = 45;
	private static final int SINGLE_SRDQUESTIONCHOICEOPTION = 46;
	private static final int ALL_SRDQUESTIONCHOICE = 47;
	private static final int SINGLE_SRDQUESTIONCHOICE = 48;
	private static final int ALL_SRDQUESTIONDATE = 49;
	private static final int SINGLE_SRDQUESTIONDATE = 50;
	private static final int ALL_SRDQUESTIONMAP = 51;
	private static final int SINGLE_SRDQUESTIONMAP = 52;
	private static final int ALL_SRDQUESTIONNUMBER = 53;
	private static final int SINGLE_SRDQUESTIONNUMBER = 54;
	private static final int ALL_SRDQUESTIONTEXT = 55;
	private static final int SINGLE_SRDQUESTIONTEXT = 56;
	private static final int ALL_SRDSETTINGS = 57;
	private static final int SINGLE_SRDSETTINGS = 58;
	private static final int ALL_SRD = 59;
	private static final int SINGLE_SRD = 60;
	private static final int ALL_SR = 61;
	private static final int SINGLE_SR = 62;
	private static final int ALL_SYNCTIME = 63;
	private static final int SINGLE_SYNCTIME = 64;
	private static final int ALL_USERPREFERENCES = 65;
	private static final int SINGLE_USERPREFERENCES = 66;

	/**
	 * These codes have no entry in uriContantToTableNameMap. query handles them in its own cases,
	 * while insert, update and delete find a null table name and therefore write nothing.
	 */
	private static final int ALL_SR_AND_SRD = 69;
	private static final int SINGLE_SR_AND_SRD = 70;
	private static final int ALL_CATEGORY_AND_CATEGORYHIERARCHYMAP = 71;
	private static final int SINGLE_CATEGORY_AND_CATEGORYHIERARCHYMAP = 72;
	private static final int ALL_SRD_AND_CATEGORYSRD = 73;
	private static final int SINGLE_SRD_AND_CATEGORYSRD = 74;

	private static final int ALL_SRDQUESTIONCONDITIONMAP = 75;
	private static final int SINGLE_SRDQUESTIONCONDITIONMAP = 76;

	private static final int ALL_APPROVAL = 91;
	private static final int SINGLE_APPROVAL = 92;

	private static final int ALL_APPROVER = 93;
	private static final int SINGLE_APPROVER = 94;

	private static final int ALL_APPROVAL_PROCESS = 95;
	private static final int SINGLE_APPROVAL_PROCESS = 96;

	private static final int ALL_APPROVAL_COMMENT = 107;
	private static final int SINGLE_APPROVAL_COMMENT = 108;

	private static final int ALL_ACTIVITY_STREAM = 77;
	private static final int SINGLE_ACTIVITY_STREAM = 78;

	private static final int ALL_ACTIVITY_STREAM_NOTIFICATION = 97;
	private static final int SINGLE_ACTIVITY_STREAM_NOTIFICATION = 98;

	private static final int ALL_ACTIVITY_LIKE = 79;
	private static final int SINGLE_ACTIVITY_LIKE = 80;

	private static final int ALL_ACTIVITY_COMMENT = 81;
	private static final int SINGLE_ACTIVITY_COMMENT = 82;

	private static final int ALL_PROFILE = 83;
	private static final int SINGLE_PROFILE = 84;

	private static final int ALL_FOLLOWING = 85;
	private static final int SINGLE_FOLLOWING = 86;

	private static final int ALL_TIMELINE = 87;
	private static final int SINGLE_TIMELINE = 88;

	/**
	 * Here the SINGLE_ code is lower than the ALL_ code, unlike the other pairs; nothing in this
	 * class depends on the relative order of a pair's values.
	 */
	private static final int ALL_FOLLOWING_OTHER_USER = 90;
	private static final int SINGLE_FOLLOWING_OTHER_USER = 89;

	private static final int ALL_SRACTIVITYLOGATTACHMENT = 103;
	private static final int SINGLE_SRACTIVITYLOGATTACHMENT = 104;

	private static final int ALL_SERVICEACTION = 99;
	private static final int SINGLE_SERVICEACTION = 100;

	private static final int ALL_SRD_ACTIONS = 101;
	private static final int SINGLE_SRD_ACTION = 102;

	private static final int ALL_QUICK_LINK = 105;
	private static final int SINGLE_QUICK_LINK = 106;


	/**
	 * Built once when the class loads and shared by every call; match returns the code registered
	 * for the URI's path, or NO_MATCH for unknown paths.
	 */
	private static final UriMatcher uriMatcher;
	static {
		// The NO_MATCH root means an unregistered path yields -1, which has no table-name entry
		// and so is rejected by query and getType and ignored by the writes.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// A "#" segment matches only digits, so every SINGLE_ code guarantees that path segment 1
		// is numeric; this is what lets query, update and delete append that segment to a where
		// clause as a bare number.
		uriMatcher.addURI(authority, "appointmentschedule", ALL_APPOINTMENTSCHEDULE);
		uriMatcher.addURI(authority, "appointmentschedule/#",SINGLE_APPOINTMENTSCHEDULE);
		uriMatcher.addURI(authority, "appointment", ALL_APPOINTMENT);
		uriMatcher.addURI(authority, "appointment/#", SINGLE_APPOINTMENT);
		uriMatcher.addURI(authority, "broadcastnotifiation", ALL_BROADCASTNOTIFIATION);
		uriMatcher.addURI(authority, "broadcastnotifiation/#",SINGLE_BROADCASTNOTIFIATION);
		uriMatcher.addURI(authority, "browsehistory", ALL_BROWSEHISTORY);
		uriMatcher.addURI(authority, "browsehistory/#", SINGLE_BROWSEHISTORY);
		uriMatcher.addURI(authority, "categoryhierarchymap", ALL_CATEGORYHIERARCHYMAP);
		uriMatcher.addURI(authority, "categoryhierarchymap/#", SINGLE_CATEGORYHIERARCHYMAP);
		uriMatcher.addURI(authority, "categorysrd", ALL_CATEGORYSRD);
		uriMatcher.addURI(authority, "categorysrd/#",SINGLE_CATEGORYSRD);
		uriMatcher.addURI(authority, "category", ALL_CATEGORY);
		uriMatcher.addURI(authority, "category/#", SINGLE_CATEGORY);
		uriMatcher.addURI(authority, "contactinfo", ALL_CONTACTINFO);
		uriMatcher.addURI(authority, "contactinfo/#", SINGLE_CONTACTINFO);
		uriMatcher.addURI(authority, "datasource", ALL_DATASOURCE);
		uriMatcher.addURI(authority, "datasource/#", SINGLE_DATASOURCE);
		uriMatcher.addURI(authority, "featuresettings", ALL_FEATURESETTINGS);
		uriMatcher.addURI(authority, "featuresettings/#", SINGLE_FEATURESETTINGS);
		uriMatcher.addURI(authority, "howto", ALL_HOWTO);
		uriMatcher.addURI(authority, "howto/#", SINGLE_HOWTO);
		uriMatcher.addURI(authority, "locationfloormapassetaction",	ALL_LOCATIONFLOORMAPASSETACTION);
		uriMatcher.addURI(authority, "locationfloormapassetaction/#",SINGLE_LOCATIONFLOORMAPASSETACTION);
		uriMatcher.addURI(authority, "locationfloormapasset", ALL_LOCATIONFLOORMAPASSET);
		uriMatcher.addURI(authority, "locationfloormapasset/#",SINGLE_LOCATIONFLOORMAPASSET);
		uriMatcher.addURI(authority, "locationfloormapassettype",ALL_LOCATIONFLOORMAPASSETTYPE);
		uriMatcher.addURI(authority, "locationfloormapassettype/#",SINGLE_LOCATIONFLOORMAPASSETTYPE);
		uriMatcher.addURI(authority, "locationfloormap", ALL_LOCATIONFLOORMAP);
		uriMatcher.addURI(authority, "locationfloormap/#", SINGLE_LOCATIONFLOORMAP);
		uriMatcher.addURI(authority, "location", ALL_LOCATION);
		uriMatcher.addURI(authority, "location/#", SINGLE_LOCATION);
		uriMatcher.addURI(authority, "person", ALL_PERSON);
		uriMatcher.addURI(authority, "person/#", SINGLE_PERSON);
		uriMatcher.addURI(authority, "rebrandingsettings", ALL_REBRANDINGSETTINGS);
		uriMatcher.addURI(authority, "rebrandingsettings/#", SINGLE_REBRANDINGSETTINGS);
		uriMatcher.addURI(authority, "scheduleslotusage", ALL_SCHEDULESLOTUSAGE);
		uriMatcher.addURI(authority, "scheduleslotusage/#", SINGLE_SCHEDULESLOTUSAGE);
		uriMatcher.addURI(authority, "serviceavailability",ALL_SERVICEAVAILABILITY);
		uriMatcher.addURI(authority, "serviceavailability/#",SINGLE_SERVICEAVAILABILITY);
		uriMatcher.addURI(authority, "sractivitylog", ALL_SRACTIVITYLOG);
		uriMatcher.addURI(authority, "sractivitylog/#", SINGLE_SRACTIVITYLOG);
		uriMatcher.addURI(authority, "sractivitylogattachment", ALL_SRACTIVITYLOGATTACHMENT);
		uriMatcher.addURI(authority, "sractivitylogattachment/#", SINGLE_SRACTIVITYLOGATTACHMENT);
		uriMatcher.addURI(authority, "sranswer", ALL_SRANSWER);
		uriMatcher.addURI(authority, "sranswer/#", SINGLE_SRANSWER);
		uriMatcher.addURI(authority, "srdquestionchoiceoption",ALL_SRDQUESTIONCHOICEOPTION);
		uriMatcher.addURI(authority, "srdquestionchoiceoption/#",SINGLE_SRDQUESTIONCHOICEOPTION);
		uriMatcher.addURI(authority, "srdquestionchoice",ALL_SRDQUESTIONCHOICE);
		uriMatcher.addURI(authority, "srdquestionchoice/#",SINGLE_SRDQUESTIONCHOICE);
		uriMatcher.addURI(authority, "srdquestiondate",ALL_SRDQUESTIONDATE);
		uriMatcher.addURI(authority, "srdquestiondate/#",SINGLE_SRDQUESTIONDATE);
		uriMatcher.addURI(authority, "srdquestionmap",ALL_SRDQUESTIONMAP);
		uriMatcher.addURI(authority, "srdquestionmap/#",SINGLE_SRDQUESTIONMAP);
		uriMatcher.addURI(authority, "srdquestionnumber",ALL_SRDQUESTIONNUMBER);
		uriMatcher.addURI(authority, "srdquestionnumber/#",SINGLE_SRDQUESTIONNUMBER);
		uriMatcher.addURI(authority, "srdquestiontext", ALL_SRDQUESTIONTEXT);
		uriMatcher.addURI(authority, "srdquestiontext/#",SINGLE_SRDQUESTIONTEXT);
		uriMatcher.addURI(authority, "srdsettings", ALL_SRDSETTINGS);
		uriMatcher.addURI(authority, "srdsettings/#", SINGLE_SRDSETTINGS);
		uriMatcher.addURI(authority, "srd", ALL_SRD);
		uriMatcher.addURI(authority, "srd/#", SINGLE_SRD);
		uriMatcher.addURI(authority, "sr", ALL_SR);
		uriMatcher.addURI(authority, "sr/#", SINGLE_SR);
		uriMatcher.addURI(authority, "synctime", ALL_SYNCTIME);
		uriMatcher.addURI(authority, "synctime/#", SINGLE_SYNCTIME);
		uriMatcher.addURI(authority, "userpreferences",ALL_USERPREFERENCES);
		uriMatcher.addURI(authority, "userpreferences/#",SINGLE_USERPREFERENCES);

		uriMatcher.addURI(authority, "srandsrd", ALL_SR_AND_SRD);
		uriMatcher.addURI(authority, "srandsrd/#", SINGLE_SR_AND_SRD);

		uriMatcher.addURI(authority, "categoryandcategoryhierarchymap", ALL_CATEGORY_AND_CATEGORYHIERARCHYMAP);
		uriMatcher.addURI(authority, "categoryandcategoryhierarchymap/#", SINGLE_CATEGORY_AND_CATEGORYHIERARCHYMAP);
		uriMatcher.addURI(authority, "srdandcategorysrd", ALL_SRD_AND_CATEGORYSRD);
		uriMatcher.addURI(authority, "srdandcategorysrd/#", SINGLE_SRD_AND_CATEGORYSRD);

		// Each pattern with "/#" has one more segment than its plain form, so the two never
		// compete and the order in which a pair is registered does not change matching.
		uriMatcher.addURI(authority, "srdquestionconditionmap" + "/#", SINGLE_SRDQUESTIONCONDITIONMAP);
		uriMatcher.addURI(authority, "srdquestionconditionmap", ALL_SRDQUESTIONCONDITIONMAP);

		uriMatcher.addURI(authority, "approval",ALL_APPROVAL);
		uriMatcher.addURI(authority, "approval/#",SINGLE_APPROVAL);

		uriMatcher.addURI(authority, "approver",ALL_APPROVER);
		uriMatcher.addURI(authority, "approver/#",SINGLE_APPROVER);

		uriMatcher.addURI(authority, "approvalprocess",ALL_APPROVAL_PROCESS);
		uriMatcher.addURI(authority, "approvalprocess/#",SINGLE_APPROVAL_PROCESS);

		uriMatcher.addURI(authority, "approvalcomment",ALL_APPROVAL_COMMENT);
		uriMatcher.addURI(authority, "approvalcomment/#",SINGLE_APPROVAL_COMMENT);

		uriMatcher.addURI(authority, "activitystream" + "/#", SINGLE_ACTIVITY_STREAM);
		uriMatcher.addURI(authority, "activitystream", ALL_ACTIVITY_STREAM);

		uriMatcher.addURI(authority, "activitystreamnotification" + "/#", SINGLE_ACTIVITY_STREAM_NOTIFICATION);
		uriMatcher.addURI(authority, "activitystreamnotification", ALL_ACTIVITY_STREAM_NOTIFICATION);

		uriMatcher.addURI(authority, "activitylike" + "/#", SINGLE_ACTIVITY_LIKE);
		uriMatcher.addURI(authority, "activitylike", ALL_ACTIVITY_LIKE);

		uriMatcher.addURI(authority, "activitycomment" + "/#", SINGLE_ACTIVITY_COMMENT);
		uriMatcher.addURI(authority, "activitycomment", ALL_ACTIVITY_COMMENT);

		uriMatcher.addURI(authority, "profile" + "/#", SINGLE_PROFILE);
		uriMatcher.addURI(authority, "profile", ALL_PROFILE);

		uriMatcher.addURI(authority, "following" + "/#", SINGLE_FOLLOWING);
		uriMatcher.addURI(authority, "following", ALL_FOLLOWING);

		uriMatcher.addURI(authority, "timeline" + "/#", SINGLE_TIMELINE);
		uriMatcher.addURI(authority, "timeline", ALL_TIMELINE);

		uriMatcher.addURI(authority, "followingotheruser" + "/#", SINGLE_FOLLOWING_OTHER_USER);
		uriMatcher.addURI(authority, "followingotheruser", ALL_FOLLOWING_OTHER_USER);

		uriMatcher.addURI(authority, "serviceaction" + "/#", SINGLE_SERVICEACTION);
		uriMatcher.addURI(authority, "serviceaction", ALL_SERVICEACTION);

		uriMatcher.addURI(authority, "srdaction" + "/#", SINGLE_SRD_ACTION);
		uriMatcher.addURI(authority, "srdaction", ALL_SRD_ACTIONS);

		uriMatcher.addURI(authority, "quicklink", ALL_QUICK_LINK);
		uriMatcher.addURI(authority, "quicklink" + "/#", SINGLE_QUICK_LINK);

	}
	/**
	 * Maps match codes to table names; both codes of a pair point to the same table.
	 * SparseArray.get returns null for a missing key, and the callers treat that null as "no
	 * single table", which covers unknown URIs and the combined URIs alike. Table names often
	 * differ from the URI paths, for example the categorysrd path resolves to
	 * CATEGORYSERVICEREQUESTDEFINITIONMAP and the serviceaction path to SERVICEASSETACTION.
	 */
	private static final SparseArray<String> uriContantToTableNameMap = new SparseArray<String>();
	static {
		uriContantToTableNameMap.put(ALL_APPOINTMENTSCHEDULE, "APPOINTMENTSCHEDULE");
		uriContantToTableNameMap.put(SINGLE_APPOINTMENTSCHEDULE, "APPOINTMENTSCHEDULE");
		uriContantToTableNameMap.put(ALL_APPOINTMENT, "APPOINTMENT");
		uriContantToTableNameMap.put(SINGLE_APPOINTMENT, "APPOINTMENT");
		uriContantToTableNameMap.put(ALL_BROADCASTNOTIFIATION, "BROADCASTNOTIFICATION");
		uriContantToTableNameMap.put(SINGLE_BROADCASTNOTIFIATION, "BROADCASTNOTIFICATION");
		uriContantToTableNameMap.put(ALL_BROWSEHISTORY, "BROWSEHISTORY");
		uriContantToTableNameMap.put(SINGLE_BROWSEHISTORY, "BROWSEHISTORY");
		uriContantToTableNameMap.put(ALL_CATEGORYHIERARCHYMAP, "CATEGORYHIERARCHYMAP");
		uriContantToTableNameMap.put(SINGLE_CATEGORYHIERARCHYMAP, "CATEGORYHIERARCHYMAP");
		uriContantToTableNameMap.put(ALL_CATEGORYSRD, "CATEGORYSERVICEREQUESTDEFINITIONMAP");
		uriContantToTableNameMap.put(SINGLE_CATEGORYSRD, "CATEGORYSERVICEREQUESTDEFINITIONMAP");
		uriContantToTableNameMap.put(ALL_CATEGORY, "CATEGORY");
		uriContantToTableNameMap.put(SINGLE_CATEGORY, "CATEGORY");
		uriContantToTableNameMap.put(ALL_CONTACTINFO, "CONTACTINFO");
		uriContantToTableNameMap.put(SINGLE_CONTACTINFO, "CONTACTINFO");
		uriContantToTableNameMap.put(ALL_DATASOURCE, "DATASOURCE");
		uriContantToTableNameMap.put(SINGLE_DATASOURCE, "DATASOURCE");
		uriContantToTableNameMap.put(ALL_FEATURESETTINGS, "FEATURESETTINGS");
		uriContantToTableNameMap.put(SINGLE_FEATURESETTINGS, "FEATURESETTINGS");
		uriContantToTableNameMap.put(ALL_HOWTO, "HOWTO");
		uriContantToTableNameMap.put(SINGLE_HOWTO, "HOWTO");
		uriContantToTableNameMap.put(ALL_LOCATIONFLOORMAPASSETACTION, "LOCATIONFLOORMAPASSETACTION");
		uriContantToTableNameMap.put(SINGLE_LOCATIONFLOORMAPASSETACTION, "LOCATIONFLOORMAPASSETACTION");
		uriContantToTableNameMap.put(ALL_LOCATIONFLOORMAPASSET, "LOCATIONFLOORMAPASSET");
		uriContantToTableNameMap.put(SINGLE_LOCATIONFLOORMAPASSET, "LOCATIONFLOORMAPASSET");
		uriContantToTableNameMap.put(ALL_LOCATIONFLOORMAPASSETTYPE, "LOCATIONFLOORMAPASSETTYPE");
		uriContantToTableNameMap.put(SINGLE_LOCATIONFLOORMAPASSETTYPE, "LOCATIONFLOORMAPASSETTYPE");
		uriContantToTableNameMap.put(ALL_LOCATIONFLOORMAP, "LOCATIONFLOORMAP");
		uriContantToTableNameMap.put(SINGLE_LOCATIONFLOORMAP, "LOCATIONFLOORMAP");
		uriContantToTableNameMap.put(ALL_LOCATION, "LOCATION");
		uriContantToTableNameMap.put(SINGLE_LOCATION, "LOCATION");
		uriContantToTableNameMap.put(ALL_PERSON, "PERSON");
		uriContantToTableNameMap.put(SINGLE_PERSON, "PERSON");
		uriContantToTableNameMap.put(ALL_REBRANDINGSETTINGS, "REBRANDINGSETTINGS");
		uriContantToTableNameMap.put(SINGLE_REBRANDINGSETTINGS, "REBRANDINGSETTINGS");
		uriContantToTableNameMap.put(ALL_SCHEDULESLOTUSAGE, "SCHEDULESLOTUSAGE");
		uriContantToTableNameMap.put(SINGLE_SCHEDULESLOTUSAGE, "SCHEDULESLOTUSAGE");
		uriContantToTableNameMap.put(ALL_SERVICEAVAILABILITY, "SERVICEAVAILABILITY");
		uriContantToTableNameMap.put(SINGLE_SERVICEAVAILABILITY, "SERVICEAVAILABILITY");
		uriContantToTableNameMap.put(ALL_SRACTIVITYLOG, "SERVICEREQUESTACTIVITYLOG");
		uriContantToTableNameMap.put(SINGLE_SRACTIVITYLOG, "SERVICEREQUESTACTIVITYLOG");
		uriContantToTableNameMap.put(ALL_SRACTIVITYLOGATTACHMENT, "SERVICEREQUESTACTIVITYLOGATTACHMENT");
		uriContantToTableNameMap.put(SINGLE_SRACTIVITYLOGATTACHMENT, "SERVICEREQUESTACTIVITYLOGATTACHMENT");
		uriContantToTableNameMap.put(ALL_SRANSWER, "SERVICEREQUESTANSWER");
		uriContantToTableNameMap.put(SINGLE_SRANSWER, "SERVICEREQUESTANSWER");
		uriContantToTableNameMap.put(ALL_SRDQUESTIONCHOICEOPTION, "SERVICEREQUESTDEFINITIONQUESTIONCHOICEOPTION");
		uriContantToTableNameMap.put(SINGLE_SRDQUESTIONCHOICEOPTION, "SERVICEREQUESTDEFINITIONQUESTIONCHOICEOPTION");
		uriContantToTableNameMap.put(ALL_SRDQUESTIONCHOICE, "SERVICEREQUESTDEFINITIONQUESTIONCHOICE");
		uriContantToTableNameMap.put(SINGLE_SRDQUESTIONCHOICE, "SERVICEREQUESTDEFINITIONQUESTIONCHOICE");
		uriContantToTableNameMap.put(ALL_SRDQUESTIONDATE, "SERVICEREQUESTDEFINITIONQUESTIONDATE");
		uriContantToTableNameMap.put(SINGLE_SRDQUESTIONDATE, "SERVICEREQUESTDEFINITIONQUESTIONDATE");
		uriContantToTableNameMap.put(ALL_SRDQUESTIONMAP, "SERVICEREQUESTDEFINITIONQUESTIONMAP");
		uriContantToTableNameMap.put(SINGLE_SRDQUESTIONMAP, "SERVICEREQUESTDEFINITIONQUESTIONMAP");
		uriContantToTableNameMap.put(ALL_SRDQUESTIONNUMBER, "SERVICEREQUESTDEFINITIONQUESTIONNUMBER");
		uriContantToTableNameMap.put(SINGLE_SRDQUESTIONNUMBER, "SERVICEREQUESTDEFINITIONQUESTIONNUMBER");
		uriContantToTableNameMap.put(ALL_SRDQUESTIONTEXT, "SERVICEREQUESTDEFINITIONQUESTIONTEXT");
		uriContantToTableNameMap.put(SINGLE_SRDQUESTIONTEXT, "SERVICEREQUESTDEFINITIONQUESTIONTEXT");
		uriContantToTableNameMap.put(ALL_SRDSETTINGS, "SERVICEREQUESTDEFINITIONSETTINGS");
		uriContantToTableNameMap.put(SINGLE_SRDSETTINGS, "SERVICEREQUESTDEFINITIONSETTINGS");
		uriContantToTableNameMap.put(ALL_SRD, "SERVICEREQUESTDEFINITION");
		uriContantToTableNameMap.put(SINGLE_SRD, "SERVICEREQUESTDEFINITION");
		uriContantToTableNameMap.put(ALL_SR, "SERVICEREQUEST");
		uriContantToTableNameMap.put(SINGLE_SR, "SERVICEREQUEST");
		uriContantToTableNameMap.put(ALL_SYNCTIME, "SYNCTIME");
		uriContantToTableNameMap.put(SINGLE_SYNCTIME, "SYNCTIME");
		uriContantToTableNameMap.put(ALL_USERPREFERENCES, "USERPREFERENCES");
		uriContantToTableNameMap.put(SINGLE_USERPREFERENCES, "USERPREFERENCES");
		uriContantToTableNameMap.put(ALL_SRDQUESTIONCONDITIONMAP, "SERVICEREQUESTDEFNITIONQUESTIONCONDITIONMAP");
		uriContantToTableNameMap.put(SINGLE_SRDQUESTIONCONDITIONMAP, "SERVICEREQUESTDEFNITIONQUESTIONCONDITIONMAP");

		uriContantToTableNameMap.put(ALL_APPROVAL, "APPROVAL");
		uriContantToTableNameMap.put(SINGLE_APPROVAL, "APPROVAL");

		uriContantToTableNameMap.put(ALL_APPROVER, "APPROVER");
		uriContantToTableNameMap.put(SINGLE_APPROVER, "APPROVER");

		uriContantToTableNameMap.put(ALL_APPROVAL_PROCESS, "APPROVALPROCESS");
		uriContantToTableNameMap.put(SINGLE_APPROVAL_PROCESS, "APPROVALPROCESS");


		uriContantToTableNameMap.put(ALL_APPROVAL_COMMENT, "APPROVALINLINECOMMENTS");
		uriContantToTableNameMap.put(SINGLE_APPROVAL_COMMENT, "APPROVALINLINECOMMENTS");


		uriContantToTableNameMap.put(ALL_ACTIVITY_STREAM, "ACTIVITYSTREAM");
		uriContantToTableNameMap.put(SINGLE_ACTIVITY_STREAM, "ACTIVITYSTREAM");

		uriContantToTableNameMap.put(ALL_ACTIVITY_STREAM_NOTIFICATION, "ACTIVITYSTREAMNOTIFICATION");
		uriContantToTableNameMap.put(SINGLE_ACTIVITY_STREAM_NOTIFICATION, "ACTIVITYSTREAMNOTIFICATION");


		uriContantToTableNameMap.put(ALL_ACTIVITY_LIKE, "ACTIVITYLIKE");
		uriContantToTableNameMap.put(SINGLE_ACTIVITY_LIKE, "ACTIVITYLIKE");

		uriContantToTableNameMap.put(ALL_ACTIVITY_COMMENT, "ACTIVITYCOMMENT");
		uriContantToTableNameMap.put(SINGLE_ACTIVITY_COMMENT, "ACTIVITYCOMMENT");

		uriContantToTableNameMap.put(ALL_PROFILE, "PROFILE");
		uriContantToTableNameMap.put(SINGLE_PROFILE, "PROFILE");

		uriContantToTableNameMap.put(ALL_FOLLOWING, "FOLLOWING");
		uriContantToTableNameMap.put(SINGLE_FOLLOWING, "FOLLOWING");

		uriContantToTableNameMap.put(ALL_FOLLOWING_OTHER_USER, "FOLLOWINGOTHERUSER");
		uriContantToTableNameMap.put(SINGLE_FOLLOWING_OTHER_USER, "FOLLOWINGOTHERUSER");


		uriContantToTableNameMap.put(ALL_SERVICEACTION, "SERVICEASSETACTION");
		uriContantToTableNameMap.put(SINGLE_SERVICEACTION, "SERVICEASSETACTION");

		uriContantToTableNameMap.put(ALL_SRD_ACTIONS, "SERVICEREQUESTDEFINITIONACTIONS");
		uriContantToTableNameMap.put(SINGLE_SRD_ACTION, "SERVICEREQUESTDEFINITIONACTIONS");


		uriContantToTableNameMap.put(ALL_QUICK_LINK, "QUICKLINK");
		uriContantToTableNameMap.put(SINGLE_QUICK_LINK, "QUICKLINK");
	}

	/**
	 * Path relative to the external storage directory. openFile and deleteFileAtUri place a row's
	 * file at ROOT_FILE_PATH/<storageDirectoryName>/<rowId>, and deleteAllFilesAtUri clears
	 * ROOT_FILE_PATH/<storageDirectoryName>.
	 */
	public static final String ROOT_FILE_PATH = "/Android/data/com.zaldetra.myit/cache";

	/**
	 * Set once in onCreate and used by every data method to get its database; nothing here closes
	 * it.
	 */
	private MyitDatabaseHelper myitOpenHelper;

	@Override
	public boolean onCreate() {
		// Returning true tells the framework the provider started; no database is requested here,
		// since each call asks the helper for one when it runs.
		myitOpenHelper =  new MyitDatabaseHelper(getContext(),null);
		return true;
	}

	/**
	 * Chooses the tables first, then adds row or join conditions with appendWhere, and finally
	 * runs the builder with the caller's selection, arguments and sort order; SQLiteQueryBuilder
	 * combines the appended where text with the caller's selection using AND. Unknown URIs throw
	 * IllegalArgumentException before any SQL runs.
	 */
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db; 

		try { 
			// A writable handle is preferred, because delete also calls query on the same provider
			// while removing floor maps.
			db= myitOpenHelper.getWritableDatabase(); 
		} catch (SQLiteException ex) { 
			// If opening for writing throws SQLiteException, reading still gets a chance through a
			// readable handle.
			db= myitOpenHelper.getReadableDatabase();
		}

		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		// An unknown path gives -1, which reaches the default branch, finds no table and throws.
		int match = uriMatcher.match(uri);
		switch (match) {
		case ALL_SR_AND_SRD:
		case SINGLE_SR_AND_SRD:
			// A comma-separated table list makes SQLite form every pairing of rows; the join
			// condition added in the second switch narrows that to matching pairs.
			queryBuilder.setTables("SERVICEREQUEST,SERVICEREQUESTDEFINITION");

			break;
		case ALL_CATEGORY_AND_CATEGORYHIERARCHYMAP:
		case SINGLE_CATEGORY_AND_CATEGORYHIERARCHYMAP:
			queryBuilder.setTables("CATEGORY,CATEGORYHIERARCHYMAP");

			break;
		case ALL_SRD_AND_CATEGORYSRD:
		case SINGLE_SRD_AND_CATEGORYSRD:
			queryBuilder.setTables("SERVICEREQUESTDEFINITION,CATEGORYSERVICEREQUESTDEFINITIONMAP");

			break;

		default:
			// Assign the table name to query (based on the URI)
			String tableName = uriContantToTableNameMap.get(match);
			if (tableName != null) {
				queryBuilder.setTables(tableName);
			} else {
				// Thrown for NO_MATCH and for any code that has no table entry, so query never
				// runs against a missing table.
				throw new IllegalArgumentException("Unsupported URI: " + uri);
			}
			break;
		}

		// Limit the query to one row if this is a single item query
		switch (match) {
		case SINGLE_APPOINTMENTSCHEDULE:
		case SINGLE_APPOINTMENT:
		case SINGLE_BROADCASTNOTIFIATION:
		case SINGLE_BROWSEHISTORY:
		case SINGLE_CATEGORYHIERARCHYMAP:
		case SINGLE_CATEGORYSRD:
		case SINGLE_CATEGORY:
		case SINGLE_CONTACTINFO:
		case SINGLE_DATASOURCE:
		case SINGLE_FEATURESETTINGS:
		case SINGLE_HOWTO:
		case SINGLE_LOCATIONFLOORMAPASSETACTION:
		case SINGLE_LOCATIONFLOORMAPASSET:
		case SINGLE_LOCATIONFLOORMAPASSETTYPE:
		case SINGLE_LOCATIONFLOORMAP:
		case SINGLE_LOCATION:
		case SINGLE_PERSON:
		case SINGLE_REBRANDINGSETTINGS:
		case SINGLE_SCHEDULESLOTUSAGE:
		case SINGLE_SERVICEAVAILABILITY:
		case SINGLE_SRACTIVITYLOG:
		case SINGLE_SRANSWER:
		case SINGLE_SRDQUESTIONCHOICEOPTION:
		case SINGLE_SRDQUESTIONCHOICE:
		case SINGLE_SRDQUESTIONDATE:
		case SINGLE_SRDQUESTIONMAP:
		case SINGLE_SRDQUESTIONNUMBER:
		case SINGLE_SRDQUESTIONTEXT:
		case SINGLE_SRDSETTINGS:
		case SINGLE_SRD:
		case SINGLE_SR:
		case SINGLE_SYNCTIME:
		case SINGLE_USERPREFERENCES:

		case SINGLE_ACTIVITY_STREAM:
		case SINGLE_ACTIVITY_STREAM_NOTIFICATION:
		case SINGLE_ACTIVITY_LIKE:
		case SINGLE_ACTIVITY_COMMENT:
		case SINGLE_PROFILE:
		case SINGLE_FOLLOWING:
		case SINGLE_FOLLOWING_OTHER_USER:
		case SINGLE_TIMELINE:
		case SINGLE_APPROVAL:
		case SINGLE_APPROVER:
		case SINGLE_APPROVAL_PROCESS:
		case SINGLE_APPROVAL_COMMENT:
		case SINGLE_SRACTIVITYLOGATTACHMENT:
		case SINGLE_SERVICEACTION:
		case SINGLE_SRD_ACTION:
		case SINGLE_SRDQUESTIONCONDITIONMAP:
		case SINGLE_QUICK_LINK:	
			// Segment 1 is the digits matched by "#"; for example, a person URI ending in /7 adds
			// the clause _id=7, which the caller's selection is then ANDed with.
			queryBuilder.appendWhere("_id" + "="
					+ uri.getPathSegments().get(1));
			break;

			// Join conditions for the combined tables
		case ALL_SR_AND_SRD:
			// Pairs each service request with the definitions whose TITLE equals the request's
			// SUMMARY; a request with no matching definition is left out of the result.
			queryBuilder.appendWhere("SERVICEREQUEST.SUMMARY" + "=" + "SERVICEREQUESTDEFINITION.TITLE");
			break;
		case SINGLE_SR_AND_SRD:			
			queryBuilder.appendWhere("SERVICEREQUEST.SUMMARY" + "=" + "SERVICEREQUESTDEFINITION.TITLE");
			// appendWhere adds its text with no separator, so the leading " AND " is required. For
			// srandsrd/5 the clause becomes SERVICEREQUEST.SUMMARY=SERVICEREQUESTDEFINITION.TITLE
			// AND SERVICEREQUEST._id=5, and the id selects on the request side of the join.
			queryBuilder.appendWhere(" AND SERVICEREQUEST._id" + "="
					+ uri.getPathSegments().get(1));

			break;
		case ALL_CATEGORY_AND_CATEGORYHIERARCHYMAP:
			// Joins categories to their hierarchy rows on CATEGORY.ID =
			// CATEGORYHIERARCHYMAP.CATEGORYID; a category appears once per hierarchy row that
			// refers to it.
			queryBuilder.appendWhere("CATEGORY.ID" + "=" + "CATEGORYHIERARCHYMAP.CATEGORYID");
			break;
		case SINGLE_CATEGORY_AND_CATEGORYHIERARCHYMAP:			
			queryBuilder.appendWhere("CATEGORY.ID" + "=" + "CATEGORYHIERARCHYMAP.CATEGORYID");
			// As in the request join, the " AND " prefix keeps the two appended pieces apart, and
			// the id is qualified with CATEGORY so it selects the category row.
			queryBuilder.appendWhere(" AND CATEGORY._id" + "="
					+ uri.getPathSegments().get(1));

			break;
		case ALL_SRD_AND_CATEGORYSRD:
			// Joins definitions to their category mappings on the definition's ID; a definition
			// mapped to several categories appears once per mapping.
			queryBuilder.appendWhere("SERVICEREQUESTDEFINITION.ID" + "=" + "CATEGORYSERVICEREQUESTDEFINITIONMAP.SERVICEREQUESTDEFINITIONID");
			break;
		case SINGLE_SRD_AND_CATEGORYSRD:			
			queryBuilder.appendWhere("SERVICEREQUESTDEFINITION.ID" + "=" + "CATEGORYSERVICEREQUESTDEFINITIONMAP.SERVICEREQUESTDEFINITIONID");
			// The row id is applied to SERVICEREQUESTDEFINITION._id, so srdandcategorysrd/9
			// returns the mappings of definition row 9.
			queryBuilder.appendWhere(" AND SERVICEREQUESTDEFINITION._id" + "="
					+ uri.getPathSegments().get(1));

			break;
		// ALL_ codes for single tables add no condition, so only the caller's selection filters
		// them.
		default:
			break;	
		}

		// Perform the query
		Cursor c = queryBuilder.query(db, projection, selection,
				selectionArgs, null, null, sortOrder);

		// Register to watch a content URI for changes
		c.setNotificationUri(getContext().getContentResolver(), uri);

		// The cursor was registered for change notifications on exactly the requested URI. insert,
		// update and delete call notifyChange on the URIs they write, and the combined URIs are
		// refreshed only through notifyJoins.
		return c;
	}
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = myitOpenHelper.getWritableDatabase();
		int count = 0;

		int match = uriMatcher.match(uri);
		String tableName = uriContantToTableNameMap.get(match);
		switch (match) {
		case SINGLE_APPOINTMENTSCHEDULE:
		case SINGLE_APPOINTMENT:
		case SINGLE_BROADCASTNOTIFIATION:
		case SINGLE_BROWSEHISTORY:
		case SINGLE_CATEGORYHIERARCHYMAP:
		case SINGLE_CATEGORYSRD:
		case SINGLE_CATEGORY:
		case SINGLE_CONTACTINFO:
		case SINGLE_DATASOURCE:
		case SINGLE_FEATURESETTINGS:
		case SINGLE_HOWTO:
		case SINGLE_LOCATIONFLOORMAPASSETACTION:
		case SINGLE_LOCATIONFLOORMAPASSET:
		case SINGLE_LOCATIONFLOORMAPASSETTYPE:
		case SINGLE_LOCATION:
		case SINGLE_PERSON:
		case SINGLE_REBRANDINGSETTINGS:
		case SINGLE_SCHEDULESLOTUSAGE:
		case SINGLE_SERVICEAVAILABILITY:
		case SINGLE_SRACTIVITYLOG:
		case SINGLE_SRANSWER:
		case SINGLE_SRDQUESTIONCHOICEOPTION:
		case SINGLE_SRDQUESTIONCHOICE:
		case SINGLE_SRDQUESTIONDATE:
		case SINGLE_SRDQUESTIONMAP:
		case SINGLE_SRDQUESTIONNUMBER:
		case SINGLE_SRDQUESTIONTEXT:
		case SINGLE_SRDSETTINGS:
		case SINGLE_SRD:
		case SINGLE_SR:
		case SINGLE_SYNCTIME:
		case SINGLE_USERPREFERENCES:

		case SINGLE_ACTIVITY_STREAM:
		case SINGLE_ACTIVITY_STREAM_NOTIFICATION:
		case SINGLE_ACTIVITY_LIKE:
		case SINGLE_ACTIVITY_COMMENT:
		case SINGLE_PROFILE:
		case SINGLE_FOLLOWING:
		case SINGLE_FOLLOWING_OTHER_USER:
		case SINGLE_TIMELINE:	
		case SINGLE_APPROVAL:
		case SINGLE_APPROVER:
		case SINGLE_APPROVAL_PROCESS:
		case SINGLE_APPROVAL_COMMENT:
		case SINGLE_SRACTIVITYLOGATTACHMENT:
		case SINGLE_SERVICEACTION:
		case SINGLE_SRD_ACTION:
		case SINGLE_SRDQUESTIONCONDITIONMAP:
		case SINGLE_QUICK_LINK:	
			// Segment 1 is the numeric id matched by "#". The caller's selection is wrapped in
			// parentheses so that an OR inside it cannot widen the delete past this row; for
			// example, row 3 with TYPE=? OR TYPE=? becomes _id=3 AND (TYPE=? OR TYPE=?).
			String rowId = uri.getPathSegments().get(1);
			selection = "_id"
			+ "="
			+ rowId
			+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
					+ ')' : "");
			break;

		// The files live in per-column directories, not per row, so the directory for each column
		// is emptied.
		case ALL_LOCATIONFLOORMAP:
			//If it was a delete of all floor maps, remove their files too
			deleteAllFilesAtUri(Uri.parse(uri + "/" + "FLOORIMAGE".toLowerCase()));
			// Same step for the thumbnail directory, which follows the same per-column naming as
			// the full image.
			deleteAllFilesAtUri(Uri.parse(uri + "/" + "FLOORIMAGETHUMBNAIL".toLowerCase()));
			break;
		// The floor-map single-row case is kept out of the shared list above because it must also
		// remove that row's two files.
		case SINGLE_LOCATIONFLOORMAP:
			//If it was a single floor map delete, remove its files too
			rowId = uri.getPathSegments().get(1);
			// Built the same way as the shared case, so the following query and the final delete
			// address the same row.
			selection = "_id"
			+ "="
			+ rowId
			+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
					+ ')' : "");

			//Look up the uri strings and delete those files
			Cursor c = query(uri, new String[] {"FLOORIMAGE", "FLOORIMAGETHUMBNAIL"}, selection, selectionArgs, null);
			// The lookup has to run before the SQL delete, since the stored file URIs are gone
			// once the row is removed. Only the first row is read, which is enough because the
			// selection is fixed to one _id.
			if (c.moveToFirst()) {
				String imageUri = c.getString(c.getColumnIndex("FLOORIMAGE"));
				// The stored value has the form set by insert, <floor map URI>/<id>/floorimage,
				// which deleteFileAtUri turns into floorimage/<id> under the cache path.
				deleteFileAtUri(Uri.parse(imageUri));
				String thumbUri = c.getString(c.getColumnIndex("FLOORIMAGETHUMBNAIL"));
				// Same for the thumbnail column, whose stored value ends in floorimagethumbnail.
				deleteFileAtUri(Uri.parse(thumbUri));
			}
			// Closed here because the cursor is used only inside delete and is not returned to the
			// caller.
			c.close();
			break;
		}

		// Perform the delete
		if (tableName != null) {
			if (selection == null) {
				// SQLiteDatabase.delete with a null where clause removes all rows but reports 0;
				// the where clause "1" also matches every row and gets the real count back.
				selection = "1";
			}
			count = db.delete(tableName, selection, selectionArgs);
		}
		// Notify observers (such as CursorAdapter's) that the content has
		// changed
		getContext().getContentResolver().notifyChange(uri, null);
		// Only ALL_ codes trigger join notifications, so a single-row delete refreshes the table
		// URI it was given but not the combined URIs.
		notifyJoins(match);
		return count;
	}
	
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values)
	{
		// The transaction is opened on this handle, and each insert call asks the same helper for
		// its database; endTransaction commits the batch only if setTransactionSuccessful was
		// reached.
		SQLiteDatabase db = myitOpenHelper.getWritableDatabase();
		int successfulInserts = 0;
		try {
		    db.beginTransaction();
		    for (ContentValues value: values) {
		        // insert sends its change notifications row by row while the batch is still open,
		        // before endTransaction runs.
		        insert(uri, value);
		    }
		    db.setTransactionSuccessful();
		    // Set only after the loop finishes without an exception, so a partial batch never
		    // reports a count.
		    successfulInserts = values.length;
		} catch (SQLException ex) {
			// A SQLException ends the loop, the batch rolls back in finally, and the method
			// returns 0 instead of propagating the error; other runtime exceptions still propagate
			// after the rollback.
			ex.printStackTrace();
		} finally {
		    db.endTransaction();
		}
		// When the batch commits, the result is values.length, the number of values offered. It
		// includes rows skipped as conflicts. A rolled-back batch or an empty array returns 0.
		return successfulInserts;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		SQLiteDatabase db = myitOpenHelper.getWritableDatabase();

		int match = uriMatcher.match(uri);
		String tableName = uriContantToTableNameMap.get(match);

		long id;
		if (tableName != null) {
			// insertWithOnConflict returns the new row id, or -1 when the row is not written; with
			// CONFLICT_IGNORE a constraint conflict gives -1 rather than an exception.
			id = db.insertWithOnConflict(tableName, null,
					initialValues, IGNORE_INSERT_CONFLICTS ? SQLiteDatabase.CONFLICT_IGNORE
							: SQLiteDatabase.CONFLICT_NONE);
		} else {
			// An unknown or combined URI is not an error here: it takes the -1 path and, unless it
			// is one of the fallback URIs, ends with a null return.
			id = -1;
		}

		// If the insert was successful
		if (id > -1) {
			// Notify any watchers of the change
			Uri insertedSettingsUri = ContentUris.withAppendedId(uri, id);
			// The notification targets the new row's URI; for example, id 42 inserted through the
			// person URI notifies the person URI ending in /42.
			getContext().getContentResolver()
			.notifyChange(insertedSettingsUri, null);

			// Uses the code of the URI the caller passed, so only inserts through an ALL_ URI
			// listed in notifyJoins refresh a combined URI.
			notifyJoins(match);

			switch (match) {
			// A floor map's file columns can only be filled once its row id is known. For id 12
			// they get the row URI plus /floorimage and /floorimagethumbnail, which openFile maps
			// to floorimage/12 and floorimagethumbnail/12 under the cache path.
			case ALL_LOCATIONFLOORMAP:
			case SINGLE_LOCATIONFLOORMAP:
				//Update any uri fields
				initialValues.clear();
				initialValues.put("FLOORIMAGE", insertedSettingsUri + "/" + "FLOORIMAGE".toLowerCase());
				initialValues.put("FLOORIMAGETHUMBNAIL", insertedSettingsUri + "/" + "FLOORIMAGETHUMBNAIL".toLowerCase());
				
				// The row URI matches SINGLE_LOCATIONFLOORMAP, so update builds _id=12 itself and
				// the null selection and arguments are enough.
				update(insertedSettingsUri, initialValues, null, null);
				break;			
			}

			// The file column update above has already run by the time the row URI is returned.
			return insertedSettingsUri;
		}
		// Reached only when no row was written. For these bare collection URIs (uri.equals does
		// not accept a /# form) a conflicting row is treated as already present and rewritten in
		// place, with the ID value from the offered values bound into an "id = ?" selection;
		// SQLite column names are not case-sensitive, so this matches the ID column.
		if (uri.equals(CONTENT_SRDQUESTIONTEXT_URI)
				|| uri.equals(CONTENT_SRDQUESTIONNUMBER_URI)
				|| uri.equals(CONTENT_SRDQUESTIONCHOICE_URI)
				|| uri.equals(CONTENT_SRDQUESTIONCHOICEOPTION_URI)
				|| uri.equals(CONTENT_SRDQUESTIONMAP_URI)
				|| uri.equals(CONTENT_SRDQUESTIONCONDITIONMAP_URI)
				|| uri.equals(CONTENT_SRDQUESTIONDATE_URI)
				|| uri.equals(CONTENT_SRDACTIONS_URI)) {
			update(uri, initialValues, "id = ?", new String[] { initialValues.getAsString("ID") });
		}
		else if(match == ALL_TIMELINE) {
			// The timeline is chosen by match code rather than URI equality, and uses the same
			// ID-keyed rewrite as the question tables.
			update(uri, initialValues, "ID=?", new String[] { initialValues.getAsString("ID") });
		}
		// Every path that did not insert a row ends here, whether it ran an update or not.
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = myitOpenHelper.getWritableDatabase();
		int count = 0;

		int match = uriMatcher.match(uri);
		String tableName = uriContantToTableNameMap.get(match);

		switch (match) {
		case SINGLE_APPOINTMENTSCHEDULE:
		case SINGLE_APPOINTMENT:
		case SINGLE_BROADCASTNOTIFIATION:
		case SINGLE_BROWSEHISTORY:
		case SINGLE_CATEGORYHIERARCHYMAP:
		case SINGLE_CATEGORYSRD:
		case SINGLE_CATEGORY:
		case SINGLE_CONTACTINFO:
		case SINGLE_DATASOURCE:
		case SINGLE_FEATURESETTINGS:
		case SINGLE_HOWTO:
		case SINGLE_LOCATIONFLOORMAPASSETACTION:
		case SINGLE_LOCATIONFLOORMAPASSET:
		case SINGLE_LOCATIONFLOORMAPASSETTYPE:
		case SINGLE_LOCATIONFLOORMAP:
		case SINGLE_LOCATION:
		case SINGLE_PERSON:
		case SINGLE_REBRANDINGSETTINGS:
		case SINGLE_SCHEDULESLOTUSAGE:
		case SINGLE_SERVICEAVAILABILITY:
		case SINGLE_SRACTIVITYLOG:
		case SINGLE_SRANSWER:
		case SINGLE_SRDQUESTIONCHOICEOPTION:
		case SINGLE_SRDQUESTIONCHOICE:
		case SINGLE_SRDQUESTIONDATE:
		case SINGLE_SRDQUESTIONMAP:
		case SINGLE_SRDQUESTIONNUMBER:
		case SINGLE_SRDQUESTIONTEXT:
		case SINGLE_SRDSETTINGS:
		case SINGLE_SRD:
		case SINGLE_SR:
		case SINGLE_SYNCTIME:
		case SINGLE_USERPREFERENCES:

		case SINGLE_ACTIVITY_STREAM:
		case SINGLE_ACTIVITY_STREAM_NOTIFICATION:
		case SINGLE_ACTIVITY_LIKE:
		case SINGLE_ACTIVITY_COMMENT:
		case SINGLE_PROFILE:
		case SINGLE_FOLLOWING:
		case SINGLE_TIMELINE:
		case SINGLE_APPROVAL:
		case SINGLE_APPROVER:
		case SINGLE_APPROVAL_PROCESS:
		case SINGLE_APPROVAL_COMMENT:

		case SINGLE_SRACTIVITYLOGATTACHMENT:
		case SINGLE_SRD_ACTION:
		case SINGLE_SERVICEACTION:
		case SINGLE_FOLLOWING_OTHER_USER:
		case SINGLE_SRDQUESTIONCONDITIONMAP:
		case SINGLE_QUICK_LINK:	
			// Segment 1 is the numeric id from the "#" pattern; for example, person/7 with
			// selection NAME=? becomes _id=7 AND (NAME=?), and the caller's selectionArgs still
			// bind to the placeholders inside the parentheses.
			String rowId = uri.getPathSegments().get(1);
			// If additional selection was provided, "AND" it with the new one
			selection = "_id"
			+ "="
			+ rowId
			+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
					+ ')' : "");
			break;
		// ALL_ codes keep the caller's selection as given; combined and unknown codes fall through
		// here too and are stopped by the null table check below.
		default:
			break;
		}

		// Perform an update if this is a valid operation
		if (tableName != null) {
			// Returns how many rows the selection matched and changed; 0 means no row was found,
			// which is not treated as an error.
			count = db.update(tableName, values, selection, selectionArgs);

			// Notify any watchers of the change
			getContext().getContentResolver().notifyChange(uri, null);

			// As in insert and delete, only the ALL_ codes listed in notifyJoins refresh a
			// combined URI.
			notifyJoins(match);
		}

		// A URI with no table returns 0 without touching the database and without sending any
		// notification.
		return count;
	}

	@Override
	public String getType(Uri uri) {
		int match = uriMatcher.match(uri);

		switch (match) {
		case ALL_APPOINTMENTSCHEDULE:
			return "vnd.android.cursor.dir/vnd.bmc.appointmentschedule";
		case SINGLE_APPOINTMENTSCHEDULE:
			return "vnd.android.cursor.item/vnd.bmc.appointmentschedule";

		case ALL_APPOINTMENT:
			return "vnd.android.cursor.dir/vnd.bmc.appointment";
		case SINGLE_APPOINTMENT:
			return "vnd.android.cursor.item/vnd.bmc.appointment";

		case ALL_BROADCASTNOTIFIATION:
			return "vnd.android.cursor.dir/vnd.bmc.broadcast";
		case SINGLE_BROADCASTNOTIFIATION:
			return "vnd.android.cursor.item/vnd.bmc.broadcast";

		case ALL_BROWSEHISTORY:
			return "vnd.android.cursor.dir/vnd.bmc.browsehistory";
		case SINGLE_BROWSEHISTORY:
			return "vnd.android.cursor.item/vnd.bmc.browsehistory";

		case ALL_CATEGORYHIERARCHYMAP:
			return "vnd.android.cursor.dir/vnd.bmc.categoryhierarchymap";
		case SINGLE_CATEGORYHIERARCHYMAP:
			return "vnd.android.cursor.item/vnd.bmc.categoryhierarchymap";

		case ALL_CATEGORYSRD:
			return "vnd.android.cursor.dir/vnd.bmc.categorysrd";
		case SINGLE_CATEGORYSRD:
			return "vnd.android.cursor.item/vnd.bmc.categorysrd";

		case ALL_CATEGORY:
			return "vnd.android.cursor.dir/vnd.bmc.category";
		case SINGLE_CATEGORY:
			return "vnd.android.cursor.item/vnd.bmc.category";

		case ALL_CONTACTINFO:
			return "vnd.android.cursor.dir/vnd.bmc.contactinfo";
		case SINGLE_CONTACTINFO:
			return "vnd.android.cursor.item/vnd.bmc.contactinfo";

		case ALL_DATASOURCE:
			return "vnd.android.cursor.dir/vnd.bmc.datasource";
		case SINGLE_DATASOURCE:
			return "vnd.android.cursor.item/vnd.bmc.datasource";

		case ALL_FEATURESETTINGS:
			return "vnd.android.cursor.dir/vnd.bmc.featuresetting";
		case SINGLE_FEATURESETTINGS:
			return "vnd.android.cursor.item/vnd.bmc.featuresetting";

		case ALL_HOWTO:
			return "vnd.android.cursor.dir/vnd.bmc.howto";
		case SINGLE_HOWTO:
			return "vnd.android.cursor.item/vnd.bmc.howto";

		case  ALL_LOCATIONFLOORMAPASSETACTION:
			return "vnd.android.cursor.dir/vnd.bmc.locationfloormapassetaction";
		case SINGLE_LOCATIONFLOORMAPASSETACTION:
			return "vnd.android.cursor.item/vnd.bmc.locationfloormapassetaction";

		case  ALL_LOCATIONFLOORMAPASSET:
			return "vnd.android.cursor.dir/vnd.bmc.locationfloormapasset";
		case SINGLE_LOCATIONFLOORMAPASSET:
			return "vnd.android.cursor.item/vnd.bmc.locationfloormapasset";

		case ALL_LOCATIONFLOORMAPASSETTYPE:
			return "vnd.android.cursor.dir/vnd.bmc.locationfloormapassettype";
		case SINGLE_LOCATIONFLOORMAPASSETTYPE:
			return "vnd.android.cursor.item/vnd.bmc.locationfloormapassettype";

		case ALL_LOCATIONFLOORMAP:
			return "vnd.android.cursor.dir/vnd.bmc.locationfloormap";
		case SINGLE_LOCATIONFLOORMAP:
			return "vnd.android.cursor.item/vnd.bmc.locationfloormap";

		case ALL_LOCATION:
			return "vnd.android.cursor.dir/vnd.bmc.location";
		case SINGLE_LOCATION:
			return "vnd.android.cursor.item/vnd.bmc.location";

		case ALL_PERSON:
			return "vnd.android.cursor.dir/vnd.bmc.person";
		case SINGLE_PERSON:
			return "vnd.android.cursor.item/vnd.bmc.person";

		case ALL_REBRANDINGSETTINGS:
			return "vnd.android.cursor.dir/vnd.bmc.rebranding";
		case SINGLE_REBRANDINGSETTINGS:
			return "vnd.android.cursor.item/vnd.bmc.rebranding";

		case ALL_SCHEDULESLOTUSAGE:
			return "vnd.android.cursor.dir/vnd.bmc.schedulesslotusage";
		case SINGLE_SCHEDULESLOTUSAGE:
			return "vnd.android.cursor.item/vnd.bmc.schedulesslotusage";

		case ALL_SERVICEAVAILABILITY:
			return "vnd.android.cursor.dir/vnd.bmc.serviceavailability";
		case SINGLE_SERVICEAVAILABILITY:
			return "vnd.android.cursor.item/vnd.bmc.serviceavailability";

		case ALL_SRACTIVITYLOG:
			return "vnd.android.cursor.dir/vnd.bmc.sractivitylog";
		case SINGLE_SRACTIVITYLOG:
			return "vnd.android.cursor.item/vnd.bmc.sractivitylog";

		case ALL_SRANSWER:
			return "vnd.android.cursor.dir/vnd.bmc.sranswer";
		case SINGLE_SRANSWER:
			return "vnd.android.cursor.item/vnd.bmc.sranswer";

		case ALL_SRDQUESTIONCHOICEOPTION:
			return "vnd.android.cursor.dir/vnd.bmc.srdquestionchoiceoption";
		case SINGLE_SRDQUESTIONCHOICEOPTION:
			return "vnd.android.cursor.item/vnd.bmc.srdquestionchoiceoption";

		case ALL_SRDQUESTIONCHOICE:
			return "vnd.android.cursor.dir/vnd.bmc.srdquestionchoice";
		case SINGLE_SRDQUESTIONCHOICE:
			return "vnd.android.cursor.item/vnd.bmc.srdquestionchoice";

		case ALL_SRDQUESTIONDATE:
			return "vnd.android.cursor.dir/vnd.bmc.srdquestiondate";
		case SINGLE_SRDQUESTIONDATE:
			return "vnd.android.cursor.item/vnd.bmc.srdquestiondate";

		case ALL_SRDQUESTIONMAP:
			return "vnd.android.cursor.dir/vnd.bmc.srdquestionmap";
		case SINGLE_SRDQUESTIONMAP:
			return "vnd.android.cursor.item/vnd.bmc.srdquestionmap";

		case ALL_SRDQUESTIONNUMBER:
			return "vnd.android.cursor.dir/vnd.bmc.srdquestionnumber";
		case SINGLE_SRDQUESTIONNUMBER:
			return "vnd.android.cursor.item/vnd.bmc.srdquestionnumber";

		case ALL_SRDQUESTIONTEXT:
			return "vnd.android.cursor.dir/vnd.bmc.srdquestiontext";
		case SINGLE_SRDQUESTIONTEXT:
			return "vnd.android.cursor.item/vnd.bmc.srdquestiontext";

		case ALL_SRDSETTINGS:
			return "vnd.android.cursor.dir/vnd.bmc.srdsettings";
		case SINGLE_SRDSETTINGS:
			return "vnd.android.cursor.item/vnd.bmc.srdsettings";

		case ALL_SRD:
			return "vnd.android.cursor.dir/vnd.bmc.srd";
		case SINGLE_SRD:
			return "vnd.android.cursor.item/vnd.bmc.srd";

		case ALL_SR:
			return "vnd.android.cursor.dir/vnd.bmc.sr";
		case SINGLE_SR:
			return "vnd.android.cursor.item/vnd.bmc.sr";

		case ALL_SYNCTIME:
			return "vnd.android.cursor.dir/vnd.bmc.synctime";
		case SINGLE_SYNCTIME:
			return "vnd.android.cursor.item/vnd.bmc.synctime";

		case ALL_USERPREFERENCES:
			return "vnd.android.cursor.dir/vnd.bmc.userpreferences";
		case SINGLE_USERPREFERENCES:
			return "vnd.android.cursor.item/vnd.bmc.userpreferences";

		case ALL_SRDQUESTIONCONDITIONMAP:
			return "vnd.android.cursor.dir/vnd.bmc.srdquestionconditionmap";
		case SINGLE_SRDQUESTIONCONDITIONMAP:
			return "vnd.android.cursor.item/vnd.bmc.srdquestionconditionmap";

		case ALL_ACTIVITY_STREAM:
			return "vnd.android.cursor.dir/vnd.bmc.activitystream";
		case SINGLE_ACTIVITY_STREAM:
			return "vnd.android.cursor.item/vnd.bmc.activitystream";

		case ALL_ACTIVITY_LIKE:
			return "vnd.android.cursor.dir/vnd.bmc.activitylike";
		case SINGLE_ACTIVITY_LIKE:
			return "vnd.android.cursor.item/vnd.bmc.activitylike";

		case ALL_ACTIVITY_COMMENT:
			return "vnd.android.cursor.dir/vnd.bmc.activitycomment";
		case SINGLE_ACTIVITY_COMMENT:
			return "vnd.android.cursor.item/vnd.bmc.activitycomment";

		case ALL_PROFILE:
			return "vnd.android.cursor.dir/vnd.bmc.profile";
		case SINGLE_PROFILE:
			return "vnd.android.cursor.item/vnd.bmc.profile";

		case ALL_FOLLOWING:
			return "vnd.android.cursor.dir/vnd.bmc.following";
		case SINGLE_FOLLOWING:
			return "vnd.android.cursor.item/vnd.bmc.following";

		case ALL_TIMELINE:
			return "vnd.android.cursor.dir/vnd.bmc.timeline";
		case SINGLE_TIMELINE:
			return "vnd.android.cursor.item/vnd.bmc.timeline";

		case SINGLE_FOLLOWING_OTHER_USER:
			return "vnd.android.cursor.item/vnd.bmc.followingotheruser";
		case ALL_FOLLOWING_OTHER_USER:
			return "vnd.android.cursor.dir/vnd.bmc.followingotheruser";

		case ALL_APPROVAL:
			return "vnd.android.cursor.dir/vnd.bmc.approval";
		case SINGLE_APPROVAL:
			return "vnd.android.cursor.item/vnd.bmc.approval";

		case ALL_APPROVER:
			return "vnd.android.cursor.dir/vnd.bmc.approver";
		case SINGLE_APPROVER:
			return "vnd.android.cursor.item/vnd.bmc.approver";

		case ALL_APPROVAL_PROCESS:
			return "vnd.android.cursor.dir/vnd.bmc.approvalprocess";
		case SINGLE_APPROVAL_PROCESS:
			return "vnd.android.cursor.item/vnd.bmc.approvalprocess";

		case ALL_ACTIVITY_STREAM_NOTIFICATION:
			return "vnd.android.cursor.dir/vnd.bmc.activitystreamnotification";
		case SINGLE_ACTIVITY_STREAM_NOTIFICATION:
			return "vnd.android.cursor.item/vnd.bmc.activitystreamnotification";

		case ALL_SERVICEACTION:
			return "vnd.android.cursor.dir/vnd.bmc.serviceaction";
		case SINGLE_SERVICEACTION:
			return "vnd.android.cursor.item/vnd.bmc.serviceaction";

		case ALL_SRD_ACTIONS:
			return "vnd.android.cursor.dir/vnd.bmc.srdaction";
		case SINGLE_SRD_ACTION:
			return "vnd.android.cursor.item/vnd.bmc.srdaction";

		case ALL_SRACTIVITYLOGATTACHMENT:
			return "vnd.android.cursor.dir/vnd.bmc.sractivitylogattachment";
		case SINGLE_SRACTIVITYLOGATTACHMENT:
			return "vnd.android.cursor.item/vnd.bmc.sractivitylogattachment";

		case ALL_QUICK_LINK:
			return "vnd.android.cursor.dir/vnd.bmc.quicklink";
		case SINGLE_QUICK_LINK:
			return "vnd.android.cursor.item/vnd.bmc.quicklink";
			
		case ALL_APPROVAL_COMMENT:
			return "vnd.android.cursor.dir/vnd.bmc.approvalcomment";
		case SINGLE_APPROVAL_COMMENT:
			return "vnd.android.cursor.item/vnd.bmc.approvalcomment";

		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

	}

	/**
	 * Creates the directory and an empty file before opening, so asking for a row's file that was
	 * never written gives an empty file instead of FileNotFoundException. The table segment is
	 * ignored, so two tables with the same storage directory name and row id share one file.
	 */
	public ParcelFileDescriptor openFile(Uri uri, String mode)
			throws FileNotFoundException {

		// The URI is <base>/<row>/<storageDirectoryName>. The first segment, the table name, is
		// not used, so the file path depends only on the row id and the storage name. Example:
		// .../locationfloormap/12/floorimage opens <external
		// storage>/Android/data/com.zaldetra.myit/cache/floorimage/12.
		if (uri.getPathSegments().size() < 3) {
			// A malformed URI raises IllegalArgumentException, while segments rejected by the
			// check below raise FileNotFoundException.
			throw new IllegalArgumentException(
					"URI must include '<base uri>/<row>/<storageDirectoryName>'.");
		}

		// The row id is not checked to be numeric here; any single segment other than ".." is
		// accepted.
		String rowId = uri.getPathSegments().get(1);
		String storageDirectoryName = uri.getPathSegments().get(2);
		// Reject path segments that could escape the cache directory
		if (rowId.contains("/") || rowId.equals("..")
				|| storageDirectoryName.contains("/") || storageDirectoryName.equals("..")) {
			// Stops the path from climbing out of the cache directory before any directory or file
			// is created.
			throw new FileNotFoundException("Invalid file URI: " + uri);
		}
		String fileName = MyitContentProvider.ROOT_FILE_PATH + "/"
		+ storageDirectoryName + "/" + rowId;

		// Create the directory on the SD card
		File directory = new File(Environment
				.getExternalStorageDirectory(), MyitContentProvider.ROOT_FILE_PATH + "/"
				+ storageDirectoryName);
		// The result of mkdirs is not checked; if the directory still cannot be made,
		// createNewFile fails below and ParcelFileDescriptor.open then reports the missing file.
		if (!directory.exists()) {
			directory.mkdirs();
		}

		// open the file and return
		File file = new File(Environment.getExternalStorageDirectory(),
				fileName);
		if (!file.exists()) {
			try {
				// Creating the file here removes the need for MODE_CREATE in any of the modes
				// chosen below.
				file.createNewFile();
			} catch (IOException e) {
				// The failure is only logged; the open below still runs and throws
				// FileNotFoundException if the file really is missing.
				Log.d(TAG, "File creation failed: " + e.getMessage());
			}
		}
		// The checks run in this order. A mode containing "w" opens write-only, or read-write when
		// it also has "r", and "t" truncates. A mode with "r" opens read-only. "+" is looked at
		// only when neither letter is present.
		int fileMode = 0;
		// Worked cases: "w" gives MODE_WRITE_ONLY, "rw" gives MODE_READ_WRITE, "wt" gives
		// MODE_WRITE_ONLY plus MODE_TRUNCATE, "rwt" gives MODE_READ_WRITE plus MODE_TRUNCATE, and
		// "r" gives MODE_READ_ONLY.
		if (mode.contains("w")) {
			fileMode |= mode.contains("r") ? ParcelFileDescriptor.MODE_READ_WRITE
					: ParcelFileDescriptor.MODE_WRITE_ONLY;
			if (mode.contains("t")) {
				fileMode |= ParcelFileDescriptor.MODE_TRUNCATE;
			}
		 } else if (mode.contains("r")) {
			 fileMode |= ParcelFileDescriptor.MODE_READ_ONLY;
		 } else if (mode.contains("+")) {
			 // Reached only for a mode without "r" or "w", so MODE_APPEND is set here without any
			 // access mode.
			 fileMode |= ParcelFileDescriptor.MODE_APPEND;
		 }

		// The descriptor is returned to the caller, who must close it; the File objects above are
		// not kept.
		return ParcelFileDescriptor.open(file, fileMode);
	}

	/**
	 * Uses the same <base>/<row>/<storageDirectoryName> layout as openFile and returns true only
	 * when an existing file was deleted. Invalid segments and a missing file both return false,
	 * while a URI with fewer than three segments throws IllegalArgumentException, which delete
	 * does not catch.
	 */
	private boolean deleteFileAtUri(Uri uri) {
		if (uri.getPathSegments().size() < 3) {
			throw new IllegalArgumentException("URI must include 'base uri/row/storageDirectoryName'.");
		}

		String rowId = uri.getPathSegments().get(1);
		String storageDirectoryName = uri.getPathSegments().get(2);
		// Reject path segments that could escape the cache directory
		if (rowId.contains("/") || rowId.equals("..")
				|| storageDirectoryName.contains("/") || storageDirectoryName.equals("..")) {
			// Returning false here means delete carries on with the row removal even though no
			// file was touched.
			return false;
		}
		// For a URI ending in 12/floorimage this is ROOT_FILE_PATH/floorimage/12, the same file
		// openFile serves for that row.
		String fileName = MyitContentProvider.ROOT_FILE_PATH + "/" + storageDirectoryName + "/" + rowId;

		File file = new File(Environment.getExternalStorageDirectory(), fileName);
		if (file.exists()) {
			return file.delete();
		}

		return false;
	}

	/**
	 * Expects <base>/<storageDirectoryName>, as delete builds from the floor map URI plus a
	 * lowercased column name, and empties ROOT_FILE_PATH/<storageDirectoryName>. The directory
	 * itself stays, and File.delete fails silently on any subdirectory that is not empty.
	 */
	private void deleteAllFilesAtUri(Uri uri) {
		if (uri.getPathSegments().size() < 2) {
			throw new IllegalArgumentException("URI must include 'base uri/storageDirectoryName'.");
		}

		// Segment 1 is the storage directory; unlike the single-file paths, it is not checked for
		// "/" or "..".
		String storageDirectoryName = uri.getPathSegments().get(1);
		String directoryName = MyitContentProvider.ROOT_FILE_PATH + "/" + storageDirectoryName;

		File directory = new File(Environment.getExternalStorageDirectory(), directoryName);
		// A missing directory means nothing was ever stored for that column, so the method returns
		// without doing anything.
		if (directory.exists() && directory.isDirectory()) {
			File[] files = directory.listFiles();
			for (File file : files) {
				file.delete();
			}
		}
	}
	
	/**
	 * Refreshes the combined URIs whose result depends on the table just written. Only ALL_ codes
	 * have cases, so writes through single-row URIs never reach the combined URIs.
	 */
	private void notifyJoins(int match)
	{
		switch (match)
		{
			case ALL_CATEGORYSRD:
				// The category mapping table is one side of the srdandcategorysrd join.
				getContext().getContentResolver().notifyChange(CONTENT_SRD_AND_CATEGORYSRD_URI, null);
				break;
			case ALL_CATEGORYHIERARCHYMAP:
			case ALL_CATEGORY:
				// Both the category table and its hierarchy map feed the
				// categoryandcategoryhierarchymap join, so a write to either refreshes it.
				getContext().getContentResolver().notifyChange(CONTENT_CATEGORY_AND_CATEGORYHIERARCHYMAP_URI, null);
				break;
			case ALL_SR:
			case ALL_SRD:
				// ALL_SR and ALL_SRD share this case, so a write through either one refreshes both
				// srandsrd and srdandcategorysrd.
				getContext().getContentResolver().notifyChange(CONTENT_SR_AND_SRD_URI, null);
				getContext().getContentResolver().notifyChange(CONTENT_SRD_AND_CATEGORYSRD_URI, null);
				break;
		}
	}
}
