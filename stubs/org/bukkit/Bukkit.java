// Stand-in for the Paper API's Bukkit: the static view of the running stand-in server.
package org.bukkit;

public final class Bukkit {

    static Server server;

    private Bukkit() {
    }

    /** True on the server's tick thread only. */
    public static boolean isPrimaryThread() {
        return server != null && Thread.currentThread() == server.primaryThread;
    }
}
