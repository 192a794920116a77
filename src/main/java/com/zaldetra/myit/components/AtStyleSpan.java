package com.zaldetra.myit.components;

import android.os.Parcel;
import android.text.style.StyleSpan;

/**
 * Class implementing style applied on mentioned users and teams
 * <p/>
 * Spannable text has all necessary data associated with type span, so it is ready to send
 *
 */
public class AtStyleSpan extends StyleSpan {

    /**
     * Server mention format takes display, id and type in that order. For example, display
     * "Support", id "42" and type "team" give "@[Support]|42|(team)".
     */
    private static final String AT_SUBMIT_STRING = "@[%s]|%s|(%s)";

    private String id;
    private String display;
    private String type;

    /**
     * Initializes object with data necessary later
     *
     * @param style   for this span`
     * @param id      of mentioned user, or team
     * @param type    of recipient, user, or team (as text value)
     * @param display ie. name name of person
     */
    public AtStyleSpan(int style, String id, String type, String display) {
        super(style);
        this.id = id;
        this.display = display;
        this.type = type;
    }

    /**
     * Initializes object with data necessary later
     *
     * @param style for this span`
     */
    public AtStyleSpan(int style) {
        // Leaves id, display and type null; getSendString then formats each of them as "null".
        super(style);
    }

    public AtStyleSpan(Parcel src) {
        super(src);
    }

    /**
     * This will return string that is expected by server, so it can be found
     *
     * @return
     */
    public String getSendString() {
        return String.format(AT_SUBMIT_STRING, display, id, type);
    }

    /**
     * Will get a String to be send, in case only display, id and type are known
     *
     * @param display display String
     * @param id      of user (or team)
     * @param type    of mentioned (user, or team)
     * @return
     */
    public static String getMentionSendString(String display, String id, String type) {
        return String.format(AT_SUBMIT_STRING, display, id, type);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

}
