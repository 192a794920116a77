/*
 * Five fixed dispositions; UNKNOWN is declared first, so its ordinal is 0.
 */
package com.zaldetra.myit.vo.feeddata;

public enum Disposition {

    UNKNOWN,
    READ,
    UNREAD,
    NOTIFICATION,
    STICKY
}
