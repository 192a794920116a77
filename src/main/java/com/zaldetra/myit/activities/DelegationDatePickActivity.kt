/*
 * Lets the user choose a start and end date-time for an approval delegation, then sends it as a
 * create or update request. onCreate reads the preset times, ids, display name and mode from the
 * launching Intent, fills the two value labels, and makes each label open a date dialog followed
 * by a time dialog. Both dialogs work through the shared calendar. The confirmed result lands in
 * newStartDate or newEndDate, which decide the label colour and whether saving is enabled, and
 * which survive recreation through the instance state bundle. Saving disables the button and calls
 * the data provider; success sets a result code and finishes, and an error re-evaluates the
 * button.
 */
package com.zaldetra.myit.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.Html
import android.view.MenuItem
import android.widget.DatePicker
import android.widget.TextView
import android.widget.TimePicker

import com.zaldetra.myit.R
import com.zaldetra.myit.data.DataListener
import com.zaldetra.myit.data.ErrorCode
import com.zaldetra.myit.data.model.approval.AlternateRequest
import com.zaldetra.myit.data.model.response.Alternate
import com.zaldetra.myit.data.model.response.ApprovalDelegationResponse
import com.zaldetra.myit.data.provider.DataProvider
import com.zaldetra.myit.data.provider.DataProviderFactory
import com.zaldetra.myit.dialogs.StyleUtils
import com.zaldetra.myit.fragments.ImpersonationOBOSearchFragment
import com.zaldetra.myit.util.DateUtil
import com.zaldetra.myit.util.RotationLocker
import com.zaldetra.myit.util.ToolbarHelper

