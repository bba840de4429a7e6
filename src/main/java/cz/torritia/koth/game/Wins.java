package cz.torritia.koth.game;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

/**
 * Per-player win counters stored as persistent data on the player. Values read once are kept in a
 * cache so later lookups skip the persistent data container.
 */
public final class Wins {

    private final Plugin plugin;
    private final NamespacedKey key;
    /**
     * A concurrent map, because placeholder() reads it from threads other than the main one.
     */
    private final Map<UUID, Integer> cache = new ConcurrentHashMap<>();

    public Wins(Plugin plugin) {
        this.plugin = plugin;
        this.key = new NamespacedKey(plugin, "wins");
    }

    public int add(Player player) {
        // A missing value counts as 0, so the first win stores 1.
        int wins = player.getPersistentDataContainer().getOrDefault(key, PersistentDataType.INTEGER, 0) + 1;
        player.getPersistentDataContainer().set(key, PersistentDataType.INTEGER, wins);
        // Updating the cache lets %koth_wins% show the new count without another container read.
        cache.put(player.getUniqueId(), wins);
        return wins;
    }

    public int get(OfflinePlayer player) {
        Integer cached = cache.get(player.getUniqueId());
        return cached != null ? cached : load(player);
    }

    /**
     * The {@code %koth_wins%} value. Off the main thread a cache miss schedules the lookup on the main
     * thread and returns an empty string until a later request finds the value cached.
     */
    public String placeholder(OfflinePlayer player) {
        Integer cached = cache.get(player.getUniqueId());
        if (cached != null) {
            return cached.toString();
        }
        // On the main thread the container is read directly, so the first request already returns
        // a number.
        if (Bukkit.isPrimaryThread()) {
            return String.valueOf(load(player));
        }
        // The scheduled load only fills the cache; this call still answers with an empty string.
        plugin.getServer().getScheduler().runTask(plugin, () -> load(player));
        return "";
    }

    private int load(OfflinePlayer player) {
        // An online player's own container is preferred over the OfflinePlayer's.
        Player online = player.getPlayer();
        int wins = (online != null ? online.getPersistentDataContainer() : player.getPersistentDataContainer())
                .getOrDefault(key, PersistentDataType.INTEGER, 0);
        cache.put(player.getUniqueId(), wins);
        return wins;
    }
}
