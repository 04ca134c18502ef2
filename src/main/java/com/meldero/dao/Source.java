package com.meldero.dao;

/**
 * The Source element of an asset file in the quality manifest; Name is the file it streams from.
 */
public class Source {
    /**
     * No setter; Name is null unless the parsed manifest provides it.
     */
    private String Name;

    public String getName() {
        return Name;
    }
}
