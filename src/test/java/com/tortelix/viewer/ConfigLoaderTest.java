/*
 * Loads the shipped XML configuration through ConfigLoader and checks the values the viewer and
 * its embedded agent read from it. Each test loads the file again from a path relative to the
 * working folder, so the tests pass only when run from the project root. The second test also
 * turns every configured class name into a source file path under 002_tortelix/src/main/java, so
 * renaming or moving one of those classes without changing the XML makes it fail.
 */
package com.tortelix.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tortelix.agent.config.AgentConfig;
import com.tortelix.agent.config.AnalyzerDescription;
import com.tortelix.agent.config.GenericClassnameConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Loads the configuration shipped in the repo (the Controller's default path, relative to the
 * working folder, which is the project root under Maven) through ConfigLoader.
 */
public class ConfigLoaderTest {

    /**
     * Resolved against the JVM's working folder, so running from any other folder makes the load
     * fail.
     */
    private static final String SHIPPED_CONFIG = "sr_data/config/localconfig.xml";

    @Test
    public void shippedConfigLoadsWithClientAndClassifierSettings() {
        Config config = ConfigLoader.loadConfig(SHIPPED_CONFIG);
        // The loader's last error is the assertion message, so a failed load reports why it failed
        // and not just that the result was null.
        assertNotNull(ConfigLoader.getLastError(), config);

        ClientConfig client = config.getClientConfig();
        // The log properties path must name an existing file, and like the config path it is
        // resolved against the working folder.
        assertTrue(new File(client.getLogProperties()).isFile());
        assertEquals(60000, client.getReloadDelay());
        // no client type: the Controller opens the viewer window, not the copyright one
        assertNull(client.getClientType());

        assertEquals(60, config.getImageClassifierConfig().getNumColorsThreshold());
        assertEquals(5, config.getImageClassifierConfig().getNumSubmissionsOverrideThreshold());
    }

    @Test
    public void shippedConfigNamesTheInTreeAgentClassesAndALocalManager() {
        AgentConfig agent = ConfigLoader.loadConfig(SHIPPED_CONFIG).getAgentConfig();

        // Collects the class name of every pluggable part the agent builds: file classifier,
        // results handler, each analyzer, locator result handler and filename filter.
        List<String> classnames = new ArrayList<String>();
        classnames.add(agent.getAnalyzerConfig().getFileClassifierConfig().getClassname());
        classnames.add(agent.getAnalyzerConfig().getResultsHandlerConfig().getClassname());
        for (AnalyzerDescription analyzer : agent.getAnalyzerConfig().getAnalyzerDescriptions()) {
            assertNotNull(analyzer.getKey());
            classnames.add(analyzer.getClassname());
        }
        GenericClassnameConfig locatorHandler = agent.getLocatorConfig().getResultHandlerConfig();
        classnames.add(locatorHandler.getClassname());
        classnames.add(agent.getLocatorConfig().getFilenameFilterConfig().getClassname());
        for (String classname : classnames) {
            // Maps a class name to its source file, for example com.a.B becomes
            // 002_tortelix/src/main/java/com/a/B.java. The class name is the assertion message, so
            // a failure names the entry that has no source.
            File source = new File("002_tortelix/src/main/java/" + classname.replace('.', '/') + ".java");
            assertTrue(classname, source.isFile());
        }

        assertEquals(4, agent.getAnalyzerConfig().getThreadPoolSize());
        // This count must change whenever an analyzer entry is added to or removed from the
        // shipped XML.
        assertEquals(9, agent.getAnalyzerConfig().getAnalyzerDescriptions().size());
        // FileLocatorResultsHandler posts once per topic, so the list must not be empty
        assertEquals(1, locatorHandler.getPostTopics().size());
        assertTrue(agent.getLocatorConfig().getFilenameFilterConfig().getMimeTypes().contains("image/jpeg"));

        assertFalse(agent.getClientConnectionConfig().getAcceptRemoteConnections());
        assertEquals("127.0.0.1", agent.getManagerConnectionConfig().getAddress());
        assertEquals(5555, agent.getManagerConnectionConfig().getPort());
    }

    @Test
    public void skinToneParametersReachTheAnalyzer() {
        AgentConfig agent = ConfigLoader.loadConfig(SHIPPED_CONFIG).getAgentConfig();
        // Takes the first analyzer whose simple class name is SkinToneAnalyzer. The leading dot in
        // the suffix stops a longer name that merely ends in the same letters from matching.
        AnalyzerDescription skinTone = null;
        for (AnalyzerDescription analyzer : agent.getAnalyzerConfig().getAnalyzerDescriptions()) {
            if (analyzer.getClassname().endsWith(".SkinToneAnalyzer")) {
                skinTone = analyzer;
                break;
            }
        }
        assertNotNull(skinTone);
        // the key sits in the same map as the parameters
        assertEquals("JPeg", skinTone.getInitializationParameters().get("key"));
        // Initialization parameters arrive as uninterpreted strings, so the threshold is compared
        // as text, not as a number.
        assertEquals("20", skinTone.getInitializationParameters().get("thresholds"));
    }
}
