/*
 * Builds the two profiling messages from JMS messages, using parseMessage inherited from
 * JSONDeserializer to get the JSON body. A results request has no content, so after parsing it is
 * rebuilt from nothing. A results reply gets its application and middleware timestamp lists read
 * back as sequences of strings under the factory's key names.
 */
package profiling.profiling;

import java.util.List;

import javax.jms.Message;

import net.dratebex.aranea.core.messages.AraneaMessage;
import net.dratebex.aranea.core.messages.AraneaMessageCreationException;
import net.dratebex.aranea.core.messages.AraneaType;
import net.dratebex.aranea.core.messages.json.JSONDeserializer;
import net.dratebex.aranea.core.messages.json.JSONValueSerializer;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfilingMessageJSONDeserializer extends JSONDeserializer {
	private final JSONValueSerializer fSerializer = JSONValueSerializer.createDefault();

	public AraneaMessage deserializeResultsRequestMessage(Message message) throws AraneaMessageCreationException {
		parseMessage(message);
		// A received request carries no reply handler; its answer is routed through the JMS reply
		// address the transport kept for it.
		return new ResultsRequestMessage(null);
	}

	@SuppressWarnings("unchecked")
	public AraneaMessage deserializeResultsReplyMessage(Message message) throws AraneaMessageCreationException {
		JSONObject jsonObject = parseMessage(message);

		try {
			// The serializer's result must be cast, and the SEQUENCE of STRING types it is given
			// must match those ResultsReplyMessage.serialize writes.
			List<String> appTimestamps = (List<String>) fSerializer.deserialize(
					ProfilingMessageFactory.APP_TIMESTAMPS_NAME, jsonObject, null, AraneaType.SEQUENCE, AraneaType.STRING);
			List<String> emsTimestamps = (List<String>) fSerializer.deserialize(
					ProfilingMessageFactory.EMS_TIMESTAMPS_NAME, jsonObject, null, AraneaType.SEQUENCE, AraneaType.STRING);
			return new ResultsReplyMessage(appTimestamps, emsTimestamps);
		} catch (JSONException e) {
			throw new AraneaMessageCreationException(e);
		}
	}
}
