/*
 * Base for handlers of results replies: the generic handle narrows such a message and calls the
 * abstract typed handle, and passes any other message to the superclass.
 */
package profiling.profiling;

import net.dratebex.aranea.core.messages.AraneaMessage;
import net.dratebex.aranea.core.messages.AraneaMessageHandler;

/**
 * This handler does only support {@link ResultsReplyMessage}s.
 */
public abstract class ResultsReplyMessageHandler extends AraneaMessageHandler {
	public abstract void handle(ResultsReplyMessage message);

	@Override
	public void handle(AraneaMessage message) {
		if (message instanceof ResultsReplyMessage) {
			this.handle((ResultsReplyMessage) message);
			return;
		}
		super.handle(message);
	}
}
