/*
 * Checks three parts of saving a result under a new name. A copy to a chosen file must reproduce
 * the source bytes exactly and leave the source untouched. A copy into a path that cannot exist
 * must raise IOException and create nothing. The save dialog must keep a bare filename when the
 * MIME type has no known extension. Each test builds its ScanResult over files in its own
 * temporary folders, so the tests share no state.
 */
package com.tortelix.viewer.dockingwindows;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.tortelix.scan.ScanResult;
import com.tortelix.viewer.ImagePreviewFileChooser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Extract: the copy the extract pool makes of a result (Controller.copyResultFile) to the file
 * chosen in the save dialog.
 */
public class ExtractCopyTest {

    /**
     * JUnit creates this folder before each test and deletes it afterwards, so every test gets
     * fresh scan and target folders.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The result finds its file by parent directory plus name, which is all the copy needs to
     * locate the source. The MIME type is fixed to JPEG whatever the file holds.
     */
    private static ScanResult resultFor(File file) {
        ScanResult result = new ScanResult();
        result.setDirectory(file.getParent());
        result.setFilename(file.getName());
        result.setMimeType("image/jpeg");
        return result;
    }

    @Test
    public void theCopyKeepsEveryByteOfTheFile() throws Exception {
        // every byte value, with line ends and sequences that are not text in any encoding
        byte[] content = new byte[4096];
        // In i * 7 the low byte runs through all 256 values, and i / 256 shifts the pattern once
        // per 256-byte block. For example, i = 1 gives 7, while i = 256 gives 1793, whose low byte
        // is 1, so consecutive blocks differ.
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 7 + i / 256);
        }
        // The first four bytes are overwritten with the two bytes that open a JPEG stream, then CR
        // LF. A copy that translated line ends or passed the data through a text decoder would
        // change them.
        content[0] = (byte) 0xFF;
        content[1] = (byte) 0xD8;
        content[2] = '\r';
        content[3] = '\n';
        File original = new File(temp.newFolder("scan"), "photo.jpg");
        Files.write(original.toPath(), content);
        // Same filename as the source but in another folder, so source and target stay distinct
        // files.
        File target = new File(temp.newFolder("ExtractedImages"), "photo.jpg");

        BareController.create().copyResultFile(target, resultFor(original));

        // The source is read back as well, so a move or a copy that truncated the source would
        // fail here.
        assertArrayEquals(content, Files.readAllBytes(target.toPath()));
        assertArrayEquals(content, Files.readAllBytes(original.toPath()));
    }

    @Test
    public void aFolderThatCannotBeWrittenFailsTheCopy() throws Exception {
        File original = new File(temp.newFolder("scan"), "photo.jpg");
        Files.write(original.toPath(), new byte[] {1, 2, 3});
        // a "folder" that is a plain file can't be written into, whoever runs the test
        File notAFolder = temp.newFile("not-a-folder");
        // The parent of this target is a regular file, so no directory can be created under it and
        // the write must fail.
        File target = new File(notAFolder, "photo.jpg");
        try {
            BareController.create().copyResultFile(target, resultFor(original));
            fail("the copy into a plain file's path succeeded");
        } catch (IOException expected) {
            // the extract pool's listener logs this
        }
        // After the failure, no partial target may remain; a path under a plain file cannot exist
        // at all.
        assertFalse(target.exists());
    }

    @Test
    public void aTypeWithNoKnownExtensionKeepsItsNameInTheSaveDialog() throws Exception {
        ScanResult result = new ScanResult();
        result.setFilename("picture");
        result.setMimeType("image/webp");
        ImagePreviewFileChooser chooser = new ImagePreviewFileChooser();
        chooser.setDirectory(temp.getRoot().getPath() + File.separator);

        chooser.setItem(result);

        // image/webp has no known extension here, so the suggested name must stay exactly the
        // filename, with no dot or suffix added.
        assertEquals("picture", chooser.getSelectedFile().getName());
    }
}
