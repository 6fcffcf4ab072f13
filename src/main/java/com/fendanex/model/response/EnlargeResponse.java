/*
 * Adds info to the inherited status; with no initializer, getInfo stays null unless
 * deserialisation sets it.
 */
package com.fendanex.model.response;

/**
 * Reply of POST task: info is the new task's fid.
 */
public class EnlargeResponse extends HttpResponse {
    private static final long serialVersionUID = 1L;
    private String info;

    public String getInfo() {
        return info;
    }
}
