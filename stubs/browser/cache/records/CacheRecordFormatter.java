/*
 * Stand-in for the browser cache record classes (browser.cache.records), which no package
 * registry serves: the label shown for a record's browser.
 */
package browser.cache.records;

public class CacheRecordFormatter {

    private CacheRecordFormatter() {
    }

    /**
     * @param record a cache record, may be null
     * @return the browser's name, or "Unknown" for no record
     */
    public static String format(CacheRecord record) {
        if (record == null || record.getBrowser() == null) {
            return "Unknown";
        }
        return record.getBrowser();
    }
}
