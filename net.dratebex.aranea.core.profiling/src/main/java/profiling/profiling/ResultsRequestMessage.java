/*
 * Names the profiling.profiling/results_request message, which carries no content.
 */
package profiling.profiling;

import net.dratebex.aranea.core.messages.AraneaMessage;
import net.dratebex.aranea.core.messages.AraneaMessageHandler;
import net.dratebex.aranea.core.messages.AraneaMessageNamespace;
import net.dratebex.aranea.core.messages.AraneaMessageType;

import org.json.JSONObject;

/**
 * Asks the echo node for its timestamps; it has no fields.
 */
public class ResultsRequestMessage extends AraneaMessage {
	/**
	 * A non-null reply handler makes the transport attach a correlation id and the node's queue as
	 * the reply address.
	 */
	public ResultsRequestMessage(AraneaMessageHandler replyHandler) {
		super(replyHandler);
	}

	@Override
	public AraneaMessageNamespace getNamespace() {
		return AraneaMessageNamespace.getNamespace(ProfilingMessageFactory.PROFILING_NAMESPACE);
	}

	@Override
	public AraneaMessageType getType() {
		return AraneaMessageType.getType(this.getNamespace(), ProfilingMessageFactory.RESULTS_REQUEST_TYPE);
	}

	/**
	 * Writes nothing, so the JSON body stays an empty object.
	 */
	@Override
	public void serialize(JSONObject content) {
	}
}
