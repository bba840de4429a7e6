// Stand-in for the Bukkit configuration API's ConfigurationSection: values under keys, nested
// sections reached by dotted paths, and the defaults read when a key is missing.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ConfigurationSection {

    private final String name;
    private final Map<String, Object> values = new LinkedHashMap<>();
    protected ConfigurationSection defaults;

    public ConfigurationSection(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The keys directly in this section (the plugin never asks for the deep keys). */
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(values.keySet());
    }

    public Object get(String path) {
        Object value = own(path);
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    private Object own(String path) {
        String[] keys = path.split("\\.");
        ConfigurationSection section = this;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(section.values.get(keys[i]) instanceof ConfigurationSection child)) {
                return null;
            }
            section = child;
        }
        return section.values.get(keys[keys.length - 1]);
    }

    /** Set in this section itself, not only in its defaults. */
    public boolean isSet(String path) {
        return own(path) != null;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public List<?> getList(String path, List<?> def) {
        return get(path) instanceof List<?> list ? list : def;
    }

    public List<String> getStringList(String path) {
        // Any non-null element is turned to text here, where Bukkit keeps only strings and
        // primitive wrappers.
        return getList(path, List.of()).stream().filter(Objects::nonNull).map(String::valueOf).toList();
    }

    /** The list's whole numbers; other elements are left out. */
    public List<Integer> getIntegerList(String path) {
        List<Integer> numbers = new ArrayList<>();
        for (Object value : getList(path, List.of())) {
            if (value instanceof Number number) {
                numbers.add(number.intValue());
            } else if (value instanceof String text && text.matches("-?\\d{1,9}")) {
                numbers.add(Integer.valueOf(text));
            }
        }
        return numbers;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    public ConfigurationSection createSection(String path) {
        ConfigurationSection section = new ConfigurationSection(path.substring(path.lastIndexOf('.') + 1));
        set(path, section);
        return section;
    }

    /** Sets a value, creating the sections on its path; null removes it. */
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        ConfigurationSection section = this;
        for (int i = 0; i < keys.length - 1; i++) {
            // A null value still creates the missing sections on its path here, where Bukkit
            // returns without creating them.
            section = section.values.get(keys[i]) instanceof ConfigurationSection child
                    ? child : section.createSection(keys[i]);
        }
        if (value == null) {
            section.values.remove(keys[keys.length - 1]);
        } else {
            section.values.put(keys[keys.length - 1], value);
        }
    }

    /** Adds a parsed YAML map, its nested maps as sections. */
    protected void load(Map<?, ?> map) {
        map.forEach((key, value) -> {
            if (value instanceof Map<?, ?> child) {
                createSection(key.toString()).load(child);
            } else {
                set(key.toString(), value);
            }
        });
    }

    /** This section as plain maps, for writing YAML. */
    protected Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((key, value) -> map.put(key,
                value instanceof ConfigurationSection section ? section.toMap() : value));
        return map;
    }
}
