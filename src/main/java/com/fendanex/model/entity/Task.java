/*
 * Serializable entity holding a single string field, fid.
 */
package com.fendanex.model.entity;

public class Task implements IEntity {

    private static final long serialVersionUID = 1L;

    public String fid;
}
