package com.zaldetra.myit.interfaces;

/**
 * A screen part that carries a title of its own, which its host may show as the action bar
 * subtitle.
 */
public interface Titleable {

    void setTitle(String title);

    String getTitle();
}
