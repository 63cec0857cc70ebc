/*
 * Checks the TOTP routine against RFC 6238 SHA-1 test vectors. It then walks one 2FA player
 * through join, blocked actions, a wrong code, quit, rejoin and the right code, and ends with a
 * player without the permission who is never held.
 */
package com.dalvarel.herexprotection;

import static com.dalvarel.herexprotection.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dalvarel.herexprotection.TestServer.TestPlayer;
import com.dalvarel.herexprotection.handler.DataHandler;
import com.dalvarel.herexprotection.twofa.RenderImage;
import com.dalvarel.herexprotection.twofa.TOTP;
import com.dalvarel.herexprotection.twofa.Twofa;

import java.util.List;

import org.apache.commons.codec.binary.Hex;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.junit.jupiter.api.Test;

class TwofaTest {

    @Test
    void totpGivesRfc6238Codes() {
        // The key is the 20 ASCII bytes in hex, with 30-second steps. 59 s gives step 1, and
        // 1111111109 s gives step 37037036, whose hex is 23523ec.
        String key = Hex.encodeHexString("12345678901234567890".getBytes());
        assertEquals("94287082", TOTP.generateTOTP(key, Long.toHexString(59 / 30), "8"));
        assertEquals("07081804", TOTP.generateTOTP(key, Long.toHexString(1111111109 / 30), "8"));
    }

    @Test
    void holdsThePlayerUntilTheCodeIsRight() {
        // On this first join no secret is stored yet, so the plugin creates one and the player is
        // held.
        TestPlayer player = join("alice", "herexprotection.2fa");
        List<Player> waiting = Twofa.getInstance().getWaiting();
        String secret = DataHandler.getInstance().getPlayer2faSecret(player);
        // The map item in hand and the RenderImage on maps 0 and 8 are what a first-time player is
        // given. The first-time message is the last one sent.
        assertEquals(Material.EMPTY_MAP, player.getInventory().getItemInHand().getType());
        assertTrue(Bukkit.getServer().getMap((short) 0).getRenderers().get(0) instanceof RenderImage);
        assertEquals(message("human_protections.2fa.joinsmsgfirst"), player.lastMessage);
        assertTrue(waiting.contains(player));
        assertTrue(Bukkit.getServer().getMap((short) 8).getRenderers().get(0) instanceof RenderImage);

        // While the player is held, commands and interactions are cancelled.
        assertTrue(call(new PlayerCommandPreprocessEvent(player, "/spawn")).isCancelled());
        assertTrue(call(new PlayerInteractEvent(player)).isCancelled());
        // The test fires moves without updating the location itself, so only a teleport by the
        // plugin can change it. A move of 0.2 blocks leaves the location unchanged, while one
        // about 3 blocks away sends the player to 0.5 64.5 0.5.
        Location from = player.getLocation();
        call(new PlayerMoveEvent(player, from, new Location(from.getWorld(), 0.5, 64, 0.7, 0, 0)));
        assertEquals(from, player.getLocation());
        call(new PlayerMoveEvent(player, from, new Location(from.getWorld(), 3.2, 64, 1.9, 0, 0)));
        assertEquals("0.5 64.5 0.5", player.getLocation().toString());

        // A wrong code is cancelled so it never reaches chat. The player gets errormessage and
        // stays held.
        assertTrue(call(new AsyncPlayerChatEvent(player, "abc")).isCancelled());
        assertEquals(message("human_protections.2fa.errormessage"), player.lastMessage);
        assertTrue(waiting.contains(player));

        // Quitting must drop the player from the waiting list.
        call(new PlayerQuitEvent(player));
        assertFalse(waiting.contains(player));

        // The same name gives the same UUID, so the stored secret is reused and the default join
        // message replaces the first-time one.
        player = join("alice", "herexprotection.2fa");
        assertEquals(secret, DataHandler.getInstance().getPlayer2faSecret(player));
        assertEquals(message("human_protections.2fa.joinmsgdefault"), player.lastMessage);
        assertTrue(waiting.contains(player));

        // getTOTPCode gives the code for the current step. The right code is also cancelled, so it
        // is not shown in chat, but it releases the player, and after that commands pass.
        assertTrue(call(new AsyncPlayerChatEvent(player, Twofa.getTOTPCode(secret))).isCancelled());
        assertEquals(message("human_protections.2fa.succesmessage"), player.lastMessage);
        assertFalse(waiting.contains(player));
        assertFalse(call(new PlayerCommandPreprocessEvent(player, "/spawn")).isCancelled());

        // guest lacks the permission, so the join neither holds the player nor blocks chat.
        TestPlayer guest = join("guest");
        assertFalse(waiting.contains(guest));
        assertFalse(call(new AsyncPlayerChatEvent(guest, "hello")).isCancelled());
    }
}
