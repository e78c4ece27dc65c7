/*
 * Checks JSONValueSerializer by serializing values under a chain of AraneaType values, passing
 * them through JSON text and reading them back. It also covers the ANY type, which embeds each
 * value's type, and the failure cases of an unsupported value and bad base64.
 */
package net.dratebex.aranea.core.messages.json;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dratebex.aranea.core.messages.AraneaType;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class JSONValueSerializerTest
{
    private final JSONValueSerializer fSerializer = JSONValueSerializer.createDefault();

    /** Serializes the value into a message's JSON text and reads it back from a parsed copy. */
    private Object roundTrip( Object value, AraneaType... types ) throws JSONException
    {
        JSONObject content = new JSONObject();
        // The types go outermost first, so MAP, SEQUENCE, INTEGER describes a map whose values are
        // lists of integers.
        content.put("field", fSerializer.serialize(value, types));
        // The value is read from a copy re-parsed from the text, so only what survives JSON text
        // counts as a round trip.
        return fSerializer.deserialize("field", new JSONObject(content.toString()), null, types);
    }

    @Test
    public void typedValuesSurviveARoundTrip() throws Exception
    {
        // INTEGER comes back as a Long even when an int was serialized.
        assertEquals(Long.valueOf(42), roundTrip(42, AraneaType.INTEGER));
        assertEquals(Boolean.TRUE, roundTrip(true, AraneaType.BOOLEAN));
        assertEquals(2.5, roundTrip(2.5, AraneaType.DOUBLE));
        assertEquals("text", roundTrip("text", AraneaType.STRING));
        assertArrayEquals(new byte[] { 0, 1, -2, 127 },
            (byte[]) roundTrip(new byte[] { 0, 1, -2, 127 }, AraneaType.BINARY));
        assertEquals(Arrays.asList("a", "b"), roundTrip(Arrays.asList("a", "b"), AraneaType.SEQUENCE, AraneaType.STRING));

        Map<String, List<Long>> map = new HashMap<String, List<Long>>();
        map.put("k", Arrays.asList(1L, 2L));
        assertEquals(map, roundTrip(map, AraneaType.MAP, AraneaType.SEQUENCE, AraneaType.INTEGER));
    }

    @Test
    public void anyCarriesTheTypeOfEachValue() throws Exception
    {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("number", 7L);
        map.put("list", Arrays.asList("x", true, 1.5));
        Object result = roundTrip(map, AraneaType.ANY);
        assertEquals(map, result);

        assertArrayEquals(new byte[] { 9, 8 }, (byte[]) roundTrip(new byte[] { 9, 8 }, AraneaType.ANY));
        // Under ANY, a value is written as a two-element array: its type name followed by the
        // value.
        assertEquals("[\"STRING\",\"s\"]", fSerializer.serialize("s", AraneaType.ANY).toString());
    }

    @Test(expected = IllegalArgumentException.class)
    public void anyRejectsAnUnsupportedValue() throws Exception
    {
        fSerializer.serialize(new Object(), AraneaType.ANY);
    }

    @Test(expected = JSONException.class)
    public void invalidBase64FailsToDeserialize() throws Exception
    {
        // BINARY values are read as base64 text, so a string that is not valid base64 fails with
        // JSONException.
        fSerializer.deserialize("field", new JSONObject("{\"field\":\"not base64!\"}"), null, AraneaType.BINARY);
    }
}
