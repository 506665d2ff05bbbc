/*
 * Writes three small files in a temporary folder and runs DeleteImageHandler over results for two
 * of them plus one whose file was never written. Through the DeleteCallback it checks that only
 * the files actually removed are reported, in their input order, in a single call, and that the
 * untouched file stays on disk.
 */
package com.tortelix.viewer.deletion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tortelix.scan.ScanResult;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Delete from disk: what the Controller runs once the user has confirmed the deletion of the
 * selected images (DeleteImagesRequestEvent), and its report back to the window.
 */
public class DeleteImageHandlerTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Deletion needs only the file's location, so the result carries just its directory and name.
     */
    private static ScanResult resultFor(File file) {
        ScanResult result = new ScanResult();
        result.setDirectory(file.getParent());
        result.setFilename(file.getName());
        return result;
    }

    @Test
    public void deletesTheFilesAndReportsOnlyThoseDeleted() throws Exception {
        File folder = temp.newFolder("scan");
        File one = new File(folder, "one.jpg");
        File two = new File(folder, "two.png");
        File kept = new File(folder, "kept.jpg");
        for (File file : Arrays.asList(one, two, kept)) {
            // The bytes are arbitrary; they only make the files exist on disk.
            Files.write(file.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1});
        }
        ScanResult first = resultFor(one);
        ScanResult second = resultFor(two);
        // found by the scan, gone from the disk since
        ScanResult gone = resultFor(new File(folder, "gone.jpg"));

        final List<ScanResult> reported = new ArrayList<ScanResult>();
        final List<Set<String>> caches = new ArrayList<Set<String>>();
        // The callback records every report it gets. One entry in caches therefore means the
        // handler reported once for the whole list.
        new DeleteImageHandler(-1, new DeleteCallback() {
            public void onDeleted(List<ScanResult> deleted, Set<String> paths) {
                reported.addAll(deleted);
                caches.add(paths);
            }
        }).deleteFiles(new ArrayList<ScanResult>(Arrays.asList(first, gone, second)));

        assertFalse(one.exists());
        assertFalse(two.exists());
        assertTrue(kept.exists());
        assertEquals(Arrays.asList(first, second), reported);
        assertEquals(1, caches.size());
        assertTrue(caches.get(0).isEmpty());
    }
}
