// A plain stand-in written for this project (not the library's code): the Google Sign-In screen.
// It signs in at once: it returns RESULT_OK with the extras of the intent that started it (the
// requested scopes). The app's manifest must declare it.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtras(getIntent()));
        finish();
    }
}
