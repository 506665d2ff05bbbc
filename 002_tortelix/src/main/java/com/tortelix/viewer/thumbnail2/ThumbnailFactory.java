/*
 * Chooses the thumbnail subclass for a scan result by its runtime type. It tests FileItem first,
 * then CachedFileEntry, then ComputerInfo, and falls back to a plain ThumbnailPanel.
 */
package com.tortelix.viewer.thumbnail2;

import com.tortelix.scan.CachedFileEntry;
import com.tortelix.model.ComputerInfo;
import com.tortelix.model.FileItem;
import com.tortelix.scan.ScanResult;
import com.tortelix.viewer.images.filters.ScaledFilter;

import java.awt.Dimension;

public class ThumbnailFactory {

    /**
     *
     * @param scanResult This is the incoming datasource
     * @param size - The size this thumbnail is to expand to
     * @return A thumbnail that is ui friendly
     */
    public static ThumbnailPanel createThumbnail(ScanResult scanResult, Dimension size, ScaledFilter filter){
        ThumbnailPanel thumbnail = null;
        // Order matters: a result that matched an earlier test never reaches a later one.
        if(scanResult instanceof FileItem){
             thumbnail = new ConditionThumbnail((FileItem)scanResult, size, filter);
        }else{
            if(scanResult instanceof CachedFileEntry){
                // Cached entries split on isVideo: videos get VideoThumbnail and all others get
                // DefaultThumbnail.
                if(((CachedFileEntry)scanResult).isVideo()){
                    thumbnail = new VideoThumbnail(scanResult, size, filter);
                } else {
                    thumbnail = new DefaultThumbnail((CachedFileEntry)scanResult, size, filter);
                }
            }else{
                if(scanResult instanceof ComputerInfo){
                     // ComputerInfo results also get VideoThumbnail and so show the video icon.
                     thumbnail = new VideoThumbnail((ComputerInfo)scanResult, size, filter);
                }else{
                    // Any other non-null result passes this test. A null scanResult fails every
                    // instanceof check, so the method returns null.
                    if(scanResult instanceof ScanResult){
                        thumbnail = new ThumbnailPanel(scanResult, size, filter);
                    }
                }
            }
        }
        return thumbnail;
    }
}
