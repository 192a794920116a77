package com.zaldetra.myit.unifiedcatalog.adapter;

import java.util.List;

/**
 * Provides means to update internal items.
 *
 * @param <T> data item type
 */
public interface Updateable<T>
{
    /**
     * @param items set of items
     */
    void setItems(List<T> items);
}
