// Stand-in of a Minecraft server, not a rebuilt one: it loads the plug-ins in plugins/ and does the host's part
// for them (main thread, async tasks, commands, players joining and quitting), printing what a console would show.
package standin;

import java.io.*;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;
import java.util.logging.Level;
import java.util.logging.Logger;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Runs all console commands and main-thread tasks one at a time on a single daemon executor
 * thread, which isPrimaryThread recognises. main reads console lines and hands each to console,
 * which blocks until dispatchCommand has run it on that thread. start reads each location's
 * plugin.yml, creates its main class, records its declared commands, then calls onLoad on all of
 * them before onEnable on each. Async tasks go to a cached pool, and players are kept in a map
 * keyed by lower-cased name, where join and quit only mark them online or offline.
 */
public class StandInServer implements Server, PluginManager, ServicesManager, BukkitScheduler {
    private final Logger logger = Logger.getLogger("Minecraft");
    private volatile Thread mainThread;
    private final ExecutorService main = Executors.newSingleThreadExecutor(task -> {
        mainThread = new Thread(task, "Server thread");
        mainThread.setDaemon(true);
        return mainThread;
    });
    private final ExecutorService async = Executors.newCachedThreadPool();
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<PluginLoader> loaders = new CopyOnWriteArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, StandInPlayer> players = new ConcurrentHashMap<>();
    private final Map<Method, Listener> handlers = new LinkedHashMap<>();
    private final CommandSender console = message -> System.out.println(message);

    public StandInServer() {
        Bukkit.setServer(this);
        // PlaceholderAPI is present, so plug-ins that soft-depend on it register their expansions.
        plugins.put("PlaceholderAPI", () -> "PlaceholderAPI");
    }

