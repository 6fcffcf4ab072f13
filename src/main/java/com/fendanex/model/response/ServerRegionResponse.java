/*
 * Response that carries one Boolean info flag, exposed through a getter only.
 */
package com.fendanex.model.response;

public class ServerRegionResponse extends HttpResponse {
    private Boolean info;

    public Boolean getInfo() {
        return info;
    }
}
