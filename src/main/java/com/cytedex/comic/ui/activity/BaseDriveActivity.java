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
    private TaskCompletionSource<DriveId> openFileSource;

    protected void connectDrive() {


        Set<Scope> requiredScopes = new HashSet<>(2);
        requiredScopes.add(Drive.b);
        requiredScopes.add(Drive.c);
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(this);
        if (signInAccount != null && signInAccount.k().containsAll(requiredScopes)) {
            initDriveClients(signInAccount);
        } else {
            GoogleSignInOptions signInOptions =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.f)
                            .requestScopes(Drive.b)
                            .requestScopes(Drive.c)
                            .c();
            GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, signInOptions);

            startActivityForResult(googleSignInClient.a(), 0);
        }
    }

    private void initDriveClients(GoogleSignInAccount signInAccount) {
        driveClient = Drive.a(getApplicationContext(), signInAccount);
        driveResourceClient = Drive.b(getApplicationContext(), signInAccount);

        onDriveReady();
    }

    protected abstract void onDriveReady();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 0:
                if (resultCode != RESULT_OK) {
                    Log.e("BaseDriveActivity", "Sign-in failed.");
                    finish();
                    return;
                }

                Task<GoogleSignInAccount> getAccountTask =
                        GoogleSignIn.getSignedInAccountFromIntent(data);
                if (getAccountTask.b()) {
                    initDriveClients(getAccountTask.c());
                } else {
                    Log.e("BaseDriveActivity", "Sign-in failed.");
                    finish();
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    DriveId driveId = data.getParcelableExtra("response_drive_id");

                    openFileSource.a(driveId);
                } else {

                    openFileSource.a(new RuntimeException("Unable to open file"));
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    protected DriveResourceClient getResourceClient() {
        return driveResourceClient;
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        connectDrive();
    }
}
