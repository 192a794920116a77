/*
 * Holds one labelled row of a request's details, a question or label with its answer text and an
 * optional attachment, which can be passed between Android components as a Parcelable.
 * AnswerFormat maps answer types to the integers 0 and 8 and back, and any other integer becomes
 * UNKNOWN. Equality and hashing cover all three fields, so two rows with the same text but
 * different attachments are different.
 */
package com.zaldetra.myit.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

public class MoreDetailsPair implements Parcelable {

    public final String question;
    public final String answer;
    /**
     * Unlike question and answer, this can change after construction, and changing it also changes
     * equals and hashCode results.
     */
    public AttachmentAnswer attachmentAnswer;


    public enum AnswerFormat {
        TEXT, DATE, UNKNOWN;

        private static final int TYPE_DATE = 8;
        private static final int TYPE_TEXT = 0;
        private static final int TYPE_UNKNOWN = -1;

        /**
         * Round-trips with getAnswerType: TEXT gives 0 and back to TEXT, DATE gives 8 and back to
         * DATE, and UNKNOWN gives -1, which maps back to UNKNOWN.
         */
        public int getIntValue() {

            switch (this) {
                case TEXT:
                    return TYPE_TEXT;
                case DATE:
                    return TYPE_DATE;
                default:
                    return TYPE_UNKNOWN;
            }
        }

        /**
         * Any integer other than 0 or 8, for example 7, gives UNKNOWN.
         */
        public static AnswerFormat getAnswerType(int pAnswerType) {
            switch (pAnswerType) {
                case TYPE_TEXT:
                    return AnswerFormat.TEXT;
                case TYPE_DATE:
                    return AnswerFormat.DATE;
                default:
                    return AnswerFormat.UNKNOWN;
            }
        }
    }


    public MoreDetailsPair(String pQuestion, String pAnswer) {
        this.question = pQuestion;
        this.answer = pAnswer;
    }

    /**
     * Reads the fields in the order writeToParcel writes them; the attachment is read with
     * AttachmentAnswer's class loader so its Parcelable class can be found.
     */
    protected MoreDetailsPair(Parcel in) {
        this.question = in.readString();
        this.answer = in.readString();
        this.attachmentAnswer = in.readParcelable(AttachmentAnswer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(question);
        dest.writeString(answer);
        dest.writeParcelable(attachmentAnswer, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MoreDetailsPair> CREATOR = new Creator<MoreDetailsPair>() {
        @Override
        public MoreDetailsPair createFromParcel(Parcel in) {
            return new MoreDetailsPair(in);
        }

        @Override
        public MoreDetailsPair[] newArray(int size) {
            return new MoreDetailsPair[size];
        }
    };

    public AttachmentAnswer getAttachmentAnswer() {
        return attachmentAnswer;
    }

    public void setAttachmentAnswer(AttachmentAnswer attachmentAnswer) {
        this.attachmentAnswer = attachmentAnswer;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MoreDetailsPair that = (MoreDetailsPair) o;

        // Fields that are null on both sides count as equal; null on only one side makes the pairs
        // unequal.
        if (question != null ? !question.equals(that.question) : that.question != null)
            return false;
        if (answer != null ? !answer.equals(that.answer) : that.answer != null)
            return false;
        return attachmentAnswer != null ? attachmentAnswer.equals(that.attachmentAnswer) : that.attachmentAnswer == null;

    }

    @Override
    public int hashCode() {
        // Combines the three fields with the usual multiply-by-31 scheme, counting a null field as
        // 0, so objects that are equal under equals get the same hash.
        int result = question != null ? question.hashCode() : 0;
        result = 31 * result + (answer != null ? answer.hashCode() : 0);
        result = 31 * result + (attachmentAnswer != null ? attachmentAnswer.hashCode() : 0);
        return result;
    }
}
