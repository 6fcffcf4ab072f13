/*
 * Marker interface that makes implementing entities Serializable and adds no methods.
 */
package com.fendanex.model.entity;

import java.io.Serializable;

public interface IEntity extends Serializable {

}
