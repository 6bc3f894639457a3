/*
 * Static file helpers for the media code: copying single files and whole folder trees, resolving
 * and creating working folders by a numeric type, deleting and clearing folders, reading text
 * files and writing bitmaps. Each copy streams bytes through a small fixed buffer. Many of the
 * methods catch their own exceptions, print the trace and report the problem through a false, null
 * or empty result rather than throwing. getDirectory creates the folder it returns, so callers can
 * append a file name to it straight away.
 */
package app.media2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtils2 {

    public static boolean exists(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * 复制文件夹以及里面的文件
     *
     * @param srcDirName   源文件夹
     * @param descDirName  目标文件夹
     * @param coverlay     是否覆盖
     * @return 成功:true, 失败:false
     */
    public static boolean copyDirectory(String srcDirName, String descDirName,
                                        boolean coverlay) {
        try {
            File srcDir = new File(srcDirName);
            // 源文件夹是否存在
            if (!srcDir.exists()) {
                return false;
            }
            // 目标文件所在路径是否存在，不存在则创建
            File destPath = new File(descDirName);
            // mkdirs also creates any missing parents and does nothing if the folder already
            // exists.
            destPath.mkdirs();

            String files[] = srcDir.list();
            // list returns null when srcDir is not a readable folder, for example a plain file;
            // that case counts as success with nothing copied.
            if (files == null) {
                return true;
            }
            for (String file : files) {
                // 源文件
                File sourceFile = null;
                // The two branches differ only in whether a separator has to be inserted between
                // srcDirName and the entry name.
                if (srcDirName.endsWith(File.separator)) {
                    if (coverlay) {
                        sourceFile = new File(srcDirName + file);
                    } else {
                        // Without overwrite, a file whose target already exists is skipped, but a
                        // subfolder is still entered so that its missing files get copied.
                        File temp = new File(descDirName + file);
                        if (temp.exists() && !new File(srcDirName + file).isDirectory()) {
                            continue;
                        }
                        sourceFile = new File(srcDirName + file);
                    }
                } else {
                    if (coverlay) {
                        sourceFile = new File(srcDirName + File.separator + file);
                    } else {
                        File temp = new File(descDirName + File.separator + file);
                        if (temp.exists() && !new File(srcDirName + File.separator + file).isDirectory()) {
                            continue;
                        }
                        sourceFile = new File(srcDirName + File.separator + file);
                    }
                }

                if (sourceFile.isFile()) {
                    FileInputStream input = new FileInputStream(sourceFile);
                    // The target is named with "/" rather than File.separator, and an existing
                    // target file is truncated and rewritten.
                    FileOutputStream out = new FileOutputStream(descDirName + "/"
                            + sourceFile.getName());

                    byte[] bte = new byte[1024 * 5];
                    int len = 0;
                    while ((len = input.read(bte)) != -1) {
                        out.write(bte, 0, len);
                    }
                    out.flush();
                    out.close();
                    input.close();
                }

                // Recursion goes one level per subfolder; an exception deeper down is caught
                // inside that call, so this loop carries on with the next entry.
                if (sourceFile.isDirectory()) {
                    // 复制子文件夹
                    copyDirectory(srcDirName + "/" + file, descDirName + "/"
                            + file, coverlay);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 复制文件
     */
    public static boolean copyFile(String oldPath, String newPath) {
        try {
            File file = new File(oldPath);
            //文件不存在
            if (!file.exists()) {
                Log.e("--Method--", "copyFile:  oldFile not exist.");
                return false;
            } else if (!file.isFile()) { //不是文件
                Log.e("--Method--", "copyFile:  oldFile not file.");
                return false;
            } else if (!file.canRead()) { //文件不可读
                Log.e("--Method--", "copyFile:  oldFile cannot read.");
                return false;
            }

            FileInputStream fileInputStream = new FileInputStream(oldPath);    //读入原文件
            // newPath is created or truncated; if its parent folder does not exist, opening throws
            // and the method returns false.
            FileOutputStream fileOutputStream = new FileOutputStream(newPath);
            byte[] buffer = new byte[1024];
            int byteread = 0;
            while ((byteread = fileInputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, byteread);
            }
            fileInputStream.close();
            fileOutputStream.flush();
            fileOutputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the folder for the given type, creating it if needed.
     * Types 7 and 9 are outside the cache directory.
     */
    public static String getDirectory(Context context, int directoryType) {
        String path = "";

        String sdPath;
        String folder = "";

        // Types 0 to 6 and 8 only choose a subfolder under the cache root further down. An
        // unlisted type leaves folder empty, so the cache root itself is returned, without a
        // trailing slash.
        switch (directoryType) {
            case 0:
                folder = "/camera/";
                break;
            case 1:
                folder = "/temp/video/";
                break;
            case 2:
                folder = "/temp/image/";
                break;
            case 3:
                folder = "/complete/";
                break;
            case 4:
                folder = "/drafts/temp/";
                break;
            case 5:
                folder = "/template/";
                break;
            case 6:
                folder = "/complete/temp/";
                break;
            case 8:
                folder = "/drafts/save/";
                break;
            case 7:
                // Type 7 is DCIM/video inside the app's own external files directory, returned
                // with a trailing slash.
                sdPath = context.getExternalFilesDir(null).getPath();
                folder = "/DCIM/video/";
                sdPath += folder;
                File file = new File(sdPath);
                if (!file.exists()) {
                    file.mkdirs();
                    System.out.println("");
                }

                return sdPath;
            case 9:
                // Type 9 is DCIM/ShowCut at the root of shared external storage; AlbumSaver uses
                // it as the target of its pre-Q copies.
                sdPath = Environment.getExternalStorageDirectory().getPath();
                folder = "/DCIM/ShowCut/";
                sdPath += folder;
                file = new File(sdPath);
                if (!file.exists()) {
                    file.mkdirs();
                }

                return sdPath;
        }

        // The cache root is the external cache when external storage is mounted and the internal
        // cache otherwise; for example, type 1 gives <external cache>/temp/video/.
        sdPath = (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED) ?
        context.getExternalCacheDir() : context.getCacheDir()).getAbsolutePath();
        path = sdPath + folder;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;

    }

    /**
     * 删除文件
     *
     * @param f
     */
    public static void deleteRecursively(File f) {
        // Depth first: children are deleted before their folder, because File.delete cannot remove
        // a directory that is not empty. Failed deletes are ignored.
        if (f.exists()) {
            if (f.isFile()) {
                f.delete();
            } else if (f.isDirectory()) {
                File[] files = f.listFiles();
                if (null != files) {
                    for (int i = 0; i < files.length; i++) {
                        deleteRecursively(files[i]);
                    }
                }
                f.delete();
            }
        }
    }

    public static void clearDirectory(File file) {
        // Empties a folder but keeps both the folder and any direct child whose name contains
        // ".zip" anywhere, such as "a.zip" or "b.zip.tmp". Other subfolders are removed whole,
        // including any zips inside them.
        if ((file != null) && file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();

            if (files != null) {
                for (File child : files) {
                    if (child.exists() == true) {
                        if (child.getName().contains(".zip") == false) {
                            FileUtils2.deleteRecursively(child);
                        }
                    }
                }
            }
        }
    }

    /**
     * 读取文件内容
     *
     * @param file
     * @return
     */
    public static String readFile(File file) {
        BufferedReader bufferedReader;
        try {
            // Returns null when the file cannot be opened or a read fails.
            bufferedReader = new BufferedReader(new FileReader(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        String line;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            while ((line = bufferedReader.readLine()) != null) {
                // Every line, the last one included, gets a trailing "\n", so a file holding
                // "a\nb" comes back as "a\nb\n".
                stringBuilder.append(line).append("\n");
            }
            return stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean copyExistingFile(String fromFile, String toFile) {

        try {
            // Only existence is checked here; a folder path or an unreadable file surfaces as an
            // IOException and gives false. The target is created or truncated.
            if (FileUtils2.exists(fromFile) == false) {
                return false;
            }
            File file1 = new File(fromFile);// 要复制的文件位置
            FileInputStream inputStream = new FileInputStream(file1);
            byte[] buffer = new byte[1024];
            int n = 0;
            File file2 = new File(toFile);// 复制到的文件位置
            FileOutputStream outputStream = new FileOutputStream(file2);
            while ((n = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, n);// 将该输出流写入到文件中去
            }
            inputStream.close();
            outputStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The lines joined with newlines (without a trailing one); returns "" on error or null if the
     * file is empty.
     */
    public static String readTextFile(String path, String fileName) {
        String msg = "";
        FileInputStream inputStream = null;
        BufferedReader bufferedReader = null;

        try {
            File file = new File(path, fileName);
            inputStream = new FileInputStream(file);
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            // The first line starts msg with no separator, so only the lines after it get a "\n"
            // in front.
            msg = bufferedReader.readLine();

            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                msg += "\n" + line;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return msg;
    }

    public static String saveBitmap(Bitmap bmp, String path, String fileName) {
        if (bmp == null) {
            return "";
        }

        File file = new File(path);

        if (!file.exists()) {
            // mkdir creates only the last folder level, so the parent of path must already exist.
            file.mkdir();
        }

        file = new File(file, fileName);

        try {
            FileOutputStream fos = new FileOutputStream(file);
            // The format is chosen by "png" appearing anywhere in the name: "a.png" gives PNG and
            // "a.jpg" gives JPEG. The quality of 80 affects only JPEG.
            if (fileName.contains("png")) {
                bmp.compress(Bitmap.CompressFormat.PNG, 80, fos);
            } else {
                bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            }
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The absolute path is returned whether or not the write succeeded; only a null bitmap
        // yields an empty string.
        return file.getAbsolutePath();
    }

}
