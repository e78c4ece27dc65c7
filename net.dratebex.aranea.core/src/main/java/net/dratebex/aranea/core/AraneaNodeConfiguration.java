/*
 * Builds a node's settings and reads typed values from them. createDefault parses the command
 * line, reads the config file named under the "config" key (or a fixed default path), and merges
 * both maps into a map-based configuration. Subclasses supply getConfigurationValue. The helpers
 * below trim that raw string and turn a missing key into a default: false for flags, "ARANEA" for
 * the queue prefix and "warn" for the log level.
 */
package net.dratebex.aranea.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import net.dratebex.aranea.internal.core.CommandLineParser;
import net.dratebex.aranea.internal.core.ConfigParser;
import net.dratebex.aranea.internal.core.MapBasedAraneaNodeConfiguration;

public abstract class AraneaNodeConfiguration
{

    private static final String OPTION_NAME_LOG_MESSAGE_CONTENT = "log_message_content";
    private static final String COMMAND_ARGUMENT_NAME_LOG = "log";

    private static final String OPTION_NAME_QUEUE_NAME_PREFIX = "queue_name_prefix";
    private static final String TRUE_VALUE = "true";
    private static final String DEFAULT_LOG_LEVEL = "warn";

    /**
     * Throws IOException when the config file cannot be opened, so a node cannot start from
     * command-line values alone.
     */
    public static AraneaNodeConfiguration createDefault() throws IOException
    {
        CommandLineParser commandLineParser = new CommandLineParser();
        commandLineParser.parse();

        Map<String, String> commandLineResult = commandLineParser.getResult();

        String configFileLocation = commandLineResult.get("config");
        if(configFileLocation == null)
        {
            configFileLocation = "/etc/aranea/aranea.conf";
        }

        ConfigParser configParser = new ConfigParser();

        // Closing in finally releases the file handle even when parsing throws.
        FileInputStream stream = new FileInputStream(new File(configFileLocation));
        try
        {
            configParser.parse(stream);
        }
        finally
        {
            stream.close();
        }

        Map<String, String> configResult = configParser.getResult();

        HashMap<String, String> map = new HashMap<String, String>(configResult);
        // Command-line values replace config file values that have the same key, so the command
        // line wins over the file.
        map.putAll(commandLineResult);

        return new MapBasedAraneaNodeConfiguration(map);
    }

    public abstract String getNodeName();

    public abstract URI getActiveMQAddress();

    public abstract String getConfigurationValue( String parameterName );

    /**
     * Only the text "true", in any case and with blanks around it, enables a flag. " TRUE " gives
     * true, "yes" or "1" gives false, and a missing key gives false.
     */
    public boolean isEnabled( String parameterName )
    {
        String value = getConfigurationValue(parameterName);
        if(value == null)
        {
            return false;
        }

        return AraneaNodeConfiguration.TRUE_VALUE.equalsIgnoreCase(value.trim());
    }

    /**
     * Trims blanks, so " Q1 " becomes "Q1". AraneaNode.getAraneaPrefix then adds the dot to give
     * "Q1.".
     */
    public String getQueueNamePrefix()
    {
        String result = getConfigurationValue(AraneaNodeConfiguration.OPTION_NAME_QUEUE_NAME_PREFIX);
        if(result == null)
        {
            return "ARANEA";
        }

        return result.trim();
    }

    /**
     * The trimmed value is not checked here. AraneaNode.getLogLevel maps any unknown text to WARN.
     */
    public String getLogLevel()
    {
        String result = getConfigurationValue(AraneaNodeConfiguration.COMMAND_ARGUMENT_NAME_LOG);
        if(result == null)
        {
            return AraneaNodeConfiguration.DEFAULT_LOG_LEVEL;
        }

        return result.trim();
    }

    public boolean isLogMessageContentEnabled()
    {
        String value = getConfigurationValue(AraneaNodeConfiguration.OPTION_NAME_LOG_MESSAGE_CONTENT);
        if(value == null)
        {
            return false;
        }

        return AraneaNodeConfiguration.TRUE_VALUE.equalsIgnoreCase(value.trim());
    }

}
