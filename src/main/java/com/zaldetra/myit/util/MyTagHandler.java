package com.zaldetra.myit.util;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Custom tag handler to allow lists (<ul></ul>, <ol></ol>) to be displayed.
 */
public class MyTagHandler implements Html.TagHandler {

    // handleTag is called for both the opening and the closing <li>; only the first call adds a marker
    boolean first = true;
    /**
     * Holds the list type currently open. Each ul or ol tag toggles it, so only one level of list
     * is tracked.
     */
    String parent = "";
    int index = 1;   //Current item number in an ordered list

    @Override
    public void handleTag(boolean opening, String tag, Editable output, final XMLReader xmlReader) {

        //New line after a closing list tag
        if (tag.equals("ul")) {
            // The second sighting of the same tag is treated as the close. It appends a newline
            // and resets, whatever the opening flag says.
            if (parent.equals("ul")) {
                output.append("\n");
                parent = "";
            } else {
                parent = "ul";
            }
        } else if (tag.equals("ol")) {
            if (parent.equals("ol")) {
                output.append("\n");
                parent = "";
            } else {
                parent = "ol";
            }

            // set the order to 1
            if (!opening) {
                // Resets when the ordered list closes, so the next one starts at 1.
                index = 1;
            }
        }

        if (tag.equals("li")) {
            if (parent.equals("ul")) {
                if (first) {
                    output.append("\n\t\u2022 ");
                    first = false;
                } else {
                    first = true;
                }
            } else {
                // Any li outside a ul, including one with no list open, is numbered.
                if (first) {
                    output.append("\n\t").append(Integer.toString(index)).append(". ");
                    first = false;
                    index++;
                } else {
                    first = true;
                }
            }
        }

    }
}
