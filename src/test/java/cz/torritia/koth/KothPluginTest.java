/*
 * Drives KothPlugin end to end through a Server built on a temporary folder. Each test loads the
 * plugin, swaps in a hand-moved clock, joins alice as an operator and bob as a plain player, then
 * types commands as the console or a player and compares what that sender was told. seconds()
 * moves the clock 50 ms per server tick, so event timers, the schedule and placeholder countdowns
 * come out exact. The arena hill that hill() builds covers blocks 10 to 14 on x and z, and tests
 * teleport players into or out of it.
 */
package cz.torritia.koth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs, through the plugin as the stand-in server loads it from plugin.yml. */
class KothPluginTest {

    /**
     * JUnit gives each test a new empty folder, so every test starts with no config.yml,
     * messages.yml or arenas.yml, and enable writes them afresh.
     */
    @TempDir
    Path folder;

    private Server server;
    private KothPlugin plugin;
    /**
     * Starts 30 seconds before 12:00 UTC, so a schedule entry at 12:01 is 90 seconds away and a
     * 1-minute announcement for it comes after 30.
     */
    private final TestClock clock = new TestClock("2026-12-16T11:59:30Z");
    private final Logger logger = Logger.getLogger("KOTH");
    private final LogLines logHandler = new LogLines();
    private final List<String> log = logHandler.lines;
    private Player alice;
    private Player bob;

    @BeforeEach
    void start() throws Exception {
        // Added before the plugin loads, so warnings written during enable, such as one for a
        // broken config.yml, are caught too.
        logger.addHandler(logHandler);
        load();
    }

    @AfterEach
    void stop() {
        // The plugin is disabled before the handler is removed, so messages logged while disabling
        // still land in log. Logger.getLogger returns the same named logger in every test, so
        // without the removal each test's handler would keep collecting.
        server.disablePlugin();
        logger.removeHandler(logHandler);
    }

    private void load() throws Exception {
        server = new Server(folder.toFile());
        // A new Server on every load, but on the same folder, so a load after disablePlugin reads
        // the files the previous run left.
        plugin = (KothPlugin) server.loadPlugin();
        // Set before anything ticks, so every timer the plugin starts is measured against the test
        // clock.
        plugin.useClock(clock);
        alice = server.join("alice");
        // Only alice is an operator; the gating test relies on bob lacking the admin subcommands.
        alice.setOp(true);
        bob = server.join("bob");
    }

    private File file(String name) {
        return new File(plugin.getDataFolder(), name);
    }

    /** What the sender is told while the line runs. */
    private String run(CommandSender sender, String line) {
        // Cleared first so that only the replies to this line come back. A reply of several
        // messages is joined with newlines, which the reload test expects.
        sender.received().clear();
        server.dispatchCommand(sender, line);
        return String.join("\n", sender.received());
    }

    private String console(String line) {
        return run(server.getConsoleSender(), line);
    }

    private void seconds(double seconds) {
        // Twenty ticks per second, with the clock moved before each tick so the plugin sees the
        // new time; seconds(1.5) runs 30 ticks.
        for (int tick = 0; tick < seconds * 20; tick++) {
            clock.advance(Duration.ofMillis(50));
            server.tick();
        }
    }

    private void tp(Player player, double x, double z) {
        player.teleport(new Location(server.getWorld("world"), x, 64, z));
    }

    private String papi(String text) {
        // Resolved for alice, so per-player values such as %koth_wins% are hers.
        return PlaceholderAPI.setPlaceholders(alice, text);
    }

    /** hill spans x and z 10 to 14 in world; config.yml holds {@code settings} and is reloaded. */
    private void hill(String settings) throws IOException {
        Files.writeString(file("config.yml").toPath(), settings);
        // The reload must succeed, or the arena below would be built on the previous config.
        assertEquals("[KOTH] KOTH reloaded.", console("koth reload"));
        console("koth create hill");
        tp(alice, 10, 10);
        // pos1 is the block at 10, 64, 10 and pos2 the block at 14, 64, 14, since 14.9 floors to
        // 14. alice then goes back to 0, 0, outside the arena.
        run(alice, "koth pos1 hill");
        tp(alice, 14.9, 14.9);
        run(alice, "koth pos2 hill");
        tp(alice, 0, 0);
    }

