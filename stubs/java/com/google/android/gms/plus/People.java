package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

/** Stand-in for Google+ People API (part of the Google sign-in stand-in, see Plus). */
public interface People {
    Person getCurrentPerson(GoogleApiClient googleApiClient);
}
