/*
 * Turns config item identifiers into Bukkit ItemStacks, drawing on optional custom item plugins
 * that are reached only through reflection. init() probes each plugin once, caches its Method
 * handles and receiver objects in static fields, and sets a matching availability flag.
 * getCustomItem picks one cached lookup by the identifier's prefix, and getItemOrMaterial and
 * parseFromConfig add material-name fallbacks on top of it. init must run before any lookup,
 * because until then every flag is false and getCustomItem returns null for every prefix.
 */
package de.jalvinix.homes.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Optional;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

/**
 * Utility class for supporting custom item plugins like ItemsAdder and Oraxen.
 * Uses reflection to avoid hard dependencies.
 */
public class CustomItemSupport {

    /**
     * Each flag becomes true only after every reflective lookup for its plugin in init has
     * succeeded. getCustomItem checks the flag before using the matching handles, so while a flag
     * is false those handles may still be null.
     */
    private static boolean itemsAdderAvailable = false;
    private static boolean oraxenAvailable = false;
    private static boolean headDatabaseAvailable = false;
    private static boolean mmoItemsAvailable = false;
    private static boolean slimefunAvailable = false;
    private static boolean nexoAvailable = false;
    private static boolean executableItemsAvailable = false;
    private static boolean ecoItemsAvailable = false;

    // ItemsAdder classes
    private static Method iaGetCustomItem;
    /**
     * Instance method, invoked on the object that iaGetCustomItem returned rather than on a static
     * receiver.
     */
    private static Method iaGetItemStack;

    // Oraxen classes
    private static Method oraxenGetItemById;

    // HeadDatabase classes
    private static Method hdbGetItemHead;
    /**
     * Receiver for hdbGetItemHead, built once in init through the API class's no-argument
     * constructor and reused for every head lookup.
     */
    private static Object hdbApiInstance;

    // MMOItems classes
    private static Object mmoPlugin;
    /**
     * mmoTypeManager is the receiver for mmoGetType, and mmoGetItem is invoked on mmoPlugin with
     * the type object that mmoGetType produced.
     */
    private static Object mmoTypeManager;
    private static Method mmoGetType;
    private static Method mmoGetItem;

    // Slimefun classes
    private static Method sfGetById;
    /**
     * sfGetById is static, and sfGetItem is invoked on the object it returns.
     */
    private static Method sfGetItem;

    // Nexo classes
    private static Method nexoItemFromId;

    // ExecutableItems classes
    private static Method eiGetManager;
    /**
     * eiGetManager is static and is called again on every lookup, while eiGetExecutableItem was
     * resolved from the runtime class of the manager obtained during init.
     */
    private static Method eiGetExecutableItem;

    // EcoItems classes
    private static Object ecoItemsInstance;
    /**
     * Invoked on ecoItemsInstance, the singleton read from the static INSTANCE field in init.
     */
    private static Method ecoGetByID;

    /**
     * All members are static, so the class is never instantiated.
     */
    private CustomItemSupport() {
    }

