/*
 * Serializable entity that declares no fields of its own.
 */
package com.fendanex.model.entity;

public class Config implements IEntity {

    private static final long serialVersionUID = 1L;
}
