/*
 * Callbacks for an attachment download: a start notice and whole-number percentages, plus the
 * inherited DataListener result.
 */
package com.zaldetra.myit.data.network.progress;

import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.model.response.DownloadAttachmentResponse;

public interface ProgressDataListener extends DataListener<DownloadAttachmentResponse> {
    void onTransferStart();

    void onProgress(int percentage);
}
