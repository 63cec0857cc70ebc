// Stand-in for the Bukkit API.
package org.bukkit.entity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.map.MapCanvas;
import org.bukkit.map.MapView;

public class Player {

    private final String name;
    private final List<String> permissions;
    private final PlayerInventory inventory = new PlayerInventory();
    private Location location = new Location(new World(), 0.5, 64, 0.5, 0, 0);

    public Player(String name, String... permissions) {
        this.name = name;
        this.permissions = Arrays.asList(permissions);
    }

    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public boolean hasPermission(String permission) {
        // Only the names passed in count, whereas Bukkit also grants permissions through op status
        // and permission defaults.
        return permissions.contains(permission);
    }

    public void sendMessage(String message) {
        System.out.println(name + " <- " + message);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public void sendMap(MapView map) {
        MapCanvas canvas = new MapCanvas();
        // Every renderer draws, and the result is written as a PNG under maps/ instead of being
        // sent to a client.
        map.getRenderers().forEach(renderer -> renderer.render(map, canvas, this));
        File file = new File(Bukkit.getServer().getWorldContainer(), "maps/map_" + map.getId() + ".png");
        file.getParentFile().mkdirs();
        try {
            ImageIO.write(canvas.getImage(), "png", file);
            System.out.println(name + " <- map " + file.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public boolean teleport(Location location) {
        this.location = location;
        System.out.println(name + " teleported to " + location);
        return true;
    }
}
