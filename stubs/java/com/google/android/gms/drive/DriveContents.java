// A small replacement written for this project (not the library's code): the contents of a file in
// the local Drive folder, read or written through plain file streams.
package com.google.android.gms.drive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {

    private final DriveId driveId;
    private final File file;
    private final int mode;
    private InputStream input;
    private OutputStream output;

    DriveContents(DriveId driveId, File file, int mode) {
        this.driveId = driveId;
        this.file = file;
        this.mode = mode;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    /** Null unless the contents were opened read-only. */
    public InputStream getInputStream() {
        if (input == null && mode == DriveFile.MODE_READ_ONLY) {
            try {
                input = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return input;
    }

    /** Null unless the contents were opened write-only; writing replaces the file's bytes. */
    public OutputStream getOutputStream() {
        if (output == null && mode == DriveFile.MODE_WRITE_ONLY) {
            try {
                output = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return output;
    }

    /**
     * There is no commit step: bytes written through getOutputStream land in the file at once,
     * where Drive applies them only on commitContents.
     */
    void close() throws java.io.IOException {
        if (input != null) {
            input.close();
        }
        if (output != null) {
            output.close();
        }
    }
}
