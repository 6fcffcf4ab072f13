/*
 * Serializable holder of a title, a version string and content lines.
 */
package com.fendanex.model.entity;

import java.util.List;

public class UpgradeItem implements IEntity {

    public List<String> content;
    public String version;
    public String title;
}
