/*
 * Holds one request question with its type, label, selectable options, chosen answers and
 * attachment metadata, and carries it between screens through Android Parcels. The outer class and
 * its nested Metadata and Option each write their fields in writeToParcel and read them back in a
 * Parcel constructor in the same order. Each CREATOR connects the framework to that constructor.
 * Lists of options and metadata are handled by the element type's CREATOR and writeToParcel. On
 * the outer class only answers has a setter; the other fields have getters only.
 */
package com.zaldetra.myit.data.model.unifiedcatalog.shoppingcart;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents an answer to a request question.
 * Made [Parcelable] so it can be passed between screens.
 */
public class SBERequestAnswer implements Parcelable {

    /**
     * Ids are longs and travel as Parcel longs; the list fields start empty, so an instance from
     * the no-arg constructor never returns null lists.
     */
    private long questionnaireId;
    private long questionId;
    private String questionType;
    private String label;
    private List<Option> options = new ArrayList<>();
    private List<String> answers = new ArrayList<>();
    private List<Metadata> metadata = new ArrayList<>();

    public SBERequestAnswer() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later read. A list written as null comes back null, not empty.
     */
    protected SBERequestAnswer(Parcel in) {
        questionnaireId = in.readLong();
        questionId = in.readLong();
        questionType = in.readString();
        label = in.readString();
        options = in.createTypedArrayList(Option.CREATOR);
        answers = in.createStringArrayList();
        metadata = in.createTypedArrayList(Metadata.CREATOR);
    }

    public long getQuestionnaireId() {
        return questionnaireId;
    }

    public long getQuestionId() {
        return questionId;
    }

    public String getQuestionType() {
        return questionType;
    }

    public String getLabel() {
        return label;
    }

    public List<Option> getOptions() {
        return options;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller alter this answer.
     */
    public List<String> getAnswers() {
        return answers;
    }

    public List<Metadata> getMetadata() {
        return metadata;
    }

    /**
     * A null argument is ignored, so the previous list (initially empty) stays in place; a
     * non-null list is stored by reference.
     */
    public void setAnswers(List<String> answers) {
        if (answers == null) {
            return;
        }
        this.answers = answers;
    }

    /**
     * Required by Parcelable: the framework calls createFromParcel to rebuild an instance and
     * newArray to allocate typed arrays of the given size.
     */
    public static final Creator<SBERequestAnswer> CREATOR = new Creator<SBERequestAnswer>() {
        @Override
        public SBERequestAnswer createFromParcel(Parcel in) {
            return new SBERequestAnswer(in);
        }

        @Override
        public SBERequestAnswer[] newArray(int size) {
            return new SBERequestAnswer[size];
        }
    };

    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is unused; the order of these writes defines the layout that the Parcel constructor
     * reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(questionnaireId);
        dest.writeLong(questionId);
        dest.writeString(questionType);
        dest.writeString(label);
        dest.writeTypedList(options);
        dest.writeStringList(answers);
        dest.writeTypedList(metadata);
    }

    /**
     * Metadata of an answer: content id, file name, mime type and state.
     */
    public static class Metadata implements Parcelable {
        private String contentId;
        private String fileName;
        private String mimeType;
        private State state;

        public Metadata() {
        }

        /**
         * Reads in writeToParcel order; state comes back through Java serialization, and a null
         * state round-trips as null.
         */
        public Metadata(Parcel in) {
            contentId = in.readString();
            fileName = in.readString();
            mimeType = in.readString();
            state = (State) in.readSerializable();
        }

        public static final Creator<Metadata> CREATOR = new Creator<Metadata>() {
            @Override
            public Metadata createFromParcel(Parcel in) {
                return new Metadata(in);
            }

            @Override
            public Metadata[] newArray(int size) {
                return new Metadata[size];
            }
        };

        /**
         * Set Content id value.
         *
         * @param contentId Content id value.
         */
        public void setContentId(String contentId) {
            this.contentId = contentId;
        }

        /**
         * Set File name value.
         *
         * @param fileName File Name value.
         */
        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        /**
         * Set Mime type value.
         *
         * @param mimeType Mime type value.
         */
        public void setMimeType(String mimeType) {
            this.mimeType = mimeType;
        }

        /**
         * Get Content id value.
         *
         * @return Content id value.
         */
        public String getContentId() {
            return contentId;
        }

        /**
         * Get File Name value.
         *
         * @return File Name Value.
         */
        public String getFileName() {
            return fileName;
        }

        /**
         * Get Mime type value.
         *
         * @return Mime type value.
         */
        public String getMimeType() {
            return mimeType;
        }

        /**
         * Set State value.
         *
         * @param state state value.
         */
        public void setState(State state) {
            this.state = state;
        }

        /**
         * Get State value.
         *
         * @return state value.
         */
        public State getState() {
            return state;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(contentId);
            dest.writeString(fileName);
            dest.writeString(mimeType);
            // The enum is written through Java serialization rather than as its name or ordinal.
            dest.writeSerializable(state);
        }

        /**
         * The values are stored and parcelled as they stand; the shown code attaches no logic to
         * them.
         */
        public enum State {
            IN_PROGRESS, SUCCESS, FAILED, DELETED
        }
    }

    /**
     * Represents question option.
     * Contains data and display(label) value
     */
    public static class Option implements Parcelable {
        private String dataValue;
        private String displayValue;

        /**
         * This is the only declared constructor, so in the shown code an Option is built only from
         * a Parcel; dataValue is read before displayValue to match writeToParcel.
         */
        protected Option(Parcel in) {
            dataValue = in.readString();
            displayValue = in.readString();
        }

        public static final Creator<Option> CREATOR = new Creator<Option>() {
            @Override
            public Option createFromParcel(Parcel in) {
                return new Option(in);
            }

            @Override
            public Option[] newArray(int size) {
                return new Option[size];
            }
        };

        /**
         * Returns field.
         *
         * @return String.
         */
        public String getDataValue() {
            return dataValue;
        }

        /**
         * Returns field.
         *
         * @return String.
         */
        public String getDisplayValue() {
            return displayValue;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(dataValue);
            dest.writeString(displayValue);
        }
    }
}
