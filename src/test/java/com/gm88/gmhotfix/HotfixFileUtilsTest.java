/*
 * Checks the hotfix file helpers against real files in a JUnit temporary folder. It covers version
 * files, copying single files and whole trees, recursive delete, zip extraction and copying an
 * asset. Robolectric supplies the application context for the asset test. The copy helpers return
 * 0 on success and -1 when the source is missing. Unzip throws IOException on an entry that would
 * land outside the target folder.
 */
package com.gm88.gmhotfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HotfixFileUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static File write(File file, String text) throws IOException {
        // Creates the parent folders first, so nested paths such as sub/deep/y.txt can be written.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
        return file;
    }

    private static String read(File file) throws IOException {
        return Files.readString(file.toPath());
    }

    @Test
    public void versionFileRoundTripsAndMissingReadsZero() {
        File version = new File(tmp.getRoot(), "a/b/version");
        // A missing version file, with missing parent folders too, reads as "0".
        assertEquals("0", HotfixFileUtils.readVersionInfoFromFile(version));
        HotfixFileUtils.writeVersionInfoToFile(version, "1.0.7");
        assertEquals("1.0.7", HotfixFileUtils.readVersionInfoFromFile(version));
    }

    @Test
    public void copiesFilesAndFoldersAndDeletesTrees() throws IOException {
        File src = tmp.newFolder("src");
        write(new File(src, "x.txt"), "x");
        write(new File(src, "sub/deep/y.txt"), "y");
        File root = tmp.getRoot();
        // Paths are built by joining the folder and a relative name as strings.
        assertEquals(0, HotfixFileUtils.copyFile(src + "/x.txt", root + "/x2.txt"));
        assertEquals("x", read(new File(root, "x2.txt")));
        assertEquals(-1, HotfixFileUtils.copyFile(root + "/none", root + "/none2"));
        // The nested subfolders are recreated under the destination given with a trailing slash.
        assertEquals(0, HotfixFileUtils.copyDirectory(src.getPath(), root + "/dst/"));
        assertEquals("y", read(new File(root, "dst/sub/deep/y.txt")));
        assertEquals(-1, HotfixFileUtils.copyDirectory(root + "/none", root + "/dst2/"));
        HotfixFileUtils.deleteRecursively(src);
        assertFalse(src.exists());
    }

    @Test
    public void unzipExtractsNestedEntriesAndRefusesEscapes() throws IOException {
        File zip = zip("ok.zip", "d/e/f.txt");
        File out = new File(tmp.getRoot(), "out");
        HotfixFileUtils.unzipFile(zip, out);
        assertEquals("d/e/f.txt", read(new File(out, "d/e/f.txt")));
        try {
            // An entry starting with ../ resolves to a sibling of out, so extraction must throw.
            HotfixFileUtils.unzipFile(zip("bad.zip", "../out2/evil.txt"), out);
            fail();
        } catch (IOException expected) {
        }
        // Nothing was written outside the target folder even though the call failed.
        assertFalse(new File(tmp.getRoot(), "out2/evil.txt").exists());
    }

    /**
     * Builds a zip with one entry whose content is the entry's own name, so reading the extracted
     * file checks both its path and its bytes.
     */
    private File zip(String name, String entry) throws IOException {
        File file = new File(tmp.getRoot(), name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(entry.getBytes());
        }
        return file;
    }

    @Test
    public void copiesShippedAssetOnly() throws IOException {
        File out = new File(tmp.getRoot(), "config.json");
        // gm_config.json is shipped among the assets and contains a gameinfo key; an asset that is
        // not there returns false.
        assertTrue(HotfixFileUtils.copyAssetToFile(RuntimeEnvironment.getApplication(), out, "gm_config.json"));
        assertTrue(read(out).contains("\"gameinfo\""));
        assertFalse(HotfixFileUtils.copyAssetToFile(RuntimeEnvironment.getApplication(), new File(tmp.getRoot(), "n"), "none.json"));
    }
}
