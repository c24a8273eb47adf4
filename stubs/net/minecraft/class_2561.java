package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

/**
 * Stand-in for Minecraft's (mutable) text: a literal string or a translation key, with a style.
 * Translations come from every assets/NAMESPACE/lang/en_us.json on the classpath; a missing key reads as itself.
 */
public final class class_2561 {
    private static Map<String, String> lang;

    private final String content;
    private final boolean translatable;
    private class_2583 style = class_2583.field_24360;

    private class_2561(String content, boolean translatable) {
        this.content = content;
        this.translatable = translatable;
    }

    public static class_2561 method_43470(String literal) {
        return new class_2561(literal, false);
    }

    public static class_2561 method_43471(String key) {
        return new class_2561(key, true);
    }

    public String getString() {
        return translatable ? lang().getOrDefault(content, content) : content;
    }

    /** Restyles this text with the given function and returns it. */
    public class_2561 method_27694(UnaryOperator<class_2583> styler) {
        style = styler.apply(style);
        return this;
    }

    /** Lays the given style over this text's style (its set values win) and returns it. */
    public class_2561 method_27696(class_2583 over) {
        style = over.withParent(style);
        return this;
    }

    class_2583 style() {
        return style;
    }

    /**
     * Only en_us.json is read, once, and then cached, so the chosen language never applies, unlike
     * Minecraft. A read error keeps whatever was loaded before it.
     */
    private static synchronized Map<String, String> lang() {
        if (lang == null) {
            lang = new HashMap<>();
            try {
                ClassLoader loader = class_2561.class.getClassLoader();
                for (URL url : Collections.list(loader.getResources("assets"))) {
                    URI uri = url.toURI();
                    Path root;
                    if ("jar".equals(uri.getScheme())) {
                        try {
                            root = FileSystems.newFileSystem(uri, Map.of()).getPath("assets");
                        } catch (FileSystemAlreadyExistsException e) {
                            root = FileSystems.getFileSystem(uri).getPath("assets");
                        }
                    } else {
                        root = Path.of(uri);
                    }
                    try (Stream<Path> namespaces = Files.list(root)) {
                        for (Path ns : (Iterable<Path>) namespaces::iterator) {
                            Path file = ns.resolve("lang/en_us.json");
                            if (Files.isRegularFile(file)) {
                                try (Reader in = Files.newBufferedReader(file)) {
                                    Map<String, String> m = new Gson().fromJson(in,
                                            new TypeToken<Map<String, String>>() { }.getType());
                                    lang.putAll(m);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                System.err.println("[lang] could not read translations: " + e);
            }
        }
        return lang;
    }
}
