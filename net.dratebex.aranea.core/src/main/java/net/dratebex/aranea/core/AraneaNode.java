package net.dratebex.aranea.core;

import java.io.IOException;
import java.net.URI;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import javax.jms.JMSException;

import net.dratebex.aranea.core.messages.AraneaMessage;
import net.dratebex.aranea.core.messages.AraneaMessageHandler;
import net.dratebex.aranea.core.messages.AraneaMessageNamespace;
import net.dratebex.aranea.core.messages.AraneaMessageType;
import net.dratebex.aranea.core.messages.general.GeneralStringMessage;
import net.dratebex.aranea.internal.core.AraneaSharedLoggers;
import net.dratebex.aranea.internal.core.jms.AraneaJMS;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;

/**
 * Base class for a node: it starts JMS, registers handlers and runs a single main event loop that
 * executes queued jobs one at a time. Subclasses supply the name and version and may override the
 * startup, shutdown and handler-registration hooks.
 */
public abstract class AraneaNode
{
    /** The size of the worker pool to used for message processing off of the jms message threads. */
    private static final int WORKER_POOL_SIZE = 32;
    private final ArrayList<String> fListenQueues;
    private final LinkedBlockingQueue<Runnable> fMainJobs;
    private final ExecutorService fWorkerPool;
    private long fStartTime;
    private final String fNodeName;

    private final URI fJMSConnection;
    private AraneaJMS fJMS;
    /**
     * Neither flag is volatile, so a stop() call from another thread is only picked up once the
     * loop wakes on its next job.
     */
    private boolean fStopped;
    private boolean fRunning;
    private final AraneaNodeConfiguration fConfiguration;

    /**
     * Builds a minimal configuration in which every option lookup returns null, so the defaults
     * apply: queue prefix "ARANEA", log level "warn" and demonize off.
     */
    public AraneaNode(final String nodeName, final URI activeMQLocation)
    {
        this(new AraneaNodeConfiguration() {

            @Override
            public String getNodeName()
            {
                return nodeName;
            }

            @Override
            public String getConfigurationValue( String parameterName )
            {
                return null;
            }

            @Override
            public URI getActiveMQAddress()
            {
                return activeMQLocation;
            }
            
        });
    }
    
    /**
     * Both the node name and the broker address are required, and a null for either fails here
     * rather than later when JMS connects.
     */
    public AraneaNode(AraneaNodeConfiguration configuration) {
        fConfiguration=configuration;
        
        fNodeName = fConfiguration.getNodeName();
        if(fNodeName == null) {
            throw new IllegalArgumentException("The name of the aranea node must not be null: Specify the name with the command line argument 'n'.");
        }
        
        fJMSConnection = fConfiguration.getActiveMQAddress();
        if (fJMSConnection == null) {
            throw new IllegalArgumentException("The location of the active mq must not be null");
        }
        
        this.fListenQueues = new ArrayList<String>(10);
        this.fMainJobs = new LinkedBlockingQueue<Runnable>();
        // Handlers registered as unsynchronized run on these 32 threads, so they can run
        // concurrently with each other and with the main loop.
        this.fWorkerPool = Executors.newFixedThreadPool(WORKER_POOL_SIZE);
    }

    /**
     * Startup runs on the caller's thread, and any failure is thrown before the loop thread is
     * created. Only the event loop itself moves to a new thread.
     */
    public void start() throws AraneaException
    {
        internalExecute();

        this.fRunning = true;
        
        // start event loop in its own thread
        new Thread(new Runnable()
        {
            public void run()
            {
                runMainEventLoop();
            }

        }).start();
    }

    /**
     * Executes the event loop in the same thread.
     * Calls to {@link synchronizedExecution(Runnable))} will be executed in the same thread
     * as an initiated call to execute().
     * 
     */
    public void execute() throws AraneaException {
        internalExecute();

        this.fRunning = true;
     
        runMainEventLoop();
    }
    
