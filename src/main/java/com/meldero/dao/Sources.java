/*
 * Wraps one Source value that is read and replaced through its getter and setter.
 */
package com.meldero.dao;

public class Sources {
    private Source Source;

    public Source getSource() {
        return Source;
    }

    public void setSource(Source source) {
        this.Source = source;
    }
}