    private BossBar bar(Player player) {
        return player.bars().stream().findFirst().orElse(null);
    }

    @Test
    void enableWritesTheFilesAndRunsOnDefaultsWhileOneIsBroken() throws Exception {
        // The first enable wrote the default config.yml and messages.yml.
        assertTrue(Files.readString(file("config.yml").toPath()).contains("capture-time: 180"));
        assertTrue(file("messages.yml").exists());
        assertEquals("[KOTH] Arena hill created. Set its corners with /koth pos1 and /koth pos2.",
                console("koth create hill"));
        assertEquals("[KOTH] No KOTH is scheduled.", console("koth next"));
        assertEquals("false", papi("%koth_active%"));

        server.disablePlugin();
        // Both files are replaced while the plugin is off: config.yml with YAML that does not
        // parse, and messages.yml with one edited message.
        Files.writeString(file("config.yml").toPath(), "capture-time: [");
        Files.writeString(file("messages.yml").toPath(), "status-idle: edited");
        load();
        // The broken file is left as written, a warning is logged, and the default capture time of
        // 180 s is used.
        assertEquals("capture-time: [", Files.readString(file("config.yml").toPath()));
        assertTrue(log.stream().anyMatch(line -> line.startsWith("Could not load config.yml: ")));
        assertEquals(Duration.ofSeconds(180), plugin.config().captureTime());
        // While the broken load stands, changes are refused, and the status reply is still the
        // default idle text rather than the edited one.
        assertEquals("[KOTH] arenas.yml did not load; fix it and run /koth reload first.", console("koth create other"));
        assertEquals("[KOTH] No KOTH is running.", console("koth"));

        Files.writeString(file("config.yml").toPath(), "capture-time: 5");
        console("koth reload");
        assertEquals(Duration.ofSeconds(5), plugin.config().captureTime());
        // The edited status-idle message has no prefix, so the whole reply is edited. hill,
        // created before the restart, is still listed.
        assertEquals("edited", console("koth"));
        assertEquals("[KOTH] Arenas: hill", console("koth list"));
    }

    @Test
    void statusShowsIdleOrTheRunningEvent() throws IOException {
        hill("capture-time: 90");
        assertEquals("[KOTH] No KOTH is running.", run(bob, "koth"));
        console("koth start hill");
        seconds(1);
        // Times round up. One second into a 15-minute event, 899 s remain, shown as 14:59; with no
        // capper, the full 90 s capture remains.
        assertEquals("[KOTH] KOTH on hill: capper nobody, capture 1:30 left, event 14:59 left.", run(bob, "koth"));
        tp(bob, 12, 12);
        seconds(1);
        // bob has held the zone for at most a second, so just under 90 s remain, which rounds up
        // to 1:30 again.
        assertEquals("[KOTH] KOTH on hill: capper bob, capture 1:30 left, event 14:58 left.", run(bob, "koth"));
        assertEquals("[KOTH] KOTH on hill: capper bob, capture 1:30 left, event 14:58 left.", run(bob, "koth status"));
    }

    @Test
    void nextShowsTheNextScheduledStartInTheTimezone() throws IOException {
        hill("timezone: Europe/Prague\nschedule: ['DAILY 18:00 hill', 'THU 12:30 hill']");
        // Europe/Prague is one hour ahead of UTC at the clock's instant, so it is 12:59:30 there.
        // The daily 18:00 entry comes 5:00:30 later, before the Thursday one.
        assertEquals("[KOTH] Next KOTH: hill at 2026-12-16 18:00 (in 5:00:30).", run(bob, "koth next"));
    }

    @Test
    void createRefusesABadOrExistingNameAndSaves() throws IOException {
        console("koth create hill");
        assertEquals("[KOTH] Arena names are 1 to 32 letters, digits, _ or -.", console("koth create a.b"));
        // Names clash regardless of case, and the refused attempts leave the saved hill entry
        // empty.
        assertEquals("[KOTH] Arena hill already exists.", console("koth create HILL"));
        assertTrue(Files.readString(file("arenas.yml").toPath()).contains("hill: {}"));
    }

