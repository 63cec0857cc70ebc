/*
 * Provides a second login factor: a player's API key is stored in a per-player properties file in
 * the mobile folder of the plugin's data folder, scrambled with the letter-shift cipher at the
 * bottom of the class. sendSMS decodes the token that DataHandler holds, creates a random numeric
 * code, records it in toverify and pushes it to the player through Pushbullet. checkVerification
 * later compares the player's typed text with that record. The constructor must run once before
 * getInstance, and a second construction throws.
 */
package com.dalvarel.herexprotection.sms;

import com.github.sheigutn.pushbullet.Pushbullet;
import com.github.sheigutn.pushbullet.items.push.sendable.defaults.SendableNotePush;
import com.dalvarel.herexprotection.HerexProtection;
import com.dalvarel.herexprotection.handler.DataHandler;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public class Sms {

    /**
     * Holds one pending code per player, so a repeat sendSMS replaces the earlier code.
     */
    Map<Player, Integer> toverify = new ConcurrentHashMap<>();

    private static Sms instance = null;
    public Sms() throws IllegalStateException {
        if (instance != null)
            throw new IllegalStateException("Only one instance can run");
        instance = this;
    }

    public static Sms getInstance() {
        if (instance == null)
            throw new IllegalStateException("Cannot get instance: instance is null");
        return instance;
    }


    /**
     * Reads the apikey property from the player's UUID-named file and reverses the shift of 32
     * that setupPlayer applied, so both methods must use the same key length. A missing file
     * surfaces as an IOException.
     */
    public String getPlayerApiKey(Player p) throws IOException, GeneralSecurityException {
        String PWD_FILE = HerexProtection.getInstance().getDataFolder().getAbsolutePath() + "/mobile/" + p.getUniqueId().toString() + ".properties";
        Properties prop = new Properties();
        try (FileReader reader = new FileReader(new File(PWD_FILE))) {
            prop.load(reader);
        }
        String encryptedPwd = prop.getProperty("apikey");
        return decrypt(encryptedPwd, 32);
    }

    /**
     * Returns false when the player has no pending code; otherwise the code's decimal string must
     * equal the typed text exactly, so extra spaces fail.
     */
    public boolean checkVerification(Player p, String code) {
        for (Map.Entry<Player, Integer> entry : toverify.entrySet()) {
            if (entry.getKey().equals(p)) {
                if (entry.getValue().toString().equals(code)) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        return false;
    }

    public void sendSMS(Player p) {

        // A key length of 40 shifts letters back by 40 % 26 = 14 places; digits and symbols pass
        // through unchanged.
        String ApiToken = Sms.decrypt(DataHandler.getInstance().getPlayerSmsToken(p), 40);
        Pushbullet pushbullet = new Pushbullet(ApiToken);

        SecureRandom random = new SecureRandom();
        // nextInt(990000) yields 0 to 989999, so the code runs from 10000 to 999999.
        int code = random.nextInt(990000) + 10000;

        toverify.put(p, code);

        pushbullet.sendPush(pushbullet, new SendableNotePush("Your login token:", "Your login token: " + code));
    }

    public boolean isInConfig(Player p) {
        File f = new File(HerexProtection.getInstance().getDataFolder().getAbsolutePath() + "/mobile/" + p.getUniqueId().toString() + ".properties");
        return f.exists();
    }

    public void setupPlayer(String apikey, Player p) throws GeneralSecurityException, IOException {
        String PWD_FILE = HerexProtection.getInstance().getDataFolder().getAbsolutePath() + "/mobile/" + p.getUniqueId().toString() + ".properties";
        File pwd = new File(PWD_FILE);
        Properties props = new Properties();

        props.setProperty("player", p.getUniqueId().toString());
        props.setProperty("apikey", Sms.encrypt(apikey, 32));

        pwd.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(pwd)) {
            props.store(writer, "");
        }
    }

    /**
     * This method encrypts a text using a Caesar cipher, this after shifting the lower and uppercase
     * characters with the key.
     *
     * @param text the given text to be encrypted
     * @param keyLength the number of positions to shift each character in the text
     * @return the encrypted text
     */
    public static String encrypt(String text, int keyLength)
    {
        String encrypted = "";

        for (int i = 0; i < text.length(); i++)
        {
            int c = text.charAt(i);

            if (Character.isUpperCase(c))
            {
                // Only letters move, and the key is reduced mod 26 so one subtraction wraps: with
                // key 32 the shift is 6, so 'Y' (89) becomes 95, past 'Z', and drops to 69, 'E'.
                c += (keyLength % 26);
                if (c > 'Z')
                    c -= 26;
            }
            else if (Character.isLowerCase(c))
            {
                c += (keyLength % 26);
                if (c > 'z')
                    c -= 26;
            }
            encrypted += (char) c;
        }
        return encrypted;
    }

    /**
     * This method decrypts a Caesar cipher text, by shifting the lower and uppercase integer values
     * to the negative equivalent.
     *
     * @param text the given text to be decrypted
     * @param keyLength the number of shifts and given string is shifted to the negative
     * @return the decrypted version of the text
     */
    public static String decrypt(String text, int keyLength)
    {
        String decrypted = "";

        for (int i = 0; i < text.length(); i++)
        {
            int c = text.charAt(i);

            if (Character.isUpperCase(c))
            {
                // Mirrors encrypt: with key 32, 'E' (69) minus 6 is 63, below 'A', so adding 26
                // restores 89, 'Y'.
                c -= (keyLength % 26);
                if (c < 'A')
                    c += 26;
            }
            else if (Character.isLowerCase(c))
            {
                c -= (keyLength % 26);
                if (c < 'a')
                    c += 26;
            }
            decrypted += (char) c;
        }
        return decrypted;
    }
}
