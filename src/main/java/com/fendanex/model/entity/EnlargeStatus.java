/*
 * String status values held as plain constants, not as an enum, so comparisons are string
 * comparisons.
 */
package com.fendanex.model.entity;

public class EnlargeStatus {

	public final static String SUCCESS = "success";
	public final static String PROCESS = "process";
	public final static String QUEUED = "queued";
	public final static String NEW = "new";
	public final static String ERROR = "error";
}
