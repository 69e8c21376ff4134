// A small replacement written for this project (not the library's code): the Drive client with the
// member the project calls: the open-file picker, here OpenFileActivity over the local folder.
package com.google.android.gms.drive;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DriveClient {

    private final Context context;

    DriveClient(Context context) {
        this.context = context;
    }

    /** The picker answers RESULT_OK with the chosen DriveId in OpenFileActivityOptions.EXTRA_RESPONSE_DRIVE_ID. */
    public Task<IntentSender> newOpenFileActivityIntentSender(OpenFileActivityOptions options) {
        Intent intent = new Intent(context, OpenFileActivity.class)
                .putExtra(OpenFileActivity.EXTRA_TITLE, options.activityTitle)
                .putExtra(OpenFileActivity.EXTRA_MIME_TYPE, options.mimeType);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return Tasks.forResult(pendingIntent.getIntentSender());
    }
}
