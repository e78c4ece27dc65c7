package net.dratebex.aranea.core.messages;

/**
 * This exception is thrown whenever an Aranea message can not be created.
 *
 */
public class AraneaMessageCreationException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Used when the JMS message lacks the expected form or content.
     */
    public AraneaMessageCreationException(String message) {
        super(message);
    }

    /**
     * Wraps a JMS or JSON failure raised while reading the incoming message.
     */
    public AraneaMessageCreationException(Throwable cause) {
        super(cause);
    }
}
