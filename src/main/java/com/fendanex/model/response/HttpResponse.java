/*
 * Holds the reply status. isOk compares it with "ok" case-sensitively, so "OK" or a null status
 * counts as failure, and isResponseOk also treats a null reply as failure.
 */
package com.fendanex.model.response;

import com.fendanex.model.entity.IEntity;

/**
 * Base of every API reply: the server's status text, "ok" on success.
 */
public class HttpResponse implements IEntity {
    private static final long serialVersionUID = 1L;
    public static final String STATUS_OK = "ok";

    private String status;

    public String getStatus() {
        return status;
    }

    public boolean isOk() {
        return STATUS_OK.equals(status);
    }

    public static boolean isResponseOk(HttpResponse response) {
        return response != null && response.isOk();
    }
}
