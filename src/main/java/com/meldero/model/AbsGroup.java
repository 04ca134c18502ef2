/*
 * Serializable base for titled, expandable groups; the title is fixed once the object is built.
 */
package com.meldero.model;

import java.io.Serializable;

public abstract class AbsGroup implements Serializable {

    private String groupTitle;
    /**
     * Mutable expand/collapse flag, false until a caller sets it.
     */
    public boolean isExpanded = false;

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    AbsGroup(String title) {
        this.groupTitle = title;
    }

    public String getGroupTitle() {
        return groupTitle;
    }
}
