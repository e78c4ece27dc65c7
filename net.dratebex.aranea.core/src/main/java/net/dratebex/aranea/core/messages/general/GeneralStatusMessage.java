package net.dratebex.aranea.core.messages.general;

import net.dratebex.aranea.core.messages.AraneaMessageHandler;
import net.dratebex.aranea.core.messages.AraneaMessageType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This message is a generated status message. Sent back to the last sender of a
 * message to indicate the success or failure of the last operation.
 *
 */
public class GeneralStatusMessage extends GeneralMessage {
	/**
	 * Serialized as "success".
	 */
	public final boolean isSuccess;
	/**
	 * Serialized under the key "failure" whatever the value of isSuccess.
	 */
	public final String message;

	public GeneralStatusMessage(boolean isSuccess, String message) {
		this(isSuccess, message, null);
	}

	public GeneralStatusMessage(boolean isSuccess, String message, AraneaMessageHandler replyHandler) {
		super(replyHandler);

		this.isSuccess = isSuccess;
		this.message = message;
	}

	@Override
	public AraneaMessageType getType() {
		// Resolves the shared "status" type in the general namespace on each call.
		return AraneaMessageType.getType(this.getNamespace(), "status");
	}

	@Override
	public void serialize(JSONObject content) throws JSONException {
		// A null message is not rejected; with org.json, putting null removes the key, so
		// "failure" is then left out.
		content.put("success", isSuccess);
		content.put("failure", message);
	}
}
