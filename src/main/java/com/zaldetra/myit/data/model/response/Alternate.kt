package com.zaldetra.myit.data.model.response

/**
 * Represents the alternate.
 * It will initialize null values.
 * */
data class Alternate(
        val userId: String? = null,
        val loginId: String? = null,
        val fullName: String? = null,
        val onBehalfOf: String? = null,
        val coveringProcessName: String? = null,
        val createDate: Long = 0,
        val modifiedDate: Long = 0,
        val email: String? = null,
        val firstName: String? = null,
        val lastName: String? = null,
        val phone: String? = null) {

}
