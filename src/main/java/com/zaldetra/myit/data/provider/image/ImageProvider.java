package com.zaldetra.myit.data.provider.image;

import com.zaldetra.myit.data.DataListener;

/**
 * Provider for storing Image related operations
 */
public interface ImageProvider {
    /**
     * Upload image
     *
     * @param listener - operation's data listener
     * @param image    - image as a byte array
     * @param owner    - image owner
     * @param id       - image ID
     */
    void uploadProfileImage(final DataListener<Void> listener, byte[] image, String owner, String id);
}
