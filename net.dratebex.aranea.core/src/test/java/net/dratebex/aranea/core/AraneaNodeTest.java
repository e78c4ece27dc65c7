/*
 * Tests AraneaNode instances that exchange messages through an embedded broker. Class setup builds
 * an extension registry from plugin.xml when none exists, then starts a broker on a free local
 * port. Each test starts nodes through startNode, which records them so stopNodes can stop them
 * afterwards. Replies and received messages are pushed into blocking queues by handlers, and tests
 * poll those queues with timeouts. startBroker must run before any TestNode is built, because the
 * TestNode constructor reads fgBrokerAddress.
 */
package net.dratebex.aranea.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.dratebex.aranea.core.messages.AraneaMessage;
import net.dratebex.aranea.core.messages.AraneaMessageHandler;
import net.dratebex.aranea.core.messages.AraneaMessageNamespace;
import net.dratebex.aranea.core.messages.AraneaMessageType;
import net.dratebex.aranea.core.messages.general.GeneralStringMessage;
import net.dratebex.aranea.core.messages.general.GeneralStringMessageHandler;
import net.dratebex.aranea.core.messages.system.StatusRequestMessage;

import org.apache.activemq.broker.BrokerService;
import org.apache.log4j.Level;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Nodes exchanging messages through an embedded broker, with the message factories found through
 * the registry filled from the plug-in's own plugin.xml.
 */
public class AraneaNodeTest
{
    /**
     * Shared by every test; started once in startBroker and stopped once in stopBroker.
     */
    private static BrokerService fgBroker;
    /**
     * Only known after the broker starts, because the connector asks for port 0 and the system
     * picks the actual port.
     */
    private static URI fgBrokerAddress;
    /**
     * Nodes started by the current test and stopped after it; a test that stops a node itself
     * removes it here so it is not stopped twice.
     */
    private final List<AraneaNode> fNodes = new CopyOnWriteArrayList<AraneaNode>();

    @BeforeClass
    public static void startBroker() throws Exception
    {
        // The registry is built only when no default registry is available, so an environment that
        // already supplies one keeps it.
        if(RegistryFactory.getRegistry() == null)
        {
            Object token = new Object();
            // The same token must be passed to addContribution, or the registry refuses the
            // contribution.
            final IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
            // The path is relative to the working directory, so the tests must run from the
            // plug-in's directory to find its plugin.xml.
            try(InputStream in = new FileInputStream("plugin.xml"))
            {
                registry.addContribution(in, ContributorFactorySimple.createContributor("net.dratebex.aranea.core"),
                    false, null, null, token);
            }
            // Making this the default lets RegistryFactory.getRegistry() return it to the code
            // under test that looks up message factories.
            RegistryFactory.setDefaultRegistryProvider(() -> registry);
        }
        fgBroker = new BrokerService();
        fgBroker.setPersistent(false);
        fgBroker.setUseJmx(false);
        // Port 0 lets the system choose a free port, so parallel runs do not collide.
        fgBroker.addConnector("tcp://127.0.0.1:0");
        fgBroker.start();
        // The connect URI carries the port actually bound, not the 0 that was requested.
        fgBrokerAddress = fgBroker.getTransportConnectors().get(0).getConnectUri();
    }

    @AfterClass
    public static void stopBroker() throws Exception
    {
        fgBroker.stop();
    }

    @After
    public void stopNodes() throws Exception
    {
        for(AraneaNode node : fNodes)
        {
            node.stop();
        }
    }

    /** A node with a fixed name and version, and the given backend listener or none. */
    private static class TestNode
        extends AraneaNode
    {
        private final AraneaBackendListener fListener;

        /**
         * The name is the node's own name, which also forms its address; the status text shows it
         * as "Node Name", while getName supplies the fixed "Name".
         */
        TestNode( String name, AraneaBackendListener listener )
        {
            super(name, fgBrokerAddress);
            fListener = listener;
        }

        @Override
        public String getName()
        {
            return "Test Node";
        }

        @Override
        public String getVersion()
        {
            return "1.0";
        }

        /**
         * Hands back the listener given to the constructor, which may be null when a test does not
         * observe the backend.
         */
        @Override
        protected AraneaBackendListener createBackendListener()
        {
            return fListener;
        }
    }

    /**
     * The node is recorded only after start returns, so a node whose start throws is never stopped
     * by stopNodes.
     */
    private AraneaNode startNode( String name, AraneaBackendListener listener ) throws AraneaException
    {
        AraneaNode node = new TestNode(name, listener);
        node.start();
        fNodes.add(node);
        return node;
    }

