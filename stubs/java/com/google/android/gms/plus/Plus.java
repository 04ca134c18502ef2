package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

/**
 * Stand-in for Google+ sign-in from Google Play services (play-services-plus is not served).
 * The device has no Google Play services: there is no default account, so GoogleApiClient.connect
 * fails with SERVICE_MISSING. Only a test's own call to signInForTest sets a default account;
 * then connect succeeds and the People and Account APIs return that person and account name
 * until clearDefaultAccount.
 */
public final class Plus {
    public static final Api<PlusOptions> API = new Api<PlusOptions>();
    public static final Scope SCOPE_PLUS_LOGIN =
            new Scope("https://www.googleapis.com/auth/plus.login");

    // The default account; only signInForTest sets it.
    private static Person person;
    private static String accountName;

    /**
     * Both APIs ignore the client, connected or not, and read the one static default account.
     */
    public static final Account AccountApi = new Account() {
        @Override
        public void clearDefaultAccount(GoogleApiClient googleApiClient) {
            person = null;
            accountName = null;
        }

        @Override
        public String getAccountName(GoogleApiClient googleApiClient) {
            return accountName;
        }
    };

    public static final People PeopleApi = new People() {
        @Override
        public Person getCurrentPerson(GoogleApiClient googleApiClient) {
            return person;
        }
    };

    private Plus() {
    }

    /** For tests only: signs the device in with this person and account name (email). */
    public static void signInForTest(Person signedInPerson, String signedInAccountName) {
        person = signedInPerson;
        accountName = signedInAccountName;
    }

    public static final class PlusOptions implements Api.ApiOptions.HasOptions {
        private PlusOptions() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }
}
