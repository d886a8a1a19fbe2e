/*
 * Gson adapter that turns a JSON string shaped yyyy-MM-dd'T'HH:mm:ss into a Date, read in the
 * device default locale and time zone.
 */
package com.evvetro.helpers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateDeserializer implements JsonDeserializer<Date>
{
    @Override
    public Date deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException
    {
        if (element == null)
            return null;

        String date = element.getAsString();
        // A new formatter is made per call, and trailing text after the seconds is ignored.
        // Unparseable input is logged and yields null rather than a JsonParseException.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        try {
            return formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
}
