/*
 * Static helpers for the app's file handling: string-only path splitting, moving, copying,
 * deleting and listing files, reading and writing text, guessing a file's charset, hashing, and
 * formatting sizes. Most helpers report failure through a false, null, empty or zero result rather
 * than an exception; checkPath is the one that throws by design. moveFile first tries a rename and
 * falls back to copyFile followed by deleteRecursively, and moveFolder walks a tree by calling
 * moveFile and itself. listFiles delegates to listFilesWithSuffix, findFilesByWildcard turns a
 * wildcard into a regex and hands it to findMatchingFiles, and both text readers decode the bytes
 * from readFileBytes. The class keeps no state besides the logging tag, so calls can come in any
 * order.
 */
package com.melnodex.app.storage;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Base64;

import com.melnodex.app.AppContext;
import com.melnodex.app.log.Logger;
import com.melnodex.common.util.EncodingUtils;
import com.melnodex.app.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文件操作工具类
 *
 */
public class FileUtils {

    /**
     * Log tag passed to Logger.error by copyFile and by the filter inside listFilesMatching.
     */
    private final static String TAG = "FileUtils";

    /**
     * 获取文件名字(不带后缀)
     *
     * @param filePath
     * @return
     */
    public static String getNameWithoutExtension(String filePath) {
        String name = "";
        if (TextUtils.isEmpty(filePath)) {
            return name;
        }

        // Cuts at the last dot anywhere in the string, even one inside a directory name, so
        // "archive.tar.gz" gives "archive.tar" and "a.b/c" gives "a". A string with no dot gives
        // "", not the input.
        int index = filePath.lastIndexOf(".");
        if (index != -1) {
            name = filePath.substring(0, index);
        }
        return name;
    }

    /**
     * 获取后缀名
     *
     * @param filePath
     * @return
     */
    public static String getExtension(String filePath) {
        String ext = "";
        if (TextUtils.isEmpty(filePath)) {
            return ext;
        }

        // Takes the text after the last dot: "a.tar.gz" gives "gz", "name." gives "", and a string
        // with no dot gives "".
        int index = filePath.lastIndexOf(".");
        if (index != -1) {
            ext = filePath.substring(index + 1, filePath.length());
            if (TextUtils.isEmpty(ext)) {
                ext = "";
            }
        }
        return ext;
    }

    /**
     * 获取父级目录
     *
     * @param srcPath
     * @return
     */
    public static String getParentDir(String srcPath) {
        String destPath = "";
        if (StringUtils.isEmpty(srcPath)) {
            return destPath;
        }

        // Cuts at the last separator: "/a/b.txt" gives "/a", "/a/b/" gives "/a/b", "/a" gives ""
        // because the index is 0, and a bare name gives "".
        int index = srcPath.lastIndexOf(File.separator);
        if (index != -1) {
            destPath = srcPath.substring(0, index);
        }
        return destPath;
    }

    /**
     * 获取文件名字(不带后缀)，适用于带有目录的情况
     *
     * @param filePath
     * @return
     */
    public static String getFileNameWithoutExtension(String filePath) {
        String name = "";
        if (TextUtils.isEmpty(filePath)) {
            return name;
        }

        name = filePath;
        int index = filePath.lastIndexOf(File.separator);
        // Only a separator after position 0 that is not the last character splits the path.
        // "/sd/music/song.mp3" gives "song", while "/song.mp3" and "dir/" come back unchanged with
        // nothing stripped. A split name with no dot, such as "/sd/readme", gives "" through
        // getNameWithoutExtension.
        if (index > 0 && index != filePath.length() - 1) {
            name = filePath.substring(index + 1, filePath.length());
            name = getNameWithoutExtension(name);
        }
        return name;
    }

