/*
 * Carries the echo node's two timestamp lists back to the sender. getNamespace and getType name it
 * profiling.profiling/results_reply, which the transport sends as message properties and the
 * profiling factory dispatches on. serialize writes each list under the factory's key names so
 * that ProfilingMessageJSONDeserializer can read the same lists back.
 */
package profiling.profiling;

import java.util.List;

import net.dratebex.aranea.core.messages.AraneaMessage;
import net.dratebex.aranea.core.messages.AraneaMessageNamespace;
import net.dratebex.aranea.core.messages.AraneaMessageType;
import net.dratebex.aranea.core.messages.AraneaType;
import net.dratebex.aranea.core.messages.json.JSONValueSerializer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The echo node's application and middleware timestamps, each a sequence of strings.
 */
public class ResultsReplyMessage extends AraneaMessage {
	/**
	 * The lists are stored as given, not copied, so serialize writes whatever they hold at send
	 * time.
	 */
	public final List<String> appTimestamps;
	public final List<String> emsTimestamps;

	public ResultsReplyMessage(List<String> appTimestamps, List<String> emsTimestamps) {
		this.appTimestamps = appTimestamps;
		this.emsTimestamps = emsTimestamps;
	}

	@Override
	public AraneaMessageNamespace getNamespace() {
		return AraneaMessageNamespace.getNamespace(ProfilingMessageFactory.PROFILING_NAMESPACE);
	}

	@Override
	public AraneaMessageType getType() {
		return AraneaMessageType.getType(this.getNamespace(), ProfilingMessageFactory.RESULTS_REPLY_TYPE);
	}

	@Override
	public void serialize(JSONObject content) throws JSONException {
		JSONValueSerializer serializer = JSONValueSerializer.createDefault();
		// Both lists go out as sequences of strings; changing the element type here without
		// changing the deserializer breaks the round trip.
		content.put(ProfilingMessageFactory.APP_TIMESTAMPS_NAME,
				serializer.serialize(appTimestamps, AraneaType.SEQUENCE, AraneaType.STRING));
		content.put(ProfilingMessageFactory.EMS_TIMESTAMPS_NAME,
				serializer.serialize(emsTimestamps, AraneaType.SEQUENCE, AraneaType.STRING));
	}
}
