/* Stand-in of a Bukkit server: loads one plugin and runs the console lines in the README. */
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * A class that loads and enables its one plugin itself, unlike Bukkit's Server, which is an
 * interface whose plugins load through the plugin manager.
 */
public class Server {
    final CommandSender console;
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Player> players = new HashMap<>();
    private final Map<String, Object> yml;
    private final JavaPlugin plugin;

    public Server(File pluginJar, File root, PrintStream out) throws Exception {
        console = out::println;
        Bukkit.server = this;
        ClassLoader loader = new URLClassLoader(new URL[] {pluginJar.toURI().toURL()});
        yml = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getConstructor().newInstance();
        plugin.init(new PluginDescriptionFile(yml), new File(root, "plugins/" + yml.get("name")));
        plugin.onEnable();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /** Runs one console line; false once the server has stopped. */
    public boolean dispatch(String line) throws Exception {
        // Unlike Bukkit's dispatchCommand, join, as, shoot and stop are test actions here; other
        // lines run as console commands.
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "stop" -> {
                plugin.onDisable();
                return false;
            }
            case "join" -> {
                players.put(words[1], new Player(words[1], Arrays.asList(words).subList(2, words.length)));
                pluginManager.callEvent(new PlayerJoinEvent(players.get(words[1])));
            }
            case "as" -> command(players.get(words[1]), Arrays.copyOfRange(words, 2, words.length));
            case "shoot" -> {
                Object victim = players.containsKey(words[2]) ? players.get(words[2]) : words[2];
                double damage = Double.parseDouble(words[3]);
                pluginManager.callEvent(new EntityDamageByEntityEvent(new Arrow(players.get(words[1])), victim, damage));
                if (victim instanceof Player player) {
                    player.damage(damage);
                }
            }
            default -> command(console, words);
        }
        return true;
    }

    private void command(CommandSender sender, String[] words) {
        if (((Map<?, ?>) yml.get("commands")).containsKey(words[0])) {
            plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
        } else {
            sender.sendMessage("Unknown command");
        }
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args[0]), new File("."), System.out);
        Scanner in = new Scanner(System.in);
        while (server.dispatch(in.hasNextLine() ? in.nextLine() : "stop")) {
        }
    }
}
