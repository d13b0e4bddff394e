/*
 * Picks a numbered suffix by probing the file's own folder for names made from the base name.
 */
package app.files;

import android.content.Context;

import java.io.File;

public final class FileNameUtils {
    public final Context context;

    public FileNameUtils(Context context) {
        this.context = context;
    }

    /** A numeric suffix that no file beside the given one carries yet. */
    public static String uniqueSuffix(File file) {
        File folder = file.getAbsoluteFile().getParentFile();
        // Only the last extension is removed, so report.tar.gz gives the base report.tar.
        String base = file.getName().contains(".") ? file.getName().substring(0, file.getName().lastIndexOf('.')) : file.getName();
        int n = 1;
        // If note.1 and note.2 exist beside note.txt, the loop stops at 3. The result is never
        // below 1.
        while (new File(folder, base + "." + n).exists()) {
            n++;
        }
        return String.valueOf(n);
    }
}
