/*
 * Converts values between Java objects and org.json values, guided by a type path: the first entry
 * is the value's own type and the rest describe the elements of a sequence or map, recursively.
 * Each method switches on the first type, and containers recurse on the trimmed path. ANY values
 * travel as a [typeName, value] array so the reader can recover the type, nested records are
 * written by the record and rebuilt by the given factory, and binary data travels as Base64 text.
 */
package net.dratebex.aranea.core.messages.json;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.dratebex.aranea.core.messages.AraneaType;
import net.dratebex.aranea.internal.core.messages.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class exports methods to serialize and deserialize single values within a message.
 *
 */
public class JSONValueSerializer {

    /**
     * The class holds no fields, so every returned instance behaves the same.
     */
    public static JSONValueSerializer createDefault() {
        return new JSONValueSerializer();
    }

    /**
     * types needs at least one entry; for example (list, SEQUENCE, MAP, INTEGER) passes (MAP,
     * INTEGER) to each list element and then (INTEGER) to each map value.
     */
    public Object serialize(Object value, AraneaType... types) throws JSONException {
        AraneaType type = types[0];
        switch (type) {
            case INTEGER:
                if (value instanceof Long) {
                    return serializeInteger((Long) value);
                }
                return serializeInteger(((Integer) value).longValue());
            case BOOLEAN:
                return serializeBoolean((Boolean) value);
            case SEQUENCE: {
                // Drops the first type so the rest describe each element; with a path of just
                // (SEQUENCE), an empty list still serializes but any element fails on the empty
                // path.
                AraneaType[] subTypes = new AraneaType[types.length - 1];
                System.arraycopy(types, 1, subTypes, 0, subTypes.length);
                return serializeSequence((List<?>) value, subTypes);
            }
            case STRING:
                return serializeString((String) value);
            case DOUBLE:
                return serializeDouble((Double) value);
            case BINARY:
                return serializeBinary((byte[]) value);
            case MAP: {
                AraneaType[] subTypes = new AraneaType[types.length - 1];
                System.arraycopy(types, 1, subTypes, 0, subTypes.length);
                return serializeMap((Map<String, ?>) value, subTypes);
            }
            case NESTED:
                return serializeNested((NestedRecord) value);
            case ANY: {
                // Values of type ANY are written as a [typeName, value] pair
                JSONArray array = new JSONArray();
                // A null has no type to record, so it is rejected rather than written.
                if (value == null) {
                    throw new IllegalArgumentException("Can not serialize a null value to any.");
                } else {
                    // The type comes from the runtime class: a Long infers INTEGER, while a class
                    // outside the enum's list, such as Float, infers null and is rejected.
                    AraneaType inferedType = AraneaType.getType(value);
                    if (inferedType == null) {
                        throw new IllegalArgumentException("Aranea does not support to serialize values of type '"
                                + value.getClass().toString() + "'");
                    }

                    array.put(inferedType.name());
                    if (value != null) {
                        // Containers get ANY as their element type, so each element is itself a
                        // tagged pair; a list holding 1L becomes ["SEQUENCE", [["INTEGER", 1]]].
                        if (inferedType == AraneaType.SEQUENCE || inferedType == AraneaType.MAP) {
                            array.put(serialize(value, inferedType, AraneaType.ANY));
                        } else {
                            array.put(serialize(value, inferedType));
                        }
                    }
                }
                return array;
            }
        }
        // Each enum constant has a case above that returns or throws, so this runs only if a
        // constant is added without a case.
        throw new IllegalArgumentException("The type '" + type.name() + "' is unknown.");
    }

    public JSONObject serializeNested(NestedRecord serializable) throws JSONException {
        JSONObject obj = new JSONObject();
        serializable.serialize(obj);
        return obj;
    }

    /**
     * Scalars are returned boxed as they are, since org.json stores numbers, booleans and strings
     * directly; these public hooks can be overridden to change the wire form.
     */
    public Object serializeInteger(long value) throws JSONException {
        return value;
    }

    public Object serializeBoolean(boolean value) throws JSONException {
        return value;
    }

    public Object serializeString(String value) throws JSONException {
        return value;
    }

    public Object serializeDouble(double value) throws JSONException {
        return value;
    }

