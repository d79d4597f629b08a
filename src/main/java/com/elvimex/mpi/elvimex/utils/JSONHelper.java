/*
 * Wraps one shared, lazily built Gson instance whose only customization is a Date reader for a
 * fixed UTC 12-hour text format. Every toJson and fromJson overload delegates to that instance and
 * turns any exception into a log line plus a fallback: an empty string when writing, null when
 * reading. A malformed date therefore surfaces as a null result from the whole fromJson call, not
 * as an exception.
 */
package com.elvimex.mpi.elvimex.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class JSONHelper {
    /**
     * Built on first use by getGson, then reused by every overload.
     */
    private static Gson mGson;
    private static final String TAG = JSONHelper.class.getSimpleName();

    protected static Gson getGson() {
        if (mGson == null) {
            mGson = getGsonBuilder().create();
        }
        return mGson;
    }

    private static GsonBuilder getGsonBuilder() {

        // Only reading is customized; Dates written by toJson use Gson's default Date format.
        GsonBuilder builder = new GsonBuilder();
        // register json deserializer for the Date type
        builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {

            @Override
            public Date deserialize(JsonElement json, Type typeOfT,
                                    JsonDeserializationContext context) throws JsonParseException {
                // A 12-hour clock with an AM/PM marker, for example "... 03:15:00 PM", read as
                // UTC. The marker text is read in English. A new formatter is made on every
                // call because SimpleDateFormat is not thread-safe.
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "yyyy-MM-dd hh:mm:ss a", Locale.US);
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                // A JSON object or array here makes getAsJsonPrimitive throw
                // IllegalStateException, which the fromJson wrappers also catch.
                String datestr = json.getAsJsonPrimitive().getAsString();
                try {
                    return formatter.parse(datestr);
                } catch (ParseException e) {
                    Log.e(TAG, "getGsonBuilder failed to register Date: "
                            + e.getMessage());
                    // Wrapping lets the checked ParseException leave deserialize; it then reaches
                    // the catch in the fromJson overloads, which return null.
                    throw new RuntimeException(e);
                }
            }
        });

        return builder;
    }

    @SuppressWarnings("rawtypes")
    public static String toJson(Object o, Class clazz) {
        try {
            Gson gson = getGson();
            return gson.toJson(o, clazz);
        } catch (Exception e) {
            // getMessage() can be null, so the text "null" is passed instead to give Log.e a
            // message.
            Log.e(TAG, e.getMessage() == null ? "null" : e.getMessage());
            return "";
        }
    }

    /**
     * Pass a Type, such as one from a TypeToken, to keep generic parameters like List<Item>, which
     * a Class cannot carry.
     */
    public static String toJson(Object o, Type clazz) {
        try {
            Gson gson = getGson();
            return gson.toJson(o, clazz);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage() == null ? "null" : e.getMessage());
            return "";
        }
    }

    /**
     * Uses the runtime class of o; a null o gives the JSON text null.
     */
    public static String toJson(Object o) {
        try {
            Gson gson = getGson();
            return gson.toJson(o);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage() == null ? "null" : e.getMessage());
            return "";
        }
    }

    @SuppressWarnings("rawtypes")
    public static Object fromJson(String json, Class clazz) {
        try {
            Gson gson = getGson();
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage() == null ? "null" : e.getMessage());
            return null;
        }
    }

    public static Object fromJson(String json, Type type) {
        try {
            Gson gson = getGson();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage() == null ? "null" : e.getMessage());
            return null;
        }
    }

    @SuppressWarnings("rawtypes")
    public static Object fromJson(JsonElement jsonElement, Class clazz) {
        try {
            Gson gson = getGson();
            return gson.fromJson(jsonElement, clazz);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage() == null ? "null" : e.getMessage());
            return null;
        }
    }

    public static Object fromJson(JsonElement jsonElement, Type type) {
        try {
            Gson gson = getGson();
            return gson.fromJson(jsonElement, type);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage() == null ? "null" : e.getMessage());
            return null;
        }
    }

}
