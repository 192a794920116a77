/*
 * Holds a quantity, a list of login ids, or both, and each constructor fills only the fields it is
 * given.
 */
package com.zaldetra.myit.data.model.request;

import java.util.List;

@SuppressWarnings({"unused","unchecked"})
public class AlterRequest {
    private Long quantity;
    private List<String> requestedForLoginIds;

    public AlterRequest(long quantity, List<String> requestedForLoginIds) {
        this.quantity = quantity;
        this.requestedForLoginIds = requestedForLoginIds;
    }

    public AlterRequest(long quantity) {
        this.quantity = quantity;
    }

    public AlterRequest(List<String> requestedForLoginIds) {
        this.requestedForLoginIds = requestedForLoginIds;
    }

    // The list-only constructor leaves quantity null, so this returns 0 instead of failing on
    // unboxing.
    public long getQuantity() {
        return quantity == null ? 0L : quantity;
    }

    public void setQuantity(long quantity) {
        this.quantity = quantity;
    }
}
