package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api (part of the Google sign-in stand-in, see plus.Plus):
 * names an API a GoogleApiClient is built with, and its options type.
 */
public final class Api<O extends Api.ApiOptions> {
    public interface ApiOptions {
        interface HasOptions extends ApiOptions {
        }
    }
}