    /**
     * Decoded back by the Base64 calls in the binary readers below.
     */
    public Object serializeBinary(byte[] value) throws JSONException {
        return Base64.encodeBytes(value);
    }

    public Object serializeSequence(List<?> value, AraneaType... containmentTypes) throws JSONException {
        // A null list yields null, which an enclosing sequence or map then leaves out.
        if (value == null) {
            return null;
        }

        JSONArray result = new JSONArray();

        for (Object object : value) {
            Object serialized = serialize(object, containmentTypes);
            // Elements that serialize to null, such as a null string, are skipped, so the output
            // can be shorter than the input and later indexes shift.
            if (serialized != null) {
                result.put(serialized);
            }
        }

        return result;
    }

    /**
     * As with sequences, a null map yields null, and entries whose value serializes to null are
     * left out rather than written as JSON null.
     */
    public Object serializeMap(Map<String, ?> value, AraneaType... containmentTypes) throws JSONException {
        if (value == null) {
            return null;
        }

        JSONObject result = new JSONObject();
        for (Map.Entry<String, ?> entry : value.entrySet()) {
            Object serialized = serialize(entry.getValue(), containmentTypes);
            if (serialized != null) {
                result.put(entry.getKey(), serialized);
            }
        }
        return result;
    }

    /**
     * Reads fieldName from content using the type path; scalar, nested and container types give
     * null when the field is absent, and factory is used only for NESTED values, directly or
     * inside containers.
     */
    public Object deserialize(String fieldName, JSONObject content, NestedRecordFactory factory, AraneaType... types)
            throws JSONException {
        AraneaType type = types[0];
        switch (type) {
            case INTEGER:
                return deserializeInteger(fieldName, content);
            case BOOLEAN:
                return deserializeBoolean(fieldName, content);
            case SEQUENCE: {
                // Checked here because deserializeSequence takes the array itself, not a field
                // name.
                if (!content.has(fieldName)) {
                    return null;
                }

                AraneaType[] subTypes = new AraneaType[types.length - 1];
                System.arraycopy(types, 1, subTypes, 0, subTypes.length);
                return deserializeSequence(content.getJSONArray(fieldName), factory, subTypes);
            }
            case STRING:
                return deserializeString(fieldName, content);
            case DOUBLE:
                return deserializeDouble(fieldName, content);
            case BINARY:
                return deserializeBinary(fieldName, content);
            case MAP: {
                if (!content.has(fieldName)) {
                    return null;
                }

                AraneaType[] subTypes = new AraneaType[types.length - 1];
                System.arraycopy(types, 1, subTypes, 0, subTypes.length);
                return deserializeMap(content.getJSONObject(fieldName), factory, subTypes);
            }
            case NESTED:
                return deserializeNested(fieldName, content, factory);
            case ANY: {
                // The pair is [typeName, value]; valueOf maps the name back, so an unknown name
                // throws IllegalArgumentException, and index 1 is read with the recovered type.
                JSONArray typeValuePair = (JSONArray) content.get(fieldName);

                String typeName = typeValuePair.getString(0);
                AraneaType araneaType = AraneaType.valueOf(typeName);
                // Containers are read back with ANY elements, mirroring serialize, so each element
                // is again a tagged pair.
                if (araneaType == AraneaType.MAP || araneaType == AraneaType.SEQUENCE) {
                    return deserializeArrayElement(typeValuePair, 1, factory, araneaType, AraneaType.ANY);
                } else {
                    return deserializeArrayElement(typeValuePair, 1, factory, araneaType);
                }
            }
        }
        throw new IllegalArgumentException("The type '" + type.name() + "' is unknown.");
    }

    /**
     * Builds a mutable list in array order; types may be empty only when the array is empty, since
     * no element then reads types[0].
     */
    public List deserializeSequence(JSONArray array, NestedRecordFactory factory, AraneaType... types)
            throws JSONException {
        ArrayList result = new ArrayList<Object>();

        for (int i = 0; i < array.length(); i++) {
            Object element = deserializeArrayElement(array, i, factory, types);
            result.add(element);
        }

        return result;
    }

