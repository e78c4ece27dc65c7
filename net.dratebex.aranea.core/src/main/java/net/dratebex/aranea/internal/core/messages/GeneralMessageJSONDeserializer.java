/*
 * Builds general string and status messages from a parsed JSON message body and wraps JSON access
 * errors as message creation exceptions.
 */
package net.dratebex.aranea.internal.core.messages;

import javax.jms.Message;

import net.dratebex.aranea.core.messages.AraneaMessage;
import net.dratebex.aranea.core.messages.AraneaMessageCreationException;
import net.dratebex.aranea.core.messages.general.GeneralStatusMessage;
import net.dratebex.aranea.core.messages.general.GeneralStringMessage;
import net.dratebex.aranea.core.messages.json.JSONDeserializer;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralMessageJSONDeserializer extends JSONDeserializer {
	public AraneaMessage deserializeGeneralStringMessage(Message message) throws AraneaMessageCreationException {
		JSONObject jsonObject = parseMessage(message);
		
		try {
			// A missing "string" key makes getString throw JSONException, which is rethrown as
			// AraneaMessageCreationException.
			String content = jsonObject.getString(GeneralMessageConstants.GENERAL_STRING_MESSAGE_STRING_NAME);
			return new GeneralStringMessage(content);
		} catch (JSONException e) {
			throw new AraneaMessageCreationException(e);
		}
	}
	
	public AraneaMessage deserializeGeneralStatusMessage(Message message) throws AraneaMessageCreationException {
		JSONObject jsonObject = parseMessage(message);
		
		try {
			boolean isSuccess = jsonObject.getBoolean(GeneralMessageConstants.GENERAL_STATUS_MESSAGE_SUCCESS_NAME);
			// The "success" field is required, but the failure text is optional; when the
			// "failure" key is absent, the status message gets null.
			String failureMessage = null;

			if (jsonObject.has(GeneralMessageConstants.GENERAL_STATUS_MESSAGE_FAILURE_NAME))
				failureMessage = jsonObject.getString(GeneralMessageConstants.GENERAL_STATUS_MESSAGE_FAILURE_NAME);
			
			return new GeneralStatusMessage(isSuccess, failureMessage);
		} catch (JSONException e) {
			throw new AraneaMessageCreationException(e);
		}
	}
}
