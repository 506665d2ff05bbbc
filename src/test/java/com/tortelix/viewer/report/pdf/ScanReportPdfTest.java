package com.tortelix.viewer.report.pdf;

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

        PdfReader reader = new PdfReader(pdf.getAbsolutePath());
        PdfTextExtractor extractor = new PdfTextExtractor(reader);
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(extractor.getTextFromPage(page)).append('\n');
        }
        reader.close();
        String all = text.toString();

        for (String count : new String[] {"311", "322", "333", "344", "355", "1665",
                                          "211", "222", "233", "244", "910"}) {
            assertTrue("count " + count + " missing from:\n" + all, all.contains(count));
        }
        for (String name : new String[] {"childpic1.jpg", "childpic2.jpg", "explicitpic3.jpg",
                                         "indecentpic4.jpg"}) {
            assertTrue("file " + name + " missing from:\n" + all, all.contains(name));
        }
    }
}
