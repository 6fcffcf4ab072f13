/*
 * Serializable storage settings holding key, endpoint and bucket strings.
 */
package com.fendanex.model.entity;

public class OssConfig implements IEntity {

    private static final long serialVersionUID = 1L;

    public String accesskeyid;
    public String accesskeysecret;
    public String endpoint;
    public String bucket;

    public String getOSSUrl() {
        String[] parts = endpoint.split("//");
        return parts[0] + "//" + bucket + "." + parts[1];
    }
}
