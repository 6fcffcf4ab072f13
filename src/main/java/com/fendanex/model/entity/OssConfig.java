package com.fendanex.model.entity;

public class OssConfig implements IEntity {

    private static final long serialVersionUID = 1L;

    public String accesskeyid;
    public String accesskeysecret;
    public String endpoint;
    public String bucket;

    public String getOSSUrl() {
        String[] t = endpoint.split("//");
        return t[0] + "//" + bucket + "." + t[1];
    }
}
