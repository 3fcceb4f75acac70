package de.jalvinix.homes.models;

import java.time.LocalDateTime;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

/**
 * A stored home. The position is kept as a world name and coordinates, so a home survives while
 * its world is not loaded. An id of 0 means the home has not been stored yet.
 */
public class Home {

    private int id;
    private final UUID owner;
    private final String ownerName;
    private String name;
    private String worldName;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private Material icon;
    private String iconString;
    private final LocalDateTime createdAt;

    public Home(UUID owner, String ownerName, String name, Location location) {
        this(0, owner, ownerName, name, location.getWorld().getName(), location.getX(), location.getY(),
                location.getZ(), location.getYaw(), location.getPitch(), null, null, LocalDateTime.now());
    }

    public Home(int id, UUID owner, String ownerName, String name, String worldName, double x, double y, double z,
            float yaw, float pitch, Material icon, String iconString, LocalDateTime createdAt) {
        this.id = id;
        this.owner = owner;
        this.ownerName = ownerName;
        this.name = name;
        this.worldName = worldName;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        this.icon = icon;
        this.iconString = iconString;
        this.createdAt = createdAt;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getOwner() {
        return owner;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWorldName() {
        return worldName;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public Material getIcon() {
        return icon;
    }

    public String getIconString() {
        return iconString;
    }

    public void setIcon(Material icon, String iconString) {
        this.icon = icon;
        this.iconString = iconString;
    }

    public LocalDateTime getCreatedAt() {
        return createdAt;
    }

    /**
     * A new Location each call, or null while the home's world is not loaded.
     */
    public Location getLocation() {
        World world = Bukkit.getWorld(worldName);
        return world == null ? null : new Location(world, x, y, z, yaw, pitch);
    }

    public void setLocation(Location location) {
        this.worldName = location.getWorld().getName();
        this.x = location.getX();
        this.y = location.getY();
        this.z = location.getZ();
        this.yaw = location.getYaw();
        this.pitch = location.getPitch();
    }

    /**
     * Whole numbers, rounded as the {x} {y} {z} placeholders are, e.g. "13, 64, -2".
     */
    public String getFormattedCoords() {
        return String.format("%.0f, %.0f, %.0f", x, y, z);
    }

    /**
     * The rule of /sethome's homes.block-unsafe-locations: at least 5 blocks above the world's
     * minimum height. False while the world is not loaded.
     */
    public boolean isSafe() {
        World world = Bukkit.getWorld(worldName);
        return world != null && y >= world.getMinHeight() + 5;
    }
}
