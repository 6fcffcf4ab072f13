/*
 * Reply adding the two QR fields qr and qr_url to the inherited status, both read-only.
 */
package com.fendanex.model.response;

public class PayResponse extends HttpResponse {
    private static final long serialVersionUID = 1L;
    private String qr;
    private String qr_url;

    public String getQr() {
        return qr;
    }

    public String getQr_url() {
        return qr_url;
    }
}
