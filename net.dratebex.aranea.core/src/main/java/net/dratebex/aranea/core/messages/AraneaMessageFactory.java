package net.dratebex.aranea.core.messages;

import javax.jms.JMSException;
import javax.jms.Message;

import net.dratebex.aranea.internal.core.messages.AraneaDefaultMessageFactory;

/**
 * Factory interface to create an Aranea message from a JMS message.
 * <p>
 * A default factory is provided via the {@link #getDefaultFactory()} method.
 * The returned default factory can create a limited set of Aranea messages.
 *
 */
public abstract class AraneaMessageFactory {
    private static AraneaDefaultMessageFactory fgDefaultFactory;

    /**
     * The default factory is created lazily on first use and then shared; the check is not
     * synchronized, so concurrent first calls may each create an instance.
     */
    public static AraneaMessageFactory getDefaultFactory() {
        if (fgDefaultFactory == null) {
            fgDefaultFactory = new AraneaDefaultMessageFactory();
        }

        return fgDefaultFactory;
    }

    public abstract AraneaMessage createMessage(Message message) throws AraneaMessageCreationException;

    /**
     * Reads the "aranea_namespace" string property; it is null when the property is absent, and
     * JMS failures are rethrown as creation exceptions.
     */
    protected String getNamespace(Message message) throws AraneaMessageCreationException {
        try {
            return message.getStringProperty("aranea_namespace");
        } catch (JMSException e) {
            throw new AraneaMessageCreationException(e);
        }
    }

    /**
     * Reads the "aranea_type" string property, with the same null and failure behaviour as
     * getNamespace.
     */
    protected String getType(Message message) throws AraneaMessageCreationException {
        try {
            return message.getStringProperty("aranea_type");
        } catch (JMSException e) {
            throw new AraneaMessageCreationException(e);
        }
    }
}
