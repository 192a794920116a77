/*
 * Keys under which the request and the receiver travel in the intent, and the response travels in
 * the result bundle.
 */
package com.zaldetra.myit.permission;

class PermissionConst {
    static final String PERMISSIONS_REQUEST = "permissions_request";
    static final String PERMISSIONS_RESPONSE = "permission_response";
    static final String PERMISSIONS_RESULT_RECEIVER = "permission_result_receiver";
}
