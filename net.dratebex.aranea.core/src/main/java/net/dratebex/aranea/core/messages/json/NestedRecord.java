package net.dratebex.aranea.core.messages.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link NestedRecord} describes some data with some attributes.<br>
 * A attribute can be one of the following types:<br>
 * <ul>
 * <li>integer</li>
 * <li>boolean</li>
 * <li>double</li>
 * <li>string</li>
 * <li>sequence {@link java.util.List}</li>
 * <li>map {@link java.util.Map} with string as key</li>
 * <li>binary</li>
 * </ul>
 * <p>
 * Examples for valid records:
 *
 * <pre>
 * type Person {
 * 	firstName : string,
 * 	lastName : string,
 * 	prof : PS
 * }
 *
 * type PS {
 * 	orgId : integer,
 * 	sdid : string
 * }
 * </pre>
 *
 */
public abstract class NestedRecord {
    /**
     * Writes this record's attributes into the target object; the serializer uses the result as
     * the JSON value of a NESTED field.
     */
    public abstract void serialize(JSONObject target) throws JSONException;
}
