/*
 * Names the aranea.system/status_request message, which has no content; SystemMessageFactory
 * rebuilds it on receipt.
 */
package net.dratebex.aranea.core.messages.system;

import net.dratebex.aranea.core.messages.AraneaMessage;
import net.dratebex.aranea.core.messages.AraneaMessageHandler;
import net.dratebex.aranea.core.messages.AraneaMessageNamespace;
import net.dratebex.aranea.core.messages.AraneaMessageType;

import org.json.JSONObject;

/**
 * Asks a node for its status; every node answers it with a GeneralStringMessage holding its status
 * text.
 */
public class StatusRequestMessage extends AraneaMessage {
	/**
	 * Without a reply handler the transport sends it with no correlation id and no reply address.
	 */
	public StatusRequestMessage() {
		this(null);
	}

	public StatusRequestMessage(AraneaMessageHandler replyHandler) {
		super(replyHandler);
	}

	@Override
	public AraneaMessageNamespace getNamespace() {
		return AraneaMessageNamespace.getNamespace("aranea.system");
	}

	@Override
	public AraneaMessageType getType() {
		return AraneaMessageType.getType(this.getNamespace(), "status_request");
	}

	/**
	 * Writes nothing, so the body is an empty JSON object.
	 */
	@Override
	public void serialize(JSONObject content) {
	}
}
