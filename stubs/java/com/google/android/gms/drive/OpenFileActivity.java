// A small replacement written for this project (not the library's code): the Drive open-file picker.
// It lists the files of the local Drive folder (newest first) whose MIME type matches the options,
// and answers RESULT_OK with the chosen DriveId. The app's manifest must declare it.
package com.google.android.gms.drive;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OpenFileActivity extends Activity {

    static final String EXTRA_TITLE = "title";
    static final String EXTRA_MIME_TYPE = "mime_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getStringExtra(EXTRA_TITLE) != null) {
            setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        }
        String mimeType = getIntent().getStringExtra(EXTRA_MIME_TYPE);
        SharedPreferences metadata = DriveResourceClient.metadata(this);
        final List<DriveId> ids = new ArrayList<>();
        // Offers only the files this app made through createFile, found by their title keys, where
        // Drive's picker browses the user's own Drive.
        for (String key : metadata.getAll().keySet()) {
            if (key.endsWith(DriveResourceClient.TITLE)) {
                String name = key.substring(0, key.length() - DriveResourceClient.TITLE.length());
                if (mimeType == null || mimeType.equals(metadata.getString(name + DriveResourceClient.MIME_TYPE, null))) {
                    ids.add(new DriveId(name));
                }
            }
        }
        Collections.sort(ids, new Comparator<DriveId>() {
            @Override
            public int compare(DriveId a, DriveId b) {
                return Long.compare(DriveResourceClient.file(OpenFileActivity.this, b).lastModified(),
                        DriveResourceClient.file(OpenFileActivity.this, a).lastModified());
            }
        });
        List<String> titles = new ArrayList<>();
        for (DriveId id : ids) {
            titles.add(metadata.getString(id.name + DriveResourceClient.TITLE, id.name));
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra(OpenFileActivityOptions.EXTRA_RESPONSE_DRIVE_ID, ids.get(position)));
                finish();
            }
        });
        setContentView(list);
    }
}
