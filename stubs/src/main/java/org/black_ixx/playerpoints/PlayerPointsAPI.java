/* Stand-in for PlayerPoints' API (not served by any registry here): whole points by player UUID. */
package org.black_ixx.playerpoints;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PlayerPointsAPI {
    private final Map<UUID, Integer> points = new ConcurrentHashMap<>();

    public int look(UUID playerId) {
        return points.getOrDefault(playerId, 0);
    }

    public boolean give(UUID playerId, int amount) {
        if (amount <= 0) {
            return false;
        }
        points.merge(playerId, amount, Integer::sum);
        return true;
    }

    /** Refuses to take more than the balance. */
    public boolean take(UUID playerId, int amount) {
        if (amount <= 0 || look(playerId) < amount) {
            return false;
        }
        points.merge(playerId, -amount, Integer::sum);
        return true;
    }
}
