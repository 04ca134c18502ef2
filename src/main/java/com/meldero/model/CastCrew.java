/*
 * Group titled "Cast & Crew" that maps each string key to a list of Header entries, in insertion
 * order.
 */
package com.meldero.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class CastCrew extends AbsGroup {

    public static final String KEY_TITLE = "Cast & Crew";

    public LinkedHashMap<String, ArrayList<Header>> mapOfHeaders;

    public CastCrew() {
        super(KEY_TITLE);
        mapOfHeaders = new LinkedHashMap<>(0);
    }

    public CastCrew(Map<String,ArrayList<Header>> mapOfHeaders) {
        super(KEY_TITLE);
        // Copies the map's entries into a new LinkedHashMap, so the source map's order is kept.
        // The ArrayList values are shared with the source, not copied.
        this.mapOfHeaders = new LinkedHashMap<>(mapOfHeaders);
    }
}
