/*
 * Stores cache entries as files named by the key's hash, with one subdirectory per category under
 * a fixed root. Each entry's expiry is tracked in an in-memory map keyed by the hash of its full
 * path. Removal never deletes at once: files are renamed to random .delay names, and only
 * removeDelayFiles deletes them. The expiry map is itself saved as an ordinary cache entry by
 * saveExpireTimes and read back by loadExpireTimes. Until it is read back, entries saved by an
 * earlier process have no expiry and count as expired.
 */
package com.melnodex.video.data.cache;

import android.util.SparseArray;

import com.melnodex.app.storage.FileUtils;
import com.melnodex.core.time.DateTime;
import com.melnodex.app.util.StringUtils;
import com.melnodex.video.storage.PathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class FileCache {
    /**
     * The category name is appended directly to this root with no separator added here.
     */
    private static String cacheRoot = PathUtil.getDir(11);
    private static String DATA_SUFFIX = ".dat";
    private static String DELAY_SUFFIX = ".delay";
    private static String dataFilters[] = { DATA_SUFFIX };
    private static String delayFilters[] = { DELAY_SUFFIX };
    private static String expireCategory = "expireTime";
    private static String expireKey = "expireTime";
    private Random random;
    /**
     * Keys are String.hashCode values of full file paths, so two paths with equal hashes share one
     * expiry.
     */
    private SparseArray<DateTime> expireTimes = new SparseArray<DateTime>();

    public FileCache() {
        random = new Random(System.currentTimeMillis());
    }

    /**
     * Parses CRLF-separated lines of the form hash*time, as written by saveExpireTimes. Malformed
     * lines are skipped, and valid ones overwrite any in-memory value for the same hash.
     */
    public void loadExpireTimes() {
        byte[] data = getBytes(expireCategory, expireKey);
        if (data != null && data.length != 0) {
            String text = new String(data);
            String lines[] = text.split("\r\n");
            if (lines != null) {
                int len = lines.length;
                for (int i = 0; i < len; i++) {
                    String line = lines[i];
                    // The asterisk is escaped because split takes a regular expression.
                    String parts[] = line.split("\\*");
                    if (parts != null && parts.length > 1) {
                        try {
                            int hash = Integer.parseInt(parts[0]);
                            DateTime time = new DateTime(parts[1]);
                            expireTimes.put(hash, time);
                        } catch (Exception e) {

                        }
                    }
                }
            }
        }
    }

    /**
     * Nothing is written when the map is empty, so any previously stored file is left untouched.
     */
    public void saveExpireTimes() {
        if (expireTimes.size() == 0) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < expireTimes.size(); i++) {
            int hashCode = expireTimes.keyAt(i);
            DateTime time = expireTimes.get(hashCode);
            if (time != null) {
                sb.append(hashCode);
                sb.append("*");
                sb.append(time.toDateTimeString());
                sb.append("\r\n");
            }
        }
        // saveBytes adds this file's own expiry to the map only after the text was built, so that
        // entry appears in the next save.
        saveBytes(expireCategory, 31536000, 2,
                expireKey, sb.toString().getBytes());
    }

    public void saveString(String category, int ttl, int ttlType, String key,
                           String data) {
        // An OutOfMemoryError while encoding the string is swallowed, and nothing is saved.
        try {
            saveBytes(category, ttl, ttlType, key, data.getBytes());
        } catch (OutOfMemoryError e) {

        }
    }

    public void saveBytes(String category, int ttl, int ttlType, String key,
                          byte[] data) {
        // 保证类别存在
        FileUtils.ensureDirExists(cacheRoot + category);

        File cFile = getFile(category, key);
        // An existing entry is first renamed away to a .delay file, so the new data is written to
        // a freshly created file at the same path.
        if (cFile != null && FileUtils.isFileExists(cFile.getPath())) {
            deleteRecursive(cFile.getPath());
        }

        String path = getFullPath(category, key);
        File file = new File(path);
        // Expiry is recorded only after a successful write, and ttl and ttlType are handed to
        // DateTime.increase unchanged. On IOException the partial file is renamed away and no new
        // expiry is recorded.
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
            // 保存到期时间
            expireTimes.put(path.hashCode(), new DateTime()
                    .increase(ttl, ttlType));
        } catch (IOException e) {
            e.printStackTrace();
            deleteRecursive(path);
        }
    }

    /**
     * Follows the same replace-then-write order as saveBytes, but writes through FileUtils. It
     * returns the entry's path so callers can open the file directly.
     */
    public String saveStringAndGetPath(String category, int ttl, int ttlType,
                                       String key, String content) {
        // 保证类别存在
        FileUtils.ensureDirExists(cacheRoot + category);

        File cFile = getFile(category, key);
        if (cFile != null && FileUtils.isFileExists(cFile.getPath())) {
            deleteRecursive(cFile.getPath());
        }

        String path = getFullPath(category, key);
        FileUtils.writeStringToFile(path, content);

        // 保存到期时间
        expireTimes.put(path.hashCode(), new DateTime().increase(ttl, ttlType));

        return path;
    }

    // /////////////////////////////////////////////////////////////////////
    // FileBased_Action
    // /////////////////////////////////////////////////////////////////////

    public String getString(String category, String key) {
        String s = null;
        byte[] b = getBytes(category, key);
        if (b != null) {
            try {
                s = new String(b);
            } catch (OutOfMemoryError e) {

            }
        }
        return s;
    }

    public byte[] getBytes(String category, String key) {
        byte[] b = null;
        File file = getFile(category, key);
        if (file != null && FileUtils.isFileExists(file.getPath())) {
            try {
                FileInputStream fis = new FileInputStream(file.getPath());
                try {
                    // The array is sized by available(). Any Throwable, including
                    // OutOfMemoryError, yields null.
                    b = new byte[fis.available()];
                    fis.read(b);
                } finally {
                    fis.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
                b = null;
            }
        }
        return b;
    }

    public String getFilePath(String category, String key) {
        File file = getFile(category, key);
        if (file != null && FileUtils.isFileExists(file.getPath())) {
            return file.getPath();
        }
        return null;
    }

    public boolean isExpired(String category, String key) {

        // Missing files, files with no recorded expiry and files whose expiry is before now all
        // count as expired. An expiry equal to now does not.
        boolean isExpired = true;
        // 如果文件不存在
        File file = getFile(category, key);
        if (file != null && file.exists()) {
            // 如果文件时间过期
            DateTime expireTime = getExpireTimeFor(file.getPath());
            DateTime now = new DateTime();
            if (expireTime != null && !expireTime.before(now)) {
                isExpired = false;
            }
        }
        return isExpired;
    }

    public DateTime getExpireTime(String category, String key) {
        File file = getFile(category, key);
        if (file != null && FileUtils.isFileExists(file.getPath())) {
            return getExpireTimeFor(file.getPath());
        }
        return null;
    }

    public boolean contains(String category, String key) {
        File file = getFile(category, key);
        return file != null && FileUtils.isFileExists(file.getPath());
    }

    public void remove(String category, String key) {
        File file = getFile(category, key);
        if (file != null && FileUtils.isFileExists(file.getPath())) {
            deleteRecursive(file.getPath());
        }
    }

    public void removeExpired() {
        // Entries with no recorded expiry are removed too, so calling this before loadExpireTimes
        // clears every entry written by earlier processes.
        for (File dir : FileUtils.listSubDirs(cacheRoot)) {
            File files[] = FileUtils.listFilesWithSuffix(dir.getPath(), dataFilters);
            for (File f : files) {
                DateTime time = getExpireTimeFor(f.getPath());
                if (time == null || time.before(new DateTime())) {
                    deleteRecursive(f.getPath());
                }
            }
        }
    }

    public void clearCategory(String category) {
        // An empty category clears the whole root. Directories remain, and only their files are
        // renamed to .delay.
        String path = !StringUtils.isEmpty(category) ? cacheRoot + category
                : cacheRoot;
        deleteRecursive(path);
    }

    /**
     * Deletes each .delay file in every category directory.
     */
    public void removeDelayFiles() {
        for (File dir : FileUtils.listSubDirs(cacheRoot)) {
            File files[] = FileUtils.listFilesWithSuffix(dir.getPath(), delayFilters);
            for (File f : files) {
                f.delete();
            }
        }
    }

    // 将category与key的hash组装成path
    private String getFullPath(String category, String key) {
        // 如果key或参数不全返回空串
        if (StringUtils.isEmpty(key) || StringUtils.isEmpty(category))
            return "";

        // For category HTTP_CACHE and key abc this gives cacheRoot + HTTP_CACHE/96354.dat, since
        // "abc".hashCode() is 96354.
        StringBuilder sb = new StringBuilder(cacheRoot);
        sb.append(category).append(File.separator);
        return sb.append(key.hashCode()).append(DATA_SUFFIX).toString();
    }

    private File getFile(String category, String key) {
        String path = getFullPath(category, key);
        File file = new File(path);
        // Any path that does not exist yet gives null, so callers treat it as a missing entry.
        return (file != null && file.exists()) ? file : null;
    }

    /**
     * The argument is a full file path, not a cache key, and its hash must match the one the save
     * methods stored.
     */
    private DateTime getExpireTimeFor(String key) {
        int hash = key.hashCode();
        return expireTimes.get(hash);
    }

    private void deleteRecursive(String path) {
        FileUtils.checkPath(path);
        File file = new File(path);
        if (file.exists()) {
            if (file.isDirectory()) {
                File files[] = FileUtils.listFiles(path);
                for (File f : files) {
                    deleteRecursive(f.getPath());
                }
            } else {
                // 重命名为随机的.delay文件，稍后统一删除
                String prefix = FileUtils.getParentDir(path) + File.separator;
                // A taken name gets another random number prefixed until it is unused. For
                // example, 123.delay becomes 456123.delay.
                String newName = random.nextInt() + DELAY_SUFFIX;
                while (FileUtils.isFileExists(prefix + newName)) {
                    newName = random.nextInt() + newName;
                }
                // The file stays in the same directory, which is where removeDelayFiles later
                // looks for it.
                file.renameTo(new File(prefix + newName));
            }
        }
    }
}
