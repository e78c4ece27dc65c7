/*
 * Any message handed to this factory becomes a StatusRequestMessage; the JMS message's properties
 * and body are not read.
 */
package net.dratebex.aranea.internal.core.messages;

import javax.jms.Message;

import net.dratebex.aranea.core.messages.AraneaMessage;
import net.dratebex.aranea.core.messages.AraneaMessageFactory;
import net.dratebex.aranea.core.messages.system.StatusRequestMessage;

/**
 * Handles the system namespace, whose only type is "status_request".
 */
public class SystemMessageFactory extends AraneaMessageFactory {
	@Override
	public AraneaMessage createMessage(Message message) {
		return new StatusRequestMessage();
	}
}
