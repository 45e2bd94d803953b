/* Stand-in of the Bukkit API. */
package org.bukkit.plugin;

import java.util.Map;

public record PluginDescriptionFile(Map<String, Object> values) {
    public String getName() {
        return (String) values.get("name");
    }

    public String getVersion() {
        // A missing version gives "null"; Bukkit rejects such a plugin.yml.
        return String.valueOf(values.get("version"));
    }
}
