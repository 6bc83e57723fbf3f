/*
 * Base for JSON-backed models. Jackson fills an existing instance from a JSON string and writes it
 * back out, and toUrlEncodedString turns that JSON into form-style key=value pairs. Auto-detection
 * of fields, getters, setters and creators is switched off, so only members a subclass marks with
 * JsonProperty take part, and unknown keys are skipped. Parse and write failures are sent to
 * ValtetoTracker instead of being thrown.
 */
package io.valteto.model.generated;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.valteto.tracker.ValtetoTracker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Iterator;

import org.json.JSONObject;

@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        creatorVisibility = JsonAutoDetect.Visibility.NONE
)
    @JsonIgnoreProperties(ignoreUnknown = true)
public abstract class BaseModel {

    @JsonCreator
    public BaseModel() {
    }

    @JsonCreator
    public BaseModel(String jsonString) {
        // This runs inside the superclass constructor, before any subclass field initializers, so
        // a subclass field that has an initializer is reassigned after the parse.
        jsonToThis(jsonString);
    }

    protected void jsonToThis(String jsonString) {
       try {
           ObjectMapper objectMapper = new ObjectMapper();

           // Lets a single JSON value fill an array or collection property as a one-element list.
           objectMapper.enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
           // Updates this object in place instead of building a new one. An IOException is printed
           // and tracked, not rethrown.
           objectMapper.readerForUpdating(this).readValue(jsonString);
       } catch (IOException e) {
           e.printStackTrace();
           ValtetoTracker.getInstance().trackException(e);
       }
    }

    @Override
    public String toString() {
        // Stays empty if serialization fails, so callers get an empty string rather than an
        // exception.
        String out = "";

        try {
            OutputStream outputStream = new ByteArrayOutputStream();
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.writeValue(outputStream, this);

            out = outputStream.toString();
        } catch (Exception e) {
            ValtetoTracker.getInstance().trackException(e);
        }

        return out;
    }

    public String toUrlEncodedString() {
        StringBuilder sb = new StringBuilder();

        try {
            JSONObject json = new JSONObject(toString());
            Iterator<String> iter = json.keys();

            while (iter.hasNext()) {
                String key = iter.next();

                // Every top-level key except id becomes key=value, with the value URL-encoded in
                // the platform default charset and each pair followed by &, in the JSONObject's
                // key order. For example, {"id":"7","a":"x y","b":"z"} gives a=x+y&b=z once the
                // trailing & is cut.
                if (!key.equals("id")) {
                    sb.append(key).append("=").append(URLEncoder.encode(json.getString(key), Charset.defaultCharset()
                            .name()))
                            .append("&");
                }
            }

            String s = sb.toString();
            // Drops the final &. When no pair was written the string is empty, substring throws,
            // and the catch returns null.
            return s.substring(0, s.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
            ValtetoTracker.getInstance().trackException(e);
            return null;
        }
    }
}
