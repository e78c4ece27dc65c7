/*
 * Sends and receives Aranea messages over ActiveMQ. initialize must run before any send: it opens
 * the connection, a send session with one destination-less producer, the node's own queue named
 * from the prefix plus node name, and one listener on that queue, each listen queue and the
 * all-node topic. send serializes a message to JSON and stamps its properties; receive rebuilds it
 * with the default factory and routes it either by correlation id to a waiting reply handler or by
 * its namespace/type key to a registered handler. The chosen handler then runs through the node's
 * synchronized or unsynchronized execution.
 */
package net.dratebex.aranea.internal.core.jms;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import net.dratebex.aranea.core.AraneaBackendListener;
import net.dratebex.aranea.core.AraneaNode;
import net.dratebex.aranea.core.messages.AraneaMessage;
import net.dratebex.aranea.core.messages.AraneaMessageCreationException;
import net.dratebex.aranea.core.messages.AraneaMessageFactory;
import net.dratebex.aranea.core.messages.AraneaMessageHandler;
import net.dratebex.aranea.internal.core.AraneaSharedLoggers;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The node's connection to the ActiveMQ broker. A message travels as a TextMessage holding its
 * JSON, with its namespace and type as the string properties "aranea_namespace" and "aranea_type".
 * A message that expects replies carries the sender's queue as its reply address and a correlation
 * id; its replies carry that id back and no reply address.
 */
public class AraneaJMS
{
    private final URI fConnectionAddress;
    private final String fNodeName;
    private final List<String> fListenQueues;
    private final AraneaNode fNode;
    private final AraneaBackendListener fListener;

    /**
     * Handlers keyed by "namespace/type"; a key also in fMainLoopHandlers runs through the node's
     * synchronized execution.
     */
    private final Map<String, AraneaMessageHandler> fHandlers = new ConcurrentHashMap<String, AraneaMessageHandler>();
    private final Set<String> fMainLoopHandlers = ConcurrentHashMap.newKeySet();
    /**
     * One-shot reply handlers by correlation id, removed when their first reply arrives.
     */
    private final Map<String, AraneaMessageHandler> fReplyHandlers = new ConcurrentHashMap<String, AraneaMessageHandler>();
    /**
     * Handlers that take every reply for an id until the timer removes them.
     */
    private final Map<String, AraneaMessageHandler> fMultipleReplyHandlers = new ConcurrentHashMap<String, AraneaMessageHandler>();
    /** The JMS message each received Aranea message came in, for its reply address and id. */
    private final Map<AraneaMessage, Message> fReceivedMessages = Collections.synchronizedMap(new WeakHashMap<AraneaMessage, Message>());
    /**
     * A daemon timer, so pending timeouts don't keep the JVM alive.
     */
    private final Timer fTimer = new Timer(true);

    private Connection fConnection;
    private Session fSendSession;
    private MessageProducer fProducer;
    private Destination fNodeQueue;

    public AraneaJMS( URI connectionAddress, String nodeName, List<String> listenQueues, AraneaNode node,
        AraneaBackendListener listener )
    {
        fConnectionAddress = connectionAddress;
        fNodeName = nodeName;
        fListenQueues = listenQueues;
        fNode = node;
        fListener = listener;
    }

    /**
     * Connects to the broker and consumes the node's queue, the listen queues and the ALL topic.
     * All consumers share one session, so incoming messages are handled one at a time.
     */
    public void initialize() throws JMSException
    {
        fConnection = new ActiveMQConnectionFactory(fConnectionAddress).createConnection();
        fSendSession = fConnection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        // The producer has no fixed destination, so each send names its own.
        fProducer = fSendSession.createProducer(null);
        // The node's own queue is also the reply address for messages that expect replies.
        fNodeQueue = fSendSession.createQueue(fNode.getAraneaPrefix() + fNodeName);

        // Receiving gets its own session; sends use fSendSession under a lock on it instead.
        Session receiveSession = fConnection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        MessageListener messageListener = new MessageListener()
        {
            public void onMessage( Message message )
            {
                receive(message);
            }
        };
        receiveSession.createConsumer(fNodeQueue).setMessageListener(messageListener);
        for(String queue : fListenQueues)
        {
            receiveSession.createConsumer(receiveSession.createQueue(queue)).setMessageListener(messageListener);
        }
        receiveSession.createConsumer(receiveSession.createTopic(fNode.getAraneaAllTopic())).setMessageListener(messageListener);

        // Delivery starts only now, after every listener is attached.
        fConnection.start();
    }

    public void stop() throws JMSException
    {
        fTimer.cancel();
        fConnection.close();
    }

    public void registerMessageHandler( String namespace, String type, AraneaMessageHandler handler )
    {
        fHandlers.put(namespace + "/" + type, handler);
        // Registering a key again replaces its handler and clears its main-loop choice.
        fMainLoopHandlers.remove(namespace + "/" + type);
    }

    public void registerMainLoopMessageHandler( String namespace, String type, AraneaMessageHandler handler )
    {
        fHandlers.put(namespace + "/" + type, handler);
        fMainLoopHandlers.add(namespace + "/" + type);
    }

    public void sendMessage( AraneaMessage message, String destination ) throws JMSException
    {
        String correlationId = null;
        Destination replyTo = null;
        if(message.getReplyHandler() != null)
        {
            // A random id per message lets its reply find this handler.
            correlationId = UUID.randomUUID().toString();
            fReplyHandlers.put(correlationId, message.getReplyHandler());
            replyTo = fNodeQueue;
        }
        send(message, createDestination(destination), correlationId, replyTo);
    }

