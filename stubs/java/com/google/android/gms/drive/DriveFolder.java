// A small replacement written for this project (not the library's code): a folder of the local Drive
// (only the root folder exists). (In the library DriveFolder is an interface.)
package com.google.android.gms.drive;

public class DriveFolder {
    DriveFolder() {
    }
}
