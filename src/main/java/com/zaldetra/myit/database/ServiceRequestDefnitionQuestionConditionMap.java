/*
 * Defines a SQLite table of question conditions that links a parent question, questionnaire and
 * service request definition, and turns SRDQuestionConditionMap models into ContentValues rows for
 * it. onCreate builds the table and indexes ID. onUpgrade drops the table and calls onCreate
 * again. The createContentValues overloads convert either one model or a list of models into
 * insertable rows.
 */
package com.zaldetra.myit.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldetra.myit.data.model.servicerequest.SRDQuestionConditionMap;

import java.util.ArrayList;
import java.util.List;

public class ServiceRequestDefnitionQuestionConditionMap extends BaseTable {

	// Database table
	public static final String TABLE_NAME = "SERVICEREQUESTDEFNITIONQUESTIONCONDITIONMAP";
	public static final String COLUMN_PARENT_QUESTION_ID = "PARENTQUESTIONID";
	public static final String COLUMN_CONDITION_USER = "CONDITIONUSER";
	public static final String COLUMN_QUESTIONNAIRE_ID = "QUESTIONNAIREID";
	public static final String COLUMN_QUESTION_CONDITION_VALUE = "QUESTIONCONDITIONVALUES";
	public static final String COLUMN_SERVICE_REQUEST_DEFINITION_ID = "SERVICEREQUESTDEFINITIONID";
	public static final String COLUMN_QUESTION_OPERATOR = "OPERATOR";

	/**
	 * _id is the local autoincrement key, while ID holds the model's id; the unique constraint
	 * makes a plain insert of a second row with the same ID fail.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME + "(" + "_id"
			+ " integer primary key autoincrement, " + "ID" + " varchar not null unique, "
			+ "SYNCSTATE" + " integer, "
			+ "GETTIME" + " integer, "
			+ COLUMN_PARENT_QUESTION_ID + " varchar, "
			+ COLUMN_CONDITION_USER + " varchar, "
			+ COLUMN_QUESTIONNAIRE_ID + " varchar, "
			+ COLUMN_QUESTION_CONDITION_VALUE + " varchar, "
			+ COLUMN_SERVICE_REQUEST_DEFINITION_ID + " varchar, "
			+ COLUMN_QUESTION_OPERATOR + " varchar "
			+ ");";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
		createTableIndices(database, TABLE_NAME, new String[] {
				"ID"});
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.d(ServiceRequestDefnitionQuestionConditionMap.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// Any version change discards every stored row, whatever oldVersion is; IF EXISTS keeps
		// this from failing when the table was never created.
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(database);
	}
	
	/**
	 * Only ID, definition, questionnaire, parent question, condition values and operator get keys;
	 * SYNCSTATE, GETTIME and CONDITIONUSER are not put, so an insert of these values leaves them
	 * null.
	 */
	public static ContentValues createContentValues(SRDQuestionConditionMap questionConditionMap) {
		ContentValues values = new ContentValues();
		addContentValueForKey(values, "ID", questionConditionMap.getId());
		values.put(COLUMN_SERVICE_REQUEST_DEFINITION_ID, questionConditionMap.getServiceRequestDefinitionId());
		values.put(COLUMN_QUESTIONNAIRE_ID, questionConditionMap.getQuestionnaireId());
		addContentValueForKey(values, COLUMN_PARENT_QUESTION_ID, questionConditionMap.getParentQuestionId());
		addContentValueForKey(values, COLUMN_QUESTION_CONDITION_VALUE, questionConditionMap.getQuestionConditionValues());
		addContentValueForKey(values, COLUMN_QUESTION_OPERATOR, questionConditionMap.getOperator());
		return values;
	}
	
	public static List<ContentValues> createContentValues(List<SRDQuestionConditionMap> questionConditionMap) {
		List<ContentValues> valuesList = new ArrayList<ContentValues>();
		// A null list gives an empty list rather than null; otherwise the output has one entry per
		// element, in input order.
		if(questionConditionMap == null) {
			return valuesList;
		}
		for(SRDQuestionConditionMap map: questionConditionMap) {
			valuesList.add(createContentValues(map));
		}
		return valuesList;
	}
}
