/*
 * Bukkit plugin that tells a player whose arrow hits another player how much health the target has
 * left, using a configurable prefix and message template. On enable it writes the default config,
 * registers itself as the event listener, and compares the text fetched from the configured update
 * URL with its own declared version, logging a banner when they differ. The same comparison runs
 * again when an operator or holder of bowhp.admin joins, if broadcast-new-version is set. The
 * /bowhp command shows help, reloads the config, or prints author and version details.
 */
package me.brimevio.bowhp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

    public void onEnable() {

        PluginDescriptionFile pdf = this.getDescription();
        Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&8[&aBowHP&8] &7Plugin version &av" + pdf.getVersion() + " &7by &aPluginAuthor &7has been &aenabled!"));

        // The default config must exist before getConfig is read below for update-url, and before
        // any event handler reads prefix or message.
        saveDefaultConfig();

        Bukkit.getServer().getPluginManager().registerEvents(this, this);
        try {
            // Latest published version from the Spigot update API
            String data = readFromWeb(getConfig().getString("update-url"));



            String version = this.getDescription().getVersion();
            String message = "&7New version of &aBowHP &7is available: &a" + data + "&7 -> " + "Currently version: &a" + this.getDescription().getVersion() + "&7!";

            // The comparison is exact text ignoring case, so fetched text "1.2" against a declared
            // "1.2.0" still counts as a new version.
            if (!data.equalsIgnoreCase(version)) {
                Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&8*************************"));
                Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&r"));
                Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&a" + message));
                Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&7Download here: &ahttps://www.spigotmc.org/resources/94881/"));
                Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&r"));
                Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&8*************************"));
            } else {
                Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&8[&aBowHP&8] &aPlugin is up to date! v." + String.valueOf(data)));
            }

        } catch (Exception e){
           // Any failure here only prints a stack trace; enabling finishes with the listener
           // already registered.
           e.printStackTrace();
        }
    }

    /**
     * Fetches a URL and returns its body with line breaks removed, each line appended directly to
     * the previous one. On an IOException it prints the trace and returns whatever was read before
     * the failure, which may be an empty string.
     */
    public static String readFromWeb(String page) {
        StringBuilder sb = new StringBuilder();

        try {
            URLConnection connection = new URL(page).openConnection();
            // Connect and read timeouts of 5000 ms each bound how long the calling thread waits on
            // the network; both callers run during onEnable or a join event.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {

                String line;
                while((line = in.readLine()) != null) {
                    sb.append(line);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public void onDisable() {
        this.getLogger().info("Plugin has been disabled...");
    }

    @EventHandler
    public void opJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();

        if (this.getConfig().getBoolean("broadcast-new-version")) {
            // Operators are notified even without the bowhp.admin permission node.
            if (p.isOp() || p.hasPermission("bowhp.admin")){
                try {
                    String data = readFromWeb(getConfig().getString("update-url"));
                    String version = this.getDescription().getVersion();
                    String message = "&7New version of &aBowHP &7is available &av" + data + " &7-> " + "currently &a" + this.getDescription().getVersion() + "&7! Download here: &ahttps://www.spigotmc.org/resources/94881/";

                    if (!data.equalsIgnoreCase(version)) {

                        // String.valueOf turns a missing prefix into the text "null" instead of
                        // failing.
                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', String.valueOf(this.getConfig().getString("prefix")) + " " + message));

                    }
                } catch (Exception ex){

                    ex.printStackTrace();

                }
            }
        }


    }


    /**
     * HIGH priority runs after LOW and NORMAL listeners, so getFinalDamage reflects their changes
     * to the damage.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void DamageEvent(EntityDamageByEntityEvent e) {

        // Only arrows shot by a player that hit a player reach the message; arrows from mobs or
        // dispensers and other projectiles are ignored.
        if (e.getDamager() instanceof Arrow) {

            Arrow arrow = (Arrow)e.getDamager();
            if (arrow.getShooter() instanceof Player) {
                Player shooter = (Player)arrow.getShooter();
                if (e.getEntity() instanceof Player) {
                    Player victim = (Player)e.getEntity();
                    double vh = victim.getHealth();
                    // The final damage is truncated toward zero before subtracting, so health 20.0
                    // and damage 6.7 give a damage of 6 and a remaining health of 14.
                    Integer damage = (int)e.getFinalDamage();
                    if (!victim.isDead()) {
                        // Health the victim is left with after this hit
                        Integer health = (int)(vh - damage);
                        // A hit estimated to kill stays silent: health 3.5 with damage 3.9 gives a
                        // damage of 3, leaving 0.5, which truncates to 0, so nothing is sent.
                        if (health > 0) {
                            // When need-permission is true only shooters with bowhp.use get the
                            // message; otherwise every shooting player does.
                            if (getConfig().getBoolean("need-permission") == true) {
                                if (shooter.hasPermission("bowhp.use")) {
                                    // Placeholders are substituted after the color codes are
                                    // translated, so ampersand codes inside a player name stay
                                    // literal.
                                    shooter.sendMessage(ChatColor.translateAlternateColorCodes('&',
                                            String.valueOf(getConfig().getString("prefix")) + " " + getConfig().getString("message")).replaceAll("%health%", String.valueOf(health)).replaceAll("%player%", victim.getName()));
                                }
                            } else {
                                shooter.sendMessage(ChatColor.translateAlternateColorCodes('&',
                                        String.valueOf(getConfig().getString("prefix")) + " " + getConfig().getString("message")).replaceAll("%health%", String.valueOf(health)).replaceAll("%player%", victim.getName()));
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        if (command.getName().equalsIgnoreCase("bowhp")) {
            // With no arguments the help is printed and control falls through to the final return,
            // since no subcommand check matches.
            if (args.length == 0) {
                PluginDescriptionFile pdf = this.getDescription();
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&8----* &aBowHP - " + pdf.getVersion() + " &8*----"));
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&a/bowhp reload &7- To reload config."));
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&a/bowhp info &7- To see plugin informations."));
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&a/bowhp version &7- To see plugin version."));
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&8----------------------"));
            }

            if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
                // Reload requires bowhp.admin, while info and version answer any sender.
                if (sender.hasPermission("bowhp.admin")) {
                    reloadConfig();
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&8[&aBowHP&8] &aConfig has been reloaded!"));
                } else {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&8[&aBowHP&8] &cYou don't have enough rights!"));
                }
                return true;
            }

            if (args.length == 1 && args[0].equalsIgnoreCase("info")) {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&8[&aBowHP&8] &7Plugin developed by &aPluginAuthor&7. Discord: &apluginauthor#0000"));
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7Spigot: &ahttps://www.spigotmc.org/members/pluginauthor.1/"));
                return true;
            }

            if (args.length == 1 && args[0].equalsIgnoreCase("version")) {
                PluginDescriptionFile pdf = this.getDescription();
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&8[&aBowHP&8] &7Current plugin version is &a" + pdf.getVersion() + "&7!"));
                return true;
            }
        }
        // Every path returns true, so Bukkit never shows the command's usage text, and an unknown
        // subcommand gets no reply at all.
        return true;
    }
}
