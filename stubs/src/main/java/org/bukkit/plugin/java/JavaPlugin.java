// Stand-in for the Bukkit API.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class JavaPlugin {

    private File dataFolder;

    public void onEnable() {
    }

    public File getDataFolder() {
        return dataFolder;
    }

    /** Called by the host before onEnable. */
    public void setDataFolder(File dataFolder) {
        this.dataFolder = dataFolder;
    }

    public void saveResource(String resourcePath, boolean replace) {
        File file = new File(dataFolder, resourcePath);
        if (replace || !file.exists()) {
            file.getParentFile().mkdirs();
            // A missing resource gives a NullPointerException here, where Bukkit throws
            // IllegalArgumentException.
            try (InputStream in = getClass().getClassLoader().getResourceAsStream(resourcePath)) {
                Files.deleteIfExists(file.toPath());
                Files.copy(in, file.toPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
