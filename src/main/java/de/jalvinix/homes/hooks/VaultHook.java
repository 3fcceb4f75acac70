/*
 * Looks up Vault's economy once and keeps it, so isEnabled is true only if a provider was
 * registered at that moment; later registrations are never looked up.
 */
package de.jalvinix.homes.hooks;

import de.jalvinix.homes.HorizonsHomes;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Finds the economy registered with Vault's services manager, once, when created.
 */
public class VaultHook {

    private final Economy economy;

    public VaultHook(HorizonsHomes plugin) {
        RegisteredServiceProvider<Economy> registration = plugin.getServer().getServicesManager().getRegistration(Economy.class);
        // No registration leaves economy null.
        this.economy = registration != null ? registration.getProvider() : null;
    }

    public boolean isEnabled() {
        return economy != null;
    }
}