import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DelegationDatePickActivity : AppCompatActivity() {

    private var mDataProvider: DataProvider? = null
    private var userId: String? = null
    /**
     * Becomes true only when a time dialog is confirmed, so preset dates alone never enable
     * saving, even when they already form a valid range.
     */
    private var dateChanged: Boolean = false
    /**
     * startDate and endDate are the epoch-millisecond values passed in (or restored); 0 means no
     * date was given.
     */
    private var startDate: Long = 0
    private var endDate: Long = 0
    /**
     * newStartDate and newEndDate hold the values currently chosen on screen; they are what the
     * requests send.
     */
    private var newStartDate: Long = 0
    private var newEndDate: Long = 0
    /**
     * Shared scratch state: resolvePresetDates, the date dialog and the time dialog all read and
     * write it, so the time dialog opens on whatever the date dialog just stored.
     */
    private var calendar: Calendar = Calendar.getInstance(Locale.getDefault())
    /**
     * Remembers which label opened the dialogs; every check compares it by identity with a fresh
     * findViewById result.
     */
    private var currentlySelectedView: TextView? = null
            private var datePattern: String? = null

    private var delegationUserId:String?=null

    private var delegationUserName:String?=null

    private var viewType: ImpersonationOBOSearchFragment.VIEW_TYPE? = null
    /**
     * Keys for the values kept across recreation in onSaveInstanceState and
     * onRestoreInstanceState.
     */
    private val SAVE_FIRST_DATE_KEY = "SAVE_FIRST_DATE_KEY"
    private val SAVE_LAST_DATE_KEY = "SAVE_LAST_DATE_KEY"
    private val DATE_CHANGED = "DATE_CHANGED"

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        RotationLocker.lock(this)
        setContentView(R.layout.activity_delegation_date_pick)

        ToolbarHelper.setToolbarWithUpButton(this)

        datePattern = getString(R.string.delegation_picker_date)


        delegationUserId = intent.getStringExtra("delegation_user_id")

        delegationUserName = intent.getStringExtra("delegation_name")


        // Missing extras default to 0, which the rest of the screen treats as no date.
        startDate = intent.getLongExtra("delegation_start_time", 0)
        endDate = intent.getLongExtra("delegation_end_time", 0)

        newEndDate = endDate
        newStartDate = startDate

        // Any mode string other than the two prefKeys leaves viewType null, and then a save tap
        // only disables the button.
        val stringExtra = intent.getStringExtra("person_picker_action_mode")
        if (stringExtra == ImpersonationOBOSearchFragment.VIEW_TYPE.DELEGATION_CREATE.prefKey) {
            viewType = ImpersonationOBOSearchFragment.VIEW_TYPE.DELEGATION_CREATE
        } else if (stringExtra == ImpersonationOBOSearchFragment.VIEW_TYPE.DELEGATION_UPDATE.prefKey) {
            viewType = ImpersonationOBOSearchFragment.VIEW_TYPE.DELEGATION_UPDATE
        }

        findViewById<TextView>(R.id.approval_delegation_time_start_date_time_label).text = Html.fromHtml(getString(R.string.delegation_start_time_picker))
        findViewById<TextView>(R.id.approval_delegation_time_end_date_label).text = Html.fromHtml(getString(R.string.delegation_end_time_picker))

        calendar = Calendar.getInstance(Locale.getDefault())

        resolvePresetDates()

        mDataProvider = DataProviderFactory.create()
        // This id goes into the Alternate of both requests, while delegationUserId is sent only by
        // the update request.
        val approverLoginId = intent.extras.getString("alternate_user_id")
        userId = approverLoginId

        findViewById<TextView>(R.id.approval_delegation_time_start_date_value).setOnClickListener {

            currentlySelectedView = findViewById<TextView>(R.id.approval_delegation_time_start_date_value)
            launchQuestionDateDialog()
        }


        findViewById<TextView>(R.id.approval_delegation_time_end_date_value).setOnClickListener {
            currentlySelectedView = findViewById<TextView>(R.id.approval_delegation_time_end_date_value)
            launchQuestionDateDialog()
        }

        // dateChanged is still false here, so the save button starts disabled.
        checkDoneButtonStatus()
        findViewById<android.widget.Button>(R.id.delegation_save_date).setOnClickListener {
            alternateUser()
        }
        findViewById<android.widget.Button>(R.id.delegation_cancel_date).setOnClickListener {
            this.setResult(Activity.RESULT_CANCELED)
            finish()
        }

        findViewById<TextView>(R.id.approval_delegation_time_username).text=delegationUserName

    }


    /**
     * With no preset start, the current time is shown and stored as the start, so newStartDate is
     * non-zero after this runs. The end label is written only when endDate is set, and newEndDate
     * is left as it is. calendar ends on the end date if one exists, otherwise on the start.
     */
    private fun resolvePresetDates() {
        if (startDate != 0L) {
            calendar.time = Date(startDate)
        } else {
            calendar.time = Date(System.currentTimeMillis())
        }
        findViewById<TextView>(R.id.approval_delegation_time_start_date_value)?.text = DateUtil.getDateString(calendar.timeInMillis, TimeZone.getDefault(), datePattern)
        newStartDate = calendar.timeInMillis
        if (endDate != 0L) {
            calendar.time = Date(endDate)
            findViewById<TextView>(R.id.approval_delegation_time_end_date_value)?.text = DateUtil.getDateString(calendar.timeInMillis, TimeZone.getDefault(), datePattern)
        }
    }

    override fun onSaveInstanceState(outState: android.os.Bundle?) {
        outState?.putLong(SAVE_FIRST_DATE_KEY, newStartDate)
        outState?.putLong(SAVE_LAST_DATE_KEY, newEndDate)
        outState?.putBoolean(DATE_CHANGED, dateChanged)
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: android.os.Bundle?) {
        // The fallbacks apply only to a null bundle; a missing key makes getLong return 0.
        newStartDate = savedInstanceState?.getLong(SAVE_FIRST_DATE_KEY) ?: calendar.timeInMillis
        newEndDate = savedInstanceState?.getLong(SAVE_LAST_DATE_KEY) ?: 0
        dateChanged = savedInstanceState?.getBoolean(DATE_CHANGED) ?: false
        // Copied back so resolvePresetDates repaints both labels from the restored values instead
        // of the Intent's.
        startDate = newStartDate
        endDate = newEndDate
        resolvePresetDates()
        checkDatesAndTime()
        checkDoneButtonStatus()
        super.onRestoreInstanceState(savedInstanceState)
    }

    private fun launchQuestionDateDialog() {
        val builder = AlertDialog.Builder(this, R.style.MaterialDialogMinTheme)
        val datePicker = DatePicker(this)
        // One second before now, so today's date stays selectable as the minimum day.
        val minDate = System.currentTimeMillis() - 1000
        if (currentlySelectedView === findViewById<TextView>(R.id.approval_delegation_time_end_date_value)) {
            // For the end label, a start in the future becomes the earliest allowed day. Otherwise
            // today is the floor, and the picker opens on the current end or, if there is none, on
            // now.
            if (newStartDate > System.currentTimeMillis()) {
                calendar.timeInMillis = newEndDate
                datePicker.minDate = newStartDate
            } else {
                calendar.timeInMillis = if (newEndDate > 0) newEndDate else minDate
                datePicker.minDate = minDate
            }
        } else if (currentlySelectedView === findViewById<TextView>(R.id.approval_delegation_time_start_date_value)) {
            // For the start label, an existing end caps the choice. The picker opens on the
            // current start, or on now when none is set.
            if (newEndDate > 0) {
                datePicker.maxDate = newEndDate
            }

            if (newStartDate != 0L) {
                calendar.timeInMillis = newStartDate
            } else {
                calendar.timeInMillis = minDate
            }
            datePicker.minDate = minDate
        }
        val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
        val monthOfYear = calendar.get(Calendar.MONTH)
        val year = calendar.get(Calendar.YEAR)

        datePicker.updateDate(year, monthOfYear, dayOfMonth)
        builder.setView(datePicker)

        // Only year, month and day are copied; the hour and minute already in calendar become the
        // time dialog's initial values.
        builder.setPositiveButton(R.string.dialog_ok) { dialog, which ->
            calendar.set(Calendar.YEAR, datePicker.year)
            calendar.set(Calendar.MONTH, datePicker.month)
            calendar.set(Calendar.DAY_OF_MONTH, datePicker.dayOfMonth)
            launchQuestionTimeDialog()
        }
        // Cancelling here skips the time dialog, so nothing on screen changes.
        builder.setNegativeButton(R.string.dialog_cancel) { dialog, which -> dialog.cancel() }
        StyleUtils.applyBmcStyle(builder.show())
    }

    private fun launchQuestionTimeDialog() {
        val builder = AlertDialog.Builder(this, R.style.MaterialDialogMinTheme)
        val timePicker = TimePicker(this)
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        timePicker.currentHour = hour
        timePicker.currentMinute = minute
        builder.setView(timePicker)

        // Confirming combines the picked time with the picked day. Any label other than the start
        // label is treated as the end, and both checks then run against the new values.
        builder.setPositiveButton(R.string.dialog_ok) { dialog, which ->
            dateChanged = true
            calendar.set(Calendar.HOUR_OF_DAY, timePicker.currentHour)
            calendar.set(Calendar.MINUTE, timePicker.currentMinute)
            currentlySelectedView?.text = DateUtil.getDateString(calendar.timeInMillis, TimeZone.getDefault(), datePattern)
            if (currentlySelectedView === findViewById<TextView>(R.id.approval_delegation_time_start_date_value)) {
                newStartDate = calendar.time.time
            } else {
                newEndDate = calendar.time.time
            }
            checkDoneButtonStatus()
            checkDatesAndTime()
        }
        builder.setNegativeButton(R.string.dialog_cancel) { dialog, which -> dialog.cancel() }
        builder.show()
    }

    // Shows the selected date in red when it does not form a valid range
    private fun checkDatesAndTime() {
        val color: Int
        val checkDate: Boolean
        if (currentlySelectedView === findViewById<TextView>(R.id.approval_delegation_time_start_date_value)) {
            // && binds tighter than ||, so the start is red when it is not before a set end, or
            // when it is not in the future. Example: start at 10:00 and end at 09:00 is red; with
            // no end set, only the past-or-now test applies.
            checkDate = newStartDate >= newEndDate && newEndDate != 0L || newStartDate <= System.currentTimeMillis()
        } else {
            // The end label checks ordering only, and never against the current time.
            checkDate = newStartDate >= newEndDate && newEndDate != 0L
        }

        color = if (checkDate) android.graphics.Color.RED
                else android.graphics.Color.BLACK

        currentlySelectedView?.setTextColor(color)

    }

    private fun checkDoneButtonStatus() {
        if (dateChanged) {
            // Requires both times and a strictly earlier start. Example: start 10:00 and end 10:00
            // keeps the button disabled.
            val clickable = newStartDate != 0L &&
                    newEndDate != 0L &&
                    newStartDate < newEndDate
            findViewById<android.widget.Button>(R.id.delegation_save_date).isEnabled = clickable
        } else {
            // dateChanged is false on this branch, so the button is disabled.
            findViewById<android.widget.Button>(R.id.delegation_save_date).isEnabled = dateChanged
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Finishing without setResult gives the caller the default RESULT_CANCELED.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    private fun alternateUser() {
        // Disabled before the request so a second tap cannot send it again; only
        // checkDoneButtonStatus turns it back on, after another confirmed change, a restore or a
        // failed request.
        findViewById<android.widget.Button>(R.id.delegation_save_date).isEnabled = false

        if (viewType === ImpersonationOBOSearchFragment.VIEW_TYPE.DELEGATION_CREATE) {
            createAlternateUser()
        } else if (viewType === ImpersonationOBOSearchFragment.VIEW_TYPE.DELEGATION_UPDATE) {
            updateAlternateUser()
        }
    }

    /**
     * The Alternate carries only userId and zero times; the chosen range travels in the
     * AlternateRequest itself.
     */
    private fun createAlternateUser() {
        if (mDataProvider != null) {
            mDataProvider?.alternate(object : DataListener<ApprovalDelegationResponse> {
                override fun onSuccess(response: ApprovalDelegationResponse?) {
                    // The created code is the only result of this path; no data Intent is
                    // attached.
                    this@DelegationDatePickActivity.setResult(ImpersonationOBOSearchFragment.DELEGATION_RESULT_CODE_CREATED)
                    finish()
                }

                override fun onError(errorCode: ErrorCode) {
                    // dateChanged is still true and the range is unchanged, so this normally
                    // re-enables the button, allowing another attempt.
                    checkDoneButtonStatus()
                }
            }, AlternateRequest(Alternate(userId, null, null, null, null, 0L, 0L), newStartDate, newEndDate))
        }
    }


    /**
     * Works like the create path, but also sends delegationUserId. On success it returns the
     * delegate's display name under "timeEdited" with the time-edited result code.
     */
    private fun updateAlternateUser() {
        if (mDataProvider != null) {
            mDataProvider?.updateAlternate(object : DataListener<ApprovalDelegationResponse> {
                override fun onSuccess(response: ApprovalDelegationResponse?) {

                    var dataReceived = Intent()
                    dataReceived.putExtra("timeEdited",delegationUserName)
                    this@DelegationDatePickActivity.setResult(ImpersonationOBOSearchFragment.DELEGATION_RESULT_CODE_TIME_EDITED,dataReceived)

                    finish()
                }

                override fun onError(errorCode: ErrorCode) {
                    // Re-enables the button under the same rules as after a failed create.
                    checkDoneButtonStatus()
                }

            }, AlternateRequest(Alternate(userId, null, null, null, null, 0L, 0L), newStartDate, newEndDate,delegationUserId))
        }
    }
}
