/*
 * Hosts the settings screen: the activity places a PreferenceFragment in its layout, and the
 * fragment's click handler handles the theme, storage, feedback and backup entries. A storage
 * change runs in this order: a permission request, a check for a running download, the folder
 * picker with request code 3, then onActivityResult hands the chosen tree to the presenter, which
 * reports back through onStorageChanged or onStorageFailed. The chosen URI is carried between
 * those steps in pendingStorageUri. The static lastStoragePath is shared by the activity and the
 * static nested fragment. The language list is built at runtime from a stored JSON map.
 */
package com.cytedex.comic.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;

import com.acgmonster.manga.R;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.callback.FolderPickerCallback;
import com.cytedex.comic.event.BusEvent;
import com.cytedex.comic.event.EventBus;
import com.cytedex.comic.listener.DialogActionListener;
import com.cytedex.comic.log.Logger;
import com.cytedex.comic.presenter.BasePresenter;
import com.cytedex.comic.presenter.SettingsPresenter;
import com.cytedex.comic.service.DownloadService;
import com.cytedex.comic.ui.fragment.FolderPickerDialogFragment;
import com.cytedex.comic.ui.fragment.ProgressDialogFragment;
import com.cytedex.comic.ui.view.SettingsView;
import com.cytedex.comic.util.AppPreferences;
import com.cytedex.comic.util.AppUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import rx.functions.Action1;

public class SettingsActivity extends BaseActivity implements DialogActionListener, SettingsView, FolderPickerCallback {
    /**
     * Static so the static nested SettingsFragment can read and write it; it is set to the current
     * root URI before the picker opens, and to the new URI once a change succeeds, so it serves as
     * the picker's starting folder.
     */
    private static String lastStoragePath = "";
    /**
     * Assigned in createPresenter; onActivityResult calls changeStorageRoot on it, so it must be
     * set by then.
     */
    SettingsPresenter presenter;
    /**
     * Hidden in initViews; the settings screen does not use it.
     */
    @BindView(R.id.ef)
    FloatingActionButton fab;

