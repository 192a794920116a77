/*
 * Names Response parameterized with AttachmentInfo, so callers can use this response type without
 * type arguments.
 */
package com.zaldetra.myit.spice.model.knowledgearticle.response;

import com.zaldetra.myit.spice.model.Response;
import com.zaldetra.myit.spice.model.knowledgearticle.AttachmentInfo;

public class AttachmentInfoResponse extends Response<AttachmentInfo> {
}
