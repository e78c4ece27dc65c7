/*
 * Holds the namespace, the type names and the JSON field names that the general message factory
 * and deserializer use to route and read messages.
 */
package net.dratebex.aranea.internal.core.messages;

public class GeneralMessageConstants {
	public static final String GENERAL_NAMESPACE = "origo.general";
	public static final String GENERAL_STATUS_TYPE = "status";
	public static final String GENERAL_STRING_TYPE = "string";
	public static final String GENERAL_STRING_MESSAGE_STRING_NAME = "string";
	public static final String GENERAL_STATUS_MESSAGE_SUCCESS_NAME = "success";
	public static final String GENERAL_STATUS_MESSAGE_FAILURE_NAME = "failure";
}
