// Stand-in for the estv HTTP library's bundled gson JsonArray (outside code, not available here):
// hands on to com.google.gson.JsonArray.
package com.tencent.estv.http.gson;

public class JsonArray {
    final com.google.gson.JsonArray json = new com.google.gson.JsonArray();

    public void add(JsonObject value) {
        json.add(value.json);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
