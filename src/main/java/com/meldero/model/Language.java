/*
 * Gson-mapped language holding an id, a name and its Genre list; it also carries a selection flag.
 */
package com.meldero.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Language {

    /**
     * The JSON key is lowercase "id", unlike Genre's "Id".
     */
    @SerializedName("id")
    public int id = 0;

    @SerializedName("Name")
    public String name = "";

    /**
     * Starts as an empty list, so it is non-null even when the JSON omits "Genres".
     */
    @SerializedName("Genres")
    public ArrayList<Genre> genres = new ArrayList<>(0);

    public boolean isSelected = false;
}