    /**
     * Initialize support for custom item plugins.
     */
    public static void init() {
        // Check for ItemsAdder
        try {
            // getPlugin returns null when the plugin is not installed, so Class.forName is only
            // attempted for installed plugins. Each plugin has its own try block, so a failure
            // here leaves the other plugins unaffected. Failures are logged at FINE, which is
            // below the default INFO threshold of java.util.logging.
            if (Bukkit.getPluginManager().getPlugin("ItemsAdder") != null) {
                Class<?> iaStack = Class.forName("dev.lone.itemsadder.api.CustomStack");
                iaGetCustomItem = iaStack.getMethod("getInstance", String.class);
                iaGetItemStack = iaStack.getMethod("getItemStack");
                // The flag is set only after all lookups have succeeded, so an exception on any
                // earlier line leaves ItemsAdder support disabled.
                itemsAdderAvailable = true;
                Bukkit.getLogger().info("[HorizonsHomes] ItemsAdder support enabled!");
            }
        } catch (Exception e) {
            Bukkit.getLogger().log(Level.FINE, "ItemsAdder not available", e);
        }

        // Check for Oraxen
        try {
            if (Bukkit.getPluginManager().getPlugin("Oraxen") != null) {
                Class<?> oraxenItems = Class.forName("io.th0rgal.oraxen.api.OraxenItems");
                oraxenGetItemById = oraxenItems.getMethod("getItemById", String.class);
                oraxenAvailable = true;
                Bukkit.getLogger().info("[HorizonsHomes] Oraxen support enabled!");
            }
        } catch (Exception e) {
            Bukkit.getLogger().log(Level.FINE, "Oraxen not available", e);
        }

        // Check for HeadDatabase
        try {
            if (Bukkit.getPluginManager().getPlugin("HeadDatabase") != null) {
                Class<?> hdbApi = Class.forName("me.arcaniax.hdb.api.HeadDatabaseAPI");
                // Throws, and so disables HeadDatabase support, if the API class has no accessible
                // no-argument constructor.
                hdbApiInstance = hdbApi.getDeclaredConstructor().newInstance();
                hdbGetItemHead = hdbApi.getMethod("getItemHead", String.class);
                headDatabaseAvailable = true;
                Bukkit.getLogger().info("[HorizonsHomes] HeadDatabase support enabled!");
            }
        } catch (Exception e) {
            Bukkit.getLogger().log(Level.FINE, "HeadDatabase not available", e);
        }

        // Check for MMOItems
        try {
            if (Bukkit.getPluginManager().getPlugin("MMOItems") != null) {
                Class<?> mmoClass = Class.forName("net.Indyuce.mmoitems.MMOItems");
                // Get the plugin instance using the static field
                Field pluginField = mmoClass.getDeclaredField("plugin");
                // Reads a static field, hence the null receiver. The field is not made accessible,
                // so if it is not public, get throws and MMOItems support stays off.
                mmoPlugin = pluginField.get(null);
                // Get the TypeManager
                mmoTypeManager = mmoPlugin.getClass().getMethod("getTypes").invoke(mmoPlugin);
                // Get the 'get' method from TypeManager (takes String id)
                mmoGetType = mmoTypeManager.getClass().getMethod("get", String.class);
                // Get the getItem method (takes Type and String id)
                mmoGetItem = mmoPlugin.getClass().getMethod("getItem", Class.forName("net.Indyuce.mmoitems.api.Type"), String.class);
                mmoItemsAvailable = true;
                Bukkit.getLogger().info("[HorizonsHomes] MMOItems support enabled!");
            }
        } catch (Exception e) {
            Bukkit.getLogger().log(Level.FINE, "MMOItems not available", e);
        }

        // Check for Slimefun
        try {
            if (Bukkit.getPluginManager().getPlugin("Slimefun") != null) {
                Class<?> sfClass = Class.forName("io.github.thebusybiscuit.slimefun4.api.items.SlimefunItem");
                sfGetById = sfClass.getMethod("getById", String.class);
                sfGetItem = sfClass.getMethod("getItem");
                slimefunAvailable = true;
                Bukkit.getLogger().info("[HorizonsHomes] Slimefun support enabled!");
            }
        } catch (Exception e) {
            Bukkit.getLogger().log(Level.FINE, "Slimefun not available", e);
        }

        // Check for Nexo
        try {
            if (Bukkit.getPluginManager().getPlugin("Nexo") != null) {
                Class<?> nexoClass = Class.forName("com.nexomc.nexo.api.NexoItems");
                nexoItemFromId = nexoClass.getMethod("itemFromId", String.class);
                nexoAvailable = true;
                Bukkit.getLogger().info("[HorizonsHomes] Nexo support enabled!");
            }
        } catch (Exception e) {
            Bukkit.getLogger().log(Level.FINE, "Nexo not available", e);
        }

        // Check for ExecutableItems
        try {
            if (Bukkit.getPluginManager().getPlugin("ExecutableItems") != null) {
                Class<?> eiApiClass = Class.forName("com.ssomar.score.api.executableitems.ExecutableItemsAPI");
                eiGetManager = eiApiClass.getMethod("getExecutableItemsManager");
                // The manager is fetched here only so its runtime class can supply the
                // getExecutableItem method.
                Object manager = eiGetManager.invoke(null);
                eiGetExecutableItem = manager.getClass().getMethod("getExecutableItem", String.class);
                executableItemsAvailable = true;
                Bukkit.getLogger().info("[HorizonsHomes] ExecutableItems support enabled!");
            }
        } catch (Exception e) {
            Bukkit.getLogger().log(Level.FINE, "ExecutableItems not available", e);
        }

        // Check for EcoItems
        try {
            if (Bukkit.getPluginManager().getPlugin("EcoItems") != null) {
                Class<?> ecoClass = Class.forName("com.willfp.ecoitems.items.EcoItems");
                // EcoItems uses Kotlin object, so get INSTANCE field
                ecoItemsInstance = ecoClass.getField("INSTANCE").get(null);
                // getMethod is resolved on the runtime class of the INSTANCE object, not on
                // ecoClass itself.
                ecoGetByID = ecoItemsInstance.getClass().getMethod("getByID", String.class);
                ecoItemsAvailable = true;
                Bukkit.getLogger().info("[HorizonsHomes] EcoItems support enabled!");
            }
        } catch (Exception e) {
            Bukkit.getLogger().log(Level.FINE, "EcoItems not available", e);
        }
    }

