/*
 * Creates general messages by reading each message's type and passing the message to the matching
 * JSON deserializer method for string or status messages; any other type throws.
 */
package net.dratebex.aranea.internal.core.messages;

import javax.jms.Message;

import net.dratebex.aranea.core.messages.AraneaMessage;
import net.dratebex.aranea.core.messages.AraneaMessageCreationException;
import net.dratebex.aranea.core.messages.AraneaMessageFactory;

public class GeneralMessageFactory extends AraneaMessageFactory {
	private final GeneralMessageJSONDeserializer fDeserializer;
	
	public GeneralMessageFactory() {
		fDeserializer = new GeneralMessageJSONDeserializer();
	}
	
	@Override
	public AraneaMessage createMessage(Message message) throws AraneaMessageCreationException {
		String type = getType(message);
		
		if (GeneralMessageConstants.GENERAL_STRING_TYPE.equals(type)) {
			return fDeserializer.deserializeGeneralStringMessage(message);
		} else if (GeneralMessageConstants.GENERAL_STATUS_TYPE.equals(type)) {
			return fDeserializer.deserializeGeneralStatusMessage(message);
		} else {
			// Also reached when the type is null, because equals on a constant returns false for
			// null.
			throw new AraneaMessageCreationException("Unknown message type <"+type+"> can not create a aranea message for the message <"+message+">");
		}
	}
}
