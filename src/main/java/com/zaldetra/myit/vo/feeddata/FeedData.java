/*
 * Empty marker type shared by the feed data classes in this package, so they can be held under one
 * type even though it declares no methods.
 */
package com.zaldetra.myit.vo.feeddata;

public interface FeedData {}
