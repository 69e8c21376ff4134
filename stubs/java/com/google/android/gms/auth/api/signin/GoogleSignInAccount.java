// A plain stand-in written for this project (not the library's code): the local account that the
// Google Sign-In stand-in hands out, with the members the project calls.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.Set;

public class GoogleSignInAccount {

    private final Set<Scope> grantedScopes;

    GoogleSignInAccount(Set<Scope> grantedScopes) {
        this.grantedScopes = Collections.unmodifiableSet(grantedScopes);
    }

    /**
     * Fixed values here, unlike Google Sign-In, which gives the signed-in user's name and email.
     */
    public String getDisplayName() {
        return "Local account";
    }

    public String getEmail() {
        return "local@localhost";
    }

    /** The local account has no photo. */
    public Uri getPhotoUrl() {
        return null;
    }

    public Set<Scope> getGrantedScopes() {
        return grantedScopes;
    }
}
