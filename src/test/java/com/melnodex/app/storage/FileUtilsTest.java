package com.melnodex.app.storage;

import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.TreeSet;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String path(String name) {
        return new File(tmp.getRoot(), name).getPath();
    }

    private String write(String name, String text) {
        new File(path(name)).getParentFile().mkdirs();
        FileUtils.writeStringToFile(path(name), text);
        return path(name);
    }

    private String write(String name, byte[] data) throws Exception {
        FileOutputStream out = new FileOutputStream(path(name));
        out.write(data);
        out.close();
        return path(name);
    }

    private static String names(File[] files) {
        TreeSet<String> names = new TreeSet<>();
        for (File f : files) {
            names.add(f.getName());
        }
        return names.toString();
    }

    @Test
    public void namesExtensionsAndJoinedPaths() {
        assertEquals("/sd/a.b", FileUtils.getNameWithoutExtension("/sd/a.b.mp3"));
        assertEquals("", FileUtils.getNameWithoutExtension("song"));
        assertEquals("mp3", FileUtils.getExtension("a.b.mp3"));
        assertEquals("/sd", FileUtils.getParentDir("/sd/a.mp3"));
        assertEquals("a", FileUtils.getFileNameWithoutExtension("/sd/a.mp3"));
        assertEquals("a.mp3", FileUtils.getFileName("/sd/a.mp3"));
        assertEquals("/a.mp3", FileUtils.getFileName("/a.mp3"));
        assertEquals("a_b_mp3", FileUtils.sanitizeFileName("a b.mp3"));
        assertEquals("/sd/cache/x.dat", PathUtils.join("/sd/", "cache/", null, "x.dat"));
    }

    @Test
    public void movesCopiesRenamesAndDeletes() {
        String a = write("a.txt", "A"), b = write("b.txt", "B");
        assertFalse(FileUtils.moveFile(a, b, false));
        assertEquals("B", FileUtils.readFileText(b));
        assertTrue(FileUtils.moveFile(a, b, true));
        assertFalse(new File(a).exists());
        assertEquals("A", FileUtils.readFileText(b));
        assertTrue(FileUtils.copyFile(b, path("c.txt")));
        assertFalse(FileUtils.copyFile(a, path("c.txt")));
        assertTrue(FileUtils.renameFile(path("c.txt"), path("d.txt")));
        assertTrue(FileUtils.moveFileToDir(path("d.txt"), path("sub/deep/d.txt")));
        FileUtils.copyFileTimed(b, path("sub/e.txt"));
        assertEquals("A", FileUtils.readFileText(path("sub/e.txt")));
        assertEquals(0, FileUtils.copyFileTimed(a, path("sub/f.txt")));
        assertTrue(FileUtils.moveFolder(path("sub"), path("moved")));
        assertEquals("A", FileUtils.readFileText(path("moved/deep/d.txt")));
        assertEquals(2, FileUtils.getFileOrFolderSize(new File(path("moved"))));
        assertFalse(FileUtils.deleteIfEmpty(path("moved")));
        assertTrue(FileUtils.deleteRecursively(path("moved")));
        assertFalse(new File(path("moved")).exists());
    }

    @Test
    public void listsAndFilters() {
        write("d/a.DAT", "1");
        write("d/b.delay", "2");
        write("d/c.txt", "3");
        assertTrue(FileUtils.ensureDirExists(path("d/sub")));
        String d = path("d");
        assertEquals("[a.DAT, b.delay, c.txt, sub]", names(FileUtils.listFiles(d)));
        assertEquals("[a.DAT, b.delay]", names(FileUtils.listFilesWithSuffix(d, new String[]{".dat", ".delay"})));
        assertEquals("[a.DAT]", names(FileUtils.listFilesMatching(d, "[ab]\\..*", "b.*")));
        assertEquals("[c.txt]", names(FileUtils.findFilesByWildcard(d, "*.t?t")));
        assertEquals("[a.DAT]", names(FileUtils.findFilesByWildcard(d, "a.D*")));
        assertNull(FileUtils.findFilesByWildcard(d, "a.d*"));
        assertEquals("[sub]", FileUtils.listSubDirs(d).toString().replace(d + "/", ""));
        FileUtils.deleteFilesNotEndingWith(d, ".txt");
        assertEquals("[c.txt]", names(FileUtils.listFiles(d)));
        assertNull(FileUtils.listFiles(path("d/c.txt")));
    }

    @Test
    public void readsAndWritesTextBytesAndInternalFiles() {
        String p = write("t.txt", "中文");
        FileUtils.writeStringToFile(p, "");
        assertArrayEquals("中文".getBytes(), FileUtils.readFileBytes(p));
        assertEquals("中文", FileUtils.readFileTextWithCharset(p, "UTF-8"));
        assertTrue(FileUtils.setFileLength(p, 10));
        assertEquals(10, FileUtils.getFileLength(p));
        assertNull(FileUtils.readFileText(path("none")));
        assertTrue(FileUtils.writeInternalFile("n.txt", "内部"));
        assertEquals("内部", FileUtils.readInternalFile("n.txt"));
        assertEquals("", FileUtils.readInternalFile("missing.txt"));
    }

    @Test
    public void detectsEncodingAndFixesNames() throws Exception {
        assertEquals("UTF-16BE", FileUtils.detectFileEncoding(write("be", new byte[]{(byte) 0xfe, (byte) 0xff, 0, 'a'})));
        assertEquals("Unicode", FileUtils.detectFileEncoding(write("le", new byte[]{(byte) 0xff, (byte) 0xfe, 'a', 0})));
        assertEquals("UTF-8", FileUtils.detectFileEncoding(write("u8", "中文abc".getBytes("UTF-8"))));
        assertEquals("GBK", FileUtils.detectFileEncoding(write("gbk", "中文abc".getBytes("GBK"))));
        assertNull(FileUtils.detectFileEncoding(write("one", new byte[]{'a'})));
        assertEquals("中文", FileUtils.fixEncoding(new String("中文".getBytes("GBK"), "ISO-8859-1")));
        assertEquals("abc", FileUtils.fixEncoding("abc"));
    }

    @Test
    public void digestsSizesAndChecks() {
        String p = write("m.txt", "abc");
        assertEquals("kAFQmDzST7DWlj99KOF/cg==", FileUtils.getFileMd5(new File(p)));
        assertNull(FileUtils.getFileMd5(tmp.getRoot()));
        assertEquals("", FileUtils.formatFileSize(0));
        assertEquals("2.00 kB", FileUtils.formatFileSize(2000));
        assertTrue(FileUtils.checkPermission(p, 1));
        assertFalse(FileUtils.checkPermission(p, 3));
        assertFalse(FileUtils.checkPermission(path("none"), 1));
        FileUtils.checkPath(p);
        for (String bad : Arrays.asList("", "/")) {
            try {
                FileUtils.checkPath(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void findsStoragePaths() {
        assertEquals(Environment.getExternalStorageDirectory().getPath(), StorageUtils.getExternalStoragePath());
        String secondary = StorageUtils.getSecondaryStoragePath();
        assertNotEquals(StorageUtils.getExternalStoragePath(), secondary);
        assertTrue(Arrays.asList(StorageUtils.getAllStoragePaths()).contains(secondary));
    }
}
