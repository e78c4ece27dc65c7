/*
 * Base for handlers of results requests: the generic handle narrows such a message and calls the
 * abstract typed handle, and passes any other message to the superclass.
 */
package profiling.profiling;

import net.dratebex.aranea.core.messages.AraneaMessage;
import net.dratebex.aranea.core.messages.AraneaMessageHandler;

/**
 * This handler does only support {@link ResultsRequestMessage}s.
 */
public abstract class ResultsRequestMessageHandler extends AraneaMessageHandler {
	public abstract void handle(ResultsRequestMessage message);

	@Override
	public void handle(AraneaMessage message) {
		if (message instanceof ResultsRequestMessage) {
			this.handle((ResultsRequestMessage) message);
			return;
		}
		super.handle(message);
	}
}