    /**
     * Sends the reply to the address that the original message arrived with, under its
     * correlation id.
     */
    public void sendMessageReply( AraneaMessage message, AraneaMessage orginalMessage ) throws JMSException
    {
        // The lookup uses the received message object; the weak map keeps the entry only while
        // that message is still referenced.
        Message original = fReceivedMessages.get(orginalMessage);
        if(original == null || original.getJMSReplyTo() == null)
        {
            // Messages sent without a reply handler carry no reply address and can't be answered.
            throw new JMSException("The message <" + orginalMessage + "> has no reply address");
        }
        // The reply gets no reply address, which is what marks it as a reply in receive.
        send(message, original.getJMSReplyTo(), original.getJMSCorrelationID(), null);
    }

    /**
     * The reply handler receives every reply that arrives within the timeout, in milliseconds.
     */
    public void sendMessageWithMultipleReplies( AraneaMessage message, String destination, int timeout,
        AraneaMessageHandler replyHandler ) throws JMSException
    {
        final String correlationId = UUID.randomUUID().toString();
        fMultipleReplyHandlers.put(correlationId, replyHandler);
        // For timeout milliseconds the handler stays registered; a reply after that finds no
        // handler and is logged as an error.
        fTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                fMultipleReplyHandlers.remove(correlationId);
            }
        }, timeout);
        // This handler is not in fReplyHandlers, so each reply leaves it in place.
        send(message, createDestination(destination), correlationId, fNodeQueue);
    }

    private Destination createDestination( String destination ) throws JMSException
    {
        // The send session is shared by all sending threads, so each use is serialized on it.
        synchronized(fSendSession)
        {
            // Only the all-node topic name becomes a topic; any other name is a queue.
            if(destination.equals(fNode.getAraneaAllTopic()))
            {
                return fSendSession.createTopic(destination);
            }
            return fSendSession.createQueue(destination);
        }
    }

    private void send( AraneaMessage message, Destination destination, String correlationId, Destination replyTo )
        throws JMSException
    {
        // The optional listener sees each step: sent and converted here, received and parsed in
        // receive.
        if(fListener != null)
        {
            fListener.messageSent(message);
        }

        JSONObject content = new JSONObject();
        try
        {
            message.serialize(content);
        }
        catch(JSONException e)
        {
            JMSException jmse = new JMSException("Could not serialize the message <" + message + ">");
            jmse.initCause(e);
            throw jmse;
        }
        String text = content.toString();

        if(fListener != null)
        {
            fListener.messageConverted();
        }
        if(fNode.getConfiguration().isLogMessageContentEnabled())
        {
            AraneaSharedLoggers.logInfo("Sending " + message.getNamespace() + "/" + message.getType() + ": " + text);
        }

        synchronized(fSendSession)
        {
            TextMessage jmsMessage = fSendSession.createTextMessage(text);
            jmsMessage.setStringProperty("aranea_namespace", message.getNamespace().getNamespaceId());
            jmsMessage.setStringProperty("aranea_type", message.getType().getTypeId());
            jmsMessage.setJMSCorrelationID(correlationId);
            // For a plain message both the correlation id and the reply address are null.
            jmsMessage.setJMSReplyTo(replyTo);
            fProducer.send(destination, jmsMessage);
        }
    }

    /**
     * A reply (a correlation id without a reply address) goes to the handler that waits for that id,
     * on the worker pool; any other message goes to the handler registered for its namespace and
     * type.
     */
    private void receive( Message jmsMessage )
    {
        if(fListener != null)
        {
            fListener.messageReceived();
        }

        final AraneaMessage message;
        String replyId = null;
        try
        {
            message = AraneaMessageFactory.getDefaultFactory().createMessage(jmsMessage);
            // Only a message without a reply address counts as a reply; a request expecting
            // replies has both set, and a plain message has a null correlation id and goes by its
            // key.
            if(jmsMessage.getJMSReplyTo() == null)
            {
                replyId = jmsMessage.getJMSCorrelationID();
            }
            if(fNode.getConfiguration().isLogMessageContentEnabled() && jmsMessage instanceof TextMessage)
            {
                AraneaSharedLoggers.logInfo("Received " + message.getNamespace() + "/" + message.getType() + ": "
                    + ((TextMessage) jmsMessage).getText());
            }
        }
        catch(AraneaMessageCreationException e)
        {
            // A message the factory can't build is logged and dropped.
            AraneaSharedLoggers.logError(e);
            return;
        }
        catch(JMSException e)
        {
            AraneaSharedLoggers.logError(e);
            return;
        }

        if(fListener != null)
        {
            fListener.messageParsed(message);
        }
        // Kept so that sendMessageReply can find the reply address and id.
        fReceivedMessages.put(message, jmsMessage);

        String key = message.getNamespace().getNamespaceId() + "/" + message.getType().getTypeId();
        AraneaMessageHandler handler = fHandlers.get(key);
        boolean mainLoop = fMainLoopHandlers.contains(key);
        // A reply ignores the key handler: a one-shot handler is taken first, otherwise a
        // multiple-reply handler.
        if(replyId != null)
        {
            handler = fReplyHandlers.remove(replyId);
            if(handler == null)
            {
                handler = fMultipleReplyHandlers.get(replyId);
            }
            // Replies always run on the unsynchronized executor.
            mainLoop = false;
        }
        if(handler == null)
        {
            // Unknown keys and late or repeated replies end here, logged and dropped.
            AraneaSharedLoggers.logError(new IllegalArgumentException("No handler waits for the message <" + key
                + "> (reply id " + replyId + ")"));
            return;
        }

        final AraneaMessageHandler target = handler;
        Runnable job = new Runnable()
        {
            public void run()
            {
                target.handle(message);
            }
        };
        if(mainLoop)
        {
            fNode.synchronizedExecution(job);
        }
        else
        {
            fNode.unsynchronizedExecution(job);
        }
    }
}
