// A small replacement written for this project (not the library's code): the Drive query field the
// project filters on.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.metadata.SearchableMetadataField;

public class SearchableField {

    public static final SearchableMetadataField<String> MIME_TYPE = new SearchableMetadataField<String>() {
        @Override
        public String getName() {
            return "mimeType";
        }
    };
}
