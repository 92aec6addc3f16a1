package com.melnodex.app.storage;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.stream.Collectors;

import static com.melnodex.app.storage.FileUtils.*;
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
        writeStringToFile(path(name), text);
        return path(name);
    }

    private String write(String name, byte[] data) throws Exception {
        return Files.write(new File(path(name)).toPath(), data).toString();
    }

    private static String names(File[] files) {
        return new TreeSet<>(Arrays.stream(files).map(File::getName).collect(Collectors.toList())).toString();
    }

    @Test
    public void namesExtensionsAndJoinedPaths() {
        assertEquals("mp3", getExtension("a.b.mp3"));
        assertEquals("/sd", getParentDir("/sd/a.mp3"));
        assertEquals("a", getFileNameWithoutExtension("/sd/a.mp3"));
        assertEquals("a.mp3", getFileName("/sd/a.mp3"));
        assertEquals("a_b_mp3", sanitizeFileName("a b.mp3"));
        assertEquals("/sd/cache/x.dat", PathUtils.join("/sd/", "cache/", null, "x.dat"));
    }

    @Test
    public void movesCopiesRenamesAndDeletes() {
        String a = write("a.txt", "A"), b = write("b.txt", "B");
        assertFalse(moveFile(a, b, false));
        assertEquals("B", readFileText(b));
        assertTrue(moveFile(a, b, true));
        assertEquals("A", readFileText(b));
        // onto its own path: refused, and the file keeps its data
        assertFalse(copyFile(b, b));
        assertFalse(moveFile(b, b, true));
        copyFileTimed(b, b);
        assertEquals("A", readFileText(b));
        assertTrue(copyFile(b, path("c.txt")));
        assertTrue(renameFile(path("c.txt"), path("d.txt")));
        assertTrue(moveFileToDir(path("d.txt"), path("sub/deep/d.txt")));
        copyFileTimed(b, path("sub/e.txt"));
        assertEquals("A", readFileText(path("sub/e.txt")));
        assertTrue(moveFolder(path("sub"), path("moved")));
        assertEquals(2, getFileOrFolderSize(new File(path("moved"))));
        assertTrue(deleteRecursively(path("moved")));
        assertEquals("[b.txt]", names(tmp.getRoot().listFiles()));
    }

    @Test
    public void listsAndFilters() {
        write("d/a.DAT", "1");
        write("d/b.delay", "2");
        write("d/c.txt", "3");
        assertTrue(ensureDirExists(path("d/sub")));
        String d = path("d");
        assertEquals("[a.DAT, b.delay]", names(listFilesWithSuffix(d, new String[]{".dat", ".delay"})));
        assertEquals("[a.DAT]", names(listFilesMatching(d, "[ab]\\..*", "b.*")));
        assertEquals("[c.txt]", names(findFilesByWildcard(d, "*.t?t")));
        assertNull(findFilesByWildcard(d, "a.d*"));
        assertEquals("[sub]", listSubDirs(d).toString().replace(d + "/", ""));
        deleteFilesNotEndingWith(d, ".txt");
        assertEquals("[c.txt]", names(listFiles(d)));
    }

    @Test
    public void readsAndWritesTextBytesAndInternalFiles() {
        String p = write("t.txt", "中文");
        writeStringToFile(p, "");
        assertArrayEquals("中文".getBytes(), readFileBytes(p));
        assertEquals("中文", readFileTextWithCharset(p, "UTF-8"));
        assertTrue(setFileLength(p, 10));
        assertEquals(10, getFileLength(p));
        assertTrue(writeInternalFile("n.txt", "内部"));
        assertEquals("内部", readInternalFile("n.txt"));
        assertEquals("", readInternalFile("missing.txt"));
    }

    @Test
    public void detectsEncodingAndFixesNames() throws Exception {
        assertEquals("UTF-16BE", detectFileEncoding(write("be", new byte[]{(byte) 0xfe, (byte) 0xff, 0, 'a'})));
        assertEquals("UTF-8", detectFileEncoding(write("u8", "中文abc".getBytes("UTF-8"))));
        assertEquals("GBK", detectFileEncoding(write("gbk", "中文abc".getBytes("GBK"))));
        assertEquals("中文", fixEncoding(new String("中文".getBytes("GBK"), "ISO-8859-1")));
    }

    @Test
    public void digestsSizesAndChecks() {
        String p = write("m.txt", "abc");
        assertEquals("kAFQmDzST7DWlj99KOF/cg==", getFileMd5(new File(p)));
        assertEquals("2.00 kB", formatFileSize(2000));
        assertTrue(checkPermission(p, 1));
        try {
            checkPath("/");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void findsSecondaryStorage() {
        String secondary = StorageUtils.getSecondaryStoragePath();
        assertNotEquals(StorageUtils.getExternalStoragePath(), secondary);
        assertTrue(Arrays.asList(StorageUtils.getAllStoragePaths()).contains(secondary));
    }
}
