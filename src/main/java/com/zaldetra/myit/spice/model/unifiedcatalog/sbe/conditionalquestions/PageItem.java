/*
 * Holds one question's definition, its current answer and its attached files, and moves all of it
 * between components as a Parcel. Answers change through the setters and getMetaData, while the
 * Parcel constructor and writeToParcel carry every field in one fixed order. The metaData map is
 * flattened into two parallel lists, values first and then keys, and is rebuilt pair by pair on
 * read so the LinkedHashMap keeps its entry order.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetra.myit.data.model.unifiedcatalog.shoppingcart.SBERequestAnswer.Metadata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One question of a questionnaire page, with its current answer. defaultAnswer holds a single
 * answer, defaultAnswers every answer; metaData holds the attached files by content id.
 */
public class PageItem implements Parcelable {

    private String id;
    private PageItemTypeEnum type;
    private String label;
    private String title;
    private String description;
    private boolean required;
    private boolean readOnly;
    private boolean visible;
    private String defaultAnswer;
    private List<String> defaultAnswers;
    private String errorDescription;
    private List<Options> options;
    private Map<String, Metadata> metaData;
    private String maxLength;
    private int lookupThreshold;
    private AnswerSourceType answerSource;

    protected PageItem(Parcel in) {
        id = in.readString();
        // Enums travel as Serializable; the cast works because writeToParcel wrote a
        // PageItemTypeEnum at this exact position.
        type = (PageItemTypeEnum) in.readSerializable();
        label = in.readString();
        title = in.readString();
        description = in.readString();
        // Each flag was written as one byte, and any nonzero byte reads back as true, in the order
        // required, readOnly, visible.
        required = in.readByte() != 0;
        readOnly = in.readByte() != 0;
        visible = in.readByte() != 0;
        defaultAnswer = in.readString();
        defaultAnswers = in.createStringArrayList();
        errorDescription = in.readString();
        options = in.createTypedArrayList(Options.CREATOR);
        // The files list comes before the keys list, matching the write side; both lists come from
        // the same map, so index i of one pairs with index i of the other.
        List<Metadata> files = in.createTypedArrayList(Metadata.CREATOR);
        List<String> keys = in.createStringArrayList();
        // A null files list means the map was null when written, so metaData stays null and
        // getMetaData creates it later. For example, entries {c1: fileA, c2: fileB} are written as
        // [fileA, fileB] and [c1, c2], and this loop puts c1 and then c2 back in that order.
        if (files != null) {
            metaData = new LinkedHashMap<>();
            for (int i = 0; i < files.size(); i++) {
                metaData.put(keys.get(i), files.get(i));
            }
        }
        // Reading resumes after both map lists, and these last three fields must keep this order
        // on both sides.
        maxLength = in.readString();
        lookupThreshold = in.readInt();
        answerSource = (AnswerSourceType) in.readSerializable();
    }

    public static final Creator<PageItem> CREATOR = new Creator<PageItem>() {
        @Override
        public PageItem createFromParcel(Parcel in) {
            return new PageItem(in);
        }

        @Override
        public PageItem[] newArray(int size) {
            return new PageItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeSerializable(type);
        dest.writeString(label);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeByte((byte) (required ? 1 : 0));
        dest.writeByte((byte) (readOnly ? 1 : 0));
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeString(defaultAnswer);
        dest.writeStringList(defaultAnswers);
        dest.writeString(errorDescription);
        dest.writeTypedList(options);
        // Values and keys are copied from the same LinkedHashMap, whose iteration order is fixed,
        // so the two lists line up by index; null is written for both when there is no map.
        dest.writeTypedList(metaData == null ? null : new ArrayList<>(metaData.values()));
        dest.writeStringList(metaData == null ? null : new ArrayList<>(metaData.keySet()));
        dest.writeString(maxLength);
        dest.writeInt(lookupThreshold);
        dest.writeSerializable(answerSource);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public PageItemTypeEnum getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getDefaultAnswer() {
        return defaultAnswer;
    }

    public void setDefaultAnswer(String defaultAnswer) {
        this.defaultAnswer = defaultAnswer;
    }

    public List<String> getDefaultAnswers() {
        return defaultAnswers;
    }

    public void setDefaultAnswers(List<String> defaultAnswers) {
        this.defaultAnswers = defaultAnswers;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public List<Options> getOptions() {
        return options;
    }

    public void setOptions(List<Options> options) {
        this.options = options;
    }

    /**
     * Created empty on first use, so uploads can always add to it.
     */
    public Map<String, Metadata> getMetaData() {
        // Because the map is created here on demand, calling this getter also changes what
        // writeToParcel writes: an empty map is parceled as two empty lists instead of two nulls.
        if (metaData == null) {
            metaData = new LinkedHashMap<>();
        }
        return metaData;
    }

    public String getMaxLength() {
        return maxLength;
    }

    public int getLookupThreshold() {
        return lookupThreshold;
    }

    public AnswerSourceType getAnswerSource() {
        return answerSource;
    }

    public void setAnswerSource(AnswerSourceType answerSource) {
        this.answerSource = answerSource;
    }
}
