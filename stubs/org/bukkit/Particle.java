// Stand-in for the Paper API's Particle: the coloured dust the plugin draws.
package org.bukkit;

public enum Particle {
    DUST;

    public record DustOptions(Color color, float size) {
    }
}
