package com.zaldetra.myit.data.model.approval

import com.zaldetra.myit.data.model.response.Alternate

/**
 * Represents the approver request.
 * Only send selected field in the request.
 * */
class AlternateRequest(private var alternate: Alternate, private var startDate: Long?, private var endDate: Long? , private var id : String? = null)
