/*
 * Models one price line: amount and currency as strings, a payment type, a schedule, a free-label
 * text and a primary flag, all parcelled in a fixed field order. addTo sums compatible lines into
 * a target total and first fills the target's missing fields from the line being added.
 * getPaymentType reports Recurring prices that are not positive as Free, while addTo compares the
 * raw stored field.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.sbe;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaldetra.myit.spice.model.unifiedcatalog.extdata.SbeExtData;

public class ProfilePrice implements Parcelable {
    /**
     * Schedule labels. addTo compares paymentSchedule ignoring case, so "monthly" matches MONTHLY.
     */
    public static final String MONTHLY = "Monthly";
    public static final String YEARLY = "Yearly";

    private SbeExtData.PaymentType paymentType;
    private String freeLabelText;
    private String price;
    private String currency;
    private String paymentSchedule;
    /**
     * Used only in the parcel, where it is written as one byte: 1 for true, 0 for false.
     */
    private boolean isPrimary;

    public static final Parcelable.Creator<ProfilePrice> CREATOR = new Parcelable.Creator<ProfilePrice>() {
        @Override
        public ProfilePrice createFromParcel(Parcel source) {
            return new ProfilePrice(source);
        }

        @Override
        public ProfilePrice[] newArray(int size) {
            return new ProfilePrice[size];
        }
    };

    public ProfilePrice() {
    }

    public ProfilePrice(Parcel in) {
        paymentType = (SbeExtData.PaymentType) in.readSerializable();
        freeLabelText = in.readString();
        price = in.readString();
        currency = in.readString();
        paymentSchedule = in.readString();
        isPrimary = in.readByte() != 0;
    }

    public SbeExtData.PaymentType getPaymentType() {
        //for recurring payment type, if price = 0, change payment type to free
        if (paymentType == SbeExtData.PaymentType.Recurring) {
            // Any value that is not positive counts as free, for example "0" or "-5". A Recurring
            // line whose price is null is also reported as Free. Other payment types come back
            // unchanged whatever the price.
            if (price == null || !(Float.parseFloat(price) > 0)) {
                return SbeExtData.PaymentType.Free;
            }
        }
        return paymentType;
    }

    public void setPaymentType(SbeExtData.PaymentType paymentType) {
        this.paymentType = paymentType;
    }

    public String getFreeLabelText() {
        return freeLabelText;
    }

    public void setFreeLabelText(String freeLabelText) {
        this.freeLabelText = freeLabelText;
    }

    /**
     * Returns true when this line was merged or adds nothing, and false when it does not match
     * target. Target is changed in either case. Example: target price "10", this price "2.5" and
     * quantity 3, with the same type, schedule and currency, gives target price 10 + 2.5 * 3 =
     * "17.5".
     */
    public boolean addTo(ProfilePrice target, long quantity) {
        // The defaults are filled before any check, so a blank target takes on this line's
        // currency, type and schedule, and the comparisons below then pass. This also means a
        // false result can still leave target modified.
        if (target.price == null) {
            target.setPrice("0");
        }
        if (target.currency == null) {
            target.setCurrency(this.currency);
        }
        if (target.paymentType == null) {
            target.setPaymentType(this.paymentType);
        }
        if (TextUtils.isEmpty(target.freeLabelText)) {
            target.setFreeLabelText(this.freeLabelText);
        }
        if (target.paymentSchedule == null) {
            target.setPaymentSchedule(this.paymentSchedule);
        }
        // A missing or zero price adds nothing, so it is accepted whatever the type, schedule or
        // currency.
        if (this.price == null) {
            return true;
        }

        double price = Double.parseDouble(this.price);

        if (price == 0) {
            return true;
        }
        if (this.paymentType != target.paymentType) {
            return false;
        }
        // Two null schedules count as equal, while a null on only one side is a mismatch. Currency
        // below follows the same rule.
        if (!(this.paymentSchedule == null && target.paymentSchedule == null
                || this.paymentSchedule != null && this.paymentSchedule.equalsIgnoreCase(target.paymentSchedule))) {
            return false;
        }
        if (!(this.currency == null && target.currency == null
                || this.currency != null && this.currency.equalsIgnoreCase(target.currency))) {
            return false;
        }
        // The sum is stored as a Double string, so whole results carry a decimal part: "0" plus 4
        // * 1 becomes "4.0".
        target.setPrice(String.valueOf(Double.parseDouble(target.price) + price * quantity));
        return true;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Returns 0 for a null price. Unlike isValid, it does not catch the NumberFormatException that
     * parseDouble throws on non-numeric text.
     */
    public double getPriceValue() {
        if (price == null) {
            return 0;
        }
        return Double.parseDouble(price);
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPaymentSchedule() {
        return paymentSchedule;
    }

    public void setPaymentSchedule(String paymentSchedule) {
        this.paymentSchedule = paymentSchedule;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeSerializable(paymentType);
        parcel.writeString(freeLabelText);
        parcel.writeString(price);
        parcel.writeString(currency);
        parcel.writeString(paymentSchedule);
        parcel.writeByte(this.isPrimary ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * function to check profile price validation ;
     * price should >0 and not null ;
     *
     * @return true while profile price is valid
     */
    public boolean isValid() {
        // Null, empty or unparseable text and values of 0 or below all give false, for example "",
        // "abc" and "0", while "0.01" gives true.
        if (TextUtils.isEmpty(price)) {
            return false;
        }
        try {
            return Double.parseDouble(price) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
