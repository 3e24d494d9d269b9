// Stand-in for the Pokémon mod's Dialogue: pages of lines, each page with options that run MoLang actions; read from data/*/dialogues/*.json.
package com.cobblemon.mod.common.api.dialogue;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class Dialogue {
    private static final Gson GSON = new Gson();

    /** One option: its text, the value it stands for, the action run when it is picked, and when it shows. */
    public record Option(DialogueText text, String value, String action, String isVisible) {}

    /** One page: its id, its lines and its options. */
    public record Page(String id, List<DialogueText> lines, List<Option> options) {}

    private final List<Page> pages;

    public Dialogue(List<Page> pages) { this.pages = pages; }

    public List<Page> getPages() { return pages; }

    public Page getPage(String id) {
        for (Page page : pages) if (page.id().equals(id)) return page;
        return null;
    }

    /** Reads {"pages": [{"id", "lines": [text...], "input": {"options": [{"text", "value", "action", "isVisible"}]}}]}. */
    public static Dialogue read(JsonObject json) {
        List<Page> pages = new ArrayList<>();
        for (JsonElement element : json.getAsJsonArray("pages")) {
            JsonObject page = element.getAsJsonObject();
            List<DialogueText> lines = new ArrayList<>();
            if (page.has("lines")) for (JsonElement line : page.getAsJsonArray("lines")) lines.add(text(line));
            List<Option> options = new ArrayList<>();
            JsonObject input = page.has("input") ? page.getAsJsonObject("input") : null;
            if (input != null && input.has("options")) {
                for (JsonElement element2 : input.getAsJsonArray("options")) {
                    JsonObject option = element2.getAsJsonObject();
                    options.add(new Option(text(option.get("text")),
                            option.has("value") ? option.get("value").getAsString() : "",
                            option.has("action") ? option.get("action").getAsString() : "",
                            option.has("isVisible") ? option.get("isVisible").getAsString() : null));
                }
            }
            pages.add(new Page(page.has("id") ? page.get("id").getAsString() : "page" + pages.size(), lines, options));
        }
        return new Dialogue(pages);
    }

    /** A string is a language key (shown as is when there is no translation); an object names its text type. */
    private static DialogueText text(JsonElement json) {
        if (json.isJsonPrimitive()) {
            String key = json.getAsString();
            return dialogue -> Component.translatable(key);
        }
        JsonObject object = json.getAsJsonObject();
        String type = object.get("type").getAsString();
        Class<? extends DialogueText> textClass = DialogueText.Companion.getTypes().get(type);
        if (textClass == null) {
            MutableComponent unknown = Component.literal("[" + type + "]");
            return dialogue -> unknown.copy();
        }
        return GSON.fromJson(object, textClass);
    }
}
