/*
 * Tests strings with two precompiled regular expressions. One finds any paired HTML element that
 * is not an anchor, and the other finds an anchor carrying an href.
 */
package com.zaldetra.myit.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AnchorTagValidator {
    /**
     * The lookahead excludes a tag named "a" followed by '>', '|' or whitespace, and \1 requires a
     * matching close tag. For example, "<b>x</b>" matches and "<a href=x>y</a>" does not.
     */
    private final String nonAnchorTagRegExp = "<((?!a[>|\\s])\\w+)[^>]*>.*?<\\/\\1>";
    private final String anchorTagRegExp = "(<a[^>]*href ?=.*>.*?<\\/a>)";
    private final Pattern nonAnchorTagPattern = Pattern.compile(nonAnchorTagRegExp);
    private final Pattern anchorTagPattern = Pattern.compile(anchorTagRegExp);

    /**
     * find succeeds on any occurrence, not on a whole-string match. "." does not cross line
     * breaks.
     */
    boolean checkContainsNonAnchorTag(String value) {
        // Contains HTML Tag?
        Matcher htmlTagContainsCheck = nonAnchorTagPattern.matcher(value);
        boolean containsHtmlTag = htmlTagContainsCheck.find();

        return containsHtmlTag;
    }

    boolean checkContainsAnchorTag(String value) {
        // Contains anchor Tag?
        Matcher anchorTagsContainsCheck = anchorTagPattern.matcher(value);
        boolean containsAnchorTags = anchorTagsContainsCheck.find();

        return containsAnchorTags;
    }
}
