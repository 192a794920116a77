/*
 * Immutable pair of a start index and a chunk size, both set once by the constructor.
 */
package com.zaldetra.myit.spice.model.knowledgearticle.requestentities;

public class ChunkInfo {

    private final int startIndex;
    private final int chunkSize;

    public ChunkInfo(final int startIndex, final int chunkSize) {
        this.startIndex = startIndex;
        this.chunkSize = chunkSize;
    }
}