    /**
     * 获取文件名字(带后缀)，适用于带有目录的情况
     *
     * @param filePath
     * @return
     */
    public static String getFileName(String filePath) {
        String name = "";
        if (TextUtils.isEmpty(filePath)) {
            return name;
        }
        name = filePath;
        int index = filePath.lastIndexOf(File.separator);
        // Same split rule as getFileNameWithoutExtension: "/sd/a.txt" gives "a.txt", and "/a.txt"
        // or a path ending in a separator comes back unchanged.
        if (index > 0 && index != filePath.length() - 1) {
            name = filePath.substring(index + 1, filePath.length());
        }
        return name;
    }

    /**
     * 剪切文件
     *
     * @param srcFile
     *            源文件
     * @param destFile
     *            目标文件(最终文件名)
     * @param overwrite
     * @return
     */
    public static boolean moveFile(String srcFile, String destFile, boolean overwrite) {

        boolean result = false;
        File sfile = new File(srcFile);
        // A missing source returns false without touching the target.
        if (sfile.exists()) {
            File dfile = new File(destFile);
            // Without overwrite, or with the source's own path as target, an existing target makes
            // the move fail and both files stay as they are.
            if (dfile.exists()) {
                if (overwrite && !dfile.getAbsoluteFile().equals(sfile.getAbsoluteFile())) {
                    dfile.delete();
                } else {
                    return result;
                }
            }

            // A rename is tried first. If it fails, the bytes are copied, and only a successful
            // copy deletes the source. A failed copy leaves the source in place, and copyFile
            // removes its partial target. An existing target already deleted under overwrite stays
            // deleted even when the move then fails.
            result = sfile.renameTo(dfile);
            if (!result) {
                result = copyFile(sfile, dfile);

                if (result) {
                    deleteRecursively(srcFile); // 删除源文件
                }
            }

        }

        return result;
    }

    /**
     * 移动文件夹
     *
     * @param srcParentFolder
     *            源文件夹
     * @param destParentFolder
     *            目标文件夹
     * @return
     */
    public static boolean moveFolder(String srcParentFolder, String destParentFolder) {
        boolean result = false;

        File srcParent = new File(srcParentFolder);

        if (srcParent.exists() && srcParent.isDirectory()) {
            // 创建当前文件夹
            File destParent = new File(destParentFolder);
            // The target folder is created before the source is listed, so it exists even when the
            // listing below fails and false is returned.
            if (!destParent.exists()) {
                destParent.mkdirs();
            }

            File[] files = srcParent.listFiles();
            if (files == null) {
                return result;
            }
            // Results of the per-child moves are ignored. Files overwrite same-named targets, and
            // subfolders are merged into any existing folder of the same name.
            for (File file : files) {
                if (file.isFile()) {
                    moveFile(file.getAbsolutePath(), PathUtils.join(destParent.getAbsolutePath(), file.getName()),
                            true);
                } else if (file.isDirectory()) {
                    moveFolder(file.getAbsolutePath(), PathUtils.join(destParent.getAbsolutePath(), file.getName()));
                }

            }
            // Deleting a directory only succeeds once it is empty, so a false result means at
            // least one child could not be moved out and the source folder still exists.
            result = srcParent.delete(); // 删除源文件夹

        }
        return result;
    }

