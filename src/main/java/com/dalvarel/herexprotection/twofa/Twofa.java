/*
 * Handles authenticator-app logins: setupPlayer creates a random Base32 secret, saves it under
 * players.<uuid> in the players config and sends the player a QR link. check2fa compares typed
 * text with the current six-digit code derived from that secret. Players awaiting a code are kept
 * in the shared waiting list, and a correct code removes them. The constructor must run once
 * before getInstance.
 */
package com.dalvarel.herexprotection.twofa;

import com.dalvarel.herexprotection.config.ConfigManager;
import com.dalvarel.herexprotection.handler.DataHandler;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.codec.binary.Base32;
import org.apache.commons.codec.binary.Hex;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class Twofa {


    public List<Player> waiting = new CopyOnWriteArrayList<>();


    private static Twofa instance = null;
    public Twofa() throws IllegalStateException {
        if (instance != null)
            throw new IllegalStateException("Only one instance can run");
        instance = this;
    }

    public static Twofa getInstance() {
        if (instance == null)
            throw new IllegalStateException("Cannot get instance: instance is null");
        return instance;
    }

    private void addPlayer(Player p) {
        waiting.add(p);
    }

    private void removePlayer(Player p) {
        waiting.remove(p);
    }

    public boolean isInConfig(Player p) {

        List<String> keys = new ArrayList<>();
        // Any failure while reading the section, such as the players section being absent, counts
        // as not configured; UUID keys are then compared ignoring case.
        try {
            keys.addAll(ConfigManager.getInstance().getConfig("players").getConfiguration().getConfigurationSection("players").getKeys(false));
        } catch (Exception e) {
            return false;
        }
        if(keys != null && !keys.isEmpty()) {
            for (String key : ConfigManager.getInstance().getConfig("players").getConfiguration().getConfigurationSection("players").getKeys(false)) {
                if (key.equalsIgnoreCase(p.getUniqueId().toString())) {
                    return true;
                }
            }
        } else {
            return false;
        }

        return false;

    }

    public boolean check2fa(Player p, String message) {
        if(DataHandler.getInstance().getPlayer2faSecret(p) != null) {
            // The typed message must equal the code for the current 30-second step only; codes
            // from neighbouring steps are rejected.
            if (getTOTPCode(DataHandler.getInstance().getPlayer2faSecret(p)).equalsIgnoreCase(message)) {
                removePlayer(p);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    public void setupPlayer(Player p) {
        String key = getRandomSecretKey();
        ConfigManager.getInstance().getConfig("players").getConfiguration().set("players." + p.getUniqueId().toString() + ".has2fa", true);
        ConfigManager.getInstance().getConfig("players").getConfiguration().set("players." + p.getUniqueId().toString() + ".secret", key);
        ConfigManager.getInstance().getConfig("players").saveConfig();
        p.sendMessage("https://www.google.com/chart?chs=200x200&chld=M%7C0&cht=qr&chl=otpauth://totp/" + p.getName() + "@HerexProtection%3Fsecret=" + key.replace(" ",""));
        p.sendMessage(ChatColor.translateAlternateColorCodes('&', " &cScan this code with your Authenticator"));

    }

    public static String getTOTPCode(String secretKey) {
        // Undoes the spaces and lower case that getRandomSecretKey adds, so Base32 decoding sees
        // the plain upper-case alphabet.
        String normalizedBase32Key = secretKey.replace(" ", "").toUpperCase();
        Base32 base32 = new Base32();
        byte[] bytes = base32.decode(normalizedBase32Key);
        String hexKey = Hex.encodeHexString(bytes);
        // Counts 30-second steps since the Unix epoch: at 61,000 ms this is 61 s, step 2, hex "2".
        long time = (System.currentTimeMillis() / 1000) / 30;
        String hexTime = Long.toHexString(time);
        return TOTP.generateTOTP(hexKey, hexTime, "6");
    }

    public static String getRandomSecretKey() {
        SecureRandom random = new SecureRandom();
        // 20 random bytes are 160 bits, which Base32 encodes as exactly 32 characters; the regex
        // then adds a space after every 4-character group still followed by 4 more, giving 8
        // groups and 7 spaces.
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        Base32 base32 = new Base32();
        String secretKey = base32.encodeToString(bytes);
        // make the secret key more human-readable by lower-casing and
        // inserting spaces between each group of 4 characters
        return secretKey.toLowerCase().replaceAll("(.{4})(?=.{4})", "$1 ");
    }

    public List<Player> getWaiting() {
        return waiting;
    }
}
