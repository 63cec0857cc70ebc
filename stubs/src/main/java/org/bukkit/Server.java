// Stand-in for the Bukkit API: the server, and a console host that loads the
// plug-in as a server does and fires player events from typed lines.
package org.bukkit;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.MapInitializeEvent;
import org.bukkit.map.MapView;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private static final String USAGE = "Type: join NAME [PERMISSION...], chat NAME TEXT, cmd NAME TEXT, interact NAME, move NAME X Y Z, quit NAME, stop";

    private final PluginManager pluginManager = new PluginManager();
    private final Map<Short, MapView> maps = new HashMap<>();
    private final File worldContainer;

    public Server(File worldContainer) {
        this.worldContainer = worldContainer;
        Bukkit.setServer(this);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public File getWorldContainer() {
        return worldContainer;
    }

    /**
     * A missing map is created here and MapInitializeEvent is fired, unlike Bukkit's getMap, which
     * returns null for an id that has no map.
     */
    public MapView getMap(short id) {
        MapView view = maps.get(id);
        if (view == null) {
            view = new MapView(id);
            maps.put(id, view);
            pluginManager.callEvent(new MapInitializeEvent(view));
        }
        return view;
    }

    /**
     * Bukkit's Server has no such method. This builds the main class named in plugin.yml, sets its
     * data folder to plugins/NAME under the world container, and calls onEnable.
     */
    public JavaPlugin enablePlugin() throws ReflectiveOperationException {
        Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        plugin.setDataFolder(new File(worldContainer, "plugins/" + description.get("name")));
        plugin.onEnable();
        return plugin;
    }

    /**
     * A console host that Bukkit lacks. Each line fires one player event, and a move is applied
     * only if the event is not cancelled and no listener teleported the player.
     */
    public static void main(String[] args) throws ReflectiveOperationException {
        Server server = new Server(new File("."));
        server.enablePlugin();
        Map<String, Player> players = new HashMap<>();
        Scanner in = new Scanner(System.in);
        System.out.println(USAGE);
        while (in.hasNextLine()) {
            try {
                String[] words = in.nextLine().trim().split(" +", 3);
                String rest = words.length > 2 ? words[2] : "";
                if (words[0].equals("stop")) {
                    return;
                } else if (words[0].equals("join")) {
                    players.put(words[1], new Player(words[1], rest.split(" +")));
                }
                Player player = words[0].equals("quit") ? players.remove(words[1]) : players.get(words[1]);
                Location from = player.getLocation();
                Location to = from;
                if (words[0].equals("move")) {
                    String[] xyz = rest.split(" +");
                    to = new Location(from.getWorld(), Double.parseDouble(xyz[0]), Double.parseDouble(xyz[1]), Double.parseDouble(xyz[2]), from.getYaw(), from.getPitch());
                }
                Event event = words[0].equals("join") ? new PlayerJoinEvent(player)
                        : words[0].equals("quit") ? new PlayerQuitEvent(player)
                        : words[0].equals("chat") ? new AsyncPlayerChatEvent(player, rest)
                        : words[0].equals("cmd") ? new PlayerCommandPreprocessEvent(player, rest)
                        : words[0].equals("interact") ? new PlayerInteractEvent(player)
                        : words[0].equals("move") ? new PlayerMoveEvent(player, from, to) : null;
                if (event == null) {
                    throw new IllegalArgumentException(words[0]);
                }
                server.pluginManager.callEvent(event);
                System.out.println(words[0] + (event.isCancelled() ? ": cancelled" : ": done"));
                if (!event.isCancelled() && event instanceof AsyncPlayerChatEvent) {
                    System.out.println("<" + words[1] + "> " + rest);
                } else if (!event.isCancelled() && to != from && player.getLocation() == from) {
                    player.setLocation(to);
                    System.out.println(words[1] + " moved to " + to);
                }
            } catch (RuntimeException e) {
                System.out.println(USAGE);
            }
        }
    }
}
