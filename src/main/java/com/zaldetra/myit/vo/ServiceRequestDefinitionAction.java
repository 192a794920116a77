/*
 * Describes one action attached to a service request definition: its id, owning definition id,
 * title, order, related question ids, trigger condition, type and trigger type. Instances come
 * either from a database cursor row or from a Parcel. populateFromCursor maps the text columns
 * onto the enums and falls back to a logged default for unknown text. writeToParcel and
 * readFromParcel handle the fields in the same order, and equality and hashing use only the id.
 */
package com.zaldetra.myit.vo;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.util.EnumSet;
import java.util.Locale;

/** Service request definition action object */
public class ServiceRequestDefinitionAction implements Parcelable
{
    /** The action title */
    private String title;

    /** The action order */
    private int order;

    /** The related questions ids */
    private String[] relatedQuestions;

    /** The action trigger condition */
    private String triggerCondition;

    /** The action trigger type */
    private TriggerType triggerType;

    /** The action type */
    private Type type;

    /** The action id */
    private String id;

    /**
     * Id of the owning service request definition, filled from the SERVICEREQUESTDEFINITIONID
     * column.
     */
    private String mSrdId;

    public ServiceRequestDefinitionAction()
    {

    }

    /**
     * Used by CREATOR to rebuild an instance written by writeToParcel.
     */
    public ServiceRequestDefinitionAction(Parcel source)
    {
        readFromParcel(source);
    }

    /**
     * Get title
     * @return Title
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * Set title
     * @param title Title
     */
    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * Get order
     * @return Order
     */
    public int getOrder()
    {
        return order;
    }

    /**
     * Set order
     * @param order Order
     */
    public void setOrder(int order)
    {
        this.order = order;
    }

    public String[] getRelatedQuestions()
    {
        return relatedQuestions;
    }

    /**
     * Splits a pipe-separated string, so "q1|q2" becomes ["q1", "q2"], and String.split drops
     * trailing empties, so "q1|" becomes ["q1"]. A null or empty input leaves the field unchanged,
     * which is null on a new instance.
     */
    public void setRelatedQuestions(String relatedQuestions)
    {
        if (!TextUtils.isEmpty(relatedQuestions))
        {
            this.relatedQuestions = relatedQuestions.split("\\|");
        }
    }

    /**
     * Get trigger condition
     * @return Trigger condition
     */
    public String getTriggerCondition()
    {
        return triggerCondition;
    }

    /**
     * Set trigger condition
     * @param triggerCondition Trigger condition
     */
    public void setTriggerCondition(String triggerCondition)
    {
        this.triggerCondition = triggerCondition;
    }

    /**
     * Get Type
     * @return Type
     */
    public Type getType()
    {
        return type;
    }

    /**
     * Set Type
     * @param type Type
     */
    public void setType(Type type)
    {
        this.type = type;
    }

    /** @return The trigger type */
    public TriggerType getTriggerType()
    {
        return triggerType;
    }

    /** @param triggerType The trigger type */
    public void setTriggerType(TriggerType triggerType)
    {
        this.triggerType = triggerType;
    }

    /**
     * Set Id
     * @param id Id
     */
    public void setId (String id)
    {
        this.id = id;
    }

    /**
     * Get Id
     * @return Id
     */
    public String getId()
    {
        return id;
    }

    public String getSrdId() {
        return mSrdId;
    }

    public void setSrdId(String srdId) {
        this.mSrdId = srdId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ServiceRequestDefinitionAction that = (ServiceRequestDefinitionAction) o;

        // Null-safe id comparison: equal when both ids are null or both are equal strings.
        return !(id != null ? !id.equals(that.id) : that.id != null);

    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, consistent with equals.
        return id != null ? id.hashCode() : 0;
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when a named column is missing from
     * the row. Unknown TYPE text maps to FILL and unknown TRIGGERTYPE text maps to RESPONSE.
     */
    public static ServiceRequestDefinitionAction populateFromCursor(Cursor cursor)
    {
        ServiceRequestDefinitionAction action = new ServiceRequestDefinitionAction();

        action.setId(cursor.getString(cursor.getColumnIndexOrThrow("ID")));
        action.setSrdId(cursor.getString(cursor.getColumnIndexOrThrow("SERVICEREQUESTDEFINITIONID")));
        action.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("TITLE")));
        action.setOrder(cursor.getInt(cursor.getColumnIndexOrThrow("ZORDER")));
        action.setRelatedQuestions(cursor.getString(cursor.getColumnIndexOrThrow("RELATEDQUESTIONS")));
        action.setTriggerCondition(cursor.getString(cursor.getColumnIndexOrThrow("TRIGGERCONDITION")));
        action.setType(getEnumFromString(cursor.getString(cursor.getColumnIndexOrThrow("TYPE")), Type.FILL));
        action.setTriggerType(getEnumFromString(cursor.getString(cursor.getColumnIndexOrThrow("TRIGGERTYPE")), TriggerType.RESPONSE));

        return action;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Enum<T>> T getEnumFromString(String type, Enum<T> defaultType) {
        // The candidate set is every constant of the enum class that defaultType belongs to.
        EnumSet<T> values = EnumSet.allOf(defaultType.getDeclaringClass());

        // Enum values are uppercase
        String upperCaseType = type.toUpperCase(Locale.US);

        // Upper-casing with Locale.US keeps the default locale's case rules out of the match, so
        // input in any case works: "submit" finds SUBMIT.
        for (T i : values) {
            if (i.name().equals(upperCaseType))
                return i;
        }

        Log.e(ServiceRequestDefinitionAction.class.getSimpleName(),"Unknown type: '" + type + "', will use default instead - '" + defaultType.name() + "'");
        // The unchecked cast matches because defaultType is itself a constant of the enum T.
        return (T) defaultType;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Field order here must stay identical to readFromParcel. The enums go in as Serializable and
     * are cast back after readSerializable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeInt(order);
        dest.writeStringArray(relatedQuestions);
        dest.writeString(triggerCondition);
        dest.writeSerializable(type);
        dest.writeSerializable(triggerType);
        dest.writeString(mSrdId);
    }

    private void readFromParcel(Parcel source)
    {
        id = source.readString();
        title = source.readString();
        order = source.readInt();
        // createStringArray gives back null when writeStringArray was given null.
        relatedQuestions = source.createStringArray();
        triggerCondition = source.readString();
        type = (Type)source.readSerializable();
        triggerType = (TriggerType)source.readSerializable();
        mSrdId = source.readString();
    }

    /** The list of fill operations types */
    public enum Type
    {
        FILL
    }

    /** The list of trigger types */
    public enum TriggerType
    {
        RESPONSE,
        INIT,
        SUBMIT
    }

    /**
     * Parcelable requires this static field in order to recreate instances and arrays from a
     * Parcel.
     */
    public static final Creator<ServiceRequestDefinitionAction> CREATOR = new Creator<ServiceRequestDefinitionAction>()
    {
        @Override
        public ServiceRequestDefinitionAction createFromParcel(Parcel source)
        {
            return new ServiceRequestDefinitionAction(source);
        }

        @Override
        public ServiceRequestDefinitionAction[] newArray(int size)
        {
            return new ServiceRequestDefinitionAction[size];
        }
    };
}
