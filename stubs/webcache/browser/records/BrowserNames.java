/*
 * Stand-in for the web cache record classes (webcache.browser.records), which no package
 * registry serves: the browser name of a record.
 */
package webcache.browser.records;

public class BrowserNames {

    private BrowserNames() {
    }

    /**
     * @return the record's browser, or "Unknown" for no record
     */
    public static String browserTypeOf(CacheRecord record) {
        if (record == null || record.getBrowser() == null) {
            return "Unknown";
        }
        return record.getBrowser();
    }
}
