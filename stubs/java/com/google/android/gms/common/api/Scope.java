package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Scope (part of the Google sign-in stand-in, see plus.Plus):
 * an OAuth scope a GoogleApiClient asks for.
 */
public final class Scope {
    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }
}