    @Test
    void deleteRefusesAnUnknownOrRunningArenaAndSaves() throws IOException {
        hill("");
        assertEquals("[KOTH] There is no arena nope.", console("koth delete nope"));
        console("koth start hill");
        // Arena lookup ignores case, and an arena that is running cannot be deleted.
        assertEquals("[KOTH] Arena hill is running an event; stop it first.", console("koth delete HILL"));
        console("koth stop");
        assertEquals("[KOTH] Arena hill deleted.", console("koth delete hill"));
        assertFalse(Files.readString(file("arenas.yml").toPath()).contains("hill"));
    }

    @Test
    void posSetsTheCornerAtThePlayersBlockAndClearsOneInAnotherWorld() throws IOException {
        console("koth create hill");
        assertEquals("[KOTH] Only players can do that.", console("koth pos1 hill"));
        tp(alice, -0.5, 3.2);
        // Coordinates floor to the block: -0.5 becomes -1 and 3.2 becomes 3, at y 64.
        assertEquals("[KOTH] pos1 of hill set to -1 64 3 in world.", run(alice, "koth pos1 hill"));
        alice.teleport(new Location(server.getWorld("world_nether"), 1, 2, 3));
        // Setting a corner in another world moves the arena to that world and drops pos1, as info
        // and arenas.yml then show.
        assertEquals("[KOTH] pos2 of hill set to 1 2 3 in world_nether; the other corner was in another world and is cleared.",
                run(alice, "koth pos2 hill"));
        assertEquals("[KOTH] hill: world world_nether, pos1 not set, pos2 1 2 3", console("koth info hill"));
        assertTrue(Files.readString(file("arenas.yml").toPath()).contains("world: world_nether"));
    }

    @Test
    void listAndInfoShowTheArenas() {
        assertEquals("[KOTH] No arenas yet.", console("koth list"));
        console("koth create hill");
        console("koth create Peak");
        // The list keeps creation order and each name's own case.
        assertEquals("[KOTH] Arenas: hill, Peak", console("koth list"));
        assertEquals("[KOTH] hill: world not set, pos1 not set, pos2 not set", console("koth info HILL"));
    }

    @Test
    void startRefusesWhatCannotRunAndAnnounces() throws IOException {
        hill("");
        console("koth create empty");
        assertEquals("[KOTH] There is no arena nope.", console("koth start nope"));
        assertEquals("[KOTH] Arena empty needs a world and both corners.", console("koth start empty"));
        // arenas.yml is overwritten with only far, so after the reload hill is gone; that is why
        // hill() runs again below.
        Files.writeString(file("arenas.yml").toPath(), "arenas: {far: {world: moon, pos1: [0, 0, 0], pos2: [1, 1, 1]}}");
        console("koth reload");
        assertEquals("[KOTH] World moon of arena far is not loaded.", console("koth start far"));
        hill("");
        // The default capture time is three minutes, and the start announcement is the first
        // message bob received.
        assertEquals("[KOTH] KOTH on hill has started! Hold the zone for 3:00 to win.", console("koth start hill"));
        assertEquals("[KOTH] KOTH on hill has started! Hold the zone for 3:00 to win.", bob.received().get(0));
        // Only one event runs at a time, and the refusal names the arena already running, not the
        // one asked for.
        assertEquals("[KOTH] A KOTH is already running on hill.", console("koth start far"));
    }

    @Test
    void stopEndsTheEventOrSaysNoneRuns() throws IOException {
        assertEquals("[KOTH] No KOTH is running.", console("koth stop"));
        hill("");
        console("koth start hill");
        seconds(1);
        assertEquals("[KOTH] The KOTH on hill was stopped.", console("koth stop"));
        assertEquals(null, bar(alice));
        assertEquals("[KOTH] No KOTH is running.", console("koth"));
    }

