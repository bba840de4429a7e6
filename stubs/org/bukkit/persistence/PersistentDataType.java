// Stand-in for the Paper API's PersistentDataType: the type of a stored value.
package org.bukkit.persistence;

/**
 * This holds only the complex type, with no conversion methods.
 */
public record PersistentDataType<P, C>(Class<C> type) {

    public static final PersistentDataType<Integer, Integer> INTEGER = new PersistentDataType<>(Integer.class);
}
