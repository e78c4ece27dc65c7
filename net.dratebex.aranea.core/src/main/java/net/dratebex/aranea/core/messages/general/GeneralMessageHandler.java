package net.dratebex.aranea.core.messages.general;

import net.dratebex.aranea.core.messages.AraneaMessage;
import net.dratebex.aranea.core.messages.AraneaMessageHandler;

/**
 * This is the parent class for all general message handlers.
 * <p>
 * It can only handle {@link GeneralMessage}s and subclasses. To handle a specific subclass, use one of its subclasses.
 *
 */
public abstract class GeneralMessageHandler extends AraneaMessageHandler {
	/**
	 * Subclasses receive only GeneralMessage instances here; other messages fall through to the
	 * base handler.
	 */
	public abstract void handle(GeneralMessage message);

	@Override
	public void handle(AraneaMessage message) {
		if (message instanceof GeneralMessage) {
			this.handle((GeneralMessage) message);
			return;
		}
		super.handle(message);
	}
}