    @Test
    void reloadStopsTheEventAndKeepsTheStateWhenAFileIsBroken() throws IOException {
        hill("capture-time: 30");
        console("koth start hill");
        Files.writeString(file("arenas.yml").toPath(), "arenas: [");
        // Reload stops the running event before it reads the files. When arenas.yml fails, the
        // previous capture time and arenas stay in force.
        assertTrue(console("koth reload").startsWith("[KOTH] The KOTH on hill was stopped.\n[KOTH] Reload failed: arenas.yml: "));
        assertEquals("[KOTH] No KOTH is running.", console("koth"));
        assertEquals(Duration.ofSeconds(30), plugin.config().captureTime());
        assertEquals("[KOTH] Arenas: hill", console("koth list"));
    }

    @Test
    void theCommandAndAdminSubcommandsAreGatedAndArenasComplete() {
        console("koth create hill");
        // A sender that fails every permission check and records what it is sent.
        CommandSender nobody = new CommandSender() {
            private final List<String> received = new ArrayList<>();

            @Override
            public boolean hasPermission(String node) {
                return false;
            }

            @Override
            public void sendMessage(Component message) {
                received.add(message.toString());
            }

            @Override
            public List<String> received() {
                return received;
            }
        };
        // Without permission, even the koth command itself is neither completed nor run.
        assertEquals(List.of(), server.complete(nobody, "k"));
        assertFalse(server.dispatchCommand(nobody, "koth"));
        assertEquals(List.of("koth"), server.complete(bob, "k"));
        // A plain player is offered only status and next; admin literals are hidden from
        // completion and unknown when typed.
        assertEquals(List.of("status", "next"), server.complete(bob, "koth "));
        assertEquals("Unknown or incomplete command: koth list", run(bob, "koth list"));
        // Literals come back in the order the plugin registered them, filtered by the typed
        // prefix.
        assertEquals(List.of("status", "start", "stop"), server.complete(alice, "koth st"));
        // Arena names complete whatever case is typed, while create, which takes a new name,
        // suggests nothing.
        assertEquals(List.of("hill"), server.complete(alice, "koth info HI"));
        assertEquals(List.of(), server.complete(alice, "koth create h"));
    }

    @Test
    void theRunningEventCountsCapturesContestsAndEnds() throws IOException {
        // A 3-second capture, a 1-minute event limit, a bar shown only to players in the arena's
        // world, and two rewards, of which the second fails.
        hill("capture-time: 3\nmax-duration: 1\nbossbar:\n  visible-to: world\nrewards: ['/op %player%', 'give %player% x']");
        Player carol = server.join("carol");
        carol.teleport(new Location(server.getWorld("world_nether"), 12, 64, 12));
        console("koth start hill");
        seconds(1);
        // The bar is white while nobody captures. carol is in world_nether, so she gets no bar.
        assertEquals(BossBar.Color.WHITE, bar(alice).color());
        assertEquals(null, bar(carol));
        tp(alice, 12, 12);
        seconds(1);
        // Index 0 is the start announcement, so the capture message is bob's second.
        assertEquals("[KOTH] alice is capturing hill.", bob.received().get(1));
        // The bar is green while one player captures and red while the zone is contested.
        assertEquals(BossBar.Color.GREEN, bar(bob).color());
        assertEquals(Color.LIME, alice.takeDust().lastKey());
        tp(bob, 12, 12);
        seconds(1);
        assertEquals("[KOTH] hill is contested!", bob.received().get(2));
        assertEquals(BossBar.Color.RED, bar(alice).color());
        // Two more contested seconds do not finish alice's 3-second capture, because a contest
        // pauses it.
        seconds(2);
        tp(alice, 0, 0);
        seconds(1);
        // When alice leaves, bob becomes capper and his capture starts from zero.
        assertEquals("[KOTH] bob is capturing hill.", bob.received().get(3));
        // 14.9 floors to block 14, still inside, and three seconds there complete the capture.
        tp(bob, 14.9, 14.9);
        seconds(3);
        assertEquals("[KOTH] bob has won the KOTH on hill!", alice.received().get(alice.received().size() - 1));
        assertEquals(1, plugin.wins().get(bob));
        // The '/op %player%' reward ran with the slash dropped and bob filled in, so bob now
        // passes the koth.admin check. The failing give line was logged without stopping anything.
        assertTrue(bob.hasPermission("koth.admin"));
        assertTrue(log.contains("Reward command failed or does not exist: give bob x"));
        // The bar is removed once the event is won.
        assertEquals(null, bar(bob));

        tp(bob, 0, 0);
        console("koth start hill");
        // With nobody in the zone, 61 seconds outlasts the 1-minute limit, so the event ends
        // without a winner.
        seconds(61);
        assertTrue(console("koth").endsWith("No KOTH is running."));
        assertTrue(alice.received().contains("[KOTH] The KOTH on hill ended without a winner."));
    }

