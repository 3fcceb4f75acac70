/* Stand-in for the Paper 1.21 API (not served by any registry here): only the members that
 * HorizonsHomes, bStats and the stand-in server call, with the published signatures; own bodies. */
package org.bukkit.scheduler;

public interface BukkitTask {
    int getTaskId();

    void cancel();
}
