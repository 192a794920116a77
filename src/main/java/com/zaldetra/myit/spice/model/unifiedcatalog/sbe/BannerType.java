/*
 * Kinds of banner, stored on each BannerImage and parceled with it as a serializable.
 */
package com.zaldetra.myit.spice.model.unifiedcatalog.sbe;

public enum BannerType {
    HERO, FEATURE
}
