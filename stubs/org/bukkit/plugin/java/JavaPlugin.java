// Stand-in for the Paper API's JavaPlugin: a plugin's base class, set up, enabled and disabled by
// the stand-in server, with its data folder, logger, jar resources and lifecycle handlers.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Objects;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    /** The name and version from plugin.yml. */
    public static final class PluginMeta {

        private final String name;
        private final String version;

        PluginMeta(String name, String version) {
            this.name = name;
            this.version = version;
        }

        public String getName() {
            return name;
        }

        public String getVersion() {
            return version;
        }
    }

    private Server server;
    private PluginMeta meta;
    private File dataFolder;
    private final LifecycleEventManager lifecycle = new LifecycleEventManager();

    /** Called by the server once, before onEnable. */
    public final void init(Server server, String name, String version, File dataFolder) {
        this.server = server;
        this.meta = new PluginMeta(name, version);
        this.dataFolder = dataFolder;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public String getName() {
        return meta.getName();
    }

    public PluginMeta getPluginMeta() {
        return meta;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return Logger.getLogger(getName());
    }

    public LifecycleEventManager getLifecycleManager() {
        return lifecycle;
    }

    /** A file from the plugin's jar, or null. */
    public InputStream getResource(String name) {
        return getClass().getClassLoader().getResourceAsStream(name);
    }

    /** Copies a file from the jar into the data folder, unless it is there and not to be replaced. */
    public void saveResource(String name, boolean replace) {
        File out = new File(dataFolder, name);
        // Bukkit logs a warning when the file exists and is kept, but here this returns without a
        // word.
        if (out.exists() && !replace) {
            return;
        }
        // A missing resource throws NullPointerException here, where Bukkit throws
        // IllegalArgumentException.
        try (InputStream in = Objects.requireNonNull(getResource(name), name + " is not in the jar")) {
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // Bukkit logs a failed copy instead of throwing.
            throw new UncheckedIOException(e);
        }
    }

    public void saveDefaultConfig() {
        saveResource("config.yml", false);
    }
}
