// A small replacement written for this project (not the library's code): the Drive query filter
// factory with the member the project calls.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.metadata.SearchableMetadataField;

public class Filters {
    public static <T> Filter eq(SearchableMetadataField<T> field, T value) {
        return new Filter(field.getName(), value);
    }
}