    /**
     * Get an item from a custom item plugin by ID.
     * Supports formats:
     * - itemsadder:id
     * - oraxen:id
     * - hdb:id or head-database:id (HeadDatabase)
     * - mmoitems:type:id (MMOItems)
     * - slimefun:id (Slimefun)
     * - nexo:id (Nexo)
     * - executableitems:id (ExecutableItems)
     * - ecoitems:id (EcoItems)
     *
     * @param identifier The custom item identifier
     * @return The ItemStack, or null if not found
     */
    public static ItemStack getCustomItem(String identifier) {
        // A null or empty identifier returns null without logging anything.
        if (identifier == null || identifier.isEmpty()) return null;

        // Any reflective failure is caught below and logged at WARNING, and the method then
        // returns null. This includes an exception thrown inside a plugin or a ClassCastException
        // from a result that is not an ItemStack.
        try {
            // Prefix matching is case-sensitive, so "ItemsAdder:ruby" matches no branch and yields
            // null. A known prefix whose flag is false also fails every later branch, since the
            // prefixes are distinct, and so returns null too.
            if (identifier.startsWith("itemsadder:") && itemsAdderAvailable) {
                String id = identifier.substring("itemsadder:".length());
                Object customStack = iaGetCustomItem.invoke(null, id);
                if (customStack != null) {
                    return (ItemStack) iaGetItemStack.invoke(customStack);
                }
            } else if (identifier.startsWith("oraxen:") && oraxenAvailable) {
                String id = identifier.substring("oraxen:".length());
                // The call returns a builder object, and its build method is looked up on that
                // builder's runtime class on every call.
                Object builder = oraxenGetItemById.invoke(null, id);
                if (builder != null) {
                    Method build = builder.getClass().getMethod("build");
                    return (ItemStack) build.invoke(builder);
                }
            } else if ((identifier.startsWith("hdb:") || identifier.startsWith("head-database:")) && headDatabaseAvailable) {
                // HeadDatabase format: hdb:ID or head-database:ID
                String id = identifier.contains(":")
                    ? identifier.substring(identifier.indexOf(':') + 1)
                    : identifier;
                // Everything after the first colon is the head id. For example,
                // "head-database:1234" becomes "1234".
                return (ItemStack) hdbGetItemHead.invoke(hdbApiInstance, id);
            } else if (identifier.startsWith("mmoitems:") && mmoItemsAvailable) {
                // MMOItems format: mmoitems:TYPE:ID
                String rest = identifier.substring("mmoitems:".length());
                // Worked example: "mmoitems:SWORD:FIRE_BLADE" gives rest "SWORD:FIRE_BLADE", sep
                // 5, type "SWORD" and id "FIRE_BLADE". With no second colon nothing is looked up
                // and the method returns null, while any later colons stay inside the id.
                int sep = rest.indexOf(':');
                if (sep != -1) {
                    String typePart = rest.substring(0, sep);
                    String idPart = rest.substring(sep + 1);
                    Object type = mmoGetType.invoke(mmoTypeManager, typePart);
                    if (type != null) {
                        Object result = mmoGetItem.invoke(mmoPlugin, type, idPart);
                        // Unlike the other branches, a result that is not an ItemStack yields null
                        // here instead of a ClassCastException.
                        if (result instanceof ItemStack) {
                            return (ItemStack) result;
                        }
                    }
                }
            } else if (identifier.startsWith("slimefun:") && slimefunAvailable) {
                String id = identifier.substring("slimefun:".length());
                Object sfItem = sfGetById.invoke(null, id);
                if (sfItem != null) {
                    return (ItemStack) sfGetItem.invoke(sfItem);
                }
            } else if (identifier.startsWith("nexo:") && nexoAvailable) {
                String id = identifier.substring("nexo:".length());
                Object builder = nexoItemFromId.invoke(null, id);
                if (builder != null) {
                    Method build = builder.getClass().getMethod("build");
                    return (ItemStack) build.invoke(builder);
                }
            } else if (identifier.startsWith("executableitems:") && executableItemsAvailable) {
                String id = identifier.substring("executableitems:".length());
                // The manager is obtained again on each call, and the method cached in init is
                // applied to it.
                Object manager = eiGetManager.invoke(null);
                Object optional = eiGetExecutableItem.invoke(manager, id);
                // getExecutableItem returns an Optional
                if (optional instanceof Optional) {
                    Optional<?> opt = (Optional<?>) optional;
                    if (opt.isPresent()) {
                        Object eiItem = opt.get();
                        Method buildItem = eiItem.getClass().getMethod("buildItem", int.class, Optional.class);
                        // buildItem is found by reflection on the item's runtime class and invoked
                        // with 1 and an empty Optional.
                        return (ItemStack) buildItem.invoke(eiItem, 1, Optional.empty());
                    }
                }
            } else if (identifier.startsWith("ecoitems:") && ecoItemsAvailable) {
                String id = identifier.substring("ecoitems:".length());
                Object ecoItem = ecoGetByID.invoke(ecoItemsInstance, id);
                if (ecoItem != null) {
                    // getItemStack is looked up per call on the runtime class of the EcoItems
                    // item.
                    Method getItemStack = ecoItem.getClass().getMethod("getItemStack");
                    return (ItemStack) getItemStack.invoke(ecoItem);
                }
            }
        } catch (Exception e) {
            // The full identifier is included in the message so the failing config entry can be
            // found.
            Bukkit.getLogger().log(Level.WARNING, "[HorizonsHomes] Failed to get custom item: " + identifier, e);
        }

        return null;
    }

