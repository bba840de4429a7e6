package cz.torritia.koth.arena;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.bukkit.configuration.ConfigurationSection;

/**
 * A named KOTH arena: the block box between two corners, in one world. It also carries
 * the occupancy rule.
 *
 * <p>An arena is {@link #complete() complete} when it has a world and both corners.
 *
 * <p>{@code pos1}/{@code pos2} are the corners as written, in either order.
 *
 * <p><b>Immutable</b>. An edit is a new value that replaces the old one in the registry.
 *
 * <p>{@code arenas.yml} format:
 *
 *     arenas:
 *       an-arena:
 *         world: central
 *         pos1: [ 139, 161, -9  ]
 *         pos2: [ 152, 176, 26  ]
 *
 * <p>Other keys are ignored by {@link #load}.
 */
public record Arena(String name, String world, BlockPos pos1, BlockPos pos2)
{
    /**
     * How many blocks above the highest corner still count as inside the arena.
     */
    public static final int HEADROOM = 2;

    /**
     * One to 32 letters, digits, underscores or hyphens; no dots, so a name is always a single
     * YAML key and never a nested path.
     */
    private static final Pattern NAME = Pattern.compile("[A-Za-z0-9_-]{1,32}");

    public record BlockPos(int x, int y, int z)
    {

        @Override
        public String toString()
        {
            return x + " " + y + " " + z;
        }
    }

    /**
     * A point in a world, used for the outline markers.
     */
    public record Point(double x, double y, double z)
    {
    }

    /**
     * Where the markers stand: about one point per {@code spacing} blocks around the edge of the
     * same footprint {@link #contains} judges, just above the arena's lowest layer.
     */
    public List<Point> outline(double spacing)
    {
        if (!complete())
        {
            return List.of();
        }
        double x1 = Math.min(pos1.x, pos2.x);
        // Plus one so the edge lies on the far face of the last block. Example: corners at x 139
        // and 152 give edges 139 and 153, 14 blocks wide.
        double x2 = Math.max(pos1.x, pos2.x) + 1;
        double z1 = Math.min(pos1.z, pos2.z);
        double z2 = Math.max(pos1.z, pos2.z) + 1;
        // Just above the floor of the lowest block layer.
        double y = Math.min(pos1.y, pos2.y) + 0.1;

        // Listed around the perimeter, so side i runs from corner i to corner i + 1, and the last
        // side wraps to the first.
        double[][] corners = {{x1, z1}, {x2, z1}, {x2, z2}, {x1, z2}};
        List<Point> points = new ArrayList<>();
        for (int side = 0; side < 4; side++)
        {
            double[] from = corners[side];
            double[] to = corners[(side + 1) % 4];
            // Rounded to the nearest count, at least one point per side.
            int steps = Math.max(1, (int) Math.round(
                    (Math.abs(to[0] - from[0]) + Math.abs(to[1] - from[1])) / spacing));
            // Stops before the end corner, which starts the next side, so corners are not doubled.
            // Example: a 14-block side at spacing 2 gives 7 points.
            for (int i = 0; i < steps; i++)
            {
                points.add(new Point(from[0] + (to[0] - from[0]) * i / steps, y,
                        from[1] + (to[1] - from[1]) * i / steps));
            }
        }
        return points;
    }

    /**
     * Whether a point lies within {@code range} of the footprint, measured horizontally; a point
     * inside it is at distance zero.
     */
    public boolean near(String worldName, double x, double z, double range)
    {
        if (!complete() || !world.equals(worldName))
        {
            return false;
        }
        // Distance outside the span from min to max + 1, zero inside. Example: span 139 to 153, x
        // 156 gives 3, x 150 gives 0.
        double dx = Math.max(0, Math.max(Math.min(pos1.x, pos2.x) - x, x - (Math.max(pos1.x, pos2.x) + 1)));
        double dz = Math.max(0, Math.max(Math.min(pos1.z, pos2.z) - z, z - (Math.max(pos1.z, pos2.z) + 1)));
        return dx * dx + dz * dz <= range * range;
    }

    public static boolean validName(String name)
    {
        return NAME.matcher(name).matches();
    }

