/*
 * Connects over JDBC to the MySQL database named by the mysql.* keys of the "config" file, then
 * creates, if absent, two tables keyed by player UUID: one holds a 2FA secret and one an SMS
 * token. setup needs that config loaded first. A missing driver or an SQL error is only printed,
 * so getConnection stays null when connecting failed.
 */
package com.dalvarel.herexprotection.data;

import com.dalvarel.herexprotection.config.ConfigManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.bukkit.configuration.file.FileConfiguration;

public class Mysql {

    private Connection connection;

    public void setup() {
        FileConfiguration config = ConfigManager.getInstance().getConfig("config").getConfiguration();
        try {
            Class.forName("com.mysql.cj.jdbc.Driver");
            connection = DriverManager.getConnection("jdbc:mysql://" + config.getString("mysql.host") + ":" + config.getString("mysql.port") + "/" + config.getString("mysql.database"),
                    config.getString("mysql.username"), config.getString("mysql.password"));

            Statement st = connection.createStatement();
            // 36 characters is the text form of a UUID: 32 hex digits plus 4 hyphens.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS verify_2fa (uuid VARCHAR(36) NOT NULL PRIMARY KEY, secret VARCHAR(64) NOT NULL)");
            st.executeUpdate("CREATE TABLE IF NOT EXISTS verify_sms (uuid VARCHAR(36) NOT NULL PRIMARY KEY, token VARCHAR(255) NOT NULL)");
        } catch (ClassNotFoundException | SQLException e) {
            e.printStackTrace();
        }
    }

    public Connection getConnection() {
        return connection;
    }
}
