/*
 * Routes status messages to the abstract status overload and every other message to the
 * unhandled-message path.
 */
package net.dratebex.aranea.core.messages.general;

import net.dratebex.aranea.core.messages.AraneaMessage;

/**
 * This handler does only support {@link GeneralStatusMessage}s.
 *
 */
public abstract class GeneralStatusMessageHandler extends GeneralMessageHandler {
	public abstract void handle(GeneralStatusMessage message);

	@Override
	public void handle(GeneralMessage message) {
		// Non-status general messages reach here through the parent's dispatch and are reported as
		// unhandled.
		processUnhandledMessage(message);
	}

	@Override
	public void handle(AraneaMessage message) {
		if (message instanceof GeneralStatusMessage) {
			this.handle((GeneralStatusMessage) message);
			return;
		}
		super.handle(message);
	}
}
