// Stand-in for the Bukkit API.
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {

    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        // The code letter keeps its case, unlike Bukkit, which lowercases it.
        return textToTranslate.replaceAll(Pattern.quote(String.valueOf(altColorChar)) + "(?=[0-9a-fk-orA-FK-OR])", "\u00a7");
    }
}
