// Stand-in for the Paper API's Color: the dust colours the plugin uses.
package org.bukkit;

public enum Color {
    WHITE, LIME, RED
}
