/*
 * jsonToMap and fromJson recurse into each other: every value goes through fromJson, which sends
 * nested objects back to jsonToMap and walks arrays element by element. Any depth of nesting
 * therefore comes out as HashMaps and ArrayLists.
 */
package com.welteren.common.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON helpers for the bridges. Nested objects and arrays become maps and lists; every other value
 * keeps the type org.json parsed it as (Integer, Long, Double, Boolean, String).
 */
public class Utile {

    /**
     * @return the object as a map, or null when the object is null
     */
    public static Map<String, Object> jsonToMap(JSONObject json) {
        if (json == null) {
            return null;
        }
        // A HashMap, so the JSON's key order is not kept.
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJson(json.opt(key)));
        }
        return map;
    }

    private static Object fromJson(Object value) {
        if (value instanceof JSONObject) {
            return jsonToMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.opt(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes Java null, so a key holding JSON null stays in the map with a
        // null value; {"a":null,"b":[1,{}]} gives a=null and b=[1, {}].
        return value == JSONObject.NULL ? null : value;
    }
}