    /**
     * Get an item or material from config format.
     * Supports custom item prefixes or regular material names.
     *
     * @param identifier The item identifier (could be custom item or material)
     * @return ItemStack for the item
     */
    public static ItemStack getItemOrMaterial(String identifier) {
        // This method never returns null: empty input, an unmatched name or a failed lookup all
        // produce a BARRIER stack.
        if (identifier == null || identifier.isEmpty()) {
            return new ItemStack(Material.BARRIER);
        }

        // Try custom items first
        ItemStack custom = getCustomItem(identifier);
        if (custom != null) {
            return custom;
        }

        // Fall back to material
        try {
            // Names are upper-cased first, so "diamond_sword" matches DIAMOND_SWORD. A custom
            // identifier whose plugin is missing also reaches this line and, when no material
            // matches it, ends as BARRIER.
            Material mat = Material.matchMaterial(identifier.toUpperCase());
            if (mat != null) {
                return new ItemStack(mat);
            }
        } catch (Exception ignored) {
        }

        // A name that matchMaterial could not resolve, or one that threw an exception, ends here.
        return new ItemStack(Material.BARRIER);
    }

    /**
     * Parse an item from config with support for custom items and HeadDatabase.
     * Checks for custom item plugin keys first, then falls back to material.
     *
     * @param section The configuration section
     * @param materialKey The key to look for material/item identifier
     * @param fallback The fallback material if nothing is found
     * @return The parsed ItemStack
     */
    public static ItemStack parseFromConfig(ConfigurationSection section, String materialKey, Material fallback) {
        // fallback must not be null, because its name() supplies the default when materialKey is
        // absent.
        if (section == null) return new ItemStack(fallback);

        // First check if material key exists with special format
        String materialString = section.getString(materialKey, fallback.name());

        // Check for custom item formats
        ItemStack item = getCustomItem(materialString);
        // Resolution order: a custom prefix under materialKey comes first, then the head-database,
        // itemsadder and oraxen sibling keys, and finally a plain material. So "material: STONE"
        // beside "head-database: 123" yields the head when HeadDatabase is loaded.
        if (item != null) return item;

        // Check for HeadDatabase config
        if (section.contains("head-database")) {
            String headId = section.getString("head-database");
            if (headId != null && !headId.isEmpty()) {
                // The prefix is reattached so that getCustomItem applies the plugin's availability
                // flag and error handling.
                item = getCustomItem("hdb:" + headId);
                if (item != null) return item;
            }
        }

        // Check for ItemsAdder config
        if (section.contains("itemsadder")) {
            String itemId = section.getString("itemsadder");
            if (itemId != null && !itemId.isEmpty()) {
                item = getCustomItem("itemsadder:" + itemId);
                if (item != null) return item;
            }
        }

        // Check for Oraxen config
        if (section.contains("oraxen")) {
            String itemId = section.getString("oraxen");
            if (itemId != null && !itemId.isEmpty()) {
                item = getCustomItem("oraxen:" + itemId);
                if (item != null) return item;
            }
        }

        // Fall back to regular material
        try {
            // valueOf needs the exact enum name after upper-casing. An unresolved "oraxen:ruby" or
            // "diamond sword" throws IllegalArgumentException here and falls back.
            return new ItemStack(Material.valueOf(materialString.toUpperCase()));
        } catch (IllegalArgumentException e) {
            return new ItemStack(fallback);
        }
    }

    /**
     * These getters report the flags as of the last init call, and all of them are false before
     * init has run.
     */
    public static boolean isItemsAdderAvailable() { return itemsAdderAvailable; }
    public static boolean isOraxenAvailable() { return oraxenAvailable; }
    public static boolean isHeadDatabaseAvailable() { return headDatabaseAvailable; }
    public static boolean isMmoItemsAvailable() { return mmoItemsAvailable; }
    public static boolean isSlimefunAvailable() { return slimefunAvailable; }
    public static boolean isNexoAvailable() { return nexoAvailable; }
    public static boolean isExecutableItemsAvailable() { return executableItemsAvailable; }
    public static boolean isEcoItemsAvailable() { return ecoItemsAvailable; }
    /**
     * True as soon as at least one plugin finished its init lookups successfully.
     */
    public static boolean isAnyCustomItemPluginAvailable() {
        return itemsAdderAvailable || oraxenAvailable || headDatabaseAvailable || mmoItemsAvailable || slimefunAvailable || nexoAvailable || executableItemsAvailable || ecoItemsAvailable;
    }
}
