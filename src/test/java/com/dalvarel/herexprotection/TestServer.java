/*
 * Starts one server per JVM when the class loads and enables the plugin from plugin.yml into a
 * fresh folder under target. It offers helpers the tests share: players with run-unique names,
 * join and other events fired through the plugin manager, and the loaded "config" file with its
 * colour-translated messages.
 */
package com.dalvarel.herexprotection;

import com.dalvarel.herexprotection.config.ConfigManager;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerJoinEvent;

public final class TestServer {

    /** Names and folders are new at each run, as the database keeps the rows of earlier runs. */
    private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

    /**
     * This is target/server-RUN/plugins/ followed by the name given in plugin.yml, as set by
     * Server.enablePlugin.
     */
    public static final File DATA_FOLDER;

    static {
        try {
            // This runs in the static initializer, so the first test that touches TestServer
            // enables the plugin and every later test shares its state. A reflection failure
            // becomes IllegalStateException, which makes class initialization fail.
            DATA_FOLDER = new Server(new File("target/server-" + RUN)).enablePlugin().getDataFolder();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static TestPlayer player(String name, String... permissions) {
        // The RUN suffix, base-36 milliseconds, makes the name and therefore the name-derived UUID
        // unique to this run. For example, "alice" becomes alice followed by that suffix.
        return new TestPlayer(name + RUN, permissions);
    }

    public static TestPlayer join(String name, String... permissions) {
        TestPlayer player = player(name, permissions);
        // The join is fired before the player is returned, so the plugin's join handling has
        // already run when the test sees the player.
        call(new PlayerJoinEvent(player));
        return player;
    }

    public static <T extends Event> T call(T event) {
        return Bukkit.getPluginManager().callEvent(event);
    }

    public static FileConfiguration config() {
        return ConfigManager.getInstance().getConfig("config").getConfiguration();
    }

    public static String message(String path) {
        // This throws NullPointerException when the path is missing, because getString then gives
        // null.
        return ChatColor.translateAlternateColorCodes('&', config().getString(path));
    }

    public static class TestPlayer extends Player {

        /**
         * Only the latest message is kept, so tests must assert right after the event that sends
         * it.
         */
        public String lastMessage;

        TestPlayer(String name, String... permissions) {
            super(name, permissions);
        }

        @Override
        public void sendMessage(String message) {
            super.sendMessage(message);
            lastMessage = message;
        }
    }
}