    private void internalExecute() throws AraneaException {
        this.fStartTime = System.currentTimeMillis();

        // The node name is upper-cased before it is handed to JMS, so "host1" and "HOST1" are
        // treated as the same node there.
        this.fJMS = new AraneaJMS(getJMSConnection(), getNodeName().toUpperCase(), this.fListenQueues, this, createBackendListener());

        {
            try
            {
                // Loggers are configured before the first log call so that startup messages follow
                // the configured level.
                configureLoggers();
            }
            catch(IOException ioe)
            {
                throw new AraneaException(ioe);
            }
        }

        AraneaSharedLoggers.logInfo("Starting Aranea node");

        try
        {
            internalStart();
        }
        catch(JMSException jmse)
        {
            throw new AraneaException(jmse);
        }
    }
    private void internalStart() throws JMSException, AraneaException
    {
        
        AraneaSharedLoggers.logInfo("Initialize ems");
        // JMS has to be initialized before handlers are registered, and handlers have to be
        // registered before araneaStartup, so that code in that hook can already send and receive.
        this.fJMS.initialize();
        
        AraneaSharedLoggers.logInfo("Registering message handlers");
        registerMessageHandlersInternal();

        AraneaSharedLoggers.logInfo("Calling aranea_startup");
        araneaStartup();

        AraneaSharedLoggers.logInfo("Startup finished");
    }

    /**
     * Called during startup after the message handlers are registered. It can be overwritten to do anything.
     */
    protected void araneaStartup()
    {        
    }
        
    

    /**
     * Called when the node is stopped. It can be overwritten to do anything.
     */
    protected void araneaShutdown()
    {
    }
    
    /**
     * Jobs run strictly one after another. SafeRunner logs any exception a job throws, so a
     * failing job does not end the loop. The stop flag is only checked between jobs.
     */
    private void runMainEventLoop()  {
        
        // main event loop
        while(!isStopped())
        {
            try
            {
                final Runnable job = this.fMainJobs.take();

                SafeRunner.run(new ISafeRunnable()
                {
                    public void run() throws Exception
                    {
                        job.run();
                    }

                    public void handleException( Throwable exception )
                    {
                        AraneaSharedLoggers.logError(exception);
                    }
                    
                });
            }
            catch(InterruptedException ie)
            {
                // An interrupt is logged and the loop keeps going, so interrupting this thread
                // alone does not stop the node.
                AraneaSharedLoggers.logError(ie);
            }
        }

        this.fRunning = false;
    }

    public void stop() throws AraneaException
    {
        // The flag must be set before the no-op job is queued. The no-op wakes a loop that is
        // blocked in take(), and the loop then sees the flag and exits.
        this.fStopped = true;
        this.fMainJobs.add(new Runnable()
        {
            public void run() 
            {
                // give the eventloop the notice that it should shut down
            }
        });

        AraneaSharedLoggers.logInfo("Calling aranea_shutdown");
        araneaShutdown();

        AraneaSharedLoggers.logInfo("Stopping worker threads");
        // shutdown() lets jobs already submitted to the pool finish, but it rejects any new
        // unsynchronized work.
        this.fWorkerPool.shutdown();

        AraneaSharedLoggers.logDebug("Stopping Aranea node");
        
        try
        {
            AraneaSharedLoggers.logInfo("Stopping jms");
            this.fJMS.stop();
        }
        catch(JMSException jmse)
        {
            throw new AraneaException(jmse);
        }
    }

    public boolean isRunning()
    {
        return this.fRunning; 
    }
    
    /**
     * Returns {@code true} if the demonize attribute was set to true;
     */
    public boolean isDemonize()
    {
        // Reads the option named "d", which counts as enabled only when its trimmed value is
        // "true", ignoring case.
        return fConfiguration.isEnabled("d");
    }    

    public Date getStartTime()
    {
        // Returns 1970-01-01 UTC (epoch 0) if called before start() or execute().
        return new Date(this.fStartTime);
    }
    
    /**
     * @return the name of this specific node.
     * e.g. the name of the host that the node is running on.
     */
    public String getNodeName()
    {
        return this.fNodeName;
    }

    /**
     * Returns the name of the specific node, e.g. Plresolve8.
     * 
     * @return
     */
    public abstract String getName();

    /**
     * Returns the version of the node, e.g. 1.2.3
     * 
     * @return
     */
    public abstract String getVersion();

    /**
     * Returns the copyright of the node.
     * 
     * @return
     */
    public String getCopyright()
    {
        return "Copyright Example Corp 2009. All Rights Reserved.";
    }
    
