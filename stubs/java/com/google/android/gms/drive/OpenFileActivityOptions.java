// A small replacement written for this project (not the library's code): the options of the Drive
// open-file picker, with the members the project calls.
package com.google.android.gms.drive;

import com.google.android.gms.drive.query.Filter;
import com.google.android.gms.drive.query.SearchableField;

public final class OpenFileActivityOptions {

    public static final String EXTRA_RESPONSE_DRIVE_ID = "response_drive_id";

    final String activityTitle;
    /** The MIME type the picker offers, or null for every file. */
    final String mimeType;

    private OpenFileActivityOptions(String activityTitle, String mimeType) {
        this.activityTitle = activityTitle;
        this.mimeType = mimeType;
    }

    public static final class Builder {
        private String activityTitle;
        private String mimeType;

        /** Only an equality filter on the MIME type selects files here. */
        public Builder setSelectionFilter(Filter filter) {
            // A filter on any other field also clears a MIME type set earlier, so the picker then
            // offers every file.
            mimeType = SearchableField.MIME_TYPE.getName().equals(filter.getFieldName()) ? (String) filter.getValue() : null;
            return this;
        }

        public Builder setActivityTitle(String title) {
            activityTitle = title;
            return this;
        }

        public OpenFileActivityOptions build() {
            return new OpenFileActivityOptions(activityTitle, mimeType);
        }
    }
}
