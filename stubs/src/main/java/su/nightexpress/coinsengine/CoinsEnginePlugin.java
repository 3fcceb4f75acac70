/* Stand-in for the CoinsEngine plug-in (not served by any registry here): it knows the currency "coins". */
package su.nightexpress.coinsengine;

import org.bukkit.plugin.java.JavaPlugin;

import su.nightexpress.coinsengine.api.CoinsEngineAPI;
import su.nightexpress.coinsengine.api.currency.Currency;

public class CoinsEnginePlugin extends JavaPlugin {
    @Override
    public void onEnable() {
        CoinsEngineAPI.register(new Currency("coins", "Coins"));
    }
}
