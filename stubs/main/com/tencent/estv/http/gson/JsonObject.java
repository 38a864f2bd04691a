// Stand-in for the estv HTTP library's bundled gson JsonObject (outside code, not available here):
// hands on to com.google.gson.JsonObject, and reads and writes through gson as a JSON object.
package com.tencent.estv.http.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@JsonAdapter(JsonObject.Adapter.class)
public class JsonObject {
    final com.google.gson.JsonObject json;

    public JsonObject() {
        this(new com.google.gson.JsonObject());
    }

    JsonObject(com.google.gson.JsonObject json) {
        this.json = json;
    }

    public void addProperty(String property, String value) {
        json.addProperty(property, value);
    }

    public void addProperty(String property, Number value) {
        json.addProperty(property, value);
    }

    public void add(String property, JsonArray value) {
        json.add(property, value.json);
    }

    @Override
    public String toString() {
        return json.toString();
    }

    static class Adapter extends TypeAdapter<JsonObject> {
        @Override
        public void write(JsonWriter out, JsonObject value) throws IOException {
            TypeAdapters.JSON_ELEMENT.write(out, value == null ? null : value.json);
        }

        @Override
        public JsonObject read(JsonReader in) throws IOException {
            com.google.gson.JsonElement element = TypeAdapters.JSON_ELEMENT.read(in);
            // An array or primitive value reads as null here, where gson's own JsonObject adapter
            // throws a JsonSyntaxException for it.
            return element.isJsonObject() ? new JsonObject(element.getAsJsonObject()) : null;
        }
    }
}