    /**
     * Each handled message is queued, so a test can wait for it with a timed poll instead of
     * sleeping.
     */
    private static AraneaMessageHandler collectInto( final BlockingQueue<AraneaMessage> queue )
    {
        return new AraneaMessageHandler()
        {
            @Override
            public void handle( AraneaMessage message )
            {
                queue.add(message);
            }
        };
    }

    /**
     * The key under which GeneralStringMessage handlers are registered in these tests.
     */
    private static AraneaMessageType stringType()
    {
        return AraneaMessageType.getType(AraneaMessageNamespace.getNamespace("origo.general"), "string");
    }

    @Test
    public void messageAndItsReplyTravelBetweenTwoNodes() throws Exception
    {
        AraneaNode sender = startNode("sender", null);
        final AraneaNode echo = startNode("echo", null);
        // Echoes the text upper-cased as a reply to the incoming message; the checked
        // AraneaException is wrapped because handle cannot throw it.
        echo.registerUnsynchronizedMessageHandler(stringType().getNamespace(), stringType(), new GeneralStringMessageHandler()
        {
            @Override
            public void handle( GeneralStringMessage message )
            {
                try
                {
                    echo.sendMessageReply(new GeneralStringMessage(message.string.toUpperCase()), message);
                }
                catch(AraneaException e)
                {
                    throw new IllegalStateException(e);
                }
            }
        });
        assertTrue(sender.isRunning());
        assertTrue(sender.getStartTime().getTime() > 0);

        BlockingQueue<AraneaMessage> replies = new LinkedBlockingQueue<AraneaMessage>();
        // A node is addressed by the prefix followed by its name in upper case, so "echo" becomes
        // prefix plus "ECHO".
        sender.sendMessage(new GeneralStringMessage("ping", collectInto(replies)), sender.getAraneaPrefix() + "ECHO");

        // The reply reaches the handler attached to the sent message: "ping" comes back as "PING".
        GeneralStringMessage reply = (GeneralStringMessage) replies.poll(10, TimeUnit.SECONDS);
        assertEquals("PING", reply.string);
        // Waiting another 300 ms confirms that the reply handler is not called a second time.
        assertNull("a reply handler fires once", replies.poll(300, TimeUnit.MILLISECONDS));

        sender.stop();
        fNodes.remove(sender);
        // Allows 200 ms for the stop to take effect before the running flag is checked.
        Thread.sleep(200);
        assertTrue(!sender.isRunning());
    }

    @Test
    public void statusRequestIsAnsweredWithTheStatusText() throws Exception
    {
        AraneaNode asking = startNode("asking", null);
        startNode("host1", null);

        BlockingQueue<AraneaMessage> replies = new LinkedBlockingQueue<AraneaMessage>();
        asking.sendMessage(new StatusRequestMessage(collectInto(replies)), asking.getAraneaPrefix() + "HOST1");

        String status = ((GeneralStringMessage) replies.poll(10, TimeUnit.SECONDS)).string;
        // The status text is line-based: Name and Version come from the overridden getters,
        // followed by the start time.
        assertTrue(status, status.startsWith("Name: Test Node\nVersion: 1.0\nStart Time: "));
        // The later lines give the log level, the broker address under "EMS" and the node's own
        // name.
        assertTrue(status, status.contains("Log Level: WARN\nEMS: " + fgBrokerAddress + "\nNode Name: host1\n"));
        // A node's logger starts at WARN, matching the level reported in the status text.
        assertEquals(Level.WARN, asking.getNodeLogger().getLevel());
    }

    @Test
    public void everyReplyWithinTheTimeoutReachesTheHandler() throws Exception
    {
        AraneaNode asking = startNode("all1", null);
        startNode("all2", null);
        startNode("all3", null);

        BlockingQueue<AraneaMessage> replies = new LinkedBlockingQueue<AraneaMessage>();
        // Every node listening on ARANEA.ALL answers, including the sender itself, so three nodes
        // give three replies within the 3000 ms window.
        asking.sendMessageWithMultipleReplies(new StatusRequestMessage(), "ARANEA.ALL", 3000, collectInto(replies));

        for(int i = 0; i < 3; i++)
        {
            assertTrue(replies.poll(10, TimeUnit.SECONDS) instanceof GeneralStringMessage);
        }
        // There is no fourth reply, so each node answered exactly once.
        assertNull(replies.poll(300, TimeUnit.MILLISECONDS));

        try
        {
            // A message that already carries its own reply handler cannot also be given the
            // multiple-reply handler, so sending it throws AraneaException.
            asking.sendMessageWithMultipleReplies(new StatusRequestMessage(collectInto(replies)), "ARANEA.ALL", 100,
                collectInto(replies));
            throw new AssertionError("a message with its own reply handler was sent");
        }
        catch(AraneaException expected)
        {
        }
    }

