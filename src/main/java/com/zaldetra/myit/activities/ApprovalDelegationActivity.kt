/*
 * Shows the user's approval delegations in a list from the data provider and lets each entry's
 * alternate approver be changed, rescheduled or cancelled. Each resume calls update(), which
 * rebuilds the RecyclerView. An item's action menu opens a bottom sheet. Its options either start
 * the person picker or date picker with request code 2, or confirm and then call
 * cancelAlternateApprover. Results from those screens reach onActivityResult, which shows a
 * success banner and sets a flag so later refreshes scroll to the last row. The companion helpers
 * build the banners and bold the names or times inside their text.
 */
package com.zaldetra.myit.activities

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import com.zaldetra.myit.R
import com.zaldetra.myit.data.DataListener
import com.zaldetra.myit.data.ErrorCode
import com.zaldetra.myit.data.model.response.ApprovalDelegationResponse
import com.zaldetra.myit.data.provider.DataProvider
import com.zaldetra.myit.data.provider.DataProviderFactory
import com.zaldetra.myit.fragments.ApprovalDelegationConfirmationDialogFragment
import com.zaldetra.myit.fragments.ImpersonationOBOSearchFragment
import com.zaldetra.myit.situationalalert.SituationalAlert
import com.zaldetra.myit.situationalalert.SituationalAlertDuration
import com.zaldetra.myit.util.RotationLocker
import com.zaldetra.myit.util.ToolbarHelper
import com.zaldetra.myit.vo.OBOPerson

class ApprovalDelegationActivity : AppCompatActivity() {

    /**
     * Set when a request-code-2 result arrives and never cleared in this class, so every later
     * refresh scrolls to the bottom, including refreshes after a cancel.
     */
    private var forceListDownSlide = false

    /**
     * Serves both the list fetch and the cancel call; onCreate assigns a fresh instance from the
     * factory.
     */
    private var mDataProvider: DataProvider = DataProviderFactory.create()

    /**
     * Replaced by a new adapter on every successful fetch; being lateinit, it has no value until
     * the first success.
     */
    private lateinit var viewAdapter: RecyclerView.Adapter<*>
    /**
     * Created once in onCreate and reused by every rebuilt list.
     */
    private lateinit var viewManager: RecyclerView.LayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDataProvider = DataProviderFactory.create()
        RotationLocker.lock(this)
        setContentView(R.layout.approval_delegation)
        ToolbarHelper.setToolbarWithUpButton(this)

