package com.google.android.gms.plus.model.people;

import java.util.List;

/** Stand-in for Google+ Person (part of the Google sign-in stand-in, see plus.Plus): a profile. */
public interface Person {
    String getDisplayName();

    boolean hasBirthday();

    /** As "yyyy-MM-dd". */
    String getBirthday();

    List<PlacesLived> getPlacesLived();

    String getCurrentLocation();

    interface PlacesLived {
    }
}
