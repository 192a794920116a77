/*
 * Carries one delegation keyed by id, with an optional alternate and covered process.
 */
package com.zaldetra.myit.data.model.response

/**
 * Built from only an id, it has zero dates and coveringAllProcesses false.
 */
data class ApprovalDelegationResponse(val id: String,
                                      val alternate: Alternate? = null,
                                      val startDate: Long = 0,
                                      val endDate: Long = 0,
                                      val coveringAllProcesses: Boolean = false,
                                      val coveringProcessName: String? = null)
