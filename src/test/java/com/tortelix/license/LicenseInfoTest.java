/*
 * Writes LicenseInfo objects to temporary files in encoded form and reads them back through the
 * path constructor. It checks that the fields survive and how the licence read back decides it has
 * expired. Age beyond VALID_DAYS, a used count that has reached the offline maximum, a start time
 * in the future and a missing file are all expected to count as expired. refresh is expected to
 * write one more used session to the file, so the next read sees it.
 */
package com.tortelix.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tortelix.common.StringCodec;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class LicenseInfoTest {

    /**
     * Encodes the licence's toString text with StringCodec and writes it to a temporary file that
     * is deleted when the JVM exits.
     */
    private static File save(LicenseInfo licence) throws Exception {
        File file = File.createTempFile("license", ".dat");
        file.deleteOnExit();
        // as Controller.saveLicense writes it
        Files.write(file.toPath(), StringCodec.encode(licence.toString().getBytes()).getBytes());
        return file;
    }

    @Test
    public void licenceReadBackKeepsItsFields() throws Exception {
        LicenseInfo licence = new LicenseInfo();
        long start = System.currentTimeMillis();
        licence.setStartTime(start);
        licence.setOfflineCountMax(4);
        licence.setUsedCount(1);
        licence.setRestricted(true);

        LicenseInfo read = new LicenseInfo(save(licence).getPath());
        assertEquals(start, read.getStartTime());
        assertEquals(4, read.getOfflineCountMax());
        assertEquals(1, read.getUsedCount());
        assertTrue(read.isRestricted());
        assertFalse(read.isExpired());
        assertTrue(read.isPremiumUser());
        assertEquals(LicenseInfo.VALID_DAYS, read.getDaysRemaining());
    }

    @Test
    public void runOutOrMissingLicenceIsRefused() throws Exception {
        LicenseInfo old = new LicenseInfo();
        // One day past VALID_DAYS. The 24L makes the millisecond product long arithmetic, so it
        // cannot overflow int.
        old.setStartTime(System.currentTimeMillis() - (LicenseInfo.VALID_DAYS + 1) * 24L * 3600 * 1000);
        old.setOfflineCountMax(4);
        assertTrue(new LicenseInfo(save(old).getPath()).isExpired());

        LicenseInfo usedUp = new LicenseInfo();
        usedUp.setStartTime(System.currentTimeMillis());
        usedUp.setOfflineCountMax(2);
        usedUp.setUsedCount(2);
        // A used count equal to the offline maximum, 2 of 2, is already refused.
        assertTrue(new LicenseInfo(save(usedUp).getPath()).isExpired());
        // a licence without offline sessions still serves the online session that issued it
        LicenseInfo online = new LicenseInfo();
        online.setStartTime(System.currentTimeMillis());
        assertFalse(online.isExpired());
        // In memory the new licence is valid. Read from the file, an offline maximum of 0 leaves
        // no session, so it is expired.
        assertTrue(new LicenseInfo(save(online).getPath()).isExpired());

        // A path inside a new empty directory, so no licence file exists there.
        assertTrue(new LicenseInfo(new File(Files.createTempDirectory("none").toFile(), "license.dat").getPath()).isExpired());
    }

    @Test
    public void nearItsEndItWarnsAndASetBackClockIsRefused() throws Exception {
        long day = 24L * 3600 * 1000;
        LicenseInfo ending = new LicenseInfo();
        ending.setStartTime(System.currentTimeMillis() - (LicenseInfo.VALID_DAYS - 3) * day);
        ending.setOfflineCountMax(4);
        LicenseInfo read = new LicenseInfo(save(ending).getPath());
        assertTrue(read.isExpiringSoon());
        // Started VALID_DAYS - 3 days ago, it has 3 days left, which the test expects to fall in
        // the expiring-soon window.
        assertEquals(3, read.getDaysRemaining());

        // a licence that starts a day from now means the clock was set back
        LicenseInfo future = new LicenseInfo();
        future.setStartTime(System.currentTimeMillis() + day);
        future.setOfflineCountMax(4);
        assertTrue(new LicenseInfo(save(future).getPath()).isExpired());
    }

    @Test
    public void eachOfflineSessionIsCountedInTheFile() throws Exception {
        LicenseInfo licence = new LicenseInfo();
        licence.setStartTime(System.currentTimeMillis());
        licence.setOfflineCountMax(1);
        String path = save(licence).getPath();

        LicenseInfo first = new LicenseInfo(path);
        assertFalse(first.isExpired());
        // Expected to write the used count back, raising it from 0 to 1 of a maximum of 1.
        first.refresh();
        // the session that used the last count runs on; the next one is refused
        assertFalse(first.isExpired());
        assertTrue(new LicenseInfo(path).isExpired());
    }
}
