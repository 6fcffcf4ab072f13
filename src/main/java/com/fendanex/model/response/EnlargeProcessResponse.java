/*
 * data is kept as raw text for the caller to parse a second time; success still comes from the
 * inherited status.
 */
package com.fendanex.model.response;

/**
 * Reply of GET free: data is a JSON object text {fid: [status, image_url, size]}.
 */
public class EnlargeProcessResponse extends HttpResponse {
    private static final long serialVersionUID = 1L;
    private String data;

    public String getData() {
        return data;
    }
}
