package net.dratebex.aranea.internal.core;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The log4j loggers shared by the framework and the nodes. When log4j has no configuration of its
 * own, the output goes to the console, where other libraries log warnings and errors only.
 */
public class AraneaSharedLoggers
{
    private static final Logger fgAraneaLogger = Logger.getLogger("net.dratebex.aranea");
    private static final Logger fgNodeLogger = Logger.getLogger("net.dratebex.aranea.node");

    static
    {
        if(!Logger.getRootLogger().getAllAppenders().hasMoreElements())
        {
            BasicConfigurator.configure();
            Logger.getRootLogger().setLevel(Level.WARN);
        }
    }

    public static Logger getAraneaLogger()
    {
        return fgAraneaLogger;
    }

    public static Logger getNodeLogger()
    {
        return fgNodeLogger;
    }

    public static void logInfo( String message )
    {
        fgAraneaLogger.info(message);
    }

    public static void logDebug( String message )
    {
        fgAraneaLogger.debug(message);
    }

    public static void logError( Throwable throwable )
    {
        fgAraneaLogger.error(throwable.getMessage(), throwable);
    }
}
