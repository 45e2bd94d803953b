/* Stand-in of the Bukkit API. */
package org.bukkit.entity;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    private final String name;
    private final List<String> permissions;
    private double health = 20;

    public Player(String name, List<String> permissions) {
        this.name = name;
        this.permissions = permissions;
    }

    public String getName() {
        return name;
    }

    public boolean isOp() {
        return permissions.contains("op");
    }

    public boolean hasPermission(String permission) {
        return isOp() || permissions.contains(permission);
    }

    /**
     * This stub prints messages to the console; Bukkit delivers them to the player's client.
     */
    public void sendMessage(String message) {
        Bukkit.getConsoleSender().sendMessage("[to " + name + "] " + message);
    }

    public double getHealth() {
        return health;
    }

    public boolean isDead() {
        return health <= 0;
    }

    public void damage(double amount) {
        health = Math.max(0, health - amount);
    }
}
