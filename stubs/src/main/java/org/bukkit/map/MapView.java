// Stand-in for the Bukkit API.
package org.bukkit.map;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class MapView {

    public enum Scale {
        FARTHEST
    }

    private final short id;
    private final List<MapRenderer> renderers = new ArrayList<>();
    private Scale scale;

    public MapView(short id) {
        this.id = id;
        // Bukkit's default renderer draws the world terrain, but this default renderer draws
        // nothing.
        renderers.add(new MapRenderer() {
            @Override
            public void render(MapView map, MapCanvas canvas, Player player) {
            }
        });
    }

    public short getId() {
        return id;
    }

    public List<MapRenderer> getRenderers() {
        return new ArrayList<>(renderers);
    }

    public void addRenderer(MapRenderer renderer) {
        renderers.add(renderer);
    }

    public boolean removeRenderer(MapRenderer renderer) {
        return renderers.remove(renderer);
    }

    public void setScale(Scale scale) {
        this.scale = scale;
    }
}
