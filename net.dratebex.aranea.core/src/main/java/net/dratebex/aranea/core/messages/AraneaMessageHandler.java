package net.dratebex.aranea.core.messages;

import net.dratebex.aranea.internal.core.AraneaSharedLoggers;

/**
 * A message handler is responsible for processing received {@link AraneaMessage}s.
 * <p>
 * The {@link #handle(AraneaMessage)} method must be overwritten and called by each subclass to ensure that the message is processed correctly.
 * <p>
 * If no specialised handle method could be found that is able to process the received message, the
 * {@link #processUnhandledMessage(AraneaMessage)} method is called.
 *
 */
public abstract class AraneaMessageHandler {
    /**
     * Base case of the dispatch chain: subclasses override this, test for their message class and
     * call super when it does not match, so unmatched messages end up here.
     */
    public void handle(AraneaMessage message) {
        processUnhandledMessage(message);
    }

    /**
     * Only logs an error naming the message class; the message is otherwise dropped.
     */
    protected void processUnhandledMessage(AraneaMessage message) {
        AraneaSharedLoggers.logError(new IllegalArgumentException("No handler found for message of type <"
                + message.getClass().toString() + ">"));
    }

    /**
     * Same as {@link #processUnhandledMessage(AraneaMessage)}, but includes a typo...
     * 
     * @deprecated use {@link #processUnhandledMessage(AraneaMessage)} instead
     */
    @Deprecated
    protected void processUnhandleMessage(AraneaMessage message) {
        processUnhandledMessage(message);
    }
}
