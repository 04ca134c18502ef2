package com.meldero.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A cast or information entry of a movie; type is the group it is listed under.
 */
public class Header implements Serializable {

    /**
     * Keeps the serialized form of stored entries readable while the class is unchanged.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("Id")
    public int id;

    @SerializedName("Name")
    public String name;

    /**
     * Has no serialized name, so Gson reads it under the field name.
     */
    public String type;

    public Header(int id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }
}
