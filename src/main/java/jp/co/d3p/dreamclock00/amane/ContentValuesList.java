/*
 * Parses a JSON array text into ContentValues rows, kept in array order and built entirely in the
 * constructor. Each object's keys become columns, and any value that is not an Integer, such as a
 * decimal, a boolean or a nested object, is stored as its toString text.
 */
package jp.co.d3p.dreamclock00.amane;

import android.content.ContentValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The rows of a JSON array of objects, one ContentValues a row. Numbers are kept as Integer.
 */
public class ContentValuesList {
    public final ArrayList<ContentValues> items = new ArrayList<ContentValues>();

    public ContentValuesList(String json) {
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // An element that is not an object throws JSONException here, so the whole parse
                // fails.
                JSONObject row = array.getJSONObject(i);
                ContentValues values = new ContentValues();
                for (Iterator<String> keys = row.keys(); keys.hasNext();) {
                    String key = keys.next();
                    Object value = row.get(key);
                    if (value instanceof Integer)
                        values.put(key, (Integer)value);
                    else
                        values.put(key, value.toString());
                }
                items.add(values);
            }
        } catch (JSONException e) {
            // Malformed JSON or a non-object element reaches the caller as an unchecked exception,
            // and the caller gets no list at all.
            throw new IllegalArgumentException(e);
        }
    }
}
