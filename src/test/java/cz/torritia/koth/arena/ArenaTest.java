/*
 * Checks Arena's block box. contains floors coordinates to blocks and compares world names,
 * withPos replaces one corner and drops the other when the world changes, and load and save
 * round-trip through a YAML arenas section while warning about bad entries.
 */
package cz.torritia.koth.arena;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class ArenaTest {

    /**
     * The corners are given max first, then min; the box covers blocks 0 to 2 on each axis.
     */
    private final Arena arena = new Arena("hill", "world", new Arena.BlockPos(2, 0, 2), new Arena.BlockPos(0, 2, 0));

    @Test
    void containsFloorsToBlocksAndReachesTheHeadroom() {
        // 2.9 floors to block 2, inside. y 4.9 still counts although the top corner is at y 2,
        // while y 5 does not, so there are two blocks of headroom above the box.
        assertTrue(arena.contains("world", 2.9, 4.9, 0));
        assertFalse(arena.contains("world", -0.1, 1, 1));
        assertFalse(arena.contains("world", 1, 5, 1));
        assertFalse(arena.contains("nether", 1, 1, 1));
    }

    @Test
    void aCornerInAnotherWorldClearsTheOther() {
        assertEquals(arena.pos1(), arena.withPos(2, "world", new Arena.BlockPos(5, 5, 5)).pos1());
        // In the same world pos1 is kept; in another world the arena takes the new world and pos1
        // becomes null.
        Arena moved = arena.withPos(2, "nether", new Arena.BlockPos(5, 5, 5));
        assertNull(moved.pos1());
        assertEquals("nether", moved.world());
    }

    @Test
    void saveWritesWhatLoadReadsAndABadCornerIsDropped() {
        List<String> warnings = new ArrayList<>();
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(new StringReader(
                "arenas: {Hill: {world: world, pos1: [2, 0, 2], pos2: [1, 2]}, 'a b': {}, flat: 3}"));
        Map<String, Arena> loaded = Arena.load(yaml, warnings::add);
        // Three warnings, for pos2 with two numbers, the name 'a b', and flat, which is not a
        // section. Hill survives with its capitalised name and only pos1.
        assertEquals(List.of(new Arena("Hill", "world", new Arena.BlockPos(2, 0, 2), null)), List.copyOf(loaded.values()));
        assertEquals(3, warnings.size());
        // Putting under key hill replaces Hill, so the map is keyed by lower-cased name, and after
        // save, load returns only the new arena.
        loaded.put("hill", arena);
        Arena.save(yaml, loaded.values());
        assertEquals(Map.of("hill", arena), Arena.load(yaml, warnings::add));
    }
}
