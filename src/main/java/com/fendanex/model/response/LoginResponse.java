/*
 * Reply holding the account name and the is_expire flag next to the inherited status; both are
 * read-only here.
 */
package com.fendanex.model.response;

public class LoginResponse extends HttpResponse {
    private static final long serialVersionUID = 1L;
    private String username;
    private boolean is_expire;

    public String getUsername() {
        return username;
    }

    public boolean isIs_expire() {
        return is_expire;
    }
}
