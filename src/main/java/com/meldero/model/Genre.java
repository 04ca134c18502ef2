/*
 * Gson-mapped genre with an id, a name and a selection flag.
 */
package com.meldero.model;

import com.google.gson.annotations.SerializedName;

public class Genre {

    @SerializedName("Id")
    public int id = 0;

    @SerializedName("Name")
    public String name = "";

    public boolean isSelected = false;

    /**
     * Returns the id as text, so id 12 becomes "12".
     */
    @Override
    public String toString() {
        return id + "";
    }
}
