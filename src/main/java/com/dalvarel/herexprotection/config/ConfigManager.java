/*
 * A lazily created singleton that maps a short name to each Config. registerConfigs must run
 * before saveAllDefaults or getConfig, which otherwise see an empty map. getConfig returns null
 * for a name that was never registered.
 */
package com.dalvarel.herexprotection.config;

import java.util.HashMap;
import java.util.Map;

public class ConfigManager {

    private static ConfigManager instance = null;

    private final Map<String, Config> configs = new HashMap<>();

    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public void registerConfigs() {
        configs.put("config", new Config("config.yml"));
        configs.put("players", new Config("players.yml"));
    }

    public void saveAllDefaults() {
        configs.values().forEach(Config::saveDefault);
    }

    public Config getConfig(String name) {
        return configs.get(name);
    }
}
