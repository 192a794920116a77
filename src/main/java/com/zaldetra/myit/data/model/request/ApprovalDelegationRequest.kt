/*
 * Carries a non-null login id with start and end times.
 */
package com.zaldetra.myit.data.model.request

data class ApprovalDelegationRequest(val loginId: String,
                                     val startDate: Long,
                                     val endDate: Long)
