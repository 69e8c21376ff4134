// A plain stand-in written for this project (not the library's code): Google Sign-In with the
// members the project calls. Once the sign-in intent comes back (the caller checks RESULT_OK), it
// hands out a local account holding the requested scopes and keeps it in the app's preferences.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class GoogleSignIn {

    static final String EXTRA_SCOPES = "scopes";
    private static final String KEY_SCOPES = "scopes";
    /** The application context of the last call that carried one; the account is kept in its preferences. */
    private static Context appContext;

    private GoogleSignIn() {
    }

    static SharedPreferences prefs(Context context) {
        appContext = context.getApplicationContext();
        return appContext.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }

    /**
     * Reads the scopes kept in this app's preferences, so an account exists once a sign-in intent
     * has come back.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        Set<String> uris = prefs(context).getStringSet(KEY_SCOPES, null);
        return uris == null ? null : new GoogleSignInAccount(toScopes(uris));
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        appContext = activity.getApplicationContext();
        return new GoogleSignInClient(activity, options);
    }

    /** Fails for a null intent, as the library does; otherwise signs in the local account. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(Status.RESULT_INTERNAL_ERROR));
        }
        // Any non-null intent succeeds here and grants exactly the scopes it carries, where Google
        // Sign-In reads the outcome the sign-in screen put in the intent.
        String[] granted = data.getStringArrayExtra(EXTRA_SCOPES);
        Set<String> uris = new HashSet<>(granted == null ? Arrays.<String>asList() : Arrays.asList(granted));
        if (appContext != null) {
            prefs(appContext).edit().putStringSet(KEY_SCOPES, uris).apply();
        }
        return Tasks.forResult(new GoogleSignInAccount(toScopes(uris)));
    }

    private static Set<Scope> toScopes(Set<String> uris) {
        Set<Scope> scopes = new HashSet<>();
        for (String uri : uris) {
            scopes.add(new Scope(uri));
        }
        return scopes;
    }
}
