/* Stand-in for PlaceholderAPI (not served by any registry here): only the members that HorizonsHomes
 * and the stand-in server call, with the published signatures; own bodies. */
package me.clip.placeholderapi;

import org.bukkit.plugin.java.JavaPlugin;

/** The plug-in named PlaceholderAPI; it starts with no expansion registered. */
public class PlaceholderAPIPlugin extends JavaPlugin {
    @Override
    public void onEnable() {
        PlaceholderAPI.clear();
    }
}
