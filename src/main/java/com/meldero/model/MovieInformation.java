/*
 * Group titled "Information" that holds string-to-string header pairs in insertion order.
 */
package com.meldero.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class MovieInformation extends AbsGroup {

    public static final String KEY_TITLE = "Information";

    public LinkedHashMap<String, String> mapOfHeaders;

    public MovieInformation() {
        super(KEY_TITLE);
        mapOfHeaders = new LinkedHashMap<>(0);
    }

    public MovieInformation(Map<String,String> mapOfHeaders) {
        super(KEY_TITLE);
        // Copies the given map into a new LinkedHashMap, keeping its iteration order. Passing null
        // throws NullPointerException.
        this.mapOfHeaders = new LinkedHashMap<>(mapOfHeaders);
    }
}