    public AraneaNodeConfiguration getConfiguration() {
        return fConfiguration;
    }
    
    /**
     * @return the AraneaNode logger 
     */
    public Logger getNodeLogger() {
        return AraneaSharedLoggers.getNodeLogger();
    }
    
    
    
    /**
     * Sends a reply message to the given message. The logic routes the receiver
     * address using the reply address on the given {@code AraneaMessage}.
     * 
     * @param message
     * @param orginalMessage
     * @throws AraneaException
     */
    public void sendMessageReply( AraneaMessage message, AraneaMessage orginalMessage )
        throws AraneaException
    {
        try
        {
            this.fJMS.sendMessageReply(message, orginalMessage);
        }
        catch(JMSException jmse)
        {
            throw new AraneaException(jmse);
        }
    }
    
    /**
     * Sends a message to the given address.
     * 
     * @param message
     * @param destination
     * @throws AraneaException
     */
    public void sendMessage( AraneaMessage message, String destination )
        throws AraneaException
    {
        try
        {
            this.fJMS.sendMessage(message, destination);
        }
        catch(JMSException jmse)
        {
            throw new AraneaException(jmse);
        }

    }
    
    /**
     * Sends AraneaMessage to the given destination and allows for multiple asynchronous
     * replies. The message must not enclose a replyHandler, otherwise an AraneaException
     * will be thrown. 
     * 
     * @param message
     * @param destination
     * @param timeout
     * @param replyHandler
     * @throws AraneaException
     */
    public void sendMessageWithMultipleReplies(
            AraneaMessage message,
            String destination,
            int timeout,
            AraneaMessageHandler replyHandler
    ) throws AraneaException {
        // Only messages without their own reply handler are accepted, because the replyHandler
        // argument is the one that receives all replies.
        if (message.getReplyHandler() != null) {
            throw new AraneaException(
                    "A message with containing a reply handler can not be " +
                    "send with multiple replies"
            );
        }
        try {
            fJMS.sendMessageWithMultipleReplies(
                    message, destination, timeout, replyHandler
            );
        } catch (JMSException e) {
            throw new AraneaException(e);
        }
    }
    
    /**
     * Registers a specific message handler for the specified namespace/type combination. If a handler is already
     * registered for the namespace/type combination, the previous handler will be overwritten.
     * <p>
     * This method registers a unsynchronized message handler. The messages passed to the given {@link AraneaMessageHandler}
     * will be dispatched to the internal worker pool. In order to execute actions on the main loop, {@link AraneaNode.synchronizedExecution()} must
     * be called.
     * 
     * @param namespace Namespace.
     * @param type The type within the namespace.
     * @param handler The message handler which should be called when a matching message comes in.
     * 
     */
    public void registerUnsynchronizedMessageHandler(
            AraneaMessageNamespace namespace, 
            AraneaMessageType type, 
            AraneaMessageHandler handler)
    {
        this.fJMS.registerMessageHandler(namespace.getNamespaceId(), type.getTypeId(), handler);
    }

    /**
     * Registers a specific message handler for the specified namespace/type combination. If a handler is already
     * registered for the namespace/type combination, the previous handler will be overwritten.
     * <p>
     * This method registers a synchronized message handler. The messages passed to the given {@link AraneaMessageHandler}
     * will be dispatched to the main loop.
     * 
     * @param namespace Namespace.
     * @param type The type within the namespace.
     * @param handler The message handler which should be called when a matching message comes in.
     * 
     */
    public void registerSynchronizedMessageHandler(
            AraneaMessageNamespace namespace, 
            AraneaMessageType type, 
            AraneaMessageHandler handler)
    {
        this.fJMS.registerMainLoopMessageHandler(namespace.getNamespaceId(), type.getTypeId(), handler);
    }

    
    /**
     * Registers the built-in status request handler, then the node's own handlers.
     */
    private void registerMessageHandlersInternal()
    {
        // Every node answers "status_request" in the "aranea.system" namespace. This handler is
        // registered before the subclass handlers, so a subclass that registers the same pair
        // replaces it.
        final AraneaMessageNamespace namespace = AraneaMessageNamespace.getNamespace("aranea.system");
        registerUnsynchronizedMessageHandler(namespace, AraneaMessageType.getType(namespace, "status_request"), new AraneaMessageHandler()
        {

            public void handle(AraneaMessage orginalMessage )
            {
                try
                {
                    GeneralStringMessage message = new GeneralStringMessage(createStatusOutput());
                    sendMessageReply(message, orginalMessage);
                }
                catch(AraneaException ae)
                {
                    AraneaSharedLoggers.logError(ae);
                }
            }
        });
        
        registerMessageHandlers();
    }
    
