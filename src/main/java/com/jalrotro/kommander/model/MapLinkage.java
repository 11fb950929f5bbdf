/*
 * Holds, per string key, a pair of string sets named close and open, and converts the whole map to
 * and from JSON through a Gson adapter. The adapter writes each map entry as one object in a JSON
 * array and reads such an array back into a new map, so the key names used when reading and
 * writing must stay identical ("btnGuid", "btnClose", "btnOPen").
 */
package com.jalrotro.kommander.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MapLinkage extends HashMap<String, MapLinkage.MapLinkageModel> {

    /**
     * Builds a new adapter on each call; the Object return type matches what
     * GsonBuilder.registerTypeAdapter accepts.
     */
    public static Object typeAdapter() {
        return new MapLinkage.MapLinkageTypeAdapter();
    }

    public static class MapLinkageModel {
        public Set<String> close;
        public Set<String> open;
    }

    // Linkages are stored in JSON as an array of {btnGuid, btnClose, btnOPen} objects
    private static class MapLinkageTypeAdapter implements JsonDeserializer<MapLinkage>, JsonSerializer<MapLinkage> {

        @Override
        public MapLinkage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // The anonymous TypeToken captures the generic Set<String>, so Gson builds a set of
            // strings rather than a raw collection; despite its name this is a Set type, not a
            // List.
            final Type listType = new TypeToken<Set<String>>() {
            }.getType();

            // A JSON null yields a null map, not an empty one.
            if (json.isJsonNull()) return null;
            MapLinkage map = new MapLinkage();
            // Gson's getAsJsonArray throws IllegalStateException when the element is not an array.
            JsonArray linkageArr = json.getAsJsonArray();
            for (int i = 0; i < linkageArr.size(); i++) {
                JsonObject linkageObject = linkageArr.get(i).getAsJsonObject();
                MapLinkageModel linkage = new MapLinkageModel();
                linkage.close = context.deserialize(linkageObject.get("btnClose"), listType);
                linkage.open = context.deserialize(linkageObject.get("btnOPen"), listType);
                // Keys are not checked for uniqueness: if two objects share a btnGuid, the later
                // one in the array replaces the earlier entry.
                map.put(linkageObject.get("btnGuid").getAsString(), linkage);
            }
            return map;
        }

        @Override
        public JsonElement serialize(MapLinkage src, Type typeOfSrc, JsonSerializationContext context) {
            // The size is only a capacity hint; element order follows HashMap iteration, so it may
            // differ from the order the array was read in.
            JsonArray jsonArray = new JsonArray(src.size());
            for (Map.Entry<String, MapLinkageModel> entry : src.entrySet()) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("btnGuid", entry.getKey());
                MapLinkageModel mapLinkageModel = entry.getValue();
                jsonObject.add("btnClose", context.serialize(mapLinkageModel.close));
                jsonObject.add("btnOPen", context.serialize(mapLinkageModel.open));
                jsonArray.add(jsonObject);
            }
            return jsonArray;
        }
    }
}
