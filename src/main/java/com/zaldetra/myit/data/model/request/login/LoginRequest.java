package com.zaldetra.myit.data.model.request.login;

/**
 * Login with user name and password, sent with the client metadata of AbstractLoginRequest.
 */
public class LoginRequest extends AbstractLoginRequest {

    private String userName;
    private String password;

    public LoginRequest(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }
}
