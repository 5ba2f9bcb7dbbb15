// Stand-in for Minecraft's Language: every assets/<namespace>/lang/en_us.json on the classpath.
// Not the real class.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarFile;

/**
 * Reads every namespace's en_us.json under assets on the classpath into one map, namespaces in
 * name order, so a later file's key overrides an earlier one; Minecraft's default Language reads
 * only the minecraft namespace's file.
 */
public class Language {
    private static Language instance;
    private final Map<String, String> texts = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language();
        return instance;
    }

    private Language() {
        ClassLoader loader = getClass().getClassLoader();
        try {
            for (String namespace : namespaces(loader)) {
                for (URL file : Collections.list(loader.getResources("assets/" + namespace + "/lang/en_us.json"))) {
                    try (Reader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
                        texts.putAll(new Gson().<Map<String, String>>fromJson(reader, new TypeToken<Map<String, String>>() {}.getType()));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The folder names under assets/ in every classpath root, folder or jar. */
    private static Set<String> namespaces(ClassLoader loader) throws IOException {
        Set<String> result = new TreeSet<>();
        for (URL url : Collections.list(loader.getResources("assets"))) {
            if ("file".equals(url.getProtocol())) {
                File[] dirs = new File(URI.create(url.toString())).listFiles(File::isDirectory);
                if (dirs != null) for (File dir : dirs) result.add(dir.getName());
            } else if ("jar".equals(url.getProtocol())) {
                String jar = url.getPath().substring("file:".length(), url.getPath().indexOf('!'));
                try (JarFile file = new JarFile(URLDecoder.decode(jar, StandardCharsets.UTF_8))) {
                    file.stream().map(e -> e.getName().split("/")).filter(p -> p.length > 1 && p[0].equals("assets"))
                            .forEach(p -> result.add(p[1]));
                }
            }
        }
        return result;
    }

    public String getOrDefault(String key) { return texts.getOrDefault(key, key); }
}
