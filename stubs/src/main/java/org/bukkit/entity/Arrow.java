/* Stand-in of the Bukkit API. */
package org.bukkit.entity;

public record Arrow(Object getShooter) {
}
