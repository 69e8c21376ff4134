/*
 * Screen for backing up and restoring favorites and history with Google Drive: it signs the user
 * in with the Drive file scope, builds the Drive clients, keeps the two sync switches in
 * AppPreferences and passes backup or restore requests to BackupPresenter. The clients are built
 * in onStart through connectDrive, either from the last signed-in account or after the sign-in
 * screen returns to onActivityResult with code 0. pickFile and openFile give the presenter a Task
 * that onActivityResult completes with code 1, so openFileSource is state shared by those methods.
 * The progress bar is shown before each presenter call and hidden in each success or failure
 * callback.
 */
package com.cytedex.comic.ui.activity;

import android.content.Intent;
import android.content.IntentSender;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.acgmonster.manga.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.OpenFileActivityOptions;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.presenter.BackupPresenter;
import com.cytedex.comic.presenter.BasePresenter;
import com.cytedex.comic.ui.view.DriveView;
import com.cytedex.comic.util.AppPreferences;

import java.util.HashSet;
import java.util.Set;

public class BackupActivity extends BaseActivity implements View.OnClickListener,
    CompoundButton.OnCheckedChangeListener, DriveView {

  @BindView(R.id.ee) Button restoring;
  @BindView(R.id.e9) TextView displayName;
  @BindView(R.id.e_) TextView email;
  @BindView(android.support.v4.R.id.icon) ImageView avatar;
  @BindView(R.id.ed) View backup;
  @BindView(R.id.ec) SwitchCompat historySwitch;
  @BindView(R.id.eb) SwitchCompat favoriteSwitch;
  @BindView(R.id.ef) FloatingActionButton fab;
  @BindView(R.id.ea) ProgressBar progress;
  /**
   * Replaced by every openFile call and completed later in case 1 of onActivityResult, so only the
   * most recent picker Task can ever be completed.
   */
  private TaskCompletionSource<DriveId> openFileSource;
  /**
   * Both clients stay null until initDriveClients runs and go back to null after sign-out; onClick
   * checks driveResourceClient before any backup or restore.
   */
  private DriveResourceClient driveResourceClient;
  private DriveClient driveClient;
  BackupPresenter backupPresenter;

  /**
   * Returns a pending Task at once. The picker's intent sender is requested asynchronously: if
   * that request fails, the Task fails with the same exception; otherwise the picker starts and
   * the Task waits for its result. It needs driveClient to be set, because getDriveClient returns
   * the field as it is.
   */
  private Task<DriveId> openFile(OpenFileActivityOptions openOptions) {
    openFileSource = new TaskCompletionSource<>();
    getDriveClient().newOpenFileActivityIntentSender(openOptions)
        .continueWith(new Continuation<IntentSender, Void>() {
          @Override public Void then(@NonNull Task<IntentSender> task) throws Exception {
            if (!task.isSuccessful()) {
              openFileSource.setException(task.getException());
              return null;
            }
            // Request code 1 sends the picker result to case 1 of onActivityResult.
            startIntentSenderForResult(task.getResult(), 1, null, 0, 0, 0);
            return null;
          }
        });

    return openFileSource.getTask();
  }

  private void initDriveClients(GoogleSignInAccount account) {
    driveClient = Drive.getDriveClient(getApplicationContext(), account);
    driveResourceClient = Drive.getDriveResourceClient(getApplicationContext(), account);
  }

  /**
   * The account views reset and both Drive clients are dropped only when the sign-out Task
   * completes on this activity. After that, backup and restore report that Drive is not
   * initialized.
   */
  private void signOut() {
    GoogleSignIn.getClient(this,
        new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .build())
        .signOut()
        .addOnCompleteListener(this, new OnCompleteListener<Void>() {
          @Override public void onComplete(@NonNull Task<Void> task) {
            showAccount(null);
            driveClient = null;
            driveResourceClient = null;
          }
        });
  }

  @Override protected int getLayoutId() {
    return R.layout.a3;
  }

  @Override protected BasePresenter createPresenter() {
    backupPresenter = new BackupPresenter();
    backupPresenter.attachView(this);
    return backupPresenter;
  }

  @Override public ComicApplication getApp() {
    return ComicApplication.instance;
  }

  /**
   * A null account shows the signed-out state: a fixed avatar and name, with the email and the
   * sign-out fab hidden. Otherwise the name, email and photo come from the account, and one
   * drawable serves as both the loading placeholder and the error image.
   */
  void showAccount(GoogleSignInAccount account) {
    if (account != null) {
      displayName.setText(account.getDisplayName());
      email.setText(account.getEmail());
      email.setVisibility(View.VISIBLE);
      Glide.with(getApplication()).load(account.getPhotoUrl()).crossFade().placeholder(R.drawable.fl)
          .error(R.drawable.fl).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(avatar);
      fab.setVisibility(View.VISIBLE);
    } else {
      avatar.setImageResource(R.drawable.fm);
      displayName.setText(R.string.bj);
      email.setVisibility(View.GONE);
      fab.setVisibility(View.GONE);
    }
  }

  protected void connectDrive() {
    // The last account is reused only if it already granted Drive.SCOPE_FILE; a missing account,
    // or one without that scope, goes through sign-in again with the scope requested.
    final Set requiredScopes = new HashSet<>(2);
    requiredScopes.add(Drive.SCOPE_FILE);
    final GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(this);
    if (signInAccount != null && signInAccount.getGrantedScopes()
        .containsAll(requiredScopes)) {
      initDriveClients(signInAccount);
    } else {
      GoogleSignInOptions signInOptions =
          new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
              .requestScopes(Drive.SCOPE_FILE)
              .build();

      startActivityForResult(
          GoogleSignIn.getClient(this, signInOptions).getSignInIntent(), 0);
    }
  }

  /**
   * The picker shows only text/plain files; the Task completes with the chosen file's DriveId, or
   * fails if the picker returns anything but RESULT_OK.
   */
  @Override public Task<DriveId> pickFile() {
    OpenFileActivityOptions openOptions =
        new OpenFileActivityOptions.Builder()
            .setSelectionFilter(Filters.eq(
                SearchableField.MIME_TYPE, "text/plain"))
            .setActivityTitle("Select File")
            .build();
    return openFile(openOptions);
  }

  /**
   * A successful restore closes the screen after the toast; a failed one keeps it open.
   */
  @Override public void onRestoreSucceeded() {
    progress.setVisibility(View.GONE);
    showToast(getString(R.string.e2));
    finish();
  }

  @Override public void onRestoreFailed(Throwable throwable) {
    progress.setVisibility(View.GONE);
    showToast(getString(R.string.bn));
  }

  public void onBackupSucceeded(DriveFile driveFile) {
    progress.setVisibility(View.GONE);
    showToast(getString(R.string.bo));
    finish();
  }

  @Override public void onBackupFailed(Throwable throwable) {
    progress.setVisibility(View.GONE);
    showToast(getString(R.string.e3));
  }

  @Override public DriveClient getDriveClient() {
    return driveClient;
  }

  @Override public DriveResourceClient getDriveResourceClient() {
    return driveResourceClient;
  }

  /**
   * Request codes: 0 is sign-in, started by connectDrive; 1 is the file picker, started by
   * openFile; 2 is handled here too.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 0: // sign in
        // A cancelled sign-in closes the screen instead of leaving it without Drive clients.
        if (resultCode != RESULT_OK) {
          Log.e("BaseDriveActivity", "Sign-in failed.");
          finish();
          return;
        }

        Task<GoogleSignInAccount> getAccountTask =
            GoogleSignIn.getSignedInAccountFromIntent(data);
        // Even with RESULT_OK the account Task can hold a failure, and that case also closes the
        // screen.
        if (getAccountTask.isSuccessful()) {
          GoogleSignInAccount signInAccount = getAccountTask.getResult();
          initDriveClients(signInAccount);
          showAccount(signInAccount);
        } else {
          Log.e("BaseDriveActivity", "Sign-in failed.");
          finish();
        }
        break;

      case 1:
        if (resultCode == RESULT_OK) {
          // The picked file's id is read from the "response_drive_id" extra and completes
          // openFile's Task; any other result code fails that Task.
          DriveId driveId = data.getParcelableExtra("response_drive_id");
          openFileSource.setResult(driveId);
        } else {
          openFileSource.setException(new RuntimeException("Unable to open file"));
        }
        break;

      case 2:
        if (resultCode == RESULT_OK) {
          onBackupSucceeded(null);
        } else {
          onBackupFailed(new Throwable());
        }
        finish();
        break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * The favorite listener is attached before its setChecked, so loading that value can call
   * onCheckedChanged, which writes the same value back. The history listener is attached after its
   * setChecked. The header shows the last account without checking its scopes.
   */
  @Override protected void initViews() {
    super.initViews();

    fab.setOnClickListener(this);
    restoring.setOnClickListener(this);
    avatar.setOnClickListener(this);
    backup.setOnClickListener(this);
    favoriteSwitch.setOnCheckedChangeListener(this);
    favoriteSwitch.setChecked(
        AppPreferences.getInstance(this)
            .isFavoriteSync());
    historySwitch.setChecked(
        AppPreferences.getInstance(this)
            .isHistorySync());
    historySwitch.setOnCheckedChangeListener(this);

    GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(this);
    showAccount(signInAccount);
  }

  /**
   * This runs every time the activity becomes visible, so a missing or under-scoped account opens
   * sign-in again on each start.
   */
  @Override protected void onStart() {
    super.onStart();
    connectDrive();
  }

  /**
   * Each switch is saved as soon as it flips; onClick reads the switches themselves, not the
   * preferences.
   */
  @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    switch (buttonView.getId()) {
      case R.id.eb:
        AppPreferences.getInstance(this)
            .setFavoriteSync(isChecked);
        break;

      case R.id.ec:
        AppPreferences.getInstance(this)
            .setHistorySync(isChecked);
        break;
    }
  }

  /**
   * Tapping the avatar starts sign-in only when no account exists, and the fab signs out. Backup
   * and restore both need driveResourceClient and at least one switch on. For example, favorites
   * on and history off shows the progress bar and passes true, false to the presenter; with both
   * switches off only a toast appears.
   */
  @Override public void onClick(View v) {
    boolean syncFavorite = favoriteSwitch.isChecked();
    boolean syncHistory = historySwitch.isChecked();
    switch (v.getId()) {
      case android.support.v4.R.id.icon:
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(this);
        if (signInAccount == null) {
          connectDrive();
        }
        break;
      case R.id.ef:
        signOut();
        break;
      case R.id.ed:
        if (getDriveResourceClient() != null) {
          if (!syncFavorite && !syncHistory) {
            showToast(getString(R.string.dt));
            break;
          }
          progress.setVisibility(View.VISIBLE);
          backupPresenter.backup(this, syncFavorite, syncHistory);
        } else {
          showToast("Drive have not initialized.");
        }
        break;
      case R.id.ee:
        if (getDriveResourceClient() != null) {
          if (!syncFavorite && !syncHistory) {
            showToast("Nothing need to restore");
            break;
          }
          progress.setVisibility(View.VISIBLE);
          backupPresenter.restore(this, syncFavorite, syncHistory);
        } else {
          showToast("Drive have not initialized.");
        }
    }
  }
}
