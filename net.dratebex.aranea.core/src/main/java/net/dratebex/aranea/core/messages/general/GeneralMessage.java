/*
 * Base for messages of the general namespace: it fixes that namespace, looked up by id in the
 * shared registry, and passes the optional reply handler to the root message class.
 */
package net.dratebex.aranea.core.messages.general;

import net.dratebex.aranea.core.messages.AraneaMessage;
import net.dratebex.aranea.core.messages.AraneaMessageHandler;
import net.dratebex.aranea.core.messages.AraneaMessageNamespace;

/**
 * This is the parent class for all general messages.
 *
 */
public abstract class GeneralMessage extends AraneaMessage {
	public GeneralMessage() {
		this(null);
	}

	public GeneralMessage(AraneaMessageHandler replyHandler) {
		super(replyHandler);
	}

	@Override
	public AraneaMessageNamespace getNamespace() {
		return AraneaMessageNamespace.getNamespace("origo.general");
	}
}
