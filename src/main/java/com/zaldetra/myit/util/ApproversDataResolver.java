/*
 * Produces display data for one approver node: its name, with the localized you and a plural
 * suffix for merged nodes, an arrow drawable, and a status icon. The icon is drawn as overlapping
 * copies of one circle drawable, one copy per child group. getStatusBitmap stores the copy count
 * and the decoded sample in fields before prepareMultiStatusBitmap reads them, so calls on one
 * instance must not overlap. Any orientation other than VERTICAL, including an unset one, stacks
 * the copies horizontally.
 */
package com.zaldetra.myit.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.zaldetra.myit.R;
import com.zaldetra.myit.datamodels.Approver;

public class ApproversDataResolver {

	public enum Orientation {
		VERTICAL, HORIZONTAL
	}

	private int mDensity = 3; // each stacked copy is shifted by 1/mDensity
								// of the sample size
	private final Resources mResources;
	private Bitmap mBitmapSample;
	/**
	 * Number of copies to draw, set by getStatusBitmap for each call.
	 */
	private int mCount;
	private Orientation mOrientation;
	private String mCurrentUser;

	public ApproversDataResolver(Resources resources) {

		mResources = resources;
	}

	public void setOrientation(Orientation orientation) {
		mOrientation = orientation;
	}

	public void setDensity(int density) {
		mDensity = density;
	}

	/**
	 * Grows the sample along the orientation by one shift per copy and draws each copy one shift
	 * further along. Example: a 30 pixel wide sample with density 3 and count 3 gives a 60 pixel
	 * wide bitmap, with copies starting at 0, 10 and 20. A count of 0 gives an empty bitmap the
	 * size of the sample.
	 */
	private Bitmap prepareMultiStatusBitmap() {

		int width = mBitmapSample.getWidth();
		int height = mBitmapSample.getHeight();

		if (mOrientation == Orientation.VERTICAL) {
			height = height + height / mDensity * mCount;
		} else {
			width = width + width / mDensity * mCount;
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height,
				mBitmapSample.getConfig());

		Canvas canvas = new Canvas(bitmap);
		int x = 0, y = 0;
		for (int i = 0; i < mCount; i++) {
			Rect dst = new Rect();
			if (mOrientation == Orientation.VERTICAL) {
				dst.left = x;
				dst.top = y + mBitmapSample.getHeight() / mDensity * i;
				dst.right = width;
				dst.bottom = dst.top + mBitmapSample.getHeight();
			} else {
				dst.left = x + mBitmapSample.getWidth() / mDensity * i;
				dst.top = y;
				dst.right = dst.left + mBitmapSample.getWidth();
				dst.bottom = height;
			}

			canvas.drawBitmap(mBitmapSample, null, dst, null);
		}

		return bitmap;
	}

	public void setCurrentUser(String user) {
		mCurrentUser = user;
	}

	public String getName(Approver approver) {
		int childCount = approver.getChildCount();
		String name;

		if (mCurrentUser != null && approver.containsApprover(mCurrentUser)) {
			name = mResources.getString(R.string.you);
		} else {
			name = approver.getFullName();
		}

		// A merged node shows the plural form with the number of other children; for example, 3
		// children give quantity 2.
		if (childCount > 1) {
			name = mResources.getQuantityString(R.plurals.other,
					childCount - 1, name, childCount - 1);
		}

		return name;
	}

	public Bitmap getStatusBitmap(Approver approver) {

		int resId;
		// Cancelled, like any other status not listed, falls through to the rejected icon.
		switch (approver.getStatus()) {
		case approved:
			resId = R.drawable.checked_circle;
			break;
		case pending:
		case more_info:
		case closed:	
		case preview:
		case hold:
			resId = R.drawable.blank_circle;
			break;
		case rejected:
		default:
			resId = R.drawable.rejected_circle;
			break;
		}

		mCount = approver.getChildGroupsCount();
		mBitmapSample = BitmapFactory.decodeResource(mResources, resId, null);

		return prepareMultiStatusBitmap();
	}

	/**
	 * Only approved gets the approved arrow; every other status gets the pending arrow.
	 */
	public int getArrowResource(Approver approver) {
		switch (approver.getStatus()) {
		case approved:
			return R.drawable.approval_arrow_approved;
		case pending:
		case more_info:
		case cancelled:
		case closed:	
		case preview:
		case hold:
		case rejected:
		default:
			return R.drawable.approval_arrow_pending;
		}
	}
}