    public static void main(String[] args) throws IOException {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        StandInServer server = new StandInServer();
        File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
        server.start(jars == null ? List.of() : Arrays.stream(jars).sorted().toList());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                if (!line.isBlank()) {
                    server.console(line);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        server.console("stop");
    }

    /** Loads the plug-ins at these places (jars, or folders of classes) by their plugin.yml, then enables them. */
    public void start(List<File> locations) {
        runOnMainThread(() -> {
            List<JavaPlugin> loaded = locations.stream().map(this::load).toList();
            loaded.forEach(JavaPlugin::onLoad);
            for (JavaPlugin plugin : loaded) {
                try {
                    plugin.onEnable();
                } catch (RuntimeException e) {
                    logger.log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
                }
            }
            logger.info("Done");
        });
    }

    /** Runs a console line on the main thread and returns once it has run. */
    public void console(String line) {
        runOnMainThread(() -> dispatchCommand(console, line));
    }

    private void runOnMainThread(Runnable task) {
        try {
            main.submit(task).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }

    private JavaPlugin load(File location) {
        try {
            PluginLoader loader = new PluginLoader(location.toURI().toURL());
            loaders.add(loader);
            Map<String, Object> description;
            try (InputStream in = loader.findResource("plugin.yml").openStream()) {
                description = new Yaml().load(in);
            }
            JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
            plugin.init((String) description.get("name"));
            plugins.put(plugin.getName(), plugin);
            if (description.get("commands") instanceof Map<?, ?> declared) {
                declared.keySet().forEach(name -> commands.put(name.toString(), new PluginCommand()));
            }
            return plugin;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load " + location, e);
        }
    }

    /** Console lines: op, join, quit, as (a player runs a command), papi parse, stop, and the plug-ins' commands. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        switch (words[0]) {
            case "op" -> {
                player(args[0]).op = true;
                sender.sendMessage("Made " + args[0] + " a server operator");
            }
            case "join" -> {
                StandInPlayer player = player(args[0]);
                player.online = true;
                console.sendMessage(args[0] + " joined the game");
                handlers.forEach((handler, listener) -> {
                    try {
                        handler.invoke(listener, new PlayerJoinEvent(player));
                    } catch (ReflectiveOperationException e) {
                        logger.log(Level.SEVERE, "Could not pass PlayerJoinEvent to " + listener, e);
                    }
                });
                player.playedBefore = true;
            }
            case "quit" -> {
                player(args[0]).online = false;
                console.sendMessage(args[0] + " left the game");
            }
            case "as" -> {
                return dispatchCommand(getPlayer(args[0]), commandLine.trim().split("\\s+", 3)[2]);
            }
            case "papi" -> sender.sendMessage(PlaceholderAPI.setPlaceholders(getPlayer(args[1]), commandLine.trim().split("\\s+", 4)[3]));
            case "stop" -> {
                // Plug-ins are disabled here in load order, while Bukkit disables them in reverse
                // order.
                plugins.values().stream().filter(JavaPlugin.class::isInstance).forEach(plugin -> ((JavaPlugin) plugin).onDisable());
                System.exit(0);
            }
            default -> {
                PluginCommand command = commands.get(words[0]);
                if (command == null || command.getExecutor() == null) {
                    sender.sendMessage("Unknown command. Type \"/help\" for help.");
                    return false;
                }
                command.getExecutor().onCommand(sender, command, words[0], args);
            }
        }
        return true;
    }

    private StandInPlayer player(String name) {
        return players.computeIfAbsent(name.toLowerCase(), key -> new StandInPlayer(name));
    }

    /** Only PlayerJoinEvent is ever called here. */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            // Only methods whose first parameter is PlayerJoinEvent are kept, and join calls them
            // in registration order, whereas Bukkit registers handlers for every event type and
            // calls them by EventPriority.
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0] == PlayerJoinEvent.class) {
                handlers.put(method, listener);
            }
        }
    }

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // Nothing here looks services up.
    }

    @Override
    public void runTask(Plugin plugin, Runnable task) {
        main.execute(task);
    }

    @Override
    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        async.execute(task);
    }

    public Player getPlayer(UUID id) {
        return players.values().stream().filter(player -> player.online && player.id.equals(id)).findFirst().orElse(null);
    }

    public Player getPlayer(String name) {
        // The lookup only matches the exact name, ignoring case, while Bukkit's getPlayer(String)
        // also falls back to an online player whose name starts with the given text.
        StandInPlayer player = players.get(name.toLowerCase());
        return player != null && player.online ? player : null;
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        return player(name);
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public Plugin[] getPlugins() {
        return plugins.values().toArray(new Plugin[0]);
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    @Override
    public CommandSender getConsoleSender() {
        return console;
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    public Logger getLogger() {
        return logger;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    /** A player of an offline-mode server: the UUID comes from the name. */
    private static final class StandInPlayer implements Player {
        private final String name;
        private final UUID id;
        private volatile boolean online;
        private volatile boolean op;
        private volatile boolean playedBefore;

        private StandInPlayer(String name) {
            this.name = name;
            this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public void sendMessage(String message) {
            System.out.println("[" + name + "] " + message);
        }

        @Override
        public UUID getUniqueId() {
            return id;
        }

        @Override
        public boolean isOnline() {
            return online;
        }

        @Override
        public boolean isOp() {
            return op;
        }

        @Override
        public boolean hasPlayedBefore() {
            return playedBefore;
        }
    }

    /** A plug-in's class loader: the server's classes first, then those of every plug-in, as with depend. */
    private final class PluginLoader extends URLClassLoader {
        private PluginLoader(URL location) {
            super(new URL[] {location}, StandInServer.class.getClassLoader());
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            for (PluginLoader loader : loaders) {
                synchronized (loader.getClassLoadingLock(name)) {
                    Class<?> loaded = loader.findLoadedClass(name);
                    try {
                        return loaded != null ? loaded : loader.findOwnClass(name);
                    } catch (ClassNotFoundException notThere) {
                        // look in the next plug-in
                    }
                }
            }
            throw new ClassNotFoundException(name);
        }

        private Class<?> findOwnClass(String name) throws ClassNotFoundException {
            return super.findClass(name);
        }
    }
}
