/*
 * Declares one callback through which a response object receives raw JSON text.
 */
package com.fendanex.model.response;

public interface IOriginResponse {
    void setOriginData(String json);
}
