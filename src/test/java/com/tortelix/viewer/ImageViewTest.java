/*
 * Drives ImageViewPanel and KeyholeDocument with two-colour PNG pictures drawn in memory. The
 * first test starts an AgentController, shows a red thumbnail at once, and polls until the blue
 * file the agent delivers replaces it. The @After hook unsubscribes that agent from the EventBus
 * singleton, so it cannot answer requests in later tests. The second test filters one
 * white-and-black picture at rising box blur levels and compares pixels near the seam.
 */
package com.tortelix.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tortelix.agent.AgentController;
import com.tortelix.agent.events.AgentRequestEvent;
import com.tortelix.eventbus.EventBus;
import com.tortelix.model.AppContext;
import com.tortelix.scan.ScanResult;
import com.tortelix.viewer.images.filters.ScaledFilter;
import com.tortelix.viewer.images.filters.ScaledFilterFactory;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The image viewer pane: a selected image is shown from its thumbnail at once, then from the file
 * the agent streams to it; the blur levels blur the shown image without darkening it.
 */
public class ImageViewTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private AgentController agent;

    /**
     * The bus is shared by the whole JVM, so without this the agent subscribed during start would
     * stay subscribed after the test ends.
     */
    @After
    public void stopAgent() {
        if (agent != null) {
            EventBus.getInstance().unsubscribe(AgentRequestEvent.EVENT_NAME, agent);
        }
    }

    /**
     * The right fill starts at width / 2 and spans width - width / 2 columns. For an odd width
     * such as 5 that gives 2 + 3 columns, with no gap and no overlap.
     */
    private static BufferedImage picture(int width, int height, Color left, Color right) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(left);
        g.fillRect(0, 0, width / 2, height);
        g.setColor(right);
        g.fillRect(width / 2, 0, width - width / 2, height);
        g.dispose();
        return image;
    }

    /**
     * PNG is lossless, so the exact RGB comparisons in the tests hold after decoding.
     */
    private static byte[] png(BufferedImage image) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Level 0 is the setting the tests treat as blur off.
     */
    private static ScaledFilter blur(int level) {
        return ScaledFilterFactory.createScaledFilter(ScaledFilterFactory.BOX_BLUR_FILTER, level);
    }

    @Test
    public void selectedImageIsShownFromItsThumbnailThenFromTheStreamedFile() throws Exception {
        // the viewer makes its resize cursor at class load, which needs a display (xvfb-run)
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        agent = new AgentController(null);
        agent.start(false, new AppContext(false));

        File file = temp.newFile("photo.png");
        // The 400x300 file and the 40x30 thumbnail share a 4:3 aspect ratio, so both scale to
        // 200x150 and only their colour tells which one is on screen.
        Files.write(file.toPath(), png(picture(400, 300, Color.BLUE, Color.BLUE)));
        ScanResult result = new ScanResult(1);
        result.setFilename(file.getName());
        result.setDirectory(file.getParent());
        result.setThumbnail(png(picture(40, 30, Color.RED, Color.RED)));

        // as KeyholeViewerPanel sets up its viewer, with the blur off
        ImageViewPanel viewer = new ImageViewPanel(blur(0));
        // Only the width is fixed. The height follows the aspect ratio, 300 * 200 / 400 = 150, as
        // the final assertion checks.
        viewer.setTargetHeight(-1);
        viewer.setTargetWidth(200);
        viewer.setRecord(result);

        BufferedImage shown = viewer.getDisplayedImage();
        assertNotNull(shown);
        assertEquals(200, shown.getWidth());
        // (100, 75) is the centre of the 200x150 image. Red there proves the thumbnail is shown
        // before the file arrives.
        assertEquals(Color.RED.getRGB(), shown.getRGB(100, 75));

        // The file reaches the panel asynchronously, so the test polls every 50 ms for up to ten
        // seconds before the last assertions.
        long end = System.currentTimeMillis() + 10000;
        while (viewer.getDisplayedImage().getRGB(100, 75) != Color.BLUE.getRGB()
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(Color.BLUE.getRGB(), viewer.getDisplayedImage().getRGB(100, 75));
        assertEquals(150, viewer.getDisplayedImage().getHeight());
    }

    @Test
    public void blurLevelsBlurTheEdgeButKeepTheColours() throws Exception {
        // Columns 0 to 99 are white and columns 100 to 199 are black.
        ByteBuffer data = ByteBuffer.wrap(png(picture(200, 100, Color.WHITE, Color.BLACK)));
        int[] levels = {0, 7, 14, 21};
        int previousEdge = -1;
        for (int level : levels) {
            // Each level gets a fresh document built from the same encoded bytes, so the blur
            // levels never add up.
            KeyholeDocument document = new KeyholeDocument("a.png", data, 200, -1, blur(level));
            document.applyFilter();
            BufferedImage shown = document.getImage();
            // Masking with 0xff keeps the blue channel. For these grey pixels that equals every
            // channel's value, so 255 means white.
            int far = shown.getRGB(10, 50) & 0xff;
            // Column 97 lies three pixels inside the white half, where blur from the black half
            // can reach. Column 10 is assumed to lie beyond the reach of every level tested.
            int edge = shown.getRGB(97, 50) & 0xff;
            // the white half stays white away from the edge
            assertEquals(255, far);
            if (level == 0) {
                assertEquals(255, edge);
            } else {
                // the more blur, the more of the black half bleeds over the edge
                assertTrue("level " + level + " edge " + edge, edge < 255 && edge > 0);
                // Level 0 sets previousEdge to 255 before the first comparison. Each higher level
                // must then give a strictly darker edge pixel than the one before.
                assertTrue(previousEdge > edge);
            }
            previousEdge = edge;
        }
    }
}
