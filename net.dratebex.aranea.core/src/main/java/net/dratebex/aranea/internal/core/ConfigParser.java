/*
 * Loads a java.util.Properties stream and copies each key and value into the map that getResult
 * returns. Repeated parse calls add to the same map, and later streams overwrite earlier keys.
 */
package net.dratebex.aranea.internal.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads "key = value" lines; lines starting with '#' are comments.
 */
public class ConfigParser
{
    private final Map<String, String> fResult = new HashMap<String, String>();

    public void parse( InputStream stream ) throws IOException
    {
        Properties properties = new Properties();
        // Properties.load reads the stream as ISO 8859-1 and also accepts ':' or whitespace as
        // separator.
        properties.load(stream);
        for(String name : properties.stringPropertyNames())
        {
            fResult.put(name, properties.getProperty(name));
        }
    }

    public Map<String, String> getResult()
    {
        return fResult;
    }
}
