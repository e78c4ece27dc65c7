/*
 * General message carrying one non-null string, written under the key "string"; its type is looked
 * up or registered as "string" in the general namespace.
 */
package net.dratebex.aranea.core.messages.general;

import net.dratebex.aranea.core.messages.AraneaMessageHandler;
import net.dratebex.aranea.core.messages.AraneaMessageType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This message carries a single, mandatory string attribute.
 *
 */
public class GeneralStringMessage extends GeneralMessage {
	public final String string;

	public GeneralStringMessage(String string) {
		this(string, null);
	}

	public GeneralStringMessage(String string, AraneaMessageHandler replyHandler) {
		super(replyHandler);
		this.string = string;

		// A null string fails construction, so serialize can rely on a value being present.
		if (this.string == null) {
			throw new IllegalArgumentException("string must not be null");
		}
	}

	@Override
	public AraneaMessageType getType() {
		return AraneaMessageType.getType(this.getNamespace(), "string");
	}

	@Override
	public void serialize(JSONObject content) throws JSONException {
		content.put("string", string);
	}
}
