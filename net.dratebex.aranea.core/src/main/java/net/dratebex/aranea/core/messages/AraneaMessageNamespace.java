package net.dratebex.aranea.core.messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

/**
 * Each Aranea message type has a namespace.
 * The namespace defines a scope of related message types with their
 * corresponding message factories and handlers.
 *
 */
public class AraneaMessageNamespace {
	/**
	 * Registry of all namespaces; guarded by its own lock in getNamespace.
	 */
	private static final HashMap<String, AraneaMessageNamespace> fgNamespaces = new HashMap<String, AraneaMessageNamespace>();

	private final String fNamespaceId;

	private final HashMap<String, AraneaMessageType> fTypes;

	/**
	 * Returns the single shared instance per id, creating it on first request, so instances can be
	 * compared by identity.
	 */
	public static AraneaMessageNamespace getNamespace(String namespaceId) {
		synchronized (fgNamespaces) {
			AraneaMessageNamespace result = fgNamespaces.get(namespaceId);
			if (result == null) {
				result = new AraneaMessageNamespace(namespaceId);
				fgNamespaces.put(namespaceId, result);
			}
			return result;
		}
	}

	private AraneaMessageNamespace(String namespaceId) {
		fNamespaceId = namespaceId;
		fTypes = new HashMap<String, AraneaMessageType>();
	}

	public String getNamespaceId() {
		return fNamespaceId;
	}

	/**
	 * The returned collection is a copy taken under the lock, so it can be iterated while other
	 * threads add types; types added later do not appear in it.
	 */
	Collection<AraneaMessageType> getTypes() {
		synchronized (fTypes) {
			return Collections.unmodifiableCollection(new ArrayList<AraneaMessageType>(fTypes.values()));
		}
	}

	/**
	 * A type with an existing id replaces the earlier entry.
	 */
	void addType(AraneaMessageType type) {
		synchronized (fTypes) {
			fTypes.put(type.getTypeId(), type);
		}
	}

	AraneaMessageType getType(String typeId) {
		synchronized (fTypes) {
			return fTypes.get(typeId);
		}
	}

	@Override
	public String toString() {
		return getNamespaceId();
	}
}
