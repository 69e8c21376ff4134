// A small replacement written for this project (not the library's code): a Drive metadata field that
// a query can filter on.
package com.google.android.gms.drive.metadata;

public interface SearchableMetadataField<T> {
    String getName();
}
