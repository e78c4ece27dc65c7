package net.dratebex.aranea.internal.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;

/**
 * Reads the application's arguments: "-name value" gives name -> value, and a "-name" that is not
 * followed by a value gives name -> "true".
 */
public class CommandLineParser
{
    private final Map<String, String> fResult = new HashMap<String, String>();

    public void parse()
    {
        String[] args = Platform.getApplicationArgs();
        for(int i = 0; i < args.length; i++)
        {
            if(!args[i].startsWith("-"))
            {
                continue;
            }
            String name = args[i].substring(1);
            if(i + 1 < args.length && !args[i + 1].startsWith("-"))
            {
                fResult.put(name, args[++i]);
            }
            else
            {
                fResult.put(name, "true");
            }
        }
    }

    public Map<String, String> getResult()
    {
        return fResult;
    }
}
