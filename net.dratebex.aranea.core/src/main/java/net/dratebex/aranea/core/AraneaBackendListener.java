package net.dratebex.aranea.core;

import net.dratebex.aranea.core.messages.AraneaMessage;

/**
 * This is class provides listeners that are called when a
 * message is received, parsed and sent. 
 *
 */
public abstract class AraneaBackendListener
{


    /**
     * Called when a message from the message backend is received. It is not 
     * parsed yet. This call happens from within the jms receiving threads.
     * 
     */
    public void messageReceived() {
    }
    
    /**
     * Called when a message is retrieved from the message backend.
     * This happens after an (expensive) call to parse() on the message.
     * 
     */
    public void messageParsed(AraneaMessage araneaMessage) {
    }

    /**
     * Called when a message is about to be sent to the message backend. This
     * will then be serialize with a call to serialize(). 
     * 
     */
    public void messageSent(AraneaMessage araneaMessage) {
    }
    
    /**
     * Called when a message from the message backend was send and successfully
     * converted to a byte array.
     */
    public void messageConverted() {
    }
    
}
