/*
 * Shows a confirmation dialog that cannot be cancelled, with a title, a message and two labelled
 * buttons, and passes button clicks to an optional listener. Builder collects the four texts and
 * the listener, packs the texts into a parcelable Configuration stored in the fragment arguments,
 * and sets the listener directly on the new instance. When the view is created, init reads that
 * Configuration back, fills the text views and wires up the buttons. The negative and positive
 * buttons notify the listener and then dismiss, while the close button only dismisses.
 */
package com.zaldetra.myit.fragments

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.zaldetra.myit.R

class ApprovalDelegationConfirmationDialogFragment : DialogFragment()
{
    companion object
    {
        const val TAG = "ApprovalDelegationConfirmationDialogFragment"
        private const val ARGS_CONFIGURATION = "configuration"

        // The texts go into the arguments bundle, which the system restores with the fragment, but
        // the listener is only set as a field on this instance, so a fragment recreated from its
        // arguments alone starts with a null listener.
        private fun getInstance(configuration: Configuration,
                                onClickListener: OnClickListener?): ApprovalDelegationConfirmationDialogFragment
        {
            val bundle = Bundle()
            bundle.putParcelable(ARGS_CONFIGURATION, configuration)

            val fragment = ApprovalDelegationConfirmationDialogFragment()
            fragment.onClickListener = onClickListener
            fragment.arguments = bundle
            return fragment
        }
    }

    var onClickListener: OnClickListener? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        val view = inflater?.inflate(R.layout.view_approval_delegation_confirmation_dialog, container, false)!!

        init(view)

        // With cancelling turned off, the back key and touches outside do not close the dialog;
        // only the close, negative and positive buttons call dismiss.
        setCancelable(false)
        return view
    }

    private fun init(view: View)
    {
        // Both non-null assertions require the fragment to be created through getInstance; if the
        // arguments or the Configuration entry are missing, this throws as soon as the view is
        // created.
        val configuration = arguments!!.getParcelable<Configuration>(ARGS_CONFIGURATION)!!

        (view.findViewById(R.id.title_text_view) as TextView?)?.let {
            it.text = configuration.title
        }
        (view.findViewById(R.id.message_text_view) as TextView?)?.let {
            it.text = configuration.message
        }
        (view.findViewById(R.id.close_image_button) as ImageButton?)?.let {
            // Dismisses without notifying the listener, so neither a positive nor a negative
            // callback is made.
            it.setOnClickListener { dismiss() }
        }

        (view.findViewById(R.id.negative_button) as Button?)?.let {
            it.text = configuration.negativeText
        }
        (view.findViewById(R.id.negative_button) as Button?)?.let {
            // The listener runs before dismiss, while the dialog is still showing; with a null
            // listener the button only dismisses.
            it.setOnClickListener { v ->
                onClickListener?.onNegativeClicked(v)
                dismiss()
            }
        }
        (view.findViewById(R.id.positive_button) as Button?)?.let {
            it.text = configuration.positiveText
        }
        (view.findViewById(R.id.positive_button) as Button?)?.let {
            it.setOnClickListener { v ->
                onClickListener?.onPositiveClicked(v)
                dismiss()
            }
        }
    }

    interface OnClickListener
    {
        fun onPositiveClicked(v: View?)
        fun onNegativeClicked(v: View?)
    }

    private class Configuration(val title: String = "",
                                val message: CharSequence = "",
                                val negativeText: String = "",
                                val positiveText: String = "") : Parcelable
    {
        // Fields are read in the same order that writeToParcel writes them: title, message,
        // negative text, positive text. Changing the order on only one side would swap the texts.
        constructor(parcel: Parcel) : this(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!) {
        }
        override fun writeToParcel(parcel: Parcel, flags: Int)
        {
            parcel.writeString(title)
            // The message is flattened with toString, so any spans on a styled CharSequence are
            // lost and it is restored as a plain String.
            parcel.writeString(message.toString())
            parcel.writeString(negativeText)
            parcel.writeString(positiveText)
        }
        override fun describeContents(): Int
        {
            return 0
        }
        companion object CREATOR : Parcelable.Creator<Configuration> {
            override fun createFromParcel(parcel: Parcel): Configuration
            {
                return Configuration(parcel)
            }
            override fun newArray(size: Int): Array<Configuration?>
            {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The four text properties are lateinit with no defaults, so calling builder before title,
     * message, negativeText and positiveText are all set throws
     * UninitializedPropertyAccessException; the listener is optional.
     */
    class Builder
    {
        lateinit var title: String
        lateinit var message: CharSequence
        lateinit var negativeText: String
        lateinit var positiveText: String
        var onClickListener: OnClickListener? = null

        fun title(title: String): Builder
        {
            this.title = title
            return this
        }

        fun message(message: CharSequence): Builder
        {
            this.message = message
            return this
        }

        fun negativeText(negativeText: String): Builder
        {
            this.negativeText = negativeText
            return this
        }

        fun positiveText(positiveText: String): Builder
        {
            this.positiveText = positiveText
            return this
        }

        fun onClickListener(onClickListener: OnClickListener): Builder
        {
            this.onClickListener = onClickListener
            return this
        }

        // Returns a new fragment that is not yet shown; the caller must show it.
        fun builder(): ApprovalDelegationConfirmationDialogFragment
        {
            val configuration = Configuration(title, message, negativeText, positiveText)
            return ApprovalDelegationConfirmationDialogFragment.getInstance(
                    configuration, onClickListener)
        }
    }
}
