/*
 * Copies an asset out of the APK into a folder, creating the folder and the empty target file
 * first, and returns whether the bytes were copied. A target that already exists and is longer
 * than 10 bytes counts as copied, so repeated calls skip the work.
 */
package app.media2;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetCopier {

    public static boolean copyAsset(Context context, String target, String file) {
        InputStream myInput;
        File target_file = null;
        File directory = null;
        boolean copied = false;

        try {
            directory = new File(target);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            target_file = new File(directory, file);
            if ( !target_file.exists()) {
                boolean success = target_file.createNewFile();
                if (!success) {
                    return false;
                }
            } else {
                // A file of 10 bytes or less is treated as an earlier failed copy and is
                // overwritten.
                if (target_file.length() > 10) {
                    return true;
                }
            }
            // The asset name is also used as the file name inside the target folder.
            myInput = context.getAssets().open(file);
            FileOutputStream myOutput = new FileOutputStream(target_file);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) != -1) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            myInput.close();
            myOutput.close();
            copied = true;
        } catch (IOException e) {
            e.printStackTrace();
            // a partial copy is removed, so it is not taken as already copied next time
            target_file.delete();
        }
        return copied;
    }
}
