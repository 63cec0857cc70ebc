/*
 * Runs the SMS flow with 2FA switched off and SMS on in the loaded config. A held player's first
 * chat line is taken as an API key and stored shifted. A known code placed in toverify then
 * releases the player, a rejoin holds again, and an over-long key is refused.
 */
package com.dalvarel.herexprotection.sms;

import static com.dalvarel.herexprotection.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dalvarel.herexprotection.TestServer.TestPlayer;
import com.dalvarel.herexprotection.handler.DataHandler;
import com.dalvarel.herexprotection.twofa.Twofa;

import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.junit.jupiter.api.Test;

class SmsTest {

    @Test
    void storesTheShiftedApiKeyThenChecksTheCode() {
        // Only the in-memory config changes and nothing is saved. The finally block sets the fixed
        // defaults back, 2FA on and SMS off, rather than whatever was there before.
        config().set("human_protections.2fa.enabled", false);
        config().set("human_protections.sms.enabled", true);
        try {
            TestPlayer player = join("sam", "herexprotection.sms");
            assertTrue(Twofa.getInstance().getWaiting().contains(player));

            // With no token stored, the first line starting with "o." is treated as the API key
            // and is kept out of chat.
            assertTrue(call(new AsyncPlayerChatEvent(player, "o.AbYz09xZ")).isCancelled());
            assertEquals(message("human_protections.sms.sucadded"), player.lastMessage);
            String token = DataHandler.getInstance().getPlayerSmsToken(player);
            // Letters move 14 places forward within their case (o→c, A→O, Y→M, z→n) while digits
            // and the dot stay the same. The test expects decrypt with 40 to undo this, and 40 is
            // 14 modulo 26.
            assertEquals("c.OpMn09lN", token);
            assertEquals("o.AbYz09xZ", Sms.decrypt(token, 40));
            // Storing the key also starts a pending verification for this player.
            assertTrue(Sms.getInstance().toverify.containsKey(player));

            // Replaces the pending code with a known value so the test knows what to type.
            Sms.getInstance().toverify.put(player, 123456);
            // Text that is not the pending code is cancelled and answered with errormessage, and
            // the player stays held.
            assertTrue(call(new AsyncPlayerChatEvent(player, "hello")).isCancelled());
            assertEquals(message("human_protections.2fa.errormessage"), player.lastMessage);
            assertTrue(Twofa.getInstance().getWaiting().contains(player));

            // The matching code releases the player and sends the SMS success message.
            assertTrue(call(new AsyncPlayerChatEvent(player, "123456")).isCancelled());
            assertEquals(message("human_protections.sms.succesmessage"), player.lastMessage);
            assertFalse(Twofa.getInstance().getWaiting().contains(player));

            call(new PlayerQuitEvent(player));
            // With a token now stored, a rejoin holds the player again.
            player = join("sam", "herexprotection.sms");
            assertTrue(Twofa.getInstance().getWaiting().contains(player));
            call(new PlayerQuitEvent(player));

            TestPlayer tom = join("tom", "herexprotection.sms");
            // "o." followed by 256 'k's is 258 characters, longer than the 255 the token column
            // allows. The key is refused with errormessage and no token is stored.
            call(new AsyncPlayerChatEvent(tom, "o." + new String(new char[256]).replace('\0', 'k')));
            assertEquals(message("human_protections.2fa.errormessage"), tom.lastMessage);
            assertNull(DataHandler.getInstance().getPlayerSmsToken(tom));
            call(new PlayerQuitEvent(tom));
        } finally {
            config().set("human_protections.2fa.enabled", true);
            config().set("human_protections.sms.enabled", false);
        }
    }
}
