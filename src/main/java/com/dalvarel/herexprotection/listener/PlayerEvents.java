/*
 * Locks players behind 2FA or SMS verification and uses their chat as the verification input. On
 * join, players holding the configured permission are added to Twofa's shared waiting set, which
 * every other handler checks. 2FA takes precedence: the SMS path is only used when 2FA is
 * disabled. While a player is waiting, their commands and interactions are cancelled, moves that
 * leave the current block are snapped back, and their chat is consumed rather than broadcast.
 * Players leave the set on quit, or in onChat after a correct SMS code.
 */
package com.dalvarel.herexprotection.listener;

import com.dalvarel.herexprotection.config.ConfigManager;
import com.dalvarel.herexprotection.handler.DataHandler;
import com.dalvarel.herexprotection.sms.Sms;
import com.dalvarel.herexprotection.twofa.RenderImage;
import com.dalvarel.herexprotection.twofa.Twofa;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.MapInitializeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.map.MapView;

public class PlayerEvents implements Listener {

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        FileConfiguration config = ConfigManager.getInstance().getConfig("config").getConfiguration();

        if (ConfigManager.getInstance().getConfig("config").getConfiguration().getBoolean("human_protections.2fa.enabled")) {
            if (e.getPlayer().hasPermission(config.getString("human_protections.2fa.permission"))) {
                // A null secret means a first join or a failed lookup: a new key is generated,
                // stored through Sms.encrypt and shown on a map.
                if (DataHandler.getInstance().getPlayer2faSecret(e.getPlayer()) == null) {
                    // If the key cannot be stored, the player is still locked in the waiting set
                    // and told to rejoin, and the return skips the map step.
                    if (!DataHandler.getInstance().setPlayer2faSecret(e.getPlayer(), Sms.encrypt(Twofa.getRandomSecretKey(), 40))) {
                        Twofa.getInstance().getWaiting().add(e.getPlayer());
                        e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', "&cYour 2FA key could not be saved: rejoin to try again."));
                        return;
                    }
                    // Replaces the held item with an empty map, whose durability is then used as
                    // the map id when looking up the MapView.
                    e.getPlayer().getInventory().setItemInHand(new ItemStack(Material.EMPTY_MAP));

                    MapView mv = Bukkit.getServer().getMap(e.getPlayer().getInventory().getItemInHand().getDurability());
                    // Removes every existing renderer so that only RenderImage draws on this map;
                    // sendMap pushes it to the client at once.
                    mv.getRenderers().forEach(mv::removeRenderer);
                    mv.addRenderer(new RenderImage());
                    e.getPlayer().sendMap(mv);
                    Twofa.getInstance().getWaiting().add(e.getPlayer());
                    e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("human_protections.2fa.joinsmsgfirst")));
                } else {
                    // A returning player with a stored secret is locked and shown the default join
                    // message.
                    Twofa.getInstance().getWaiting().add(e.getPlayer());
                    e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("human_protections.2fa.joinmsgdefault")));
                }
            }
        } else if (ConfigManager.getInstance().getConfig("config").getConfiguration().getBoolean("human_protections.sms.enabled")){
            if (e.getPlayer().hasPermission(config.getString("human_protections.sms.permission"))) {
                // With no token stored, the player is told to type their key in chat, and onChat
                // stores that message as the token.
                if (DataHandler.getInstance().getPlayerSmsToken(e.getPlayer()) == null) {
                    e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', "&c-> Create a account on: https://www.pushbullet.com - > Link your mobile -> Download the app -> say your API key in chat!"));
                    Twofa.getInstance().getWaiting().add(e.getPlayer());
                } else {
                    Twofa.getInstance().getWaiting().add(e.getPlayer());
                    // With a token already stored, a message is sent right away so the player can
                    // enter the code.
                    Sms.getInstance().sendSMS(e.getPlayer());
                    e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("human_protections.sms.joinmsgdefault")));
                }
            }
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        // Removing the player on quit means a later join decides their state from scratch.
        if (Twofa.getInstance().getWaiting().contains(e.getPlayer())) {
            Twofa.getInstance().getWaiting().remove(e.getPlayer());
        }
    }

    /**
     * Runs off the main thread; each message from a waiting player is cancelled, so it is never
     * broadcast.
     */
    @EventHandler
    public void onChat(AsyncPlayerChatEvent e) {
        FileConfiguration config = ConfigManager.getInstance().getConfig("config").getConfiguration();

        if (ConfigManager.getInstance().getConfig("config").getConfiguration().getBoolean("human_protections.2fa.enabled")) {
            if (Twofa.getInstance().getWaiting().contains(e.getPlayer())) {
                // The whole chat message is passed to check2fa as the code; the event is cancelled
                // on success and on failure alike.
                if (Twofa.getInstance().check2fa(e.getPlayer(), e.getMessage())) {
                    e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("human_protections.2fa.succesmessage")));
                    e.setCancelled(true);
                } else {
                    e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("human_protections.2fa.errormessage")));
                    e.setCancelled(true);
                }
            }
        } else if (ConfigManager.getInstance().getConfig("config").getConfiguration().getBoolean("human_protections.sms.enabled")
                && Twofa.getInstance().getWaiting().contains(e.getPlayer())){
            // With no stored token, the first message is taken as the player's key, stored through
            // Sms.encrypt, and a message is only sent if the store succeeded; a failed store
            // reuses the 2fa errormessage key.
            if (DataHandler.getInstance().getPlayerSmsToken(e.getPlayer()) == null) {
                boolean added = DataHandler.getInstance().setPlayerSmsToken(e.getPlayer(), Sms.encrypt(e.getMessage(), 40));
                e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString(added ? "human_protections.sms.sucadded" : "human_protections.2fa.errormessage")));
                e.setCancelled(true);
                if (added) {
                    Sms.getInstance().sendSMS(e.getPlayer());
                }
            } else {
                // Only a correct SMS code removes the player from the waiting set and unlocks
                // them.
                if (Sms.getInstance().checkVerification(e.getPlayer(), e.getMessage())) {
                    e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("human_protections.sms.succesmessage")));
                    Twofa.getInstance().getWaiting().remove(e.getPlayer());
                    e.setCancelled(true);
                } else {
                    e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("human_protections.2fa.errormessage")));
                    e.setCancelled(true);
                }
            }
        }
    }

    /**
     * HIGHEST priority runs after lower-priority handlers, so this cancellation decides the
     * outcome over them.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onCommand(PlayerCommandPreprocessEvent e) {
        if (Twofa.getInstance().getWaiting().contains(e.getPlayer())){
            e.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInteract(PlayerInteractEvent e) {
        if (Twofa.getInstance().getWaiting().contains(e.getPlayer())) {
            e.setCancelled(true);
        }
    }

    /**
     * While 2FA is enabled and anyone is waiting, the first renderer of every newly created map is
     * replaced with RenderImage.
     */
    @EventHandler
    public void onMapInitialized(MapInitializeEvent e) {
        if (!ConfigManager.getInstance().getConfig("config").getConfiguration().getBoolean("human_protections.2fa.enabled") || Twofa.getInstance().getWaiting().isEmpty()) {
            return;
        }
        e.getMap().removeRenderer(e.getMap().getRenderers().get(0));
        e.getMap().addRenderer(new RenderImage());
    }

    /**
     * Only a move into a different block is undone, so looking around and small steps inside the
     * block stay free.
     */
    @EventHandler
    public void onMove(PlayerMoveEvent e) {
        if (Twofa.getInstance().getWaiting().contains(e.getPlayer())) {
            Location from = e.getFrom();
            Location to = e.getTo();

            // Snap the player back to the centre of the block they came from
            double x = Math.floor(from.getX());
            double z = Math.floor(from.getZ());
            double y = Math.floor(from.getY());
            // Example: moving from (10.7, 64.0, -3.2) to (11.1, 64.0, -3.2) changes floor x from
            // 10 to 11, so the player is teleported to (10.5, 64.5, -3.5), since floor(-3.2) is
            // -4, keeping their yaw and pitch.
            if (Math.floor(to.getX()) != x || Math.floor(to.getZ()) != z || Math.floor(to.getY()) != y) {
                x += .5;
                z += .5;
                y += .5;
                e.getPlayer().teleport(new Location(from.getWorld(), x, y, z, from.getYaw(), from.getPitch()));
            }
        } else {
            // Any cancellation set by a handler that ran earlier is cleared for players who are
            // not waiting.
            e.setCancelled(false);
        }
    }

}
