// Stand-in for the Bukkit API.
package org.bukkit.map;

import java.awt.Image;
import java.awt.image.BufferedImage;

public class MapCanvas {

    private final BufferedImage image = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);

    public void drawImage(int x, int y, Image picture) {
        // Draws the raw colours, whereas Bukkit converts them to the map palette.
        image.getGraphics().drawImage(picture, x, y, null);
    }

    public BufferedImage getImage() {
        return image;
    }
}
