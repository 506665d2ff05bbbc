/*
 * Writes PDFs with ScanReportPdf.writeScanReport into a temporary folder and reads their text back
 * page by page with PdfReader and PdfTextExtractor. It then checks that the counts, totals, file
 * names and headings the ReportSpecification asked for appear, in the expected order. The files
 * helper gives every record the same directory and dates, so records differ in the text only by
 * file name. Each test writes its own file.
 */
package com.tortelix.viewer.report.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.tortelix.protocol.responses.UserStatus;
import com.tortelix.viewer.model.CountSummary;
import com.tortelix.viewer.model.FileRecord;
import com.tortelix.viewer.model.ScanSnapshot;
import com.tortelix.viewer.report.model.ReportSpecification;

import java.io.File;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScanReportPdfTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds one record per name, all under /scan with the same fixed create, access and modified
     * times.
     */
    private static HashSet<FileRecord> files(String... names) {
        HashSet<FileRecord> set = new HashSet<FileRecord>();
        for (String name : names) {
            FileRecord record = new FileRecord();
            record.setDirectory("/scan");
            record.setFilename(name);
            record.setCreateDate(1000000000000L);
            record.setLastAccessDate(1000000000000L);
            record.setModifiedDate(1000000000000L);
            set.add(record);
        }
        return set;
    }

    @Test
    public void reportPdfHoldsTheCountsAndTheFileNames() throws Exception {
        // Every count is distinct, so each one can be found in the extracted text without being
        // confused with another.
        CountSummary counts = new CountSummary();
        counts.setSafeCount(311);
        counts.setIndecentCount(322);
        counts.setExplicitCount(333);
        counts.setChildCount(344);
        counts.setUnknownCount(355);
        counts.setSubmittedSafeCount(211);
        counts.setSubmittedIndecentCount(222);
        counts.setSubmittedExplicitCount(233);
        counts.setSubmittedChildCount(244);

        ScanSnapshot report = new ScanSnapshot();
        report.setSummary(counts);
        report.setChildImages(files("childpic1.jpg", "childpic2.jpg"));
        report.setExplicitImages(files("explicitpic3.jpg"));
        report.setIndecentImages(files("indecentpic4.jpg"));

        // All five flags are on, so every table and every image list is printed; the trailing
        // comments name the section each flag turns on.
        ReportSpecification spec = new ReportSpecification();
        spec.setIncludeLocation(true);       // summary table
        spec.setIncludeIndecent(true);       // child images
        spec.setIncludeSexualResults(true);  // explicit images
        spec.setIncludeResults(true);        // indecent images
        spec.setIncludeSystem(true);         // computer info

        UserStatus user = new UserStatus("examiner", "secret");
        user.setFirstName("Erin");
        user.setLastName("Examiner");

        File pdf = folder.newFile("report.pdf");
        ScanReportPdf.writeScanReport(pdf, user, report, spec);
        String all = text(pdf);

        // Besides the nine counts, the two totals are expected: 311+322+333+344+355 = 1665
        // scanned, and 211+222+233+244 = 910 submitted.
        for (String count : new String[] {"311", "322", "333", "344", "355", "1665",
                                          "211", "222", "233", "244", "910"}) {
            assertTrue("count " + count + " missing from:\n" + all, all.contains(count));
        }
        for (String name : new String[] {"childpic1.jpg", "childpic2.jpg", "explicitpic3.jpg",
                                         "indecentpic4.jpg"}) {
            assertTrue("file " + name + " missing from:\n" + all, all.contains(name));
        }
        // Only the prefix is checked, so the assertion holds for any page count.
        assertTrue(all.contains("Page 1 of "));
    }

    /**
     * The quick report as the Reports menu makes it: the Child, Explicit and Indecent images of
     * the results, no summary, and each category's files counted under its own heading.
     */
    @Test
    public void quickReportCountsTheFilesOfEachCategory() throws Exception {
        // These are the same image flags as the full report but without includeLocation, so the
        // summary table must be left out.
        ReportSpecification spec = new ReportSpecification();
        spec.setIncludeIndecent(true);
        spec.setIncludeResults(true);
        spec.setIncludeSexualResults(true);
        spec.setIncludeSystem(true);
        ScanSnapshot report = new ScanSnapshot();
        report.setChildImages(files("c1.jpg", "c2.jpg"));
        report.setExplicitImages(files("e1.jpg"));
        report.setIndecentImages(files("i1.jpg", "i2.jpg", "i3.jpg"));
        // Caution images are null, so the writer must cope with a category that has no set.
        report.setCautionImages(null);

        File pdf = folder.newFile("quick.pdf");
        ScanReportPdf.writeScanReport(pdf, new UserStatus("examiner", "secret"), report, spec);
        String all = text(pdf);

        assertFalse("no summary in a quick report:\n" + all, all.contains("Files scanned"));
        // Each heading is searched with a leading newline, so only a heading that starts a line
        // counts.
        int child = all.indexOf("\nChild");
        int explicit = all.indexOf("\nExplicit");
        int indecent = all.indexOf("\nIndecent");
        // 0 < child also rules out -1, which indexOf returns for a missing heading. The ordering
        // then makes each substring below exactly one category's slice.
        assertTrue(all, 0 < child && child < explicit && explicit < indecent);
        // Counting ".jpg" per slice gives 2 child, 1 explicit and 3 indecent. The last slice runs
        // to the end of the text, so nothing after the Indecent list may mention a .jpg.
        assertEquals(2, count(all.substring(child, explicit), ".jpg"));
        assertEquals(1, count(all.substring(explicit, indecent), ".jpg"));
        assertEquals(3, count(all.substring(indecent), ".jpg"));
        assertTrue(all.substring(indecent).contains("i3.jpg"));
    }

    /**
     * Counts hits by restarting the search one character past each one. Text without the part,
     * including empty text, gives 0.
     */
    private static int count(String text, String part) {
        int n = 0;
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }

    /**
     * PDF pages are numbered from 1. The newline after each page keeps one page's last word from
     * running into the next page's first, and lets a heading at the top of a page still follow a
     * newline.
     */
    private static String text(File pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf.getAbsolutePath());
        PdfTextExtractor extractor = new PdfTextExtractor(reader);
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(extractor.getTextFromPage(page)).append('\n');
        }
        // Closed only after every page is read, since the extractor reads through this reader.
        reader.close();
        return text.toString();
    }
}
