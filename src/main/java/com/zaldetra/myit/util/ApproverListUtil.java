/*
 * Prepares approver lists for display. normalizeApproversList sorts approvers in place by level,
 * order and status rank, then marks each as parallel or sequential against its neighbour. When
 * there are more than MAX entries, it groups them by status and folds the surplus of each group
 * into one node through addChild, so at most MAX entries remain. getApproversListWithChild expands
 * such nodes back through their child chain. The other helpers filter, build or name approver
 * lists, and getPendingApproversList also sorts its input in place.
 */
package com.zaldetra.myit.util;

import android.content.Context;
import android.text.TextUtils;

import com.zaldetra.myit.R;
import com.zaldetra.myit.data.model.approval.ApprovalDetails;
import com.zaldetra.myit.datamodels.Approver;
import com.zaldetra.myit.vo.ApprovalStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ApproverListUtil {

	/**
	 * Status ranks used by getSortOrderForStatus; a lower rank sorts first among approvers that
	 * share level and order.
	 */
	public static final int ORDER_ZERO = 0;
	public static final int ORDER_FIVE = 5;
	public static final int ORDER_SIX = 6;
	public static final int ORDER_SEVEN = 7;
	public static final int ORDER_TEN = 10;

    /**
     * Number of entries normalizeApproversList leaves when the list is longer; defineReservation
     * splits exactly this many slots across the status groups.
     */
    private static final int MAX = 4;

    /**
     * Positions in the slot array returned by defineReservation.
     */
    private static final int APPROVED_INDEX = 0;
    private static final int REJECTED_INDEX = 1;
    private static final int PENDING_INDEX = 2;
    private static final int HOLD_INDEX = 3;

    public static List<Approver> normalizeApproversList(List<Approver> origin) {
        // Sorting must come first because updateApprovalLineDependencies compares neighbours in
        // list order; both steps change the caller's list and its items.
        sortApprovers(origin);
        updateApprovalLineDependencies(origin);
        if (origin.size() > MAX) {
            List<Approver> result = new ArrayList<>();
            List<Approver> approved = new ArrayList<>();
            List<Approver> pending = new ArrayList<>();
            List<Approver> rejected = new ArrayList<>();
            List<Approver> hold = new ArrayList<>();

            for (Approver item : origin) {
                // Approvers are copied into one group per status; more info, cancelled, closed and
                // preview share the pending group.
                switch (item.getStatus()) {
                    case approved :
                        approved.add(new Approver(item));
                        break;
                    case rejected :
                        rejected.add(new Approver(item));
                        break;
                    case hold :
                        hold.add(new Approver(item));
                        break;
                    case pending:
                    case more_info:
                    case cancelled:
                    case closed:
                    case preview:
                        pending.add(new Approver(item));
                        break;
                }
            }

            // Slot counts per group; the four always add up to MAX and each non-empty group gets
            // at least one. Example: 5 approved, 1 rejected, 0 hold and 3 pending give 1 approved,
            // 1 rejected, 0 hold and 2 pending slots.
            int[] marks = defineReservation(approved.size(), rejected.size(), hold.size(), pending.size());
            // collapse the leading surplus approvers of the approved, rejected and hold parts into child nodes
            normalizeOneTypeAprroversList(approved, getUnitedCount(approved.size(), marks[APPROVED_INDEX]), true, result);
            normalizeOneTypeAprroversList(rejected, getUnitedCount(rejected.size(), marks[REJECTED_INDEX]), true, result);
            normalizeOneTypeAprroversList(hold, getUnitedCount(hold.size(), marks[HOLD_INDEX]), true, result);
            // collapse the trailing surplus approvers of the pending part into child nodes
            normalizeOneTypeAprroversList(pending, getUnitedCount(pending.size(), marks[PENDING_INDEX]), false, result);

            // Entries come out grouped as approved, rejected, hold, pending, each group keeping
            // its sorted order.
            return result;
        }
        // Lists of MAX or fewer come back as the same sorted list object, with nothing copied or
        // merged.
        return origin;
    }

    /**
     * Flattens nodes built by normalizeApproversList: each entry is followed by its chain of
     * getChildApprover links until a null link.
     */
    public static List<Approver> getApproversListWithChild(List<Approver> list) {
        List<Approver> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Approver elem = list.get(i);
            do {
                result.add(elem);
                elem = elem.getChildApprover();
            } while (elem != null);
        }
        return result;
    }

    /**
     * With primaryList true, the first count approvers are folded into the first one and the rest
     * are copied after it. With false, the earlier ones are copied and the last count are folded
     * into the first of that run. A count of 0 copies the whole list. Example: 5 approved with
     * count 4 give one node holding three children, followed by the fifth approver.
     */
    private static void normalizeOneTypeAprroversList(List<Approver> list, int count, boolean primaryList, List<Approver> result) {
        if (list != null && list.size() > 0) {
            int begin = 0;
            int end = 0;
            int i = 0;
            if (primaryList) {
                begin = 0;
                end = count;
                i = list.size();
            } else {
                begin = list.size() - count;
                end = list.size();
                i = list.size() - count;
            }

            if (!primaryList){
                // Entries before the merged run are copied first so they keep their place ahead of
                // the merged node.
                copyApprovers(0, i, list, result);
            }

            if (count > 0) {
                // The first approver of the run stays visible and every later one in the run is
                // attached to it as a child.
                Approver first = list.get(begin);
                begin++; // next iterator
                while (begin < end) {
                    Approver secondary = list.get(begin);
                    first.addChild(secondary);
                    begin++;
                }
                result.add(first);
            }

            if (primaryList){
                copyApprovers(end, i, list, result);
            }
        }
    }

    private static void copyApprovers(int begin, int end, List<Approver> origin, List<Approver> newList) {
        while (begin < end) {
            Approver app = origin.get(begin);
            newList.add(app);
            begin++;
        }
    }

    /**
     * Splits the MAX slots across status groups. Rejected and hold get one slot each when present.
     * With 0, 1 or 2 approved, approved keeps that many slots, but only one of two when rejected
     * or hold exist, and pending takes the rest. With more approved, pending gets at most two
     * slots and approved always keeps at least one.
     */
    private static int[] defineReservation(int approvedCount, int rejectedCount, int holdCount, int pendingCount) {
        int[] result = new int[4];
        result[APPROVED_INDEX] = 0;
        result[REJECTED_INDEX] = rejectedCount > 0 ? 1 : 0;
        result[PENDING_INDEX] = 0;
        result[HOLD_INDEX] = holdCount > 0 ? 1 : 0;

        switch (approvedCount) {
            case 0:
                // The approved slot is still 0 here, so pending receives every slot that rejected
                // and hold leave free.
                result[PENDING_INDEX] = MAX - result[REJECTED_INDEX] - result[HOLD_INDEX] + result[APPROVED_INDEX];
                result[APPROVED_INDEX] = 0;
                break;
            case 1:
                result[APPROVED_INDEX] = 1;
                result[PENDING_INDEX] = MAX - result[REJECTED_INDEX] - result[HOLD_INDEX] - result[APPROVED_INDEX];
                break;
            case 2:
                result[APPROVED_INDEX] = (rejectedCount > 0 || holdCount > 0) ? 1 : 2;
                result[PENDING_INDEX] = MAX - result[REJECTED_INDEX] - result[HOLD_INDEX] - result[APPROVED_INDEX];
                break;
            default:
                switch (pendingCount) {
                    case 0:
                        result[PENDING_INDEX] = 0;
                        break;
                    case 1:
                        result[PENDING_INDEX] = 1;
                        break;
                    case 2:
                        result[PENDING_INDEX] = 2;
                        break;
                    default:
                        result[PENDING_INDEX] = 2;
                        break;
                }
                // case 'more than two approved' : there are some combinations of approved and pending will be presented
                result[PENDING_INDEX] = Math.min(result[PENDING_INDEX], MAX - 1 - result[REJECTED_INDEX] - result[HOLD_INDEX]);
                result[APPROVED_INDEX] = MAX - result[PENDING_INDEX] - result[REJECTED_INDEX] - result[HOLD_INDEX];
        }
        return result;
    }

	/**
	 * Number of approvers to merge into one node so that totalSize fits into approverSize slots.
	 * For example, 5 approvers in 2 slots merge 4 and leave 1. Returns 0 when the approvers fit
	 * in the slots.
	 */
	private static int getUnitedCount(int totalSize, int approverSize) {
		if (totalSize <= approverSize) {
			return 0;
		}
		// The +1 counts the merged node itself, which takes one of the slots.
		return totalSize - approverSize + 1;
	}

	/**
	 * Types each approver by comparing it with the next in sorted order: the same order gives
	 * PARALLEL, a different order gives SEQUENTIAL. At the first change of level the approver is
	 * marked SEQUENTIAL and the loop stops, so later approvers and the last one in the list keep
	 * the type they already had.
	 */
	private static void updateApprovalLineDependencies (List<Approver> allApprovers) {
		for (int j = 0; j < allApprovers.size() - 1; ++j) {
			Approver approver = allApprovers.get(j);
			Approver nextApprover = allApprovers.get(j+1);

			if (approver.getLevel() != nextApprover.getLevel()) {
				approver.setType(Approver.ApproveType.SEQUENTIAL);
				break;
			} else if (approver.getOrder() == nextApprover.getOrder()) {
				approver.setType(Approver.ApproveType.PARALLEL);
			} else {
				approver.setType(Approver.ApproveType.SEQUENTIAL);
			}
		}
	}


	/**
	 * Sorts in place by ascending level, then ascending order, then by getSortOrderForStatus rank,
	 * so within one step approved comes before hold, rejected and pending.
	 */
	private static void sortApprovers(List<Approver> resultList){
		Collections.sort(resultList, new Comparator<Approver>() {
			@Override
			public int compare(Approver first, Approver second) {
				if(first.getLevel() == second.getLevel()){

					int firstOrder = first.getOrder();
					int secondOrder = second.getOrder();
					int result = firstOrder - secondOrder;

					if (result == ORDER_ZERO) {
						int firstSortOrder = getSortOrderForStatus(first.getStatus());
						int secondSortOrder = getSortOrderForStatus(second.getStatus());
						return firstSortOrder - secondSortOrder;
					}

					return result;
				}

				Integer firstLevel = first.getLevel();
				Integer secondLevel = second.getLevel();
				return firstLevel.compareTo(secondLevel);
			}
		});
	}

	/*
    Compare result in such orders
    0 - Approved
    5 - Cancelled/More Info/Error/Unknown
    6 - On Hold
    7 - Rejected
    10 - Closed/Preview/Pending
     */
	private static int getSortOrderForStatus(ApprovalStatus status) {
		switch (status){
			case approved:
				return ORDER_ZERO;
			case cancelled:
			case more_info:
			case error:
			case unknown:
				return ORDER_FIVE;
			case hold:
				return ORDER_SIX;
			case rejected:
				return ORDER_SEVEN;
			case closed:
			case preview:
			case pending:
				return ORDER_TEN;
			// Statuses not listed above rank together with approved.
			default:
				return ORDER_ZERO;
		}
	}

	/**
	 * Sorts the given list in place, then returns a new list with only the approvers whose status
	 * is in ApprovalUtils.getDefaultFilters, in the sorted order.
	 */
	public static List<Approver> getPendingApproversList(List<Approver> resultList){
		sortApprovers(resultList);
		List<Approver> approversList = new ArrayList<>();
		List<ApprovalStatus> filtersList = ApprovalUtils.getDefaultFilters();
		for (Approver approver: resultList){
			if(filtersList.contains(approver.getStatus())){
				approversList.add(approver);
			}
		}

		return approversList;
	}

	/**
	 * Builds one approver group per detail from its signature, order and level; a null list gives
	 * an empty result.
	 */
	public static List<Approver> getApprovers(List<ApprovalDetails> details) {
		ArrayList<Approver> approvers = new ArrayList<>();

		if (details != null) {
			for(ApprovalDetails detail: details) {
				approvers.add(ApprovalUtils.getApproverGroup(detail.getSignature(), detail.getOrder(), detail.getLevel()));
			}
		}

		return approvers;
	}

	/**
	 * Joins with commas the names of approvers whose getChildGroupsCount is exactly 1; the one
	 * whose name equals currentUserName is shown as the localized you string, and the others by
	 * full name.
	 */
	public static String getApproversNames(List<Approver> resultList, String currentUserName, Context context) {
		StringBuilder names = new StringBuilder();
		for (Approver approver : resultList) {
			String name;
			if (approver.getChildGroupsCount() == 1) {
				if (names.length() > 0) {
					names.append(", ");
				}

				if (approver.getName().equals(currentUserName)) {
					name = context.getString(R.string.you);
				} else {
					name = approver.getFullName();
				}

				if (!TextUtils.isEmpty(name)) {
					names.append(name);
				}
			}
		}

		return names.toString();
	}
}