    /**
     * Array counterpart of deserialize: it reads slot idx instead of a named field, with no
     * absence check, and numbers come back as Long or Double.
     */
    private Object deserializeArrayElement(JSONArray array, int idx, NestedRecordFactory factory, AraneaType... types)
            throws JSONException {

        switch (types[0]) {
            case INTEGER:
                return array.getLong(idx);
            case BOOLEAN:
                return array.getBoolean(idx);
            case SEQUENCE: {
                AraneaType[] subTypes = new AraneaType[types.length - 1];
                System.arraycopy(types, 1, subTypes, 0, subTypes.length);
                return deserializeSequence(array.getJSONArray(idx), factory, subTypes);
            }
            case STRING:
                return array.getString(idx);
            case DOUBLE:
                return array.getDouble(idx);
            case BINARY:
                try {
                    return Base64.decode(array.getString(idx));
                } catch (IOException e) {
                    throw new JSONException(e);
                }
            case MAP: {
                AraneaType[] subTypes = new AraneaType[types.length - 1];
                System.arraycopy(types, 1, subTypes, 0, subTypes.length);
                return deserializeMap(array.getJSONObject(idx), factory, subTypes);
            }
            case NESTED:
                return factory.createNestedRecord(array.getJSONObject(idx));
            case ANY: {
                // Same tagged-pair decoding as in deserialize, taking the pair from the array
                // slot; ["INTEGER", 5] yields Long 5.
                JSONArray typeValuePair = array.getJSONArray(idx);
                String typeName = typeValuePair.getString(0);
                AraneaType araneaType = AraneaType.valueOf(typeName);
                if (araneaType == AraneaType.MAP || araneaType == AraneaType.SEQUENCE) {
                    return deserializeArrayElement(typeValuePair, 1, factory, araneaType, AraneaType.ANY);
                } else {
                    return deserializeArrayElement(typeValuePair, 1, factory, araneaType);
                }
            }
        }
        throw new IllegalArgumentException("The type '" + types[0].name() + "' is unknown.");
    }

    /**
     * Returns a HashMap, so key order is not kept; each value is read by deserialize with its key
     * as the field name and the element path as its types.
     */
    public Map deserializeMap(JSONObject map, NestedRecordFactory factory, AraneaType... types) throws JSONException {
        HashMap result = new HashMap<String, Object>();

        for (@SuppressWarnings("unchecked")
        Iterator<String> iterator = map.keys(); iterator.hasNext();) {
            String key = iterator.next();
            result.put(key, deserialize(key, map, factory, types));
        }

        return result;

    }

    /**
     * Missing fields give null; otherwise the field must hold a JSON object, which the factory
     * turns into a record.
     */
    public NestedRecord deserializeNested(String fieldName, JSONObject data, NestedRecordFactory factory)
            throws JSONException {
        if (!data.has(fieldName)) {
            return null;
        }

        return factory.createNestedRecord(data.getJSONObject(fieldName));
    }

    /**
     * Missing fields give null; decoding errors from the Base64 text are wrapped in JSONException
     * so callers handle one exception type.
     */
    public byte[] deserializeBinary(String fieldName, JSONObject data) throws JSONException {
        if (!data.has(fieldName)) {
            return null;
        }

        String content = data.getString(fieldName);
        try {
            return deserializeBinary(content);
        } catch (IOException e) {
            throw new JSONException(e);
        }
    }

    public byte[] deserializeBinary(String binaryContent) throws IOException {
        return Base64.decode(binaryContent);
    }

    /**
     * Returning null for a missing field lets callers tell absence from a stored value such as an
     * empty string, 0 or false.
     */
    public String deserializeString(String fieldName, JSONObject data) throws JSONException {
        if (!data.has(fieldName)) {
            return null;
        }

        return data.getString(fieldName);
    }

    public Double deserializeDouble(String fieldName, JSONObject data) throws JSONException {
        if (!data.has(fieldName)) {
            return null;
        }

        return data.getDouble(fieldName);
    }

    public Boolean deserializeBoolean(String fieldName, JSONObject data) throws JSONException {
        if (!data.has(fieldName)) {
            return null;
        }

        return data.getBoolean(fieldName);
    }

    /**
     * Integers are always read as long, so an Integer 5 serialized through longValue comes back as
     * Long 5, and values beyond int range are kept.
     */
    public Long deserializeInteger(String fieldName, JSONObject data) throws JSONException {
        if (!data.has(fieldName)) {
            return null;
        }

        return data.getLong(fieldName);
    }
}
