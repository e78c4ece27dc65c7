/*
 * Tests AraneaNodeConfiguration.createDefault with the arguments Equinox hands out.
 * setApplicationArgs writes the static appArgs field of CommandLineArgs by reflection, and the
 * @After method resets it to an empty array so one test's arguments don't reach the next.
 */
package net.dratebex.aranea.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;

import org.eclipse.equinox.internal.app.CommandLineArgs;
import org.junit.After;
import org.junit.Test;

/**
 * createDefault with the application's arguments as Platform.getApplicationArgs() hands them on.
 */
public class AraneaNodeConfigurationTest
{
    private static void setApplicationArgs( String... args ) throws Exception
    {
        Field appArgs = CommandLineArgs.class.getDeclaredField("appArgs");
        appArgs.setAccessible(true);
        appArgs.set(null, args);
    }

    @After
    public void clearApplicationArgs() throws Exception
    {
        setApplicationArgs();
    }

    @Test
    public void commandLineWinsOverTheConfigFile() throws Exception
    {
        File config = File.createTempFile("aranea", ".conf");
        config.deleteOnExit();
        // The upper-case TRUE with a trailing space still has to count as enabled.
        Files.write(config.toPath(), ("# node settings\n" + "n = fromfile\n" + "activemq = tcp://127.0.0.1:61616\n"
            + "log = info\n" + "queue_name_prefix = FILE\n" + "log_message_content = TRUE \n").getBytes("UTF-8"));
        // -d has no value, so it is recorded as "true"; -n and -log override the file, while
        // activemq and the prefix come only from it.
        setApplicationArgs("-config", config.getPath(), "-n", "fromcommandline", "-log", "debug", "-d");

        AraneaNodeConfiguration configuration = AraneaNodeConfiguration.createDefault();

        assertEquals("fromcommandline", configuration.getNodeName());
        assertEquals("debug", configuration.getLogLevel());
        assertEquals(URI.create("tcp://127.0.0.1:61616"), configuration.getActiveMQAddress());
        assertEquals("FILE", configuration.getQueueNamePrefix());
        assertTrue(configuration.isLogMessageContentEnabled());
        assertTrue(configuration.isEnabled("d"));
        // isEnabled is false for log, whose value is "debug" rather than "true".
        assertFalse(configuration.isEnabled("log"));
    }

    @Test
    public void missingOptionsFallBackToTheirDefaults() throws Exception
    {
        File config = File.createTempFile("aranea", ".conf");
        config.deleteOnExit();
        // The file is empty, and "1" is not accepted as turning the flag on.
        setApplicationArgs("-config", config.getPath(), "-log_message_content", "1");

        AraneaNodeConfiguration configuration = AraneaNodeConfiguration.createDefault();

        // With nothing set, the log level is warn, the prefix ARANEA and there is no broker
        // address.
        assertEquals("warn", configuration.getLogLevel());
        assertEquals("ARANEA", configuration.getQueueNamePrefix());
        assertEquals(null, configuration.getActiveMQAddress());
        assertFalse(configuration.isLogMessageContentEnabled());
        assertFalse(configuration.isEnabled("d"));
    }

    @Test(expected = FileNotFoundException.class)
    public void missingConfigFileFails() throws Exception
    {
        // A config path that doesn't exist makes createDefault throw FileNotFoundException instead
        // of falling back to defaults.
        setApplicationArgs("-config", "/nonexistent/aranea.conf");
        AraneaNodeConfiguration.createDefault();
    }
}
