/*
 * Stores and looks up per-player secrets in two MySQL tables, verify_2fa and verify_sms, keyed by
 * the player's UUID string. Every method takes the plugin's shared connection from
 * HerexProtection.getInstance().getSql().getConnection(), so Mysql.setup must have run, and this
 * class must be constructed once before getInstance is called. Writes print the stack trace and
 * return false on SQLException; reads return null both when no row matches and on SQLException.
 */
package com.dalvarel.herexprotection.handler;

import com.dalvarel.herexprotection.HerexProtection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.bukkit.entity.Player;

public class DataHandler {

    private static DataHandler instance = null;

    public DataHandler() throws IllegalStateException {
        if (instance != null) {
            throw new IllegalStateException("Only one instance can run");
        }
        instance = this;
    }

    public static DataHandler getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Cannot get instance: instance is null");
        }
        return instance;
    }

    /**
     * Uses INSERT, not an update, so callers first check getPlayer2faSecret for null, as the join
     * handler does.
     */
    public boolean setPlayer2faSecret(Player p, String secret) {
        try (PreparedStatement st = HerexProtection.getInstance().getSql().getConnection().prepareStatement("INSERT INTO verify_2fa (uuid, secret) VALUES (?, ?)")) {
            st.setString(1, p.getUniqueId().toString());
            st.setString(2, secret);

            // executeUpdate returns the number of affected rows; a single inserted row gives 1, so
            // the result is true.
            return st.executeUpdate() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean setPlayerSmsToken(Player p, String token) {
        try (PreparedStatement st = HerexProtection.getInstance().getSql().getConnection().prepareStatement("INSERT INTO verify_sms (uuid, token) VALUES (?, ?)")) {
            st.setString(1, p.getUniqueId().toString());
            st.setString(2, token);

            return st.executeUpdate() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the secret column of the first row whose uuid matches, or null when no row matches;
     * callers read null as "no secret stored yet".
     */
    public String getPlayer2faSecret(Player p) {
        try (PreparedStatement st = HerexProtection.getInstance().getSql().getConnection().prepareStatement("SELECT * FROM verify_2fa WHERE uuid=?")) {
            st.setString(1, p.getUniqueId().toString());
            ResultSet s = st.executeQuery();

            while(s.next()) {
                // The query already filters by uuid; this repeats the match, ignoring case.
                if (s.getString("uuid").equalsIgnoreCase(p.getUniqueId().toString())) {
                    return s.getString("secret");
                }
            }
        } catch (SQLException e) {
            // A failed query returns the same null as a missing row, so the join handler would
            // then try to store a new secret.
            return null;
        }
        return null;
    }

    /**
     * Works like getPlayer2faSecret, but reads the token column of verify_sms.
     */
    public String getPlayerSmsToken(Player p) {
        try (PreparedStatement st = HerexProtection.getInstance().getSql().getConnection().prepareStatement("SELECT * FROM verify_sms WHERE uuid=?")) {
            st.setString(1, p.getUniqueId().toString());
            ResultSet s = st.executeQuery();

            while(s.next()) {
                if (s.getString("uuid").equalsIgnoreCase(p.getUniqueId().toString())) {
                    return s.getString("token");
                }
            }
        } catch (SQLException e) {
            return null;
        }
        return null;
    }


}
