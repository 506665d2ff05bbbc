/*
 * Exercises ReportStore and ReportDescriptionSerializer. Reports are saved into the Controller's
 * data directory, listed back with loadAll and removed with delete, and a serialize/deserialize
 * round trip must keep counts, dates, files and people. Before each test, reflection points the
 * static dataDirectory field at a temporary folder, and after the test the field is set back, so
 * no test sees another test's files. The helpers build a ScanSnapshot the way the report dialog
 * fills one.
 */
package com.tortelix.viewer.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tortelix.viewer.dockingwindows.Controller;
import com.tortelix.viewer.model.CountSummary;
import com.tortelix.viewer.model.FileRecord;
import com.tortelix.viewer.model.FileSignature;
import com.tortelix.viewer.model.ScanSnapshot;
import com.tortelix.viewer.model.SignatureMatch;
import com.tortelix.viewer.report.model.ReportDescriptionSerializer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReportStoreTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The reflected static field and the value it held before the test, kept so that
     * restoreDataDirectory can put that value back.
     */
    private Field dataDirectory;
    private Object previousDataDirectory;

    /** The store lives in the Controller's data directory; point it at a temporary folder. */
    @Before
    public void useTemporaryDataDirectory() throws Exception {
        dataDirectory = Controller.class.getDeclaredField("dataDirectory");
        dataDirectory.setAccessible(true);
        // get(null) and set(null, ...) work because the field is static, and the old value is read
        // before the overwrite so it is not lost.
        previousDataDirectory = dataDirectory.get(null);
        dataDirectory.set(null, folder.getRoot().getAbsolutePath());
    }

    @After
    public void restoreDataDirectory() throws Exception {
        // Runs even when a test fails, so later tests and other classes see the real data
        // directory again.
        dataDirectory.set(null, previousDataDirectory);
    }

    /** As the report dialog fills them: empty fields give empty strings. */
    private static SignatureMatch suspect(String name) {
        FileSignature address = new FileSignature();
        address.setAddress("1 Main St");
        address.setCity("Springfield");
        address.setRegion("");
        address.setPostalCode("");
        address.setPhoneNumber("");
        SignatureMatch suspect = new SignatureMatch();
        suspect.setName(name);
        suspect.setMatchNote("");
        suspect.setLocation(address);
        return suspect;
    }

    /**
     * A single child image under /scan is enough for the round trip to check a file set. startTime
     * is a fixed instant, 1000000000000 ms after the epoch, rather than the clock, so the dates
     * compared later are stable.
     */
    private static ScanSnapshot report(String name, int childCount, String childFile) {
        ScanSnapshot report = new ScanSnapshot();
        report.setName(name);
        report.setStartTime(new Date(1000000000000L));
        report.setInvestigatorInfo(suspect("Sam Suspect"));
        report.setLocation(null); // the computer stands at the suspect's address
        CountSummary counts = new CountSummary();
        counts.setChildCount(childCount);
        counts.setSubmittedSafeCount(7);
        report.setSummary(counts);
        FileRecord file = new FileRecord();
        file.setDirectory("/scan");
        file.setFilename(childFile);
        HashSet<FileRecord> child = new HashSet<FileRecord>();
        child.add(file);
        report.setChildImages(child);
        return report;
    }

    /**
     * Keeps list order, so indexOf on the result gives the position of the same report in the list
     * it came from.
     */
    private static List<String> names(List<ScanSnapshot> reports) {
        List<String> names = new ArrayList<String>();
        for (ScanSnapshot report : reports) {
            names.add(report.getName());
        }
        return names;
    }

    @Test
    public void savedReportIsListedAndDeleted() throws Exception {
        ReportStore store = new ReportStore();
        store.save(report("case-1", 3, "a.jpg"));
        store.save(report("case-2", 5, "b.jpg"));

        // No order is assumed from loadAll, so the reports are found by name, not by position.
        List<ScanSnapshot> reports = store.loadAll();
        assertEquals(2, reports.size());
        assertTrue(names(reports).contains("case-1"));
        assertTrue(names(reports).contains("case-2"));

        ScanSnapshot first = reports.get(names(reports).indexOf("case-1"));
        // delete is given the loaded copy, not the instance that was saved, and must return true.
        // Each later loadAll reads the store again instead of reusing the earlier list.
        assertTrue(store.delete(first));
        assertEquals(1, store.loadAll().size());
        assertEquals("case-2", store.loadAll().get(0).getName());
    }

    @Test
    public void storedFormKeepsCountsFilesAndDates() throws Exception {
        // Runs the serializer directly, without the store or the data directory.
        ScanSnapshot original = report("case-3", 9, "c.jpg");
        ScanSnapshot copy = (ScanSnapshot) ReportDescriptionSerializer.INSTANCE.deserialize(
                ReportDescriptionSerializer.INSTANCE.serialize(original));

        // childCount 9 must come back from getChildPornScanned, and submittedSafeCount 7 from
        // getSafeSubmitted. The counts are read back through getters whose names differ from the
        // setters that filled them.
        assertEquals(9, copy.getSummary().getChildPornScanned());
        assertEquals(7, copy.getSummary().getSafeSubmitted());
        assertEquals(original.getReportDate(), copy.getReportDate());
        assertEquals(original.getScanDate(), copy.getScanDate());
        assertEquals(1, copy.getChildImages().size());
        assertEquals("c.jpg", copy.getChildImages().iterator().next().getFilename());
        assertEquals("Sam Suspect", copy.getInvestigatorInfo().getName());
        assertEquals("Springfield", copy.getInvestigatorInfo().getLocation().getCity());
        // The report's own location was set to null, yet the copy must carry the suspect's
        // address, 1 Main St.
        assertEquals("1 Main St", copy.getLocation().getAddress());
        // The helper never sets computer info, so this compares whatever the built ScanSnapshot
        // holds for its OS architecture with the copy.
        assertEquals(original.getComputerInfo().getOsInfo().getOsArch(),
                     copy.getComputerInfo().getOsInfo().getOsArch());
    }
}