    @Override
    protected void initViews() {
        super.initViews();
        fab.setVisibility(View.GONE);
        // showProgress and hideProgress both use this single instance, so they depend on initViews
        // having run first.
        progressDialog = ProgressDialogFragment.newInstance();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected BasePresenter createPresenter() {
        presenter = new SettingsPresenter();
        // Attaching before returning lets the presenter's storage callbacks reach this activity.
        presenter.attachView(this);
        return presenter;
    }

    @Override
    public ComicApplication getApp() {
        return ComicApplication.instance;
    }

    private ProgressDialogFragment progressDialog;

    public void showProgress() {
        progressDialog.show(getFragmentManager(), null);
    }

    public void hideProgress() {
        // The state-loss variant lets the dialog close even if the result arrives after the
        // activity has saved its state, where a plain dismiss would throw.
        progressDialog.dismissAllowingStateLoss();
    }

    /**
     * Written only in onActivityResult, just before changeStorageRoot, and read in
     * onStorageChanged; a success callback that arrived without that assignment would save a null
     * URI.
     */
    private String pendingStorageUri;
    @Override
    public void onStorageChanged() {
        hideProgress();
        // The preference is written first, then lastStoragePath, and only then is the
        // application's root document set up again.
        AppPreferences.getInstance(this).setStorageUri(pendingStorageUri);
        lastStoragePath = pendingStorageUri;
        ComicApplication.instance.initRootDocument();
        showToast(getString(R.string.dm));
    }

    @Override
    public void onStorageFailed() {
        hideProgress();
        showToast(getString(R.string.dl));
    }

    @Override
    public void onDialogAction(int action, Bundle data) {
        switch (action) {
            // Action 3 is the only case; any other action code is ignored.
            case 3:
                showToast(getString(R.string.d8));
                break;
        }
    }

    // With no folder picker app there is no folder: request code 3 goes on as action 3, the toast
    // that no folder was chosen.
    @Override
    public void onFolderPicked(int requestCode, Uri folder) {
        onDialogAction(requestCode, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker falls through here with no progress dialog and no toast.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // result of the folder chooser
                case 3:
                    // Request code 3 matches the 3 passed to
                    // FolderPickerDialogFragment.newInstance in onPreferenceClick.
                    // The tree-URI calls below need API 21.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        showProgress();
                        Uri uri = data.getData();
                        // Only the read and write grant bits from the result are kept; persisting
                        // them keeps access to the tree after the app restarts.
                        int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        getContentResolver().takePersistableUriPermission(uri, takeFlags);
                        // Stored before the presenter call because onStorageChanged reads it.
                        pendingStorageUri = uri.toString();
                        presenter.changeStorageRoot(DocumentFile.fromTreeUri(this, uri));
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // replace runs on every onCreate, including recreation, so any restored fragment in this
        // container is swapped for a new one.
        getFragmentManager().beginTransaction()
                .replace(R.id.e8, new SettingsFragment())
                .commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.an;
    }

    /**
     * Static, so it reaches the activity only through getActivity() and the shared static
     * lastStoragePath.
     */
    public static final class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Load the settings from an XML resource
            addPreferencesFromResource(R.xml.a);
            ListPreference languagePreference = new ListPreference(getActivity());
            languagePreference.setTitle(R.string.dx);
            languagePreference.setSummary(R.string.dy);
            // The language entry that actually appears on the screen is the one built inside
            // loadLanguagePreference.
            loadLanguagePreference();

            // findPreference returns null for a key missing from the XML, and the next call would
            // throw, so each of these four keys must exist in that resource.
            Preference preference = findPreference("CHANGE_THEME");
            preference.setOnPreferenceClickListener(this);

            preference = findPreference("STORAGE");
            preference.setOnPreferenceClickListener(this);

            preference = findPreference("FEEDBACK");
            preference.setOnPreferenceClickListener(this);


            Preference backupPreference = findPreference("BACKUP");
            backupPreference.setOnPreferenceClickListener(this);
        }

        // Builds the language list from the stored JSON map of language codes to display names
        private void loadLanguagePreference() {
            try {
                String languages = AppPreferences.getInstance(getActivity()).getLanguages();
                // A null or empty value adds no language entry at all.
                if (!TextUtils.isEmpty(languages)){
                    Gson gson = new Gson();
                    HashMap<String,String> map = gson.fromJson(languages,new TypeToken<HashMap<String, String>>(){}.getType());
                    Iterator iterator = map.entrySet().iterator();
                    // Both arrays are one longer than the map so that index 0 holds the
                    // "Auto"/"auto" choice. For example, a map with two languages gives three
                    // entries. The rest follow HashMap iteration order, so they are not sorted.
                    String[] entries = new String[map.size() + 1];
                    entries[0] = "Auto";
                    String[] values = new String[map.size() + 1];
                    values[0] = "auto";
                    int i = 1;
                    while (iterator.hasNext()){
                        Map.Entry<String,String> entry = (Map.Entry<String, String>) iterator.next();
                        String language = entry.getKey();
                        String languageName = entry.getValue();
                        entries[i] = languageName;
                        values[i] = language;
                        i++;
                    }
                    ListPreference languagePreference = new ListPreference(getActivity());
                    languagePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            Logger.log(SettingsActivity.class.getSimpleName(), "language = %S", newValue);
                            boolean changed = true;
                            // Compared case-insensitively with the stored language. If they match,
                            // returning false rejects the change, so nothing is saved and no event
                            // is sent. Otherwise event 132 is posted and true lets the new value
                            // be stored.
                            if (AppPreferences.getInstance(getActivity()).getLanguage().equalsIgnoreCase(newValue.toString())){
                                changed = false;
                            }else{
                                EventBus.getInstance().post(new BusEvent(132));
                            }
                            return changed;
                        }
                    });
                    languagePreference.setTitle(R.string.dx);
                    languagePreference.setSummary(R.string.dy);
                    languagePreference.setEntries(entries);
                    languagePreference.setEntryValues(values);
                    // Order 0 asks for this entry to come first among the screen's preferences.
                    languagePreference.setOrder(0);
                    languagePreference.setDefaultValue("auto");
                    languagePreference.setKey("PREF_LANGUAGE");
                    getPreferenceScreen().addPreference(languagePreference);
                }
            } catch (Exception e) {
                Logger.error(SettingsActivity.class.getSimpleName(), "exception = %s", e.getMessage());
            }
        }

        private void showThemeDialog() {
            // The dialog always opens on this fixed resource color, not on the saved theme color.
            int defaultColor = ContextCompat.getColor(ComicApplication.instance, R.color.cf);

            ColorPickerDialogBuilder.with(getActivity())
                    .setTitle(getActivity().getString(R.string.c9))
                    .initialColor(defaultColor)
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                    .density(12)
                    .setOnColorSelectedListener(new OnColorSelectedListener() {
                        @Override
                        public void onColorSelected(int color) {
                        }
                    })
                    .setPositiveButton(getActivity().getString(R.string.c2), new ColorPickerClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, Integer[] option) {
                            // In this listener the second argument carries the color picked on the
                            // wheel; it is saved and then broadcast with event 122.
                            AppPreferences.getInstance(getActivity()).setThemeColor(which);
                            EventBus.getInstance().post(new BusEvent(122, which));
                        }
                    })
                    .setNegativeButton(getActivity().getString(R.string.bs), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .build()
                    .show();
        }
        public void requestStoragePermission(RxPermissions permissionChecker, Action1<Boolean> callback) {
            // The callback receives true only when the permission is granted.
            permissionChecker.request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}).subscribe(callback);
        }
        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            String key = preference.getKey();
            // Keys are compared exactly, except BACKUP, which is matched ignoring case.
            if (key.equals("CHANGE_THEME")) {
                showThemeDialog();
            } else if (key.equals("STORAGE")) {
                RxPermissions checker = new RxPermissions(getActivity());
                requestStoragePermission(checker,new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            // Dereferences the application's root document, so that document must
                            // exist when storage is tapped.
                            lastStoragePath = ComicApplication.instance.getRootDocument().getUri().toString();
                            // the storage folder can't be changed while a download is running
                            if (DownloadService.isRunning()) {
                                // The picker is not opened at all while the download service runs.
                                Toast.makeText(getActivity(), R.string.e0, Toast.LENGTH_SHORT).show();
                            } else {
                                FolderPickerDialogFragment.newInstance(3, lastStoragePath, R.string.eg)
                                        .show(getFragmentManager(), null);
                            }
                        }else{
                            Toast.makeText(ComicApplication.instance, R.string.ds, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }else if (key.equals("FEEDBACK")){
                AppUtils.sendFeedback(getActivity());
            }else if (key.equalsIgnoreCase("BACKUP")){
                startActivity(new Intent(getActivity(),BackupActivity.class));
            }
            // Returning true for every key marks each click as handled.
            return true;
        }
    }
}