        viewManager = LinearLayoutManager(this)
        // The spinner is shown only here, at creation; later refreshes only hide it, so reloads
        // after the first run show no spinner.
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.VISIBLE
    }

    override fun onResume() {
        super.onResume()

        // Android delivers onActivityResult before onResume, so a delegation returned from a
        // picker is reloaded here, after its banner is queued.
        update()
    }

    fun update() {
        // The result comes back through this listener, and both paths hide the spinner.
        mDataProvider.alternate(object : DataListener<List<ApprovalDelegationResponse>> {

            override fun onSuccess(response: List<ApprovalDelegationResponse>?) {
                val progressBar = findViewById<ProgressBar>(R.id.progressBar)
                progressBar.visibility = View.GONE

                // A null response leaves whatever list was already attached, or an empty screen on
                // the first load.
                if (response != null) {

                    // The adapter is rebuilt from the new list rather than updated; each row's
                    // action menu opens the bottom sheet for that row's delegation.
                    viewAdapter = ApprovalDelegationAdapter(response, this@ApprovalDelegationActivity,
                            object : ApprovalDelegationAdapter.OnActionMenuClickListener {
                                override fun onActionMenuClicked(response: ApprovalDelegationResponse) {
                                    createActionsDialog(response).show()
                                }
                            })

                    val recyclerView = findViewById<RecyclerView>(R.id.approval_delegation_rv)
                    recyclerView.apply {
                        setHasFixedSize(true)
                        layoutManager = viewManager
                        adapter = viewAdapter
                    }

                    // Brings the last row into view; for example, with 5 delegations it scrolls to
                    // position 4.
                    if (forceListDownSlide) {
                        recyclerView.scrollToPosition(recyclerView.adapter.itemCount - 1)
                    }
                }
            }

            // A failed fetch shows no banner and keeps the previous list.
            override fun onError(errorCode: ErrorCode?) {
                val progressBar = findViewById<ProgressBar>(R.id.progressBar)
                progressBar.visibility = View.GONE
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up button just closes this screen.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Both picker launches in createActionsDialog use request code 2. Any result code sets
            // the flag, but only the three listed codes show a banner.
            2 -> {
                forceListDownSlide = true
                // 111: approver created, 222: date edited, 333: approver changed
                when(resultCode) {
                    ImpersonationOBOSearchFragment.DELEGATION_RESULT_CODE_CREATED -> {
                        showSuccessBanner(getString(R.string.delegation_action_created_approver_success_message), this)
                    }
                    ImpersonationOBOSearchFragment.DELEGATION_RESULT_CODE_TIME_EDITED -> {
                        showTimeEditedBanner(this, data)
                    }
                    ImpersonationOBOSearchFragment.DELEGATION_RESULT_CODE_PERSON_EDITED -> {
                        showPersonEditedBanner(this, data)
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Builds the bottom sheet for one delegation; every option closes the sheet.
     */
    private fun createActionsDialog(response: ApprovalDelegationResponse): BottomSheetDialog {
        val view = layoutInflater.inflate(R.layout.fragment_approval_delegation_actions, null)
        val actionsDialog = BottomSheetDialog(this)
        actionsDialog.setContentView(view)

        view.findViewById<TextView>(R.id.cancel_text_view).setOnClickListener {
            actionsDialog.dismiss()
        }

        view.findViewById<TextView>(R.id.change_approver_text_view).setOnClickListener {
            // Opens the person picker in update mode. It passes the delegation id, the current
            // dates and the current alternate packed as an OBOPerson under the extra key the
            // picker reads.
            val intent = Intent(baseContext, ImpersonationOBOSearchActivity::class.java)
            intent.putExtra("delegation_user_id", response.id)
            intent.putExtra("person_picker_action_mode", "delegation_update_pref")
            val oboUser = OBOPerson()
            // The full name is joined from first and last name with a single space.
            oboUser.fullName = response.alternate?.firstName + " " + response.alternate?.lastName
            oboUser.userId = response.alternate?.userId
            oboUser.email = response.alternate?.email
            oboUser.phone = response.alternate?.phone
            intent.putExtra("delegation_start_time", response.startDate)
            intent.putExtra("delegation_end_time", response.endDate)
            intent.putExtra("obo_myself_data", oboUser)
            startActivityForResult(intent, 2)
            actionsDialog.dismiss()
        }

        // Opens the date picker for the same delegation, passing the alternate's id and display
        // name so only the dates change.
        view.findViewById<TextView>(R.id.edit_date_and_time_text_view).setOnClickListener {
            actionsDialog.dismiss()
            val intent = Intent(baseContext, DelegationDatePickActivity::class.java)
            intent.putExtra("alternate_user_id", response.alternate?.userId)
            intent.putExtra("delegation_user_id", response.id)
            intent.putExtra("person_picker_action_mode", "delegation_update_pref")
            intent.putExtra("delegation_name", response.alternate?.firstName + " " + response.alternate?.lastName)
            intent.putExtra("delegation_start_time", response.startDate)
            intent.putExtra("delegation_end_time", response.endDate)
            startActivityForResult(intent, 2)
        }

        // Asks for confirmation before cancelling. The alternate's name is bolded in the dialog
        // message and reused for the success banner.
        view.findViewById<TextView>(R.id.cancel_approver_text_view).setOnClickListener {
            ApprovalDelegationConfirmationDialogFragment.Builder()
                    .title(getString(R.string.delegation_action_cancel_approver_confirmation_title))
                    .message(formatCancelMessage(R.string.delegation_action_cancel_approver_confirmation_message,
                            response.alternate?.fullName!!, this))
                    .negativeText(getString(R.string.delegation_action_cancel_approver_confirmation_negative_text))
                    .positiveText(getString(R.string.delegation_action_cancel_approver_confirmation_positive_text))
                    .onClickListener(object : ApprovalDelegationConfirmationDialogFragment.OnClickListener {
                        // Declining only closes the confirmation; nothing is sent.
                        override fun onNegativeClicked(v: View?) {
                        }

                        override fun onPositiveClicked(v: View?) {
                            cancelApprover(response.id, response.alternate?.fullName!!)
                            actionsDialog.dismiss()
                        }
                    }).builder().show(supportFragmentManager, "ApprovalDelegationConfirmationDialogFragment")

            // The sheet closes as soon as the confirmation is shown, so the dismiss in the
            // positive callback acts on a sheet that is already closed.
            actionsDialog.dismiss()
        }

        return actionsDialog
    }

    /**
     * On success, shows a banner with the name in bold and refetches the list. On error, shows an
     * error banner and leaves the list as it was.
     */
    private fun cancelApprover(id: String, name: String) {
        mDataProvider.cancelAlternateApprover(object : DataListener<Void> {
            override fun onSuccess(response: Void?) {
                showSuccessBanner(formatCancelMessage(
                        R.string.delegation_action_cancel_approver_success_message, name, this@ApprovalDelegationActivity), this@ApprovalDelegationActivity)
                update()
            }

            override fun onError(errorCode: ErrorCode?) {
                showErrorBanner(R.string.delegation_action_cancel_approver_error, this@ApprovalDelegationActivity)
            }
        }, id)
    }

    /**
     * The banner and text helpers are static and take the activity explicitly, so the listener
     * objects above can call them.
     */
    companion object {

        private fun showErrorBanner(errorResId: Int, activity: AppCompatActivity) {
            // Error banners use the error transition and icon. Every banner here attaches to
            // R.id.content_view, lasts LONG and has a close button.
            SituationalAlert(activity, R.id.content_view, R.drawable.situational_alert_error_transition)
                    .addDuration(SituationalAlertDuration.LONG)
                    .addIcon(R.drawable.ic_alert_error)
                    .addMessage(activity.getString(errorResId))
                    .addActionButton(R.drawable.ic_close_white)
                    .show()
        }

        private fun showSuccessBanner(message: CharSequence, activity: AppCompatActivity) {
            SituationalAlert(activity, R.id.content_view, R.drawable.situational_alert_success_transition)
                    .addDuration(SituationalAlertDuration.LONG)
                    .addIcon(R.drawable.ic_alert_success)
                    .addMessage(message)
                    .addActionButton(R.drawable.ic_close_white)
                    .show()
        }

        /**
         * The edited time is read from the returned intent and placed in bold in the message.
         */
        private fun showTimeEditedBanner(activity: AppCompatActivity, data: Intent?) {
            SituationalAlert(activity, R.id.content_view, R.drawable.situational_alert_success_transition)
                    .addDuration(SituationalAlertDuration.LONG)
                    .addIcon(R.drawable.ic_alert_success)
                    .addMessage(formatTimeEditedMessage(activity, data))
                    .addActionButton(R.drawable.ic_close_white)
                    .show()
        }

        private fun showPersonEditedBanner(activity: AppCompatActivity, data: Intent?) {
            SituationalAlert(activity, R.id.content_view, R.drawable.situational_alert_success_transition)
                    .addDuration(SituationalAlertDuration.LONG)
                    .addIcon(R.drawable.ic_alert_success)
                    .addMessage(formatPersonEditedMessage(activity, data))
                    .addActionButton(R.drawable.ic_close_white)
                    .show()
        }

        private fun formatTimeEditedMessage(activity: AppCompatActivity, data: Intent?): CharSequence {
            // A missing intent, missing extras or missing key all give an empty string.
            val timeEdited = data?.extras?.getString("timeEdited") ?: ""
            val spannableMessage = SpannableString(activity.getString(R.string.delegation_action_date_update_approver_success_message, timeEdited))
            return boldText(timeEdited, spannableMessage)
        }

        private fun formatPersonEditedMessage(activity: AppCompatActivity, data: Intent?): CharSequence {
            val personFirstEdited = data?.extras?.getString("personFirstEdited") ?: ""
            val personSecondEdited = data?.extras?.getString("personSecondEdited") ?: ""
            // The template receives the second name as its first argument and the first name as
            // its second. Both names are then bolded on the same SpannableString.
            val spannableMessage = SpannableString(activity.getString(R.string.delegation_action_update_approver_success_message, personSecondEdited, personFirstEdited))
            val spannableMessageWithFirstNameBold = boldText(personFirstEdited, spannableMessage)
            return boldText(personSecondEdited, spannableMessageWithFirstNameBold)
        }

        private fun formatCancelMessage(resId: Int, name: String, activity: AppCompatActivity): CharSequence {
            // Formats the given string resource with the name and bolds that name. It is used for
            // both the confirmation message and the success banner.
            val spannableMessage = SpannableString(activity.getString(resId, name))
            return boldText(name, spannableMessage)
        }

        /**
         * Styles only the first occurrence of boldText. It adds the span to the string passed in
         * and returns that same object, which lets formatPersonEditedMessage chain two calls.
         */
        private fun boldText(boldText: String, spannableString: SpannableString): SpannableString {
            val start = spannableString.indexOf(boldText)
            // Example: for "Alex" in "Delegation to Alex cancelled", start is 14 and end is 18, so
            // exactly the four letters are bold.
            val end = start + boldText.length
            // SPAN_EXCLUSIVE_EXCLUSIVE stops the bold from spreading to text inserted at either
            // edge.
            spannableString.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return spannableString
        }

    }

}
