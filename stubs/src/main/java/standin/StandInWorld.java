/* Part of the stand-in server (a plain stand-in for a Paper server, which no registry serves): a world, with its spawn at 0.5 64 0.5. */
package standin;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class StandInWorld implements World {
    private final StandInServer server;
    private final String name;
    private final int minHeight;

    public StandInWorld(StandInServer server, String name, int minHeight) {
        this.server = server;
        this.name = name;
        this.minHeight = minHeight;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getMinHeight() {
        return minHeight;
    }

    @Override
    public Location getSpawnLocation() {
        return new Location(this, 0.5, 64, 0.5);
    }

    @Override
    public CompletableFuture<Chunk> getChunkAtAsync(Location location) {
        // Completes at once with an empty chunk for any location, whereas Paper first loads the
        // chunk at that location.
        return CompletableFuture.completedFuture(new Chunk() {
        });
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ) {
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        server.print("[" + name + " drop] " + item + " at " + location);
        UUID id = UUID.randomUUID();
        Location at = location.clone();
        return new Item() {
            @Override
            public UUID getUniqueId() {
                return id;
            }

            @Override
            public Location getLocation() {
                return at.clone();
            }

            @Override
            public World getWorld() {
                return StandInWorld.this;
            }

            @Override
            public boolean teleport(Location location) {
                return false;
            }
        };
    }
}
