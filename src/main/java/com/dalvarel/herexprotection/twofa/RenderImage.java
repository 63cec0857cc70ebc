/*
 * Draws a player's authenticator setup QR code onto a map: render builds a chart-service URL
 * carrying an otpauth TOTP link from the player name, the settings.servername value and the
 * player's secret with spaces removed. It then downloads the image and paints it at the image's
 * origin. If the download fails or the data is not a readable image, nothing is drawn.
 */
package com.dalvarel.herexprotection.twofa;

import com.dalvarel.herexprotection.config.ConfigManager;
import com.dalvarel.herexprotection.handler.DataHandler;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

import org.bukkit.entity.Player;
import org.bukkit.map.MapCanvas;
import org.bukkit.map.MapRenderer;
import org.bukkit.map.MapView;

public class RenderImage extends MapRenderer {

    @Override
    public void render(MapView mapView, MapCanvas mapCanvas, Player player) {
        //Draw the image on the map
        BufferedImage img = null;
        try {
            String URLString = "https://www.google.com/chart?chs=127x127&chld=M%7C0&cht=qr&chl=otpauth://totp/" + player.getName() + "@" +  ConfigManager.getInstance().getConfig("config").getConfiguration().getString("settings.servername") + "%3Fsecret=" + DataHandler.getInstance().getPlayer2faSecret(player).replace(" ", "");
            URL url = new URL(URLString);
            img = ImageIO.read(url);
            if (img == null) {
                return;
            }
            img.getScaledInstance(10, 10, 0);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (img == null) {
            return;
        }

        mapView.setScale(MapView.Scale.FARTHEST);
        mapCanvas.drawImage(img.getMinX(), img.getMinY(), img);
    }
}
