/*
 * Wraps one YAML file in the plugin's data folder. saveDefault copies the bundled resource of the
 * same name there only if the file is missing, then loads it. getConfiguration returns null until
 * that load has happened, and saveConfig writes the in-memory state back.
 */
package com.dalvarel.herexprotection.config;

import com.dalvarel.herexprotection.HerexProtection;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class Config {

    private final String fileName;
    private FileConfiguration configuration;

    public Config(String fileName) {
        this.fileName = fileName;
    }

    private File getFile() {
        return new File(HerexProtection.getInstance().getDataFolder(), fileName);
    }

    public void saveDefault() {
        if (!getFile().exists()) {
            HerexProtection.getInstance().saveResource(fileName, false);
        }
        // This reloads on every call, so edits made on disk replace any changes that were set in
        // memory but not saved.
        configuration = YamlConfiguration.loadConfiguration(getFile());
    }

    public FileConfiguration getConfiguration() {
        return configuration;
    }

    public void saveConfig() {
        try {
            configuration.save(getFile());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
