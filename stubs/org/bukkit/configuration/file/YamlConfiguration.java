// Stand-in for the Bukkit configuration API's YamlConfiguration: a configuration read from and
// written to YAML through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends ConfigurationSection {

    private List<String> header = List.of();

    public YamlConfiguration() {
        super("");
    }

    public void setDefaults(ConfigurationSection defaults) {
        this.defaults = defaults;
    }

    /** The options are the header alone, kept on the configuration itself. */
    public YamlConfiguration options() {
        return this;
    }

    public void setHeader(List<String> lines) {
        header = List.copyOf(lines);
    }

    public void load(File file) throws IOException, InvalidConfigurationException {
        loadFromString(Files.readString(file.toPath()));
    }

    private void loadFromString(String text) throws InvalidConfigurationException {
        Object root;
        try {
            root = new Yaml().load(text);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e.getMessage(), e);
        }
        if (root != null && !(root instanceof Map)) {
            throw new InvalidConfigurationException("the top level is not a map", null);
        }
        if (root instanceof Map<?, ?> map) {
            load(map);
        }
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        StringBuilder text = new StringBuilder();
        header.forEach(line -> text.append("# ").append(line).append('\n'));
        file.getAbsoluteFile().getParentFile().mkdirs();
        // An empty configuration is written as {} here; Bukkit writes it as an empty document.
        Files.writeString(file.toPath(), text.append(new Yaml(options).dump(toMap())));
    }

    /** Reads a configuration; one that fails to read is logged and comes back empty. */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration yaml = new YamlConfiguration();
        try (reader) {
            StringWriter text = new StringWriter();
            reader.transferTo(text);
            yaml.loadFromString(text.toString());
        } catch (IOException | InvalidConfigurationException e) {
            Logger.getLogger("YamlConfiguration").severe("Cannot load configuration: " + e.getMessage());
        }
        return yaml;
    }
}
