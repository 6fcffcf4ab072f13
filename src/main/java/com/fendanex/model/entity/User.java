/*
 * Serializable account entity with quota counters, identity and version strings, expiry data and a
 * list of UserPlan entries.
 */
package com.fendanex.model.entity;

import java.util.List;

public class User implements IEntity {

    private static final long serialVersionUID = -950097437406603018L;

    /**
     * Codes stored in the version field; STANDARD is stored as "std".
     */
    public static class Version {
        public final static String NONE = "none";
        public final static String BASIC = "basic";
        public final static String STANDARD = "std";
        public final static String PRO = "pro";
    }

    public int total;
    public int used;
    public int remain;
    public String username;
    public String nickname;
    public String version;
    public String expire;
    /**
     * Uses the Boolean wrapper, so unlike is_expire it can be null.
     */
    public Boolean oss_us;
    public boolean is_expire;
    public int plan_count;
    public List<UserPlan> plans;
}
