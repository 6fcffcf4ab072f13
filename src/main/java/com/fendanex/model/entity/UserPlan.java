/*
 * Serializable plan record; its dates are kept as strings, and months and quotas as ints.
 */
package com.fendanex.model.entity;

public class UserPlan implements IEntity {

    private static final long serialVersionUID = 1L;

    public String id;
    public String goods;
    public String status;
    public String start_date;
    public String end_date;
    public String next_reset_time;
    public int months;
    public int monthly_quota;
    public int current_remain;
}
