// A small replacement written for this project (not the library's code): an equality filter of a
// Drive query (made by Filters.eq). (In the library Filter is an interface.)
package com.google.android.gms.drive.query;

public class Filter {

    private final String fieldName;
    private final Object value;

    Filter(String fieldName, Object value) {
        this.fieldName = fieldName;
        this.value = value;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Object getValue() {
        return value;
    }
}
