package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;
import com.norvitix.stubs.SignInAccount;

/** Stand-in for Google+'s Plus (sign-in): answers profile calls for the account the client signed in. */
public final class Plus {
    public static final Api API = new Api();
    public static final Scope SCOPE_PLUS_LOGIN = new Scope();
    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    public static final class PlusOptions {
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

    public static final class People {
        /** The signed-in person, or null when the client isn't signed in. */
        public Person getCurrentPerson(GoogleApiClient client) {
            return client.accountId() == null ? null : new Person(client.accountId(), SignInAccount.name());
        }
    }

    public static final class Account {
        /** The signed-in account's name (its e-mail address): its id. */
        public String getAccountName(GoogleApiClient client) {
            return client.accountId();
        }
    }
}
