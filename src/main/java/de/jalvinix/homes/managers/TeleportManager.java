/*
 * Runs a player's teleport to a saved home: it checks cooldown, target world and cost, then moves
 * the player at once or after a warmup countdown that moving or damage can cancel. A per-player
 * entry in pendingTeleports marks a teleport in progress from the first check to the end of the
 * warmup. It blocks a second request and lets a cancel find the timer and the charged cost. The
 * warmup timer runs every 2 ticks and calls executeTeleport, which loads the target chunk
 * asynchronously, then teleports on the main thread and starts the cooldown. Cooldowns are stored
 * as expiry times in milliseconds, and resolved sounds are cached by lowercased name.
 */
package de.jalvinix.homes.managers;

import de.jalvinix.homes.HorizonsHomes;
import de.jalvinix.homes.economy.EconomyProvider;
import de.jalvinix.homes.models.Home;
import de.jalvinix.homes.utils.ColorUtils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class TeleportManager {

    private final HorizonsHomes plugin;
    private final ConfigManager config;
    /**
     * Holds a placeholder while teleportToHome runs its checks, and the real entry with its timer
     * while a warmup runs.
     */
    private final Map<UUID, PendingTeleport> pendingTeleports = new ConcurrentHashMap<>();
    /**
     * Expiry time per player, in epoch milliseconds.
     */
    private final Map<UUID, Long> cooldowns = new ConcurrentHashMap<>();
    private final Map<String, Sound> soundCache = new ConcurrentHashMap<>();

    public TeleportManager(HorizonsHomes plugin) {
        this.plugin = plugin;
        this.config = plugin.getConfigManager();
    }

    public void teleportToHome(Player player, Home home) {
        UUID uuid = player.getUniqueId();

        // putIfAbsent reserves the slot atomically, so a second request while one is in progress
        // gets the already-teleporting message. The placeholder has no task and no cost, and each
        // early return below removes it.
        if (pendingTeleports.putIfAbsent(uuid, new PendingTeleport(home, player.getLocation().clone(), 0)) != null) {
            config.sendMessage(player, "teleport.already-teleporting");
            return;
        }

        // Permissions are read once here. The cooldown bypass is checked again after the teleport.
        boolean bypassCD = config.canBypassCooldown(player);
        boolean bypassWarmup = config.canBypassWarmup(player);
        boolean bypassEcon = config.canBypassEconomy(player);
        boolean bypassWorld = config.canBypassWorld(player);

        if (!bypassCD && isOnCooldown(uuid)) {
            long remaining = getRemainingCooldown(uuid);
            pendingTeleports.remove(uuid);
            config.sendMessage(player, "teleport.cooldown", "{time}", String.valueOf(remaining));
            return;
        }

        Location targetLocation = home.getLocation();
        if (targetLocation == null) {
            pendingTeleports.remove(uuid);
            config.sendMessage(player, "teleport.world-not-found", "{world}", home.getWorldName());
            return;
        }

        // Cross-world teleports are blocked only when the name of the player's current world
        // differs from the home's world name.
        if (!bypassWorld && !config.isCrossWorldAllowed() && !player.getWorld().getName().equals(home.getWorldName())) {
            pendingTeleports.remove(uuid);
            config.sendMessage(player, "teleport.cross-world-disabled");
            return;
        }

        // This check looks at the home's world, not the world the player is in.
        if (!bypassWorld && config.isWorldDisabled(home.getWorldName())) {
            pendingTeleports.remove(uuid);
            config.sendMessage(player, "teleport.world-disabled", "{world}", home.getWorldName());
            return;
        }

        EconomyProvider economy = plugin.getEconomyManager().getDefaultProvider();
        // The cost is withdrawn here, before any warmup begins, and given back if the warmup is
        // cancelled. A cost of zero or less charges nothing.
        double chargedCost = 0;
        if (config.isEconomyEnabled() && !bypassEcon) {
            double cost = config.getTeleportCost();
            if (cost > 0) {
                // The balance is checked before withdraw, so a player short of the cost is refused
                // and nothing is taken.
                if (!economy.hasBalance(player, cost)) {
                    pendingTeleports.remove(uuid);
                    config.sendMessage(player, "economy.not-enough-money",
                            "{cost}", economy.format(cost));
                    return;
                }
                economy.withdraw(player, cost);
                chargedCost = cost;
                config.sendMessage(player, "economy.charged",
                        "{cost}", economy.format(cost));
            }
        }

        int warmup = bypassWarmup ? 0 : config.getTeleportWarmup();

        // With no warmup, the placeholder is dropped before teleporting, so the slot is free
        // again.
        if (warmup <= 0) {
            pendingTeleports.remove(uuid);
            executeTeleport(player, home);
        } else {
            startWarmup(player, home, warmup, chargedCost);
        }
    }

    private void startWarmup(Player player, Home home, int seconds, double chargedCost) {
        UUID uuid = player.getUniqueId();
        Location startLocation = player.getLocation().clone();

        config.sendMessage(player, "teleport.warmup-start",
                "{time}", String.valueOf(seconds),
                "{home}", home.getName());

        playCountdownSound(player);
        showCountdownParticles(player);

        // The new entry records the charged cost so cancelTeleport and cleanupPlayer can give it
        // back.
        PendingTeleport pending = new PendingTeleport(home, startLocation, seconds);
        pending.setChargedCost(chargedCost);

        // Example: a 3 second warmup gives 60 ticks. The timer below adds 2 per run, so the
        // teleport happens on its 30th run.
        final int totalTicks = seconds * 20;

        BukkitTask task = new BukkitRunnable() {
            int ticksElapsed = 0;
            int lastSecond = seconds;

            @Override
            public void run() {
                // The entry is gone once cancelTeleport, cleanupPlayer or cancelAllTeleports has
                // removed it. The timer then only clears the display and stops.
                if (!pendingTeleports.containsKey(uuid)) {
                    clearActionBar(player);
                    this.cancel();
                    return;
                }

                // cancelTeleport removes the entry, refunds the cost and sends the message. The
                // timer then clears the display and stops itself.
                if (config.isCancelOnMove() && hasMoved(player, startLocation)) {
                    cancelTeleport(player, "teleport.cancelled-moved");
                    clearActionBar(player);
                    this.cancel();
                    return;
                }

                // Progress runs from 0 to just under 1, and remaining seconds round up. Example
                // with 60 ticks: at 20 elapsed, ceil(40 / 20) = 2, which is below lastSecond 3, so
                // one sound and particle burst plays for each whole second that passes.
                float progress = (float) ticksElapsed / totalTicks;
                int remainingSeconds = (int) Math.ceil((totalTicks - ticksElapsed) / 20.0);

                if (remainingSeconds < lastSecond && remainingSeconds > 0) {
                    playCountdownSound(player);
                    showCountdownParticles(player);
                    lastSecond = remainingSeconds;
                }

                if (config.isShowCountdown()) {
                    sendWarmupActionBar(player, home.getName(), remainingSeconds, progress);
                }

                // Counted after the display, so the first run shows 0 progress and the full time.
                ticksElapsed += 2;

                // The entry is removed first, which ends the pending state before the asynchronous
                // chunk load.
                if (ticksElapsed >= totalTicks) {
                    pendingTeleports.remove(uuid);
                    clearActionBar(player);
                    executeTeleport(player, home);
                    this.cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 2L);

        // Stored after scheduling so the entry holds the task. Until then the placeholder from
        // teleportToHome keeps the timer's containsKey check true.
        pending.setTask(task);
        pendingTeleports.put(uuid, pending);
    }

    /**
     * The display mode is matched ignoring case against actionbar, title or both. Any other value
     * shows neither.
     */
    private void sendWarmupActionBar(Player player, String homeName, int remainingSeconds, float progress) {
        String displayMode = config.getWarmupDisplayMode();

        if (displayMode.equalsIgnoreCase("actionbar") || displayMode.equalsIgnoreCase("both")) {
            String actionBar = buildProgressBar(homeName, remainingSeconds, progress);
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(actionBar));
        }

        if (displayMode.equalsIgnoreCase("title") || displayMode.equalsIgnoreCase("both")) {
            String title = config.getWarmupTitleText()
                    .replace("{time}", String.valueOf(remainingSeconds))
                    .replace("{home}", homeName);

            String subtitle = config.getWarmupSubtitleText()
                    .replace("{time}", String.valueOf(remainingSeconds))
                    .replace("{home}", homeName)
                    .replace("{bar}", buildSimpleProgressBar(progress));

            title = ColorUtils.translate(title);
            subtitle = ColorUtils.translate(subtitle);

            // Shown with no fade-in, a 25 tick stay and a 5 tick fade-out. The timer resends it
            // every 2 ticks, so it stays on screen for the whole warmup.
            player.sendTitle(title, subtitle, 0, 25, 5);
        }
    }

    /**
     * Fills a fixed-length bar by truncating barLength times progress. Example: length 10 at
     * progress 0.35 gives 3 filled and 7 empty characters, and {percent} becomes 35.
     */
    private String buildProgressBar(String homeName, int remainingSeconds, float progress) {
        int barLength = config.getProgressBarLength();
        String filledChar = config.getProgressBarFilledChar();
        String emptyChar = config.getProgressBarEmptyChar();
        String filledColor = config.getProgressBarFilledColor();
        String emptyColor = config.getProgressBarEmptyColor();
        String format = config.getWarmupActionBarFormat();

        int filledAmount = (int) (barLength * progress);

        StringBuilder bar = new StringBuilder();
        bar.append(filledColor);
        for (int i = 0; i < filledAmount; i++) {
            bar.append(filledChar);
        }
        bar.append(emptyColor);
        for (int i = filledAmount; i < barLength; i++) {
            bar.append(emptyChar);
        }

        String result = format
                .replace("{bar}", bar.toString())
                .replace("{time}", String.valueOf(remainingSeconds))
                .replace("{home}", homeName)
                .replace("{percent}", String.valueOf((int) (progress * 100)));

        // Translated after substitution so the color codes in both the bar colors and the format
        // are converted.
        return ColorUtils.translate(result);
    }

    /**
     * Builds the same bar without the format and without translation. The caller inserts it into
     * the subtitle and translates that afterwards.
     */
    private String buildSimpleProgressBar(float progress) {
        int barLength = config.getProgressBarLength();
        String filledChar = config.getProgressBarFilledChar();
        String emptyChar = config.getProgressBarEmptyChar();
        String filledColor = config.getProgressBarFilledColor();
        String emptyColor = config.getProgressBarEmptyColor();

        int filledAmount = (int) (barLength * progress);

        StringBuilder bar = new StringBuilder();
        bar.append(filledColor);
        for (int i = 0; i < filledAmount; i++) {
            bar.append(filledChar);
        }
        bar.append(emptyColor);
        for (int i = filledAmount; i < barLength; i++) {
            bar.append(emptyChar);
        }

        return bar.toString();
    }

    /**
     * Sends an empty action bar in every mode, and resets the title only in title or both mode.
     */
    private void clearActionBar(Player player) {
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(""));
        if (config.getWarmupDisplayMode().equalsIgnoreCase("title") ||
                config.getWarmupDisplayMode().equalsIgnoreCase("both")) {
            player.resetTitle();
        }
    }

    /**
     * Loads the target chunk with getChunkAtAsync, then goes back to the main thread with runTask
     * for the teleport, since Bukkit changes to players and worlds belong on the main thread.
     */
    private void executeTeleport(Player player, Home home) {
        Location location = home.getLocation();

        if (location == null) {
            config.sendMessage(player, "teleport.world-not-found",
                    "{world}", home.getWorldName());
            return;
        }

        location.getWorld().getChunkAtAsync(location).thenAccept(chunk -> {
            Bukkit.getScheduler().runTask(plugin, () -> {
                // The player can leave while the chunk loads. An offline player is skipped, and no
                // cooldown is set.
                if (!player.isOnline()) {
                    return;
                }

                player.teleport(location);

                playTeleportSound(player);
                showTeleportParticles(player);

                config.sendMessage(player, "teleport.success", "{home}",
                        home.getName());

                // The cooldown starts only after an actual teleport, and the bypass permission is
                // checked again at that moment.
                boolean bypassCooldown = config.canBypassCooldown(player);
                if (!bypassCooldown) {
                    setCooldown(player.getUniqueId());
                }
            });
        });
    }

    /**
     * Does nothing, not even the message, when no teleport is pending. Called during the checks,
     * it also removes the placeholder. A cost charged for the warmup is given back.
     */
    public void cancelTeleport(Player player, String reason) {
        UUID uuid = player.getUniqueId();
        PendingTeleport pending = pendingTeleports.remove(uuid);

        if (pending != null) {
            if (pending.getTask() != null) {
                pending.getTask().cancel();
            }

            if (pending.getChargedCost() > 0) {
                plugin.getEconomyManager().getDefaultProvider().deposit(player, pending.getChargedCost());
            }

            clearActionBar(player);
            playCancelSound(player);
            config.sendMessage(player, reason);
        }
    }

    /**
     * Acts only when damage cancelling is enabled and a teleport is pending.
     */
    public void cancelTeleportOnDamage(Player player) {
        if (config.isCancelOnDamage() && pendingTeleports.containsKey(player.getUniqueId())) {
            cancelTeleport(player, "teleport.cancelled-damage");
        }
    }

    /**
     * Stops every warmup timer and empties the map, with no refunds, no messages and no clearing
     * of the display.
     */
    public void cancelAllTeleports() {
        for (Map.Entry<UUID, PendingTeleport> entry : pendingTeleports.entrySet()) {
            PendingTeleport pending = entry.getValue();
            if (pending.getTask() != null) {
                pending.getTask().cancel();
            }
        }
        pendingTeleports.clear();
    }

    public boolean hasPendingTeleport(UUID uuid) {
        return pendingTeleports.containsKey(uuid);
    }

    /**
     * Removes the entry without cancelling its task. A running warmup timer stops itself on its
     * next run when it finds the entry gone. A cost charged for the warmup is given back.
     */
    public void cleanupPlayer(UUID uuid) {
        PendingTeleport pending = pendingTeleports.remove(uuid);
        Player player = Bukkit.getPlayer(uuid);
        if (pending != null && pending.getChargedCost() > 0 && player != null) {
            plugin.getEconomyManager().getDefaultProvider().deposit(player, pending.getChargedCost());
        }
        cooldowns.remove(uuid);
    }

    /**
     * Seconds from the config become milliseconds. The 1000L keeps the multiplication in long.
     */
    private void setCooldown(UUID uuid) {
        long cooldownMs = config.getTeleportCooldown() * 1000L;
        cooldowns.put(uuid, System.currentTimeMillis() + cooldownMs);
    }

    /**
     * Removes an expired entry while checking, so expired cooldowns are dropped lazily.
     */
    public boolean isOnCooldown(UUID uuid) {
        Long expiry = cooldowns.get(uuid);
        if (expiry == null) {
            return false;
        }

        if (System.currentTimeMillis() >= expiry) {
            cooldowns.remove(uuid);
            return false;
        }

        return true;
    }

    /**
     * Integer division rounds down, so 2,900 ms left reports 2 seconds. An expiry already passed
     * reports 0.
     */
    public long getRemainingCooldown(UUID uuid) {
        Long expiry = cooldowns.get(uuid);
        if (expiry == null) {
            return 0;
        }

        long remaining = (expiry - System.currentTimeMillis()) / 1000L;
        return Math.max(0, remaining);
    }

    public void clearCooldown(UUID uuid) {
        cooldowns.remove(uuid);
    }

    /**
     * Compares block coordinates only, so turning the head or moving within the starting block
     * does not count as movement.
     */
    private boolean hasMoved(Player player, Location startLocation) {
        Location current = player.getLocation();
        return current.getBlockX() != startLocation.getBlockX() ||
                current.getBlockY() != startLocation.getBlockY() ||
                current.getBlockZ() != startLocation.getBlockZ();
    }

    /**
     * Returns null for null or empty input, or when no sound matches.
     */
    private Sound resolveSound(String input) {
        if (input == null || input.isEmpty()) {
            return null;
        }

        // Keys are lowercased, so names that differ only in case share one cache entry.
        // ConcurrentHashMap stores no null result, so a miss is searched again on the next call.
        return soundCache.computeIfAbsent(input.toLowerCase(), key -> {
            Sound direct = Registry.SOUNDS.get(NamespacedKey.minecraft(key));
            if (direct != null) {
                return direct;
            }

            // The fallback ignores underscores and dots. ENTITY_VILLAGER_NO lowercases to
            // entity_villager_no, which normalizes to entityvillagerno and matches the key
            // entity.villager.no. The first match in registry order wins.
            String normalized = key.replace("_", "").replace(".", "");
            for (Sound sound : Registry.SOUNDS) {
                String soundNorm = sound.getKey().getKey().replace("_", "").replace(".", "");
                if (soundNorm.equals(normalized)) {
                    return sound;
                }
            }

            return null;
        });
    }

    private void playTeleportSound(Player player) {
        // Any exception while resolving or playing the sound is swallowed, so a bad sound name
        // never stops the teleport.
        try {
            Sound sound = resolveSound(config.getTeleportSound());
            if (sound != null) {
                player.playSound(player.getLocation(), sound, 1.0f, 1.0f);
            }
        } catch (Exception ignored) {
        }
    }

    private void playCountdownSound(Player player) {
        try {
            Sound sound = resolveSound(config.getCountdownSound());
            if (sound != null) {
                // Quieter and higher-pitched than the teleport sound.
                player.playSound(player.getLocation(), sound, 0.5f, 1.5f);
            }
        } catch (Exception ignored) {
        }
    }

    private void playCancelSound(Player player) {
        try {
            Sound sound = resolveSound("entity.villager.no");
            if (sound != null) {
                player.playSound(player.getLocation(), sound, 0.5f, 1.0f);
            }
        } catch (Exception ignored) {
        }
    }

    private void showTeleportParticles(Player player) {
        if (!config.isShowParticles()) return;

        // Centred one block above the player's feet.
        var loc = player.getLocation().add(0, 1, 0);
        player.getWorld().spawnParticle(Particle.PORTAL, loc, 50, 0.5, 1, 0.5);
        player.getWorld().spawnParticle(Particle.REVERSE_PORTAL, loc, 30, 0.3, 0.5, 0.3);
        player.getWorld().spawnParticle(Particle.WITCH, loc, 15, 0.3, 0.5, 0.3, 0.1);
    }

    private void showCountdownParticles(Player player) {
        if (!config.isShowParticles()) return;

        var loc = player.getLocation().add(0, 0.5, 0);
        player.getWorld().spawnParticle(Particle.PORTAL, loc, 30, 0.3, 0.5, 0.3, 0.1);
        player.getWorld().spawnParticle(Particle.ENCHANT, loc.clone().add(0, 1, 0), 10, 0.3, 0.3, 0.3, 0.5);
    }

    /**
     * Pending state for one player. The placeholder from teleportToHome has warmup 0, no task and
     * no charged cost.
     */
    private static class PendingTeleport {
        private final Home home;
        private final Location startLocation;
        private final int warmupSeconds;
        /**
         * Set after the timer is scheduled, and stays null for the placeholder.
         */
        private BukkitTask task;
        /**
         * Zero unless startWarmup records a cost that was withdrawn.
         */
        private double chargedCost;

        public PendingTeleport(Home home, Location startLocation, int warmupSeconds) {
            this.home = home;
            this.startLocation = startLocation;
            this.warmupSeconds = warmupSeconds;
        }

        public Home getHome() {
            return home;
        }

        public Location getStartLocation() {
            return startLocation;
        }

        public int getWarmupSeconds() {
            return warmupSeconds;
        }

        public BukkitTask getTask() {
            return task;
        }

        public void setTask(BukkitTask task) {
            this.task = task;
        }

        public double getChargedCost() {
            return chargedCost;
        }

        public void setChargedCost(double chargedCost) {
            this.chargedCost = chargedCost;
        }
    }
}
