/*
 * Feeds a RecyclerView that lists approval delegations: a header row with the delegation count,
 * one row per ApprovalDelegationResponse, and a footer with an add button. getItemCount adds two
 * slots to the data set size, and getItemViewType maps position 0 to the header and position size
 * + 1 to the footer. onBindViewHolder shifts the positions in between down by one to index
 * myDataSet. Each row stores its response as the action icon's tag so the icon's click listener
 * can pass it to OnActionMenuClickListener. The footer button starts a person search activity for
 * result with request code 2.
 */
package com.zaldetra.myit.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zaldetra.myit.R
import com.zaldetra.myit.components.ProfileImageIcon
import com.zaldetra.myit.data.model.SocialItemType
import com.zaldetra.myit.data.model.response.ApprovalDelegationResponse
import com.zaldetra.myit.tasks.ProfileThumbnailTask
import com.zaldetra.myit.util.DateUtil
import java.util.TimeZone

internal class ApprovalDelegationAdapter(private val myDataSet: List<ApprovalDelegationResponse>, val activity: ApprovalDelegationActivity, val onActionMenuClickListener: ApprovalDelegationAdapter.OnActionMenuClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Integer view type keys returned by getItemViewType; HEADER is never matched explicitly,
     * because onCreateViewHolder treats it as the fallback.
     */
    private object ViewTypes {
        internal const val HEADER = 1
        internal const val NORMAL = 2
        internal const val FOOTER = 3
    }

    /**
     * Any view type other than NORMAL or FOOTER, including HEADER, inflates the header layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        when (viewType) {
            ViewTypes.NORMAL -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.approval_delegation_list_item, parent, false)
                viewHolder = NormalViewHolder(view)
            }
            ViewTypes.FOOTER -> {
                val footer = LayoutInflater.from(parent.context).inflate(R.layout.approval_delegation_list_footer, parent, false)
                viewHolder = FooterViewHolder(footer)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.approval_delegation_list_header, parent, false)
                viewHolder = HeaderViewHolder(view)
            }
        }

        return viewHolder!!
    }

    /**
     * Implemented by the caller to receive the delegation whose overflow icon was tapped in a
     * normal row.
     */
    interface OnActionMenuClickListener {
        fun onActionMenuClicked(response: ApprovalDelegationResponse)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Normal rows start at position 1 because the header takes position 0, so position 1 reads
        // myDataSet[0].
        if (holder is NormalViewHolder) {
            // position 0 is the header
            val `object` = myDataSet[position - 1]

            if (holder.approverNameView != null)
                holder.approverNameView!!.text = `object`.alternate?.firstName + " " + `object`.alternate?.lastName
            // Both dates use the device's default time zone and the pattern from the
            // delegation_list_date string resource.
            val formatter = DateUtil.getDateString(`object`.startDate, TimeZone.getDefault(), holder.approverProfileView?.context?.getString(R.string.delegation_list_date))

            val format = DateUtil.getDateString(`object`.endDate, TimeZone.getDefault(), holder.approverProfileView?.context?.getString(R.string.delegation_list_date))
            holder.approverFromView?.setText(formatter)
            holder.approverToView?.setText(format)
            // Delegations limited to one process show coveringProcessName after the label; the
            // other branch shows the "all approvers" string instead.
            if (!`object`.coveringAllProcesses) {


                val processList = holder.approverCoveringView?.context?.getString(R.string.delegation_app_covering_approvers) + " " + `object`.coveringProcessName
                val spannableString = SpannableString(processList)

                val foregroundColorSpanText2 = ForegroundColorSpan(holder.approverCoveringView?.getResources()!!.getColor(R.color.black))

                // Only the label prefix is colored black: the span runs from 0 to the label's
                // length, so the space and process name after it keep the view's own color.
                spannableString.setSpan(foregroundColorSpanText2, 0, holder.approverCoveringView?.context?.getString(R.string.delegation_app_covering_approvers)!!.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                holder.approverCoveringView?.setText(spannableString)
            } else {

                val processList = holder.approverCoveringView?.context?.getString(R.string.delegation_app_covering_approvers) + " " + holder.approverCoveringView?.context?.getString(R.string.delegation_app_covering_all_approvers)
                val spannableString = SpannableString(processList)

                val foregroundColorSpanText2 = ForegroundColorSpan(holder.approverCoveringView?.getResources()!!.getColor(R.color.black))

                spannableString.setSpan(foregroundColorSpanText2, 0, holder.approverCoveringView?.context?.getString(R.string.delegation_app_covering_approvers)!!.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                holder.approverCoveringView?.setText(spannableString)
            }

            // Reset on every bind because holders are reused across positions, so the row shows
            // the placeholder until ProfileThumbnailTask sets this person's image.
            holder.approverProfileView?.setImageResource(R.drawable.placeholder_profile_70)

            // set the thumbnail
            ProfileThumbnailTask(holder.approverProfileView?.context, `object`.alternate?.loginId, holder.approverProfileView, SocialItemType.PEOPLE).execute()

            // Must be set on every bind, because the click listener in NormalViewHolder reads this
            // tag at click time to find the row's delegation.
            holder.approverActionView?.setTag(`object`)


        }
        // The header count is itemCount - 2, which equals myDataSet.size; for example, 3
        // delegations give itemCount 5 and a count of 3.
        if (holder is HeaderViewHolder) {
            if (itemCount > 2) {
                val str = holder.viewCounter?.resources?.getQuantityString(R.plurals.approval, itemCount - 2, itemCount - 2)
                val text = holder.viewCounter?.context?.getString(R.string.delegation_app_bar_header2, itemCount - 2) + " " + str

                val spannableString = SpannableString(text)

                val delegation = spannableString.toString()
                // Bolds the first occurrence of the count's digits up to the next space, so for a
                // count of 12 the characters "12" are bold.
                val start = delegation.indexOf((itemCount - 2).toString() + "")
                val end = delegation.indexOf(" ", start)

                val boldSpan = StyleSpan(Typeface.BOLD)

                spannableString.setSpan(boldSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                holder.viewCounter?.text = spannableString
                // The spacer is shown only when there is at least one delegation row and hidden in
                // the empty state.
                holder.spacerForRC?.visibility = View.VISIBLE
            } else {
                holder.viewCounter?.text = holder.viewCounter?.context?.getString(R.string.delegation_app_no_approvers)
                holder.spacerForRC?.visibility = View.GONE
            }

        }

    }

    override fun getItemCount(): Int {
        // Header and footer are always present, so an empty list still yields 2 items, the same
        // result as 2 + 0.
        return if (myDataSet.isEmpty()) 2 else 2 + myDataSet.size
    }

    override fun getItemViewType(position: Int): Int {
        // The footer test comes first; with an empty data set the footer sits at position 1 and
        // the header at 0, and no normal rows exist.
        return if (position == myDataSet.size + 1) ViewTypes.FOOTER else if (position == 0) ViewTypes.HEADER else ViewTypes.NORMAL
    }

    /**
     * Holds the header's count text and the spacer whose visibility depends on whether any
     * delegations exist.
     */
    inner class HeaderViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var viewCounter: TextView? = null
        var spacerForRC: View? = null

        init {
            viewCounter = itemView.findViewById<TextView>(R.id.alternate_aprover_count_text)
            spacerForRC = itemView.findViewById<View>(R.id.spacer_for_rc)
        }
    }

    /**
     * Views are looked up once at creation; the click listener is also attached once and resolves
     * the delegation from the tag when tapped, so a recycled holder reports whichever delegation
     * was bound last.
     */
    inner class NormalViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var approverNameView: TextView? = null
        var approverFromView: TextView? = null
        var approverToView: TextView? = null
        var approverCoveringView: TextView? = null
        var approverActionView: ImageView? = null
        var approverProfileView: ProfileImageIcon? = null

        init {
            approverNameView = itemView.findViewById(R.id.approval_delegation_title)
            approverFromView = itemView.findViewById(R.id.delegation_from)
            approverToView = itemView.findViewById(R.id.delegation_to)
            approverCoveringView = itemView.findViewById(R.id.delegation_covering)
            approverActionView = itemView.findViewById(R.id.moreOptionsImageView)
            approverProfileView = itemView.findViewById(R.id.delegation_profile_icon)

            approverActionView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    onActionMenuClickListener.onActionMenuClicked((approverActionView!!.getTag()) as ApprovalDelegationResponse)
                }
            })
        }

    }

    /**
     * Holds the footer's add button, wired once when the holder is created.
     */
    internal inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var addApprover: View? = null

        init {
            addApprover = itemView.findViewById(R.id.add_delegation_approver)

            addApprover?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val intent = Intent(addApprover?.context, ImpersonationOBOSearchActivity::class.java)
                    intent.putExtra("person_picker_action_mode", "delegation_create_pref")
                    // The result comes back to the activity's onActivityResult under request code
                    // 2, and the extra pair tells the search screen which picker mode to use.
                    activity.startActivityForResult(intent, 2)
                }
            })
        }
    }
}
