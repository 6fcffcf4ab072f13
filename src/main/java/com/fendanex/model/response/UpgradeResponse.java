/*
 * Reply listing UpgradeItem entries; getList returns the stored list itself, or null if none was
 * set.
 */
package com.fendanex.model.response;

import com.fendanex.model.entity.UpgradeItem;

import java.util.List;

public class UpgradeResponse extends HttpResponse {
    private static final long serialVersionUID = 1L;
    private List<UpgradeItem> list;

    public List<UpgradeItem> getList() {
        return list;
    }
}
