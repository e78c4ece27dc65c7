/*
 * Routes string messages to the abstract string overload and every other message to the
 * unhandled-message path.
 */
package net.dratebex.aranea.core.messages.general;

import net.dratebex.aranea.core.messages.AraneaMessage;

/**
 * This handler does only support {@link GeneralStringMessage}s.
 *
 */
public abstract class GeneralStringMessageHandler extends GeneralMessageHandler {
	public abstract void handle(GeneralStringMessage message);

	@Override
	public void handle(GeneralMessage message) {
		// Non-string general messages reach here through the parent's dispatch and are reported as
		// unhandled.
		processUnhandledMessage(message);
	}

	@Override
	public void handle(AraneaMessage message) {
		if (message instanceof GeneralStringMessage) {
			this.handle((GeneralStringMessage) message);
			return;
		}
		super.handle(message);
	}
}
