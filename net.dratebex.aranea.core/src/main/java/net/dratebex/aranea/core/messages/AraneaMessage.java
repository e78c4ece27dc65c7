/*
 * Base for all messages: subclasses give the namespace, type and JSON content, and the base keeps
 * one optional reply handler, set at construction or later.
 */
package net.dratebex.aranea.core.messages;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract root class for all messages passed within the Aranea framework.
 *
 */
public abstract class AraneaMessage {
    private AraneaMessageHandler fReplyHandler;

    public AraneaMessage() {
        this(null);
    }

    public AraneaMessage(AraneaMessageHandler replyHandler) {
        fReplyHandler = replyHandler;
    }

    public abstract AraneaMessageNamespace getNamespace();

    public abstract AraneaMessageType getType();

    public abstract void serialize(JSONObject content) throws JSONException;

    public AraneaMessageHandler getReplyHandler() {
        return fReplyHandler;
    }

    public void setReplyHandler(AraneaMessageHandler handler) {
        // A set handler cannot be replaced; setting null while none is held leaves it unset, so a
        // later call still succeeds.
        if (fReplyHandler != null) {
            throw new IllegalStateException("Reply handler has already been set.");
        }
        fReplyHandler = handler;
    }
}
