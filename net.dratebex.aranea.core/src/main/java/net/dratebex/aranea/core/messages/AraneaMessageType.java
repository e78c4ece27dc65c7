package net.dratebex.aranea.core.messages;

/**
 * Together with a {@link AraneaMessageNamespace} a message type defines the structure and supported attributes
 * of a specific message.
 */
public class AraneaMessageType {
	private final String fTypeId;
	private final AraneaMessageNamespace fNamespace;

	/**
	 * Locks the namespace object itself so that lookup and creation happen together and each id
	 * yields one shared type instance.
	 */
	public static AraneaMessageType getType(AraneaMessageNamespace namespace, String typeId) {
		synchronized (namespace) {
			AraneaMessageType result = namespace.getType(typeId);
			if (result == null) {
				result = new AraneaMessageType(namespace, typeId);
				namespace.addType(result);
			}
			return result;
		}
	}

	/**
	 * The constructor registers itself with the namespace, so the addType call in getType adds the
	 * same instance a second time under the same id.
	 */
	private AraneaMessageType(AraneaMessageNamespace namespace, String typeId) {
		fNamespace = namespace;
		fTypeId = typeId;

		fNamespace.addType(this);
	}

	public String getTypeId() {
		return fTypeId;
	}

	public AraneaMessageNamespace getNamespace() {
		return fNamespace;
	}

	@Override
	public String toString() {
		return getTypeId();
	}
}