    /**
     * 重命名文件
     *
     * @param oldPath
     *            原来的文件绝对路径地址
     * @param newPath
     *            新的文件绝对路径地址
     * @return
     */
    public static boolean renameFile(String oldPath, String newPath) {
        boolean result = false;
        try {
            // A null or empty path on either side returns false without touching disk. Any
            // exception thrown while renaming is also turned into false.
            if (oldPath != null && oldPath.length() != 0 && newPath != null && newPath.length() != 0) {
                result = new File(oldPath).renameTo(new File(newPath));
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * 清理文件名中的特殊字符
     *
     * @param fileName
     * @return
     */
    public static String sanitizeFileName(String fileName) {

        // Null and empty names are returned as they are.
        if (fileName == null || fileName.length() <= 0) {
            return fileName;
        }

        // The class matches backtick, backslash, ~ ! @ # $ % ^ & * + = | { } : ; comma, slash,
        // dot, < > ?, the middle dot and any whitespace. Each match becomes one underscore, so "my
        // file.v2?.txt" gives "my_file_v2__txt", with the extension dot replaced too.
        String keepCharsRegEx = "[`\\\\~!@#\\$%\\^&\\*+=\\|\\{\\}:;\\,/\\.<>\\?·\\s]";
        Pattern p = Pattern.compile(keepCharsRegEx);
        Matcher m = p.matcher(fileName);
        String format = m.replaceAll("_").trim();

        return format;
    }

    /**
     * 修复编码
     *
     * @param name
     * @return
     */
    public static String fixEncoding(String name) {
        try {
            if (name != null) {
                // A name that EncodingUtils reports as not encodable in GBK but encodable in
                // ISO-8859-1 is turned back into its ISO-8859-1 bytes, and those bytes are decoded
                // as GBK. Any other name, and null, is returned unchanged.
                if (!EncodingUtils.canEncode(name, "gbk") && EncodingUtils.canEncode(name, "iso-8859-1")) {
                    name = new String(name.getBytes("iso-8859-1"), "gbk");
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * 检查路径，删除或移动之前拒绝空路径和根目录
     *
     * @param path
     */
    public static void checkPath(String path) {
        // getParent is null for the root "/" and for any bare name such as "a.txt", so both throw,
        // while "/sd" passes because its parent is "/". Nothing on disk is checked or changed.
        if (StringUtils.isEmpty(path) || new File(path).getParent() == null) {
            throw new IllegalArgumentException("bad path: " + path);
        }
    }

    /**
     * 设置文件大小
     *
     * @param filePath
     *            文件绝对路径
     * @param length
     *            文件大小
     * @return
     */
    public static boolean setFileLength(String filePath, long length) {
        boolean result = false;
        try {
            // Mode "rw" creates the file when it is missing. setLength truncates a longer file or
            // extends a shorter one, and the extended bytes have undefined contents. Any
            // exception, such as a missing parent directory, gives false.
            RandomAccessFile raf = new RandomAccessFile(filePath, "rw");
            try {
                raf.setLength(length);
            } finally {
                raf.close();
            }
            result = true;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public static boolean isFileExists(String filePath) {
        // A null or empty path gives false without asking the file system.
        return TextUtils.isEmpty(filePath) ? false : new File(filePath).exists();
    }

    public static boolean copyFile(String srcFile, String destFile) {
        return copyFile(new File(srcFile), new File(destFile));
    }

    /**
     * 复制文件
     *
     * @param srcFile
     * @param destFile
     * @return
     */
    public static boolean copyFile(File srcFile, File destFile) {

        boolean result = false;
        // A file is not copied onto its own path, which would delete it first.
        if (srcFile.exists() && !srcFile.getAbsoluteFile().equals(destFile.getAbsoluteFile())) {
            FileInputStream in = null;
            FileOutputStream out = null;
            // An existing target is deleted before copying starts, so it is gone even if the copy
            // then fails.
            if (destFile.exists()) {
                destFile.delete();
            }
            byte[] buffer;
            try {
                buffer = new byte[1024];
            } catch (OutOfMemoryError e) {
                Logger.error(TAG, e);
                return false;
            }
            try {
                in = new FileInputStream(srcFile);
                // FileOutputStream does not create missing parent directories, so a target in a
                // missing folder fails here and the method returns false.
                out = new FileOutputStream(destFile);

                int read;
                // Copies in 1 KB chunks. read returns -1 only at end of stream, and each write
                // passes on exactly the count just read.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ex) {
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ex) {
                    }
                }
            }
            // Any failure after the target was opened deletes the partial target, so a false
            // result never leaves a truncated copy behind.
            if (!result) {
                destFile.delete();
            }
        }

        return result;
    }

    /** 删除文件夹以及目录下的文件 */
    public static boolean deleteRecursively(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        File f = new File(path);
        if (f.exists()) {
            if (f.isDirectory()) {
                String[] childs = f.list();
                // Stops at the first child that cannot be deleted, or at a folder that cannot be
                // listed, leaving the remaining children and the folder itself in place. An empty
                // or missing path counts as success.
                if (childs == null) {
                    return false;
                }
                for (String child : childs) {
                    // 递归
                    boolean result = deleteRecursively(path + File.separator + child);
                    if (!result) {
                        return false;
                    }
                }
            }
            // Reached both for a plain file and for a directory whose children are all gone.
            return f.delete();
        }

        return true;

    }

    /** 删除文件夹下不是以...结尾的文件 */
    public static boolean deleteFilesNotEndingWith(String path, String ending) {

        // Every entry directly in the folder, subdirectories included, is checked against the end
        // of its absolute path, case-sensitively. With ".db", "/x/a.db" is kept and "/x/a.DB" is
        // deleted. Failed deletes, such as non-empty subdirectories, are ignored, and the method
        // returns true in every case, including when the path is not a directory.
        File[] files = listFiles(path);

        if (files != null) {
            for (File file : files) {
                if (!file.getAbsolutePath().endsWith(ending)) {
                    file.delete();
                }
            }
        }

        return true;
    }

    public static boolean ensureDirExists(String path) {

        File dir = new File(path);
        // When the path exists as a regular file, mkdirs fails and false is returned.
        if (dir.exists() && dir.isDirectory()) {
            return true;
        }

        return dir.mkdirs();
    }

    /**
     * 查询文件夹中所有子文件夹
     *
     * @param path
     * @return
     */
    public static ArrayList<File> listSubDirs(String path) {

        // Looks one level deep only. A path that is not a directory, or that cannot be listed,
        // yields an empty list rather than null.
        ArrayList<File> subDirs = new ArrayList<File>();

        File dir = new File(path);
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {

                for (File file : files) {
                    if (file.isDirectory()) {
                        subDirs.add(file);
                    }
                }
            }
        }
        return subDirs;
    }

    /**
     * 获取目录或文件大小
     *
     * @param f
     * @return
     */
    public static long getFileOrFolderSize(File f) {
        // Sums the lengths of the regular files in the whole tree, with each directory entry
        // adding 0. A folder holding a 100-byte file and a subfolder with a 50-byte file gives
        // 150. Missing paths and unlistable folders count as 0.
        long size = 0;
        if (f.exists()) {
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                if (files == null) {
                    return size;
                }
                for (File file : files) {
                    size += getFileOrFolderSize(file); // 递归调用
                }
            } else {
                size = f.length();
            }
        }
        return size;
    }

    /**
     * 列出所有文件
     *
     * @param path
     * @return
     */
    public static File[] listFiles(String path) {
        // Null suffixes mean no filter, so every entry is returned, subdirectories included.
        return listFilesWithSuffix(path, (String[]) null);
    }

    /**
     * 获取当前目录下指定后缀的所有文件
     *
     * @param path
     *            目录
     * @param suffixes
     *            后缀
     * @return
     */
    public static File[] listFilesWithSuffix(String path, final String[] suffixes) {

        File[] files = null;

        final File dir = new File(path);

        // Returns null, not an empty array, when the path is not a directory or cannot be listed.
        if (dir.isDirectory()) {
            FilenameFilter filter = null;
            // A null or empty suffix array leaves the filter null, which lists everything.
            if (suffixes != null && suffixes.length > 0) {
                filter = new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        boolean result = false;
                        if (!TextUtils.isEmpty(filename)) {
                            int len = suffixes.length;
                            for (int i = 0; i < len; i++) {
                                // Only the file name is lower-cased with the default locale, not
                                // the suffixes, so suffixes must be given in lower case. ".mp3"
                                // matches "SONG.MP3", while ".MP3" matches nothing. Directories
                                // whose names end in a suffix are returned as well.
                                if (filename.toLowerCase(Locale.getDefault()).endsWith(suffixes[i])) {
                                    result = true;
                                    break;
                                }
                            }
                        }
                        return result;
                    }
                };
            }
            files = dir.listFiles(filter);
        }
        return files;
    }

    /**
     * 查询当前目录下所有符合模式的文件
     *
     * @param path
     * @param regex
     *            模式 <br/>
     *            某些字符是元字符，将用在一个正则表达式中执行一种特殊的操作。<br/>
     *            例如，脱字符插入符（"^"），表示匹配的开始。<br/>
     *            哪些字符是元字符呢？(.^$*+? ={}[]\|) 我们在要匹配其他字符时，可以在这些字符前加"\"
     * @param excludeRegex
     *            排除的模式
     * @return
     */
    public static File[] listFilesMatching(String path, final String regex, final String excludeRegex) {
        File[] files = null;
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(regex)) {
            File dir = new File(path);
            if (dir.isDirectory()) {

                FilenameFilter filter = new FilenameFilter() {

                    @Override
                    public boolean accept(File dir, String str) {
                        if (str != null && !"".equals(str)) {
                            try {
                                // String.matches needs the whole name to match. With regex
                                // ".*\.log" and exclude "debug.*", "app.log" is kept and
                                // "debug.log" is dropped.
                                if (str.matches(regex)) {
                                    if (excludeRegex == null || excludeRegex.length() == 0) {
                                        return true;
                                    } else {
                                        if (!str.matches(excludeRegex)) {
                                            return true;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Logger.error(TAG, e);
                            }
                        }
                        return false;
                    }
                };
                files = dir.listFiles(filter);
            }
        }
        return files;
    }

    public static long getFileLength(String filePath) {
        // File.length also gives 0 for a missing file, so 0 cannot tell a missing file from an
        // empty one.
        return TextUtils.isEmpty(filePath) ? 0 : new File(filePath).length();
    }

    /**
     * 按通配符查找文件
     *
     * @param path
     *            目录
     * @param wildcard
     *            通配符 '*' 星号则代表着零个、一个或多个任意字符，'？'则代表单个字符，其他字符和文件名一样。以匹配文件名。
     * @return
     */
    public static File[] findFilesByWildcard(String path, String wildcard) {

        File[] files = null;
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(wildcard)) {

            // The flag sb is true while a \Q...\E literal block is open. Runs of ordinary
            // characters are quoted as one block, and ? and * close the block and add . or .*. For
            // "a*.t?t" the loop builds "^\Qa\E.*\Q.t\E.\Qt\E$".
            boolean sb = false;
            StringBuilder str = new StringBuilder("^");
            for (int i = 0; i < wildcard.length(); ++i) {
                final char ch = wildcard.charAt(i);
                if (sb) {
                    if (ch == '?' || ch == '*') {
                        sb = false;
                        str.append("\\E");
                        if (ch == '?') {
                            str.append('.');
                        } else {
                            str.append(".*");
                        }
                    } else {
                        str.append(ch);
                    }
                } else {
                    if (ch == '?') {
                        str.append('.');
                    } else if (ch == '*') {
                        str.append(".*");
                    } else {
                        str.append("\\Q");
                        sb = true;
                        str.append(ch);
                    }
                }
            }
            // Closes a literal block still open at the end, and $ then anchors the whole file
            // name.
            if (sb) {
                str.append("\\E");
            }
            str.append('$');

            try {
                Pattern p = Pattern.compile(str.toString());
                ArrayList<File> filesList = findMatchingFiles(new File(path), p);
                // An empty match list, like no match at all, gives null rather than an empty
                // array.
                if (filesList != null && filesList.size() != 0) {
                    files = new File[filesList.size()];
                    filesList.toArray(files);
                }
            } catch (Exception e) {
            }
        }
        return files;
    }

    /**
     * Checks a single level. A file is tested by its own name, while a directory has each direct
     * child, files and folders alike, tested. The result is null when a file does not match or a
     * folder is empty or unlistable, and an empty list when a folder has children but none match.
     */
    private static ArrayList<File> findMatchingFiles(File file, Pattern pattern) {
        ArrayList<File> matchingFiles = null;
        if (file != null) {
            if (file.isFile()) {
                if (pattern.matcher(file.getName()).matches()) {
                    matchingFiles = new ArrayList<File>();
                    matchingFiles.add(file);
                }
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    matchingFiles = new ArrayList<File>();
                    for (File f : files) {
                        if (pattern.matcher(f.getName()).matches()) {
                            matchingFiles.add(f);
                        }
                    }
                }
            }
        }

        return matchingFiles;
    }

    /**
     * 读取文件内容
     *
     * @param filePath
     * @return
     */
    public static String readFileText(String filePath) {
        String result = null;
        if (!TextUtils.isEmpty(filePath)) {
            byte[] bytes = FileUtils.readFileBytes(new File(filePath));
            if (bytes != null) {
                // Decodes with the platform's default charset. Use readFileTextWithCharset when
                // the encoding is known.
                result = new String(bytes);
            }
        }
        return result;
    }

    /**
     * 读取文件内容（包含编码）
     *
     * @param filePath
     * @return
     */
    public static String readFileTextWithCharset(String filePath, String charsetName) {
        String result = null;
        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(charsetName)) {
            byte[] bytes = FileUtils.readFileBytes(new File(filePath));
            if (bytes != null) {
                try {
                    // An unknown charset name leaves the result null. An empty path or charset
                    // name also gives null.
                    result = new String(bytes, charsetName);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static byte[] readFileBytes(String filePath) {
        // A null or empty path gives null without touching disk.
        return TextUtils.isEmpty(filePath) ? null : readFileBytes(new File(filePath));
    }

    /** 按文件路径读取byte[] */
    public static byte[] readFileBytes(File f) {

        byte[] data = null;
        if (f.exists()) {
            try {
                FileInputStream is = new FileInputStream(f);
                byte[] buffer;
                try {
                    // The array is sized from available() and filled by a single read call. A
                    // missing file, or any Throwable including OutOfMemoryError, leaves data null.
                    buffer = new byte[is.available()];
                    is.read(buffer);
                } finally {
                    is.close();
                }
                data = buffer;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return data;

    }

    /**
     * 写入文件到手机内部
     *
     * @param fileName
     * @param data
     * @return
     */
    public static boolean writeInternalFile(String fileName, String data) {
        boolean result = false;
        FileOutputStream fos;
        try {
            // MODE_PRIVATE replaces any earlier content of the app-private file, and the text is
            // stored as UTF-8. A null data throws NullPointerException from getBytes, which is not
            // caught here.
            fos = AppContext.getApplication().openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(data.getBytes("utf-8"));
            fos.close();
            result = true;
        } catch (FileNotFoundException e) {
            result = false;
        } catch (IOException e) {
            result = false;
        }
        return result;
    }

    /**
     * 读取文件从手机内部
     *
     * @param fileName
     * @return
     */
    public static String readInternalFile(String fileName) {

        String result = "";
        try {
            // Reads the whole app-private file in 1 KB chunks and decodes it as UTF-8, the charset
            // writeInternalFile uses. A missing file or a read error gives "", so a missing file
            // looks the same as an empty one.
            FileInputStream fis = AppContext.getApplication().openFileInput(fileName);
            ByteArrayOutputStream os = new ByteArrayOutputStream();

            int len;
            byte[] buffer = new byte[1024];
            while ((len = fis.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.close();
            fis.close();

            result = os.toString("utf-8");
        } catch (FileNotFoundException e) {
            result = "";
        } catch (IOException e) {
            result = "";
        }

        return result;

    }

    /**
     * 检测文件的编码格式
     *
     * @return
     */
    public static String detectFileEncoding(String path) {
        String charset = null;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            try {
                FileInputStream in = new FileInputStream(file);
                DataInputStream din = new DataInputStream(in);

                byte[] head;
                int b2 = 0, b1 = 0;
                try {
                    head = new byte[512];
                    // A file shorter than two bytes makes readByte throw EOFException, and a
                    // missing file throws FileNotFoundException. Both end with a null result.
                    b1 = din.readByte() & 0x0ff;
                    b2 = din.readByte() & 0x0ff;

                    // head holds the first 512 bytes, the first two included. If the file is
                    // shorter, the tail of head stays zero.
                    head[0] = (byte) b1;
                    head[1] = (byte) b2;
                    // One read fills at most the remaining 510 bytes.
                    din.read(head, 2, head.length - 2);
                } catch (IOException ex) {
                    return charset;
                } catch (OutOfMemoryError e) {
                    return charset;
                } finally {
                    try {
                        din.close();
                        in.close();
                    } catch (Exception e) {

                    }
                }

                // Packs the first two bytes big-endian, so bytes FF FE give 0xfffe and EF BB give
                // 0xefbb.
                int first = b1 << 8 | b2;

                // A byte order mark decides before the UTF-8 check, which UTF-16 ASCII text passes.
                if (first == 0xfeff) {
                    charset = "UTF-16BE";
                } else if (first == 0xfffe) {
                    charset = "Unicode";
                } else if (first == 0xefbb || EncodingUtils.isUtf8(head)) {
                    charset = "UTF-8";
                } else {
                    charset = "GBK";// 默认对应gbk
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return charset;
    }

    /**
     * 检测文件是否存在
     *
     * @param path
     * @return
     */
    public static boolean isFileExist(String path) {
        boolean ret = false;
        // A null or empty path gives false. The catch turns an exception from the existence check
        // into false.
        if (!StringUtils.isEmpty(path)) {
            try {
                File file = new File(path);
                if (file.exists()) {
                    ret = true;
                }
            } catch (Exception e) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * 获取文件长度
     *
     * @param path
     * @return
     */
    public static long getFileLengthSafe(String path) {
        // Same result as getFileLength: 0 for an empty path and for a missing file.
        if (StringUtils.isEmpty(path)) {
            return 0;
        }
        return new File(path).length();
    }

    /**
     * 移动文件到目标路径，必要时创建上级目录
     *
     * @param srcFile
     * @param destDir
     * @return
     */
    public static boolean moveFileToDir(String srcFile, String destDir) {
        boolean ret = false;
        // Despite its name, destDir is the full target file path: its parent folder is created and
        // the file is renamed to it. For example "/a/x.txt" and "/b/c/y.txt" create "/b/c" and
        // rename to "/b/c/y.txt".
        if (StringUtils.isEmpty(srcFile) || StringUtils.isEmpty(destDir)) {
            return ret;
        }

        File src = new File(srcFile);
        // Only regular files are moved. Directories and missing paths give false.
        if (!src.exists() || !src.isFile()) {
            return ret;
        }
        File dest = new File(getParentDir(destDir));
        if (!dest.exists()) {
            dest.mkdirs();
        }
        // A rename only, with no copy fallback, so a failed rename leaves the source where it was.
        ret = src.renameTo(new File(destDir));
        return ret;
    }

    /**
     * 拷贝文件，并返回拷贝所用时间
     *
     * @param from
     * @param to
     * @return
     */
    public static long copyFileTimed(final String from, final String to) {

        long beg = 0;

        // Returns 0 when either path is empty, the source is missing or is the target itself.
        // Otherwise it returns the elapsed milliseconds, measured after the copy loop ends.
        if (!StringUtils.isEmpty(from) && !StringUtils.isEmpty(to)) {

            File file = new File(from);

            // The clock starts before the existence check, folder creation and stream opening, so
            // the reported time includes them as well as the copy loop.
            long start = System.currentTimeMillis();
            if (file.exists() && !file.getAbsoluteFile().equals(new File(to).getAbsoluteFile())) {
                byte[] b = new byte[2048];
                int len;

                FileInputStream fis = null;
                FileOutputStream fos = null;
                try {
                    // Missing parent folders of the target are created first. FileOutputStream
                    // then truncates any existing target.
                    new File(new File(to).getParent()).mkdirs();

                    fis = new FileInputStream(file);
                    fos = new FileOutputStream(to);

                    while ((len = fis.read(b)) != -1) {
                        fos.write(b, 0, len);
                    }
                } catch (IOException e) {
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }

                beg = System.currentTimeMillis() - start;

            }
        }

        return beg;

    }

    /** 删除空文件 */
    public static boolean deleteIfEmpty(String path) {
        // A null or empty path, or a missing one, counts as success.
        if (StringUtils.isEmpty(path)) {
            return true;
        }
        File f = new File(path);
        if (f.exists()) {
            // "Empty" applies only to directories: a folder with entries gives false, while a
            // regular file is deleted whatever its size.
            if (f.isDirectory()) {
                String[] childs = f.list();
                if (childs != null && childs.length > 0) {
                    return false;
                }
            }
            return f.delete();
        }

        return true;

    }

    /**
     * 检测文件权限
     *
     * @param fileName
     * @param mask
     *            类型,0:可执行,1:可读,2:可写
     * @return
     */
    @TargetApi(9)
    public static boolean checkPermission(String fileName, int mask) {
        File file = new File(fileName);
        if (!file.exists()) {
            return false;
        }
        // Mask 0 checks execute, 1 read and 2 write permission. A missing file, or any other mask,
        // gives false.
        switch (mask) {
            case 0: {
                return file.canExecute();
            }
            case 1: {
                return file.canRead();
            }
            case 2: {
                return file.canWrite();
            }
        }
        return false;
    }

    public static void writeStringToFile(String fileName, String content) {
        // Null or empty content writes nothing and leaves any existing file untouched.
        if (!StringUtils.isEmpty(content)) {
            File file = new File(fileName);
            try {
                // createNewFile does nothing for an existing file. The stream then truncates it
                // and writes the text in the default charset. IO errors, such as a missing parent
                // folder, are only printed.
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(content.getBytes());
                } finally {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取文件MD5值
     *
     * @param file
     * @return
     */
    public static String getFileMd5(File file) {
        String result = null;
        // Directories and missing files give null. The file is fed to MD5 in 1 KB chunks.
        if (file.isFile()) {
            final int maxLength = 1024;
            byte[] buffer = new byte[maxLength];
            int len;
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                FileInputStream in = new FileInputStream(file);
                while ((len = in.read(buffer, 0, maxLength)) != -1) {
                    digest.update(buffer, 0, len);
                }
                in.close();
                // Flag 0 is Base64.DEFAULT, which ends the text with a newline that trim removes.
                // The 16-byte digest becomes a 24-character string ending in "==", not a hex
                // string.
                byte[] bytes = Base64.encode(digest.digest(), 0);
                result = new String(bytes).trim();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 文件大小格式化显示
     *
     * @param size
     *            文件长度
     */
    public static String formatFileSize(long size) {
        // Zero and negative sizes give "". The localized text from Formatter has the long Chinese
        // unit names for kilobyte, megabyte and gigabyte shortened to K, M and G, while output in
        // other languages passes through unchanged.
        if (size > 0) {
            return Formatter.formatFileSize(AppContext.getApplication(), size).replace("千字节", "K")
                    .replace("兆字节", "M").replace("吉字节", "G");
        }
        return "";
    }

}
