/* Part of the stand-in server (a plain stand-in for a Paper server, which no registry serves): the server.
 * It loads plug-ins, enables them in softdepend order, runs their commands, events and
 * scheduled tasks on a main thread at 20 ticks a second, and prints to one output. */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInServer implements Server, PluginManager, ServicesManager, BukkitScheduler {
    /** The stand-in plug-ins that can be named on the command line, with their main classes. */
    static final Map<String, String> STAND_INS = Map.ofEntries(
            Map.entry("Vault", "net.milkbowl.vault.Vault"),
            Map.entry("PlaceholderAPI", "me.clip.placeholderapi.PlaceholderAPIPlugin"),
            Map.entry("PlayerPoints", "org.black_ixx.playerpoints.PlayerPoints"),
            Map.entry("CoinsEngine", "su.nightexpress.coinsengine.CoinsEnginePlugin"),
            Map.entry("MMOItems", "net.Indyuce.mmoitems.MMOItems"),
            Map.entry("ItemsAdder", "standin.ItemPlugin"),
            Map.entry("Oraxen", "standin.ItemPlugin"),
            Map.entry("HeadDatabase", "standin.ItemPlugin"),
            Map.entry("Slimefun", "standin.ItemPlugin"),
            Map.entry("Nexo", "standin.ItemPlugin"),
            Map.entry("ExecutableItems", "standin.ItemPlugin"),
            Map.entry("EcoItems", "standin.ItemPlugin"));

    private final File pluginsFolder;
    private final PrintStream out;
    private final Logger logger;
    private final Map<String, World> worlds = new ConcurrentHashMap<>();
    private final Map<UUID, StandInPlayer> online = new ConcurrentHashMap<>();
    private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<>();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final Map<String, String> permissionDefaults = new ConcurrentHashMap<>();
    private final Map<UUID, Map<String, Boolean>> grants = new ConcurrentHashMap<>();
    private final List<RegisteredHandler> handlers = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, RegisteredServiceProvider<?>> services = new ConcurrentHashMap<>();
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final Queue<FutureTask<?>> mainQueue = new ConcurrentLinkedQueue<>();
    private final AtomicInteger taskIds = new AtomicInteger();
    private final Object tickLock = new Object();
    private volatile long currentTick;
    private volatile long completedTicks;
    private volatile boolean running;
    private Thread mainThread;

    private record RegisteredHandler(Listener listener, Method method, EventHandler annotation, Plugin plugin) {
    }

    public StandInServer(File pluginsFolder, PrintStream out) {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
        this.logger = createLogger("");
        worlds.put("world", new StandInWorld(this, "world", -64));
        worlds.put("world_nether", new StandInWorld(this, "world_nether", 0));
        worlds.put("world_the_end", new StandInWorld(this, "world_the_end", 0));
    }

    /** The UUID an offline-mode server gives a name, so a name keeps its UUID across restarts. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Drops colour and format codes. */
    public static String strip(String text) {
        return text == null ? "" : text.replaceAll("(?i)\u00A7[0-9A-FK-ORX]", "");
    }

    public synchronized void print(String line) {
        out.println(line);
        out.flush();
    }

    private Logger createLogger(String prefix) {
        Logger created = Logger.getAnonymousLogger();
        created.setUseParentHandlers(false);
        SimpleFormatter formatter = new SimpleFormatter();
        created.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                StringWriter text = new StringWriter().append("[" + record.getLevel() + "] " + prefix + formatter.formatMessage(record));
                if (record.getThrown() != null) {
                    text.append(System.lineSeparator());
                    record.getThrown().printStackTrace(new PrintWriter(text));
                }
                print(text.toString().stripTrailing());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return created;
    }

    // ---- plug-ins ----

    /** Loads the plug-in whose plugin.yml the class loader holds. */
    public void loadPlugin(ClassLoader loader) throws ReflectiveOperationException, IOException {
        try (var yml = loader.getResourceAsStream("plugin.yml")) {
            PluginDescriptionFile description = new PluginDescriptionFile(yml);
            add(description, loader);
        }
    }

    /** Loads one of the stand-in plug-ins by its name. */
    public void loadStandIn(String name) throws ReflectiveOperationException {
        String main = STAND_INS.get(name);
        if (main == null) {
            throw new IllegalArgumentException("No stand-in plug-in named " + name + "; there are " + STAND_INS.keySet());
        }
        add(new PluginDescriptionFile(name, "stand-in", main), getClass().getClassLoader());
    }

    private void add(PluginDescriptionFile description, ClassLoader loader) throws ReflectiveOperationException {
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(pluginsFolder, description.getName()), loader,
                createLogger("[" + description.getName() + "] "));
        description.getCommands().forEach((name, values) -> {
            Map<String, Object> settings = values == null ? Map.of() : values;
            Object aliases = settings.getOrDefault("aliases", List.of());
            List<String> aliasList = aliases instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of(String.valueOf(aliases));
            PluginCommand command = new PluginCommand(name, String.valueOf(settings.getOrDefault("usage", "")), plugin);
            commands.put(name.toLowerCase(), command);
            aliasList.forEach(alias -> commands.putIfAbsent(alias.toLowerCase(), command));
        });
        description.getPermissionDefaults().forEach((node, value) -> permissionDefaults.put(node.toLowerCase(), value));
        plugins.add(plugin);
    }

    /** Writes bStats' settings turned off, enables the plug-ins and starts the main thread. */
    public void start() throws IOException {
        Bukkit.setServer(this);
        File bStats = new File(pluginsFolder, "bStats/config.yml");
        if (!bStats.exists()) {
            bStats.getParentFile().mkdirs();
            Files.writeString(bStats.toPath(), "enabled: false\nserverUuid: " + UUID.randomUUID() + "\nlogFailedRequests: false\n");
        }
        running = true;
        mainThread = new Thread(this::loop, "Server thread");
        mainThread.start();
        runOnMain(() -> {
            List<JavaPlugin> ordered = new ArrayList<>();
            while (ordered.size() < plugins.size()) {
                int before = ordered.size();
                for (JavaPlugin plugin : plugins) {
                    // Only softdepend is read when ordering; depend and loadbefore are not, and a
                    // plug-in whose depend is missing is still enabled, unlike Bukkit, which
                    // orders by all three and does not load such a plug-in.
                    if (!ordered.contains(plugin) && plugin.getDescription().getSoftDepend().stream()
                            .allMatch(name -> getPlugin(name) == null || ordered.contains(getPlugin(name)))) {
                        ordered.add(plugin);
                    }
                }
                if (ordered.size() == before) {
                    plugins.stream().filter(plugin -> !ordered.contains(plugin)).forEach(ordered::add);
                }
            }
            plugins.clear();
            plugins.addAll(ordered);
            for (JavaPlugin plugin : ordered) {
                plugin.getLogger().info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
                try {
                    plugin.setEnabled(true);
                } catch (Throwable e) {
                    logger.log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
                    plugin.setEnabled(false);
                }
            }
            logger.info("Done! The console takes one action a line.");
        });
    }

    /** Disables the plug-ins, last enabled first, and ends the main thread. */
    public void stop() {
        runOnMain(() -> {
            List<JavaPlugin> reversed = new ArrayList<>(plugins);
            java.util.Collections.reverse(reversed);
            for (JavaPlugin plugin : reversed) {
                if (plugin.isEnabled()) {
                    plugin.getLogger().info("Disabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
                    try {
                        plugin.setEnabled(false);
                    } catch (Throwable e) {
                        logger.log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), e);
                    }
                }
            }
            running = false;
        });
        try {
            mainThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public boolean isRunning() {
        return running;
    }

    // ---- main thread and scheduler ----

    private static final class Task implements BukkitTask {
        private final int id;
        private final Runnable runnable;
        private final long period;
        private volatile long nextRun;
        private volatile boolean cancelled;

        Task(int id, Runnable runnable, long nextRun, long period) {
            this.id = id;
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    private void loop() {
        while (running) {
            long start = System.nanoTime();
            currentTick = completedTicks + 1;
            for (FutureTask<?> action; (action = mainQueue.poll()) != null; ) {
                action.run();
            }
            for (Task task : tasks) {
                if (!task.cancelled && task.nextRun <= currentTick) {
                    try {
                        task.runnable.run();
                    } catch (Throwable e) {
                        logger.log(Level.WARNING, "Task #" + task.id + " generated an exception", e);
                    }
                    if (task.period > 0) {
                        task.nextRun = currentTick + task.period;
                    } else {
                        task.cancelled = true;
                    }
                }
            }
            tasks.removeIf(task -> task.cancelled);
            synchronized (tickLock) {
                completedTicks = currentTick;
                tickLock.notifyAll();
            }
            long sleep = 50_000_000L - (System.nanoTime() - start);
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** Runs the action on the main thread and waits for it; an exception is printed. */
    public void runOnMain(Runnable action) {
        FutureTask<Void> task = new FutureTask<>(() -> {
            try {
                action.run();
            } catch (Throwable e) {
                logger.log(Level.SEVERE, "An exception occurred on the main thread", e);
            }
        }, null);
        if (Thread.currentThread() == mainThread) {
            task.run();
            return;
        }
        mainQueue.add(task);
        try {
            task.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until that many more ticks have passed. */
    public void awaitTicks(long ticks) {
        synchronized (tickLock) {
            long target = completedTicks + ticks;
            while (completedTicks < target && running) {
                try {
                    tickLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private BukkitTask schedule(Runnable runnable, long delay, long period) {
        Task task = new Task(taskIds.incrementAndGet(), runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        // The plugin argument is ignored, so a disabled plug-in can schedule and its tasks keep
        // running after it is disabled, unlike Bukkit, which throws IllegalPluginAccessException
        // for a disabled plug-in and cancels its tasks when disabling it.
        return schedule(task, 1, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(task, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A negative period is raised to one tick here, so the task repeats every tick, unlike
        // Bukkit, which runs a task with a negative period only once; a period of zero becomes one
        // tick in both.
        return schedule(task, delay, Math.max(1, period));
    }

    // ---- Server ----

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public ServicesManager getServicesManager() {
        return this;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(online.values());
    }

    @Override
    public Player getPlayer(String name) {
        Player found = null;
        for (Player player : online.values()) {
            String lower = player.getName().toLowerCase();
            if (lower.equals(name.toLowerCase())) {
                return player;
            }
            if (lower.startsWith(name.toLowerCase()) && (found == null || lower.length() < found.getName().length())) {
                found = player;
            }
        }
        return found;
    }

    @Override
    public Player getPlayer(UUID id) {
        return online.get(id);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = getOnline(name);
        if (player != null) {
            return player;
        }
        UUID id = offlineUuid(name);
        return new OfflinePlayer() {
            @Override
            public UUID getUniqueId() {
                return id;
            }

            @Override
            public String getName() {
                return name;
            }

            @Override
            public boolean isOnline() {
                return false;
            }

            @Override
            public Player getPlayer() {
                return null;
            }
        };
    }

    @Override
    public World getWorld(String name) {
        return worlds.get(name);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // Any size is accepted here, unlike Bukkit, which throws IllegalArgumentException unless
        // the size is a multiple of 9 from 9 to 54.
        return new StandInInventory(owner, size, title);
    }

    // ---- players, commands and permissions ----

    public StandInPlayer getOnline(String name) {
        return online.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    void addPlayer(StandInPlayer player) {
        online.put(player.getUniqueId(), player);
    }

    void removePlayer(StandInPlayer player) {
        online.remove(player.getUniqueId());
        player.setOnline(false);
    }

    /** An explicit grant, else the default a plugin.yml declares, else operator status. */
    boolean hasPermission(StandInPlayer player, String node) {
        Boolean granted = grants.getOrDefault(player.getUniqueId(), Map.of()).get(node.toLowerCase());
        if (granted != null) {
            return granted;
        }
        String declared = permissionDefaults.getOrDefault(node.toLowerCase(), "op").toLowerCase();
        return switch (declared) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "!op", "notop" -> !player.isOp();
            default -> player.isOp();
        };
    }

    void setPermission(String playerName, String node, boolean value) {
        grants.computeIfAbsent(offlineUuid(playerName), id -> new ConcurrentHashMap<>()).put(node.toLowerCase(), value);
    }

    /** Runs a command line (without the slash); false from the executor prints the usage. */
    void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        try {
            // The executor is called straight away, with no check of the command's permission and
            // none that its plug-in is enabled, unlike Bukkit's PluginCommand, which sends the
            // permission message and skips the executor when the sender lacks the permission.
            if (!command.getExecutor().onCommand(sender, command, words[0], args) && !command.getUsage().isEmpty()) {
                for (String line : command.getUsage().replace("<command>", words[0]).split("\n")) {
                    sender.sendMessage(line);
                }
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "' in plugin "
                    + command.getPlugin().getName(), e);
        }
    }

    /** The completions for the last argument of a command line (without the slash). */
    List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        Command command = commands.get(words[0].toLowerCase());
        if (!(command instanceof PluginCommand pluginCommand) || pluginCommand.getTabCompleter() == null) {
            return List.of();
        }
        List<String> result = pluginCommand.getTabCompleter().onTabComplete(sender, command, words[0],
                Arrays.copyOfRange(words, 1, words.length));
        return result == null ? List.of() : result;
    }

    // ---- PluginManager ----

    @Override
    public Plugin getPlugin(String name) {
        return plugins.stream().filter(plugin -> plugin.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned here, unlike Bukkit, which also registers non-public
        // handler methods that the listener's class declares.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new RegisteredHandler(listener, method, annotation, plugin));
            }
        }
    }

    /** Calls each matching handler, LOWEST priority first; a handler that ignores cancelled events is skipped for them. */
    @Override
    public void callEvent(Event event) {
        List<RegisteredHandler> sorted = new ArrayList<>(handlers);
        sorted.sort(Comparator.comparing(handler -> handler.annotation().priority()));
        for (RegisteredHandler handler : sorted) {
            if (!handler.plugin().isEnabled() || !handler.method().getParameterTypes()[0].isInstance(event)
                    || handler.annotation().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                logger.log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + handler.plugin().getName(),
                        e instanceof InvocationTargetException target ? target.getCause() : e);
            }
        }
    }

    // ---- ServicesManager ----

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // The priority is ignored and a later provider for the same service replaces the earlier
        // one, unlike Bukkit, which keeps every provider and has getRegistration return the one of
        // highest priority.
        services.put(service, new RegisteredServiceProvider<>(provider));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) services.get(service);
    }
}
