/* Stand-in for CoinsEngine's currency (not served by any registry here): balances by player UUID. */
package su.nightexpress.coinsengine.api.currency;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Currency {
    private final String id;
    private final String name;
    /**
     * Balances live only in memory here, whereas the real plug-in saves them to storage.
     */
    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

    public Currency(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String format(double amount) {
        return String.format(Locale.ROOT, "%,.2f %s", amount, name);
    }

    public Map<UUID, Double> balances() {
        return balances;
    }
}
