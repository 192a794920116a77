/*
 * Unchecked REST exception whose message carries the server's session-expired error code.
 */
package com.zaldetra.myit.spice.service;

import org.springframework.web.client.RestClientException;

public class SessionExpiredException extends RestClientException {

    public SessionExpiredException(String msg) {
        super(msg);
    }
}
