// Stand-in for PlaceholderAPI's PlaceholderExpansion: answers the placeholders of one identifier
// once registered.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    /** The value of {@code %<identifier>_<params>%}, or null when not handled. */
    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }

    public boolean register() {
        return PlaceholderAPI.EXPANSIONS.putIfAbsent(getIdentifier(), this) == null;
    }

    public void unregister() {
        PlaceholderAPI.EXPANSIONS.remove(getIdentifier(), this);
    }
}
