/*
 * Screens prompt and lyrics text against case-insensitive whole-word patterns built from a JSON
 * array of strings in config/bridavan/filter.json. Until load runs, the pattern list is empty and
 * every check passes. The same is true when the file is missing and load writes an empty array
 * instead.
 */
package com.bridavan.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.bridavan.BridaVan;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ContentFilter {
    private static final Path FILTER_FILE = Path.of("config", "bridavan", "filter.json");

    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private List<Pattern> blockedPatterns = new ArrayList<>();

    public void load() {
        if (!Files.exists(FILTER_FILE)) {
            createDefault();
            return;
        }

        try (var reader = Files.newBufferedReader(FILTER_FILE)) {
            Type listType = new TypeToken<List<String>>() {}.getType();
            List<String> words = gson.fromJson(reader, listType);
            if (words != null) {
                // Pattern.quote makes each word literal, and the \b anchors keep "ass" from
                // matching inside "class". A null parse result, or a read or parse error, leaves
                // the previous patterns in place.
                blockedPatterns = words.stream()
                        .map(word -> Pattern.compile("\\b" + Pattern.quote(word) + "\\b", Pattern.CASE_INSENSITIVE))
                        .toList();
            }
        } catch (IOException | JsonParseException e) {
            BridaVan.LOGGER.error("Failed to load filter.json", e);
        }
    }

    public FilterResult check(String prompt, String lyrics) {
        // The space keeps a match from spanning both parts: prompt "foo" and lyrics "bar" give
        // "foo bar", which does not match "foobar". The first matching pattern decides the result,
        // and a pass carries a null reason.
        String combined = prompt + " " + lyrics;
        for (Pattern pattern : blockedPatterns) {
            if (pattern.matcher(combined).find()) {
                return new FilterResult(false, "Content contains blocked words");
            }
        }
        return new FilterResult(true, null);
    }

    private void createDefault() {
        try {
            Files.createDirectories(FILTER_FILE.getParent());
            try (var writer = Files.newBufferedWriter(FILTER_FILE)) {
                gson.toJson(List.of(), writer);
            }
        } catch (IOException e) {
            BridaVan.LOGGER.error("Failed to create default filter.json", e);
        }
    }

    public record FilterResult(boolean passed, String reason) {
    }
}
