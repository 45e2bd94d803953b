/* Stand-in of the Bukkit API. */
package org.bukkit.event.entity;

public record EntityDamageByEntityEvent(Object getDamager, Object getEntity, double getFinalDamage) {
}
