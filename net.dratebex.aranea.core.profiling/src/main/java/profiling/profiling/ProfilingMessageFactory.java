/*
 * Turns an incoming JMS message of the profiling namespace into an Aranea message. createMessage
 * reads the message's type through the inherited getType and hands the message to a
 * ProfilingMessageJSONDeserializer that builds the matching class. The constants name the
 * namespace, the two types and the JSON keys that ResultsReplyMessage writes and the deserializer
 * reads back, so both sides depend on them staying equal.
 */
package profiling.profiling;

import javax.jms.Message;

import net.dratebex.aranea.core.messages.AraneaMessage;
import net.dratebex.aranea.core.messages.AraneaMessageCreationException;
import net.dratebex.aranea.core.messages.AraneaMessageFactory;

/**
 * Handles the profiling namespace, and only its "results_request" and "results_reply" types.
 */
public class ProfilingMessageFactory extends AraneaMessageFactory {
	public static final String PROFILING_NAMESPACE = "profiling.profiling";
	public static final String RESULTS_REQUEST_TYPE = "results_request";
	public static final String RESULTS_REPLY_TYPE = "results_reply";
	public static final String APP_TIMESTAMPS_NAME = "appTimestamps";
	public static final String EMS_TIMESTAMPS_NAME = "emsTimestamps";

	private final ProfilingMessageJSONDeserializer fDeserializer = new ProfilingMessageJSONDeserializer();

	@Override
	public AraneaMessage createMessage(Message message) throws AraneaMessageCreationException {
		String type = getType(message);

		if (RESULTS_REQUEST_TYPE.equals(type)) {
			return fDeserializer.deserializeResultsRequestMessage(message);
		} else if (RESULTS_REPLY_TYPE.equals(type)) {
			return fDeserializer.deserializeResultsReplyMessage(message);
		} else {
			// Any other type, including a null one, fails here instead of yielding a message.
			throw new AraneaMessageCreationException("Unknown message type <" + type
					+ "> can not create a aranea message for the message <" + message + ">");
		}
	}
}