    @Test
    void aCapperWhoQuitsOrDiesLosesTheCapture() throws IOException {
        hill("");
        console("koth start hill");
        tp(alice, 12, 12);
        seconds(1);
        // A capper who dies is dropped at once, without waiting for a tick.
        server.kill(alice);
        assertTrue(console("koth").contains("capper nobody"));
        tp(bob, 12, 12);
        seconds(1);
        assertTrue(console("koth").contains("capper bob"));
        // Quitting removes the player's bar and drops them as capper, again without a tick.
        server.quit(bob);
        assertEquals(null, bar(bob));
        assertTrue(console("koth").contains("capper nobody"));
    }

    @Test
    void theScheduleAnnouncesStartsAndSkips() throws IOException {
        // Three entries at 12:01 with a 1-minute announcement: nope names no arena, and hill
        // appears twice.
        hill("timezone: UTC\nannounce-before: [1]\nschedule: ['DAILY 12:01 nope', 'DAILY 12:01 hill', 'DAILY 12:01 hill']");
        seconds(29);
        // After 29 s it is 11:59:59, just before the 12:00 announcement time.
        assertEquals(List.of(), bob.received());
        seconds(1);
        // Each of the three entries is announced at 12:00, filling indices 0 to 2.
        assertEquals("[KOTH] KOTH on nope starts in 1 min.", bob.received().get(0));
        seconds(60);
        // At 12:01, nope fails and its command reply is logged, the first hill entry starts at
        // index 3, and the second is skipped because hill is already running.
        assertEquals("[KOTH] KOTH on hill has started! Hold the zone for 3:00 to win.", bob.received().get(3));
        assertTrue(log.contains("Scheduled KOTH on 'nope' not started: [KOTH] There is no arena nope."));
        assertTrue(log.contains("Scheduled KOTH on 'hill' skipped: an event is already running on 'hill'"));
    }

    @Test
    void placeholdersShowTheEventAndTheWins() throws IOException {
        hill("capture-time: 2\nschedule: ['DAILY 13:00 hill']\ntimezone: UTC");
        // While idle, active is false, arena and time left are empty, and the next start at 13:00
        // is 1:00:30 after 11:59:30.
        assertEquals("false   1:00:30", papi("%koth_active% %koth_arena% %koth_time_left% %koth_next_start%"));
        console("koth start hill");
        tp(alice, 12, 12);
        seconds(1.5);
        // Here time_left is the capture time left, not the event's: 1 s of the 2-second capture
        // remains, progress reads 50, and wins stays 0 until the capture completes.
        assertEquals("true hill alice 50 0:01 0", papi("%koth_active% %koth_arena% %koth_capper% %koth_progress% %koth_time_left% %koth_wins%"));
        seconds(1);
        assertEquals("1", papi("%koth_wins%"));
        server.quit(alice);
        alice = server.join("alice");
        // The win count survives a quit and rejoin.
        assertEquals("1", papi("%koth_wins%"));
    }

    @Test
    void disableEndsTheEventAndUnregistersThePlaceholders() throws Exception {
        hill("");
        console("koth start hill");
        seconds(1);
        server.disablePlugin();
        assertEquals(null, bar(alice));
        // Unregistered placeholders are left in the text unreplaced.
        assertEquals("%koth_active%", papi("%koth_active%"));
        // Loaded again so the @AfterEach stop has a running plugin to disable.
        load();
    }
}
