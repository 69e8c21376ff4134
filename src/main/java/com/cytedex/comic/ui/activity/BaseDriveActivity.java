/*
 * Connects to Google Drive each time the activity starts. If the last signed-in account already
 * holds both the file and the app-folder scopes, the Drive clients are built at once. Otherwise
 * the sign-in screen opens with request code 0, and the clients are built when its result comes
 * back. Both paths end in onDriveReady, which subclasses implement to start their Drive work.
 * Request code 1 settles openFileSource with a chosen DriveId or an error, and a failed sign-in
 * closes the activity.
 */
package com.cytedex.comic.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashSet;
import java.util.Set;

abstract public class BaseDriveActivity extends Activity {

    private DriveClient driveClient;
    private DriveResourceClient driveResourceClient;
    /**
     * Settled only by the request-code-1 branch of onActivityResult, with the picked DriveId or an
     * exception.
     */
    private TaskCompletionSource<DriveId> openFileSource;

    protected void connectDrive() {


        Set<Scope> requiredScopes = new HashSet<>(2);
        requiredScopes.add(Drive.SCOPE_FILE);
        requiredScopes.add(Drive.SCOPE_APPFOLDER);
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(this);
        // Both scopes must be granted. An account that holds only one of them goes through sign-in
        // again.
        if (signInAccount != null && signInAccount.getGrantedScopes().containsAll(requiredScopes)) {
            initDriveClients(signInAccount);
        } else {
            GoogleSignInOptions signInOptions =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestScopes(Drive.SCOPE_FILE)
                            .requestScopes(Drive.SCOPE_APPFOLDER)
                            .build();
            GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, signInOptions);

            // Request code 0 matches the sign-in branch in onActivityResult.
            startActivityForResult(googleSignInClient.getSignInIntent(), 0);
        }
    }

    private void initDriveClients(GoogleSignInAccount signInAccount) {
        driveClient = Drive.getDriveClient(getApplicationContext(), signInAccount);
        driveResourceClient = Drive.getDriveResourceClient(getApplicationContext(), signInAccount);

        // Called right after both clients are assigned, so getResourceClient returns a non-null
        // client inside onDriveReady.
        onDriveReady();
    }

    protected abstract void onDriveReady();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 0:
                // Cancelling or failing sign-in closes the activity instead of retrying.
                if (resultCode != RESULT_OK) {
                    Log.e("BaseDriveActivity", "Sign-in failed.");
                    finish();
                    return;
                }

                Task<GoogleSignInAccount> getAccountTask =
                        GoogleSignIn.getSignedInAccountFromIntent(data);
                // The task built from the result intent is checked at once, without waiting; any
                // failure is treated like a cancelled sign-in.
                if (getAccountTask.isSuccessful()) {
                    initDriveClients(getAccountTask.getResult());
                } else {
                    Log.e("BaseDriveActivity", "Sign-in failed.");
                    finish();
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    // The picked file's id comes in the "response_drive_id" extra.
                    DriveId driveId = data.getParcelableExtra("response_drive_id");

                    openFileSource.setResult(driveId);
                } else {

                    openFileSource.setException(new RuntimeException("Unable to open file"));
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    protected DriveResourceClient getResourceClient() {
        // Null until a successful connectDrive or sign-in has reached initDriveClients.
        return driveResourceClient;
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because this runs on every start, the scope check is repeated each time the activity
        // becomes visible.
        connectDrive();
    }
}
