package com.zaldetra.myit.data.model.response;

/**
 * Answer of the session status call: whether the session cookie still names an active session.
 */
public class SessionStatusResponse {

    public enum Session {
        ACTIVE,
        EXPIRED
    }

    private Session session;

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }
}
