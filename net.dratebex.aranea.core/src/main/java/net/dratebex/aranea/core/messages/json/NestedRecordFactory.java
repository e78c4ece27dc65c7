package net.dratebex.aranea.core.messages.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The {@link NestedRecordFactory} class is used to create instances of {@link NestedRecord} subclasses.
 *
 */
public abstract class NestedRecordFactory {
    /**
     * Builds a record from the JSON object written by NestedRecord.serialize.
     */
    public abstract NestedRecord createNestedRecord(JSONObject content) throws JSONException;
}
