/*
 * Holds the details of a change request shown for approval, including its requester,
 * classification codes, schedule, risk and involved items, plus its activity log. The class has no
 * setters, so its fields are filled from outside. The getters return fields as stored. The one
 * exception is the activity-log getter, which sorts the log list in place the first time it is
 * asked for.
 */
package com.zaldetra.myit.vo;

import com.zaldetra.myit.data.model.ActivityLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ApprovalChangeDetails {
	private String  changeId;
	private String  description;
	private String requesterFirstName;
	private String requesterLastName;
	private int     requestStatus;
	private int     changeClass;
	private int     changeType;
	private int     impact;
	private int     urgency;
	private long    scheduledStartDate;
	private long    scheduledEndDate;
	private String  service;
	private String   changeCoordinator;
	private int     riskLevel;
	private String  cisInvolved;
	

	
	/**
	 * Stays null until filled, and the getter below checks for that before sorting.
	 */
	private ArrayList<ActivityLog> activityLogs ;
	
	
	public String getChangeId() {
		return changeId;
	}
	public String getDescription() {
		return description;
	}
	public String getRequesterFirstName() {
		return requesterFirstName;
	}
	public String getRequesterLastName() {
		return requesterLastName;
	}
	public int getRequestStatus() {
		return requestStatus;
	}
	public int getChangeClass() {
		return changeClass;
	}
	public int getChangeType() {
		return changeType;
	}
	public int getImpact() {
		return impact;
	}
	public int getUrgency() {
		return urgency;
	}
	public String getService() {
		return service;
	}
	public long getScheduledStartDate() {
		return scheduledStartDate;
	}
	public long getScheduledEndDate() {
		return scheduledEndDate;
	}
	public String getChangeCoordinator() {
		return changeCoordinator;
	}
	public int getRiskLevel() {
		return riskLevel;
	}

	public String getCisInvolved() {
		return cisInvolved;
	}
	/**
	 * Sorts the shared list in place on the first call where the list is non-null, then returns
	 * the same list on every call. Once the flag is set, entries added or changed later are not
	 * re-sorted. Example: submit dates 300, 100, 200 come back as 100, 200, 300. A null list is
	 * returned as null and leaves the flag unset, so a sort is still tried on a later call.
	 */
	public ArrayList<ActivityLog> getActivityLogs() {
		if (!bSorted && activityLogs != null){
			Collections.sort(activityLogs, new myComparator());
			bSorted = true;
		}
		return activityLogs;
	}

	/**
	 * Records that the one-time sort in the getter has already run.
	 */
	private boolean bSorted = false;

	/**
	 * Orders entries by ascending submit date, so the earliest entry comes first. Equal dates
	 * compare as 0, and the stable Collections.sort keeps such entries in their original order.
	 */
	private class myComparator implements Comparator<ActivityLog> {
		@Override
		public int compare(ActivityLog o1, ActivityLog o2) {
			
			if ( o1.getSubmitDate() == o2.getSubmitDate())
				return 0;
			else if ( o1.getSubmitDate() > o2.getSubmitDate())
				return 1;
			else 
				return -1;
			
		}


	} 


}
