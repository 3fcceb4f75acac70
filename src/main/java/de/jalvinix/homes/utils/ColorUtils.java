package de.jalvinix.homes.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

/**
 * Turns "&" colour and format codes and "&#RRGGBB" hex colours into the server's section-sign
 * codes.
 */
public final class ColorUtils {

    private static final Pattern HEX = Pattern.compile("&#([0-9a-fA-F]{6})");

    private ColorUtils() {
    }

    /**
     * Hex colours go first, so "&#55FF55" is not read as "&#" followed by text.
     */
    public static String translate(String text) {
        Matcher matcher = HEX.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            matcher.appendReplacement(result, Matcher.quoteReplacement(ChatColor.of("#" + matcher.group(1)).toString()));
        }
        return ChatColor.translateAlternateColorCodes('&', matcher.appendTail(result).toString());
    }
}
