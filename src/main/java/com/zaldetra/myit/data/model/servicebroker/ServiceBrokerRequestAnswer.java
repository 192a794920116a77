/*
 * Holds one answer to a service broker request question and turns its display value into
 * user-facing text according to the question's format code. getDisplayValue chooses a branch by
 * format: date and time answers are parsed from UTC strings and shown in the device locale,
 * multi-select and attachment answers are joined line by line, and every other format has its HTML
 * stripped. The object is Parcelable, and the private Parcel constructor must read the fields in
 * exactly the order writeToParcel writes them.
 */
package com.zaldetra.myit.data.model.servicebroker;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import com.zaldetra.myit.vo.ServiceRequestDefinitionQuestion;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Model of a question from a Service Broker Request.
 */
public class ServiceBrokerRequestAnswer implements Parcelable {

    /**
     * Parse pattern for date-time answers. The T and Z are quoted literals, so the time zone comes
     * from the UTC zone set on the parser, not from the text.
     */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private static final String DATE_ONLY_FORMAT = "yyyy-MM-dd";

    private static final String TIME_ONLY_FORMAT = "HH:mm:ss";

    private String providerSourceName;

    private String questionId;

    private List<String> values;

    private String value;

    /**
     * Format code compared against the QUESTION_TYPE constants of ServiceRequestDefinitionQuestion
     * to choose how getDisplayValue renders the answer.
     */
    private int format;

    private String questionText;

    private String displayTimeZone;

    private boolean isHidden;

    private String srId;

    private int order;

    private String displayValue;

    private List<String> displayValues;

    private String id;

    public static final Parcelable.Creator<ServiceBrokerRequestAnswer> CREATOR = new Creator<ServiceBrokerRequestAnswer>() {
        @Override
        public ServiceBrokerRequestAnswer createFromParcel(Parcel source) {
            return new ServiceBrokerRequestAnswer(source);
        }

        @Override
        public ServiceBrokerRequestAnswer[] newArray(int size) {
            return new ServiceBrokerRequestAnswer[size];
        }
    };

    /**
     * Called only through CREATOR. The order here mirrors writeToParcel field by field, including
     * value and order at the end; isHidden travels as a byte, where nonzero means true.
     */
    private ServiceBrokerRequestAnswer(Parcel source) {
        providerSourceName = source.readString();
        questionId = source.readString();
        values = source.createStringArrayList();
        format = source.readInt();
        questionText = source.readString();
        displayTimeZone = source.readString();
        isHidden = source.readByte() != 0;
        srId = source.readString();
        displayValue = source.readString();
        displayValues = source.createStringArrayList();
        id = source.readString();
        value = source.readString();
        order = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(providerSourceName);
        dest.writeString(questionId);
        dest.writeStringList(values);
        dest.writeInt(format);
        dest.writeString(questionText);
        dest.writeString(displayTimeZone);
        dest.writeByte((byte) (isHidden ? 1 : 0));
        dest.writeString(srId);
        dest.writeString(displayValue);
        dest.writeStringList(displayValues);
        dest.writeString(id);
        dest.writeString(value);
        dest.writeInt(order);
    }

    public String getProviderSourceName() {
        return providerSourceName;
    }

    public void setProviderSourceName(String providerSourceName) {
        this.providerSourceName = providerSourceName;
    }

    public String getDisplayValue() {
        // Date-time answers are parsed as UTC but formatted in the default time zone, so the user
        // sees local time.
        if (format == ServiceRequestDefinitionQuestion.QUESTION_TYPE_DATE_TIME) {
            DateFormat formatter =
                    SimpleDateFormat.getDateTimeInstance();
            return getDateTimeDisplayValue(DATE_TIME_FORMAT, formatter);
        } else if (format == ServiceRequestDefinitionQuestion.QUESTION_TYPE_DATE_ONLY) {
            DateFormat formatter =
                    SimpleDateFormat.getDateInstance();
            // Date-only and time-only answers are both parsed and formatted in UTC, so the stored
            // value is shown unshifted. For example, a time of 14:05:00 stays 14:05 on a device
            // two hours ahead instead of becoming 16:05.
            formatter.setTimeZone(getUtcTimeZone());
            return getDateTimeDisplayValue(DATE_ONLY_FORMAT, formatter);
        } else if (format == ServiceRequestDefinitionQuestion.QUESTION_TYPE_TIME_ONLY) {
            DateFormat formatter = SimpleDateFormat.getTimeInstance();
            formatter.setTimeZone(getUtcTimeZone());
            return getDateTimeDisplayValue(TIME_ONLY_FORMAT, formatter);
        } else if (format == ServiceRequestDefinitionQuestion.QUESTION_TYPE_MULTI_SELECT
                || format == ServiceRequestDefinitionQuestion.QUESTION_TYPE_ATTACHMENT) {
            // selection formats: one display value per line
            StringBuilder sb = new StringBuilder();
            // Puts a newline between each pair of values and none after the last, so A, B and C
            // give three lines with no trailing newline, and an empty list gives an empty string.
            for (int i = 0; i < displayValues.size(); i++) {
                if (i == displayValues.size() - 1) {
                    sb.append(displayValues.get(i));
                } else {
                    sb.append(displayValues.get(i)).append("\n");
                }
            }
            return sb.toString();
        }
        // Any other format shows displayValue with HTML markup removed and entities decoded, so "a
        // &amp; b" becomes "a & b".
        return Html.fromHtml(displayValue).toString();
    }

    public int getFormat() {
        return format;
    }

    public String getQuestionText() {
        return questionText;
    }

    public List<String> getValues() {
        return values;
    }

    public List<String> getDisplayValues() {
        return displayValues;
    }

    /**
     * The format parameter is a pattern string and hides the int field of the same name. The
     * parser uses the default locale with UTC; when displayValue does not match the pattern, the
     * stack trace is printed and the raw displayValue is returned unformatted.
     */
    private String getDateTimeDisplayValue(String format, DateFormat formatter) {
        try {
            SimpleDateFormat inputFormatter = new SimpleDateFormat(format, Locale.getDefault());
            //dateTime in server is saved in UTC
            inputFormatter.setTimeZone(getUtcTimeZone());
            return formatter.format(inputFormatter.parse(displayValue));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return displayValue;
    }

    private TimeZone getUtcTimeZone() {
        return TimeZone.getTimeZone("UTC");
    }
}
