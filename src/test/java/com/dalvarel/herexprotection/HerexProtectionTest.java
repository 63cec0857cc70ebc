/*
 * Tests the plugin as TestServer enabled it. It checks the files left in the data folder, that
 * saveAllDefaults rereads an edited config.yml, the renderers of map 7, and how the 2FA, SMS and
 * data handlers keep values per player. Players come from TestServer.player, so their names and
 * UUIDs are new on each run.
 */
package com.dalvarel.herexprotection;

import static com.dalvarel.herexprotection.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dalvarel.herexprotection.config.ConfigManager;
import com.dalvarel.herexprotection.handler.DataHandler;
import com.dalvarel.herexprotection.sms.Sms;
import com.dalvarel.herexprotection.twofa.RenderImage;
import com.dalvarel.herexprotection.twofa.Twofa;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.map.MapRenderer;
import org.junit.jupiter.api.Test;

class HerexProtectionTest {

    @Test
    void enablesWithItsFilesAndListener() throws Exception {
        assertTrue(new File(DATA_FOLDER, "players.yml").isFile());
        Path config = new File(DATA_FOLDER, "config.yml").toPath();
        // Edits the file on disk so the next assertion shows that saveAllDefaults rereads an
        // existing config.yml instead of overwriting it with the bundled default. If the text
        // "servername: HerexProtection" is absent, the file stays unchanged and the assertion
        // fails.
        Files.write(config, new String(Files.readAllBytes(config), "UTF-8").replace("servername: HerexProtection", "servername: Changed").getBytes("UTF-8"));

        ConfigManager.getInstance().saveAllDefaults();

        assertEquals("Changed", config().getString("settings.servername"));

        // If map 7 does not exist yet, getMap creates it and fires MapInitializeEvent. Either way,
        // it must hold a single renderer that is not a RenderImage.
        List<MapRenderer> renderers = Bukkit.getServer().getMap((short) 7).getRenderers();
        assertEquals(1, renderers.size());
        assertFalse(renderers.get(0) instanceof RenderImage);
    }

    @Test
    void twofaSetupStoresTheSecretInPlayersYml() {
        Player player = player("setup2fa");
        // isInConfig must turn true only once setupPlayer has run.
        assertFalse(Twofa.getInstance().isInConfig(player));

        Twofa.getInstance().setupPlayer(player);

        assertTrue(Twofa.getInstance().isInConfig(player));
        File players = new File(DATA_FOLDER, "players.yml");
        // Reads the file afresh rather than the cached configuration, so the secret must have been
        // saved to disk and not only set in memory.
        assertNotNull(YamlConfiguration.loadConfiguration(players).getString("players." + player.getUniqueId() + ".secret"));
    }

    @Test
    void smsSetupStoresTheApiKeyInMobile() throws Exception {
        Player player = player("setupsms");
        assertFalse(Sms.getInstance().isInConfig(player));

        Sms.getInstance().setupPlayer("o.AbcXyz123", player);

        assertTrue(Sms.getInstance().isInConfig(player));
        assertEquals("o.AbcXyz123", Sms.getInstance().getPlayerApiKey(player));
    }

    @Test
    void storesSecretAndTokenForThatPlayerOnly() {
        Player player = player("data");
        Player other = player("other");

        // A space and a dot in the values must come back unchanged.
        DataHandler.getInstance().setPlayer2faSecret(player, "abcd efgh");
        DataHandler.getInstance().setPlayerSmsToken(player, "c.OpMn");

        assertEquals("abcd efgh", DataHandler.getInstance().getPlayer2faSecret(player));
        assertEquals("c.OpMn", DataHandler.getInstance().getPlayerSmsToken(player));
        // A player with nothing stored gets null, which shows one player's values do not leak to
        // another.
        assertNull(DataHandler.getInstance().getPlayer2faSecret(other));
        assertNull(DataHandler.getInstance().getPlayerSmsToken(other));
    }
}
