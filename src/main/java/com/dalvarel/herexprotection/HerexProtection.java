/*
 * Runs as the Bukkit plugin entry point: on enable it registers the configs and saves their
 * defaults, registers the player listener, creates the Twofa and Sms singletons, opens the MySQL
 * connection and then creates the DataHandler singleton. The static instance set in the
 * constructor lets other classes reach the plugin, and through getSql() its shared Mysql object,
 * via getInstance().
 */
package com.dalvarel.herexprotection;

import com.dalvarel.herexprotection.config.ConfigManager;
import com.dalvarel.herexprotection.data.Mysql;
import com.dalvarel.herexprotection.handler.DataHandler;
import com.dalvarel.herexprotection.listener.PlayerEvents;
import com.dalvarel.herexprotection.sms.Sms;
import com.dalvarel.herexprotection.twofa.Twofa;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class HerexProtection extends JavaPlugin {

    /**
     * Set by the constructor; getInstance throws an IllegalStateException until it is set.
     */
    private static HerexProtection instance = null;

    private Mysql sql;

    @Override
    public void onEnable() {
        //Initiate Config
        ConfigManager.getInstance().registerConfigs();
        ConfigManager.getInstance().saveAllDefaults();

        //Register Listener
        registerListener();

        //Initiate protection Objects
        new Twofa();
        new Sms();

        //Initiate mysql connetion
        sql = new Mysql();
        // Until this line runs, getSql() returns null, so any DataHandler query made before it
        // would fail.
        sql.setup();

        // DataHandler is created only after the connection is set up, since all its queries go
        // through getSql().
        new DataHandler();
    }

    public Mysql getSql() {
        return this.sql;
    }

    public void registerListener() {
        PluginManager pm = Bukkit.getPluginManager();
        pm.registerEvents(new PlayerEvents(), this);
    }

    /**
     * A second construction throws, so getInstance always returns the first plugin object.
     */
    public HerexProtection() throws IllegalStateException {
        if (instance != null) {
            throw new IllegalStateException("Only one instance can run");
        }
        instance = this;
    }

    public static HerexProtection getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Cannot get instance: instance is null");
        }
        return instance;
    }
}
