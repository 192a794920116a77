package com.zaldetra.myit.interfaces;

/**
 * Implemented by an activity that has a right side panel its fragments can control.
 */
public interface IPanelControlProvider {

    IPanelControl provideRightPanelControl();
}
