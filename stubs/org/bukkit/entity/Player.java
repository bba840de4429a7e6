// Stand-in for the Paper API's Player: an online player of the stand-in server. It keeps what it
// is sent (messages, boss bars, dust) so the console and tests can read it back.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends OfflinePlayer implements CommandSender {

    private final String name;
    private Location location;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean dead;
    private boolean op;
    private final List<String> received = new ArrayList<>();
    private final Set<BossBar> bars = new LinkedHashSet<>();
    private final TreeMap<Color, Integer> dust = new TreeMap<>();

    public Player(Server server, String name, Location location) {
        // Offline-mode UUID, so the same name keeps its data across quit and rejoin.
        super(server, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public boolean isDead() {
        return dead;
    }

    public void teleport(Location to) {
        location = to;
    }

    public void setGameMode(GameMode mode) {
        gameMode = mode;
    }

    public void setDead(boolean dead) {
        this.dead = dead;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean hasPermission(String node) {
        return server.permits(node, op);
    }

    @Override
    public void sendMessage(Component message) {
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        received.add(text);
        server.print("[" + name + "] " + text);
    }

    @Override
    public List<String> received() {
        return received;
    }

    @Override
    public void showBossBar(BossBar bar) {
        bars.add(bar);
    }

    @Override
    public void hideBossBar(BossBar bar) {
        bars.remove(bar);
    }

    /** The boss bars this player sees. */
    public Set<BossBar> bars() {
        return bars;
    }

    public <T> void spawnParticle(Particle particle, double x, double y, double z, int count,
            double offsetX, double offsetY, double offsetZ, double extra, T data, boolean force) {
        // Only dust is counted here and nothing is shown, where Paper sends the particles to the
        // client.
        if (data instanceof Particle.DustOptions options) {
            dust.merge(options.color(), count, Integer::sum);
        }
    }

    /** The dust particles sent since the last call, counted by colour. */
    public TreeMap<Color, Integer> takeDust() {
        TreeMap<Color, Integer> sent = new TreeMap<>(dust);
        dust.clear();
        return sent;
    }
}
