package net.dratebex.aranea.core.messages;

import java.util.List;
import java.util.Map;

import net.dratebex.aranea.core.messages.json.NestedRecord;

/**
 * Contains the supported types.
 * <P>
 * A {@link #SEQUENCE} is a ordered collection of different items.<br>
 * A {@link #MAP} is a collection of key-value pairs. The key is of type String and the values can have different types.
 */
public enum AraneaType {
	INTEGER, BOOLEAN, SEQUENCE, STRING, DOUBLE, BINARY, MAP, NESTED, ANY;

	/**
	 * Both Integer and Long map to INTEGER. Null and unsupported classes return null, and ANY is
	 * never returned.
	 */
	public static AraneaType getType(Object object) {
		if (object instanceof Integer) {
			return INTEGER;
		}
		if (object instanceof Long) {
			return INTEGER;
		}
		if (object instanceof Boolean) {
			return BOOLEAN;
		}
		if (object instanceof List<?>) {
			return SEQUENCE;
		}
		if (object instanceof String) {
			return STRING;
		}
		if (object instanceof Double) {
			return DOUBLE;
		}
		if (object instanceof byte[]) {
			return BINARY;
		}
		if (object instanceof Map<?, ?>) {
			return MAP;
		}
		if (object instanceof NestedRecord) {
			return NESTED;
		}
		return null;
	}
}