    @Test
    public void synchronizedHandlerRunsOnTheThreadThatExecutesTheNode() throws Exception
    {
        // This node is not started through startNode, because execute blocks and runs the node's
        // loop on the calling thread.
        final AraneaNode node = new TestNode("looping", null);
        Thread loop = new Thread(() -> {
            try
            {
                node.execute();
            }
            catch(AraneaException e)
            {
                throw new IllegalStateException(e);
            }
        });
        loop.start();
        // The test waits until the loop is running before registering handlers; only then is the
        // node recorded for stopNodes.
        while(!node.isRunning())
        {
            Thread.sleep(20);
        }
        fNodes.add(node);

        final BlockingQueue<Thread> threads = new LinkedBlockingQueue<Thread>();
        AraneaMessageHandler recordThread = new AraneaMessageHandler()
        {
            @Override
            public void handle( AraneaMessage message )
            {
                threads.add(Thread.currentThread());
            }
        };
        // A synchronized handler is dispatched on the thread that runs execute.
        node.registerSynchronizedMessageHandler(stringType().getNamespace(), stringType(), recordThread);
        node.sendMessage(new GeneralStringMessage("main loop"), "ARANEA.LOOPING");
        assertSame(loop, threads.poll(10, TimeUnit.SECONDS));

        node.registerUnsynchronizedMessageHandler(stringType().getNamespace(), stringType(), recordThread);
        node.sendMessage(new GeneralStringMessage("worker pool"), "ARANEA.LOOPING");
        // The unsynchronized handler runs on some other thread rather than on the loop thread.
        assertNotSame(loop, threads.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void backendListenerSeesSendingThenReceivingAndMessagesWithoutFactoryAreDropped() throws Exception
    {
        final List<String> calls = new CopyOnWriteArrayList<String>();
        // The listener records the backend callbacks in the order they fire.
        AraneaNode node = startNode("listened", new AraneaBackendListener()
        {
            @Override
            public void messageSent( AraneaMessage message )
            {
                calls.add("sent " + message.getType());
            }

            @Override
            public void messageConverted()
            {
                calls.add("converted");
            }

            @Override
            public void messageReceived()
            {
                calls.add("received");
            }

            @Override
            public void messageParsed( AraneaMessage message )
            {
                calls.add("parsed " + message.getType());
            }
        });
        BlockingQueue<AraneaMessage> received = new LinkedBlockingQueue<AraneaMessage>();
        node.registerUnsynchronizedMessageHandler(stringType().getNamespace(), stringType(), collectInto(received));

        node.sendMessage(new GeneralStringMessage("hello"), "ARANEA.LISTENED");
        assertEquals("hello", ((GeneralStringMessage) received.poll(10, TimeUnit.SECONDS)).string);
        // A single local send produces these four callbacks in this order: sent, converted,
        // received, parsed.
        assertEquals(Arrays.asList("sent string", "converted", "received", "parsed string"), calls);

        final AraneaMessageNamespace unknown = AraneaMessageNamespace.getNamespace("test.unknown");
        // Nothing in the registry handles this namespace, so the message is received but never
        // parsed or handed to a handler.
        node.sendMessage(new AraneaMessage()
        {
            @Override
            public AraneaMessageNamespace getNamespace()
            {
                return unknown;
            }

            @Override
            public AraneaMessageType getType()
            {
                return AraneaMessageType.getType(unknown, "nothing");
            }

            @Override
            public void serialize( JSONObject content )
            {
            }
        }, "ARANEA.LISTENED");
        node.sendMessage(new GeneralStringMessage("again"), "ARANEA.LISTENED");
        // Waiting for "again" gives the unknown message time to be received before the counts are
        // checked.
        assertEquals("again", ((GeneralStringMessage) received.poll(10, TimeUnit.SECONDS)).string);
        // "hello", the unknown message and "again" are each received once, but only the two string
        // messages are parsed.
        assertEquals("the message without factory is received, not parsed", 3, Collections.frequency(calls, "received"));
        assertEquals(Arrays.asList("parsed string", "parsed string"),
            calls.stream().filter(call -> call.startsWith("parsed")).toList());
    }
}
