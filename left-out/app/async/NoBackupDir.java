package app.async;

import android.content.Context;

import java.io.File;

import p3.h_2;

public final class NoBackupDir {

    public static final NoBackupDir INSTANCE = new NoBackupDir();

    /**
     * Returns the app's no-backup files directory, which Android excludes from automatic backup.
     */
    public final File getNoBackupDir(Context context) {
        h_2.e(context, "context");
        File noBackupFilesDir = context.getNoBackupFilesDir();
        h_2.d(noBackupFilesDir, "context.noBackupFilesDir");
        return noBackupFilesDir;
    }
}