    public boolean complete()
    {
        return world != null && pos1 != null && pos2 != null;
    }

    // Coordinates are floored to block cells, so `30.7` is in cell 30, and the box reaches
    // HEADROOM blocks above the highest corner.
    public boolean contains(String worldName, double x, double y, double z)
    {
        if (!complete() || !world.equals(worldName))
        {
            return false;
        }
        // floor, not a cast, so -0.5 is cell -1 rather than 0.
        int bx = (int) Math.floor(x);
        int by = (int) Math.floor(y);
        int bz = (int) Math.floor(z);
        // Example: corners at y 161 and 176 cover cells 161 to 178 with the headroom.
        return bx >= Math.min(pos1.x, pos2.x) && bx <= Math.max(pos1.x, pos2.x)
                && by >= Math.min(pos1.y, pos2.y) && by <= Math.max(pos1.y, pos2.y) + HEADROOM
                && bz >= Math.min(pos1.z, pos2.z) && bz <= Math.max(pos1.z, pos2.z);
    }

    public Arena withPos(int which, String newWorld, BlockPos pos)
    {
        // A corner from another world cannot belong to this arena, so the stale one is dropped.
        boolean sameWorld = newWorld.equals(world);
        // which == 1 replaces pos1; any other value replaces pos2. A new world, or an arena with
        // no world yet, keeps no other corner.
        BlockPos other = sameWorld ? (which == 1 ? pos2 : pos1) : null;
        return which == 1
                ? new Arena(name, newWorld, pos, other)
                : new Arena(name, newWorld, other, pos);
    }

    public static Map<String, Arena> load(ConfigurationSection root, Consumer<String> warn)
    {
        // Same ordering as the plugin's registry, so a loaded map replaces it without changing
        // lookups.
        Map<String, Arena> arenas = new ConcurrentSkipListMap<>(String.CASE_INSENSITIVE_ORDER);
        ConfigurationSection section = root.getConfigurationSection("arenas");
        if (section == null)
        {
            return arenas;
        }
        for (String name : section.getKeys(false))
        {
            ConfigurationSection arena = section.getConfigurationSection(name);
            // Also rejects a key holding a plain value instead of a section.
            if (arena == null || !validName(name))
            {
                warn.accept("arenas.yml: arena '" + name + "' is invalid, skipped");
                continue;
            }
            // A missing world or corner is kept as null, leaving the arena incomplete rather than
            // skipped.
            arenas.put(name, new Arena(name, arena.getString("world"),
                    point(arena, "pos1", warn), point(arena, "pos2", warn)));
        }
        return arenas;
    }

    /**
     * A corner that fails to parse is dropped and warned about rather than failing the load;
     * the arena is then incomplete.
     */
    private static BlockPos point(ConfigurationSection arena, String key, Consumer<String> warn)
    {
        // An absent key is silent; only a present but malformed one is warned about.
        if (!arena.contains(key))
        {
            return null;
        }
        List<Integer> xyz = arena.getIntegerList(key);
        if (xyz.size() != 3)
        {
            warn.accept("arenas.yml: " + arena.getName() + "." + key
                    + " must be [x, y, z], point removed");
            return null;
        }
        return new BlockPos(xyz.get(0), xyz.get(1), xyz.get(2));
    }

    /**
     * Writes the format {@link #load} reads.
     */
    public static void save(ConfigurationSection root, Collection<Arena> arenas)
    {
        root.set("arenas", null); // Deleted arenas must not linger below the rewrite.
        ConfigurationSection section = root.createSection("arenas");
        for (Arena arena : arenas)
        {
            ConfigurationSection out = section.createSection(arena.name());
            // A null world removes the key, so an incomplete arena is written without one.
            out.set("world", arena.world());
            if (arena.pos1() != null)
            {
                out.set("pos1", List.of(arena.pos1().x, arena.pos1().y, arena.pos1().z));
            }
            if (arena.pos2() != null)
            {
                out.set("pos2", List.of(arena.pos2().x, arena.pos2().y, arena.pos2().z));
            }
        }
    }
}