    /** Method that is called to register message handlers */
    protected void registerMessageHandlers() {}
    
    
    /**
     * @return the prefix for all queue registrations
     */
    public String getAraneaPrefix()
    {
        String result = fConfiguration.getQueueNamePrefix();
        // With the default configuration this gives "ARANEA.", so the core queue becomes
        // "ARANEA.CORE".
        return result + ".";
    }

    /**
     * @return the topic on which all sub nodes listen
     */
    public String getAraneaAllTopic()
    {
        return getAraneaPrefix() + "ALL";
    }

    /**
     * @return the queue on which all sub nodes listen
     */
    public String getAraneaCoreQueue()
    {
        return getAraneaPrefix() + "CORE";
    }
    
    /**
     *  @return the queue on which all mail nodes listen 
     */
    public String getAraneaMailQueue()
    {
        return getAraneaPrefix() + "MAIL";
    }

    
    private boolean isStopped()
    {
        return this.fStopped;
    }

    /**
     * Queues the job for execution on the main event loop.
     * 
     * @param job
     */
    public void synchronizedExecution(final Runnable job)
    {
        try
        {
            // The queue is unbounded, so put() never blocks waiting for space. Jobs queued after
            // the loop has exited are never run.
            this.fMainJobs.put(job);
        }
        catch(InterruptedException ie)
        {
            AraneaSharedLoggers.logError(ie);
        }
    }
    
    public void unsynchronizedExecution(final Runnable job)
    {
        // Throws RejectedExecutionException once stop() has shut the pool down.
        this.fWorkerPool.execute(job);
    }
    
    /**
     * Configures the loggers.
     * 
     * @throws IOException 
     */
    private void configureLoggers() throws IOException
    {
        Logger nodeLogger = AraneaSharedLoggers.getNodeLogger();
        
        nodeLogger.setLevel(getLogLevel());
        
        Logger araneaLogger = AraneaSharedLoggers.getAraneaLogger();
        
        araneaLogger.setLevel(getLogLevel());
        
    }

    private String createStatusOutput()
    {
        StringBuilder result = new StringBuilder();
        result.append("Name: ").append(getName()).append('\n');
        result.append("Version: ").append(getVersion()).append('\n');

        result.append("Start Time: ");
            // The date format uses the default locale's style, but the time zone is set to UTC.
            DateFormat utcDateFormatter = SimpleDateFormat.getDateTimeInstance();
            utcDateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        result.append(utcDateFormatter.format(getStartTime())).append("(UTC)\n");        
        result.append("Log Level: ").append(getLogLevel()).append('\n');
        result.append("EMS: ").append(getJMSConnection()).append('\n');
        result.append("Node Name: ").append(getNodeName()).append('\n');        
        result.append('\n');

        return result.toString();
    }
    
    /**
     * Matching ignores case. Unknown or missing values fall back to WARN.
     */
    private Level getLogLevel()
    {
        String logLevel =fConfiguration.getLogLevel();

        
        if( "debug".equalsIgnoreCase(logLevel))
        {
            return Level.DEBUG;
        }
        else if("info".equalsIgnoreCase(logLevel))
        {
            return Level.INFO;
        }
        else if("error".equalsIgnoreCase(logLevel))
        {
            return Level.ERROR;
        }
        else if("warn".equalsIgnoreCase(logLevel))
        {
            return Level.WARN;
        }
             
        return Level.WARN;
    }
    
    private URI getJMSConnection()
    {
        return this.fJMSConnection;
    }
    
    /**
     * Method that is called if the node wants backend listeners. By default no listeners
     * are created. See {@link AraneaBackendListener} for a detailed description of the individual events.
     * 
     * @return The AraneaBackendListener that owill be used for monitoring the jms part of the node. 
     */
    protected AraneaBackendListener createBackendListener() {
        return null;
    }
}
