/*
 * Supplies a PlaceholderAPI expansion under the identifier HermesBank that renders a player's
 * balance, looked up by UUID in Entry's player balance map, followed by an optional colored unit
 * suffix read from the plugin config.
 */
package com.valberex.hermes.placeholder;

import com.valberex.hermes.Entry;
import com.valberex.hermes.model.AtlasCustomAccount;
import com.valberex.hermes.utils.LoggerUtils;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class PlayerBalanceExpansion extends PlaceholderExpansion {

    @Override
    public @NotNull String getIdentifier() {
        return "HermesBank";
    }

    @Override
    public @NotNull String getAuthor() {
        return "PluginAuthor";
    }

    @Override
    public @NotNull String getVersion() {
        return "1.0";
    }

    @Override
    public String onPlaceholderRequest(Player player, String identifier) {
        // A null player returns an empty string, with no unit and before the config is read.
        if (player == null) return "";

        boolean showUnit = Entry.getInstance().getConfig().getBoolean("show-unit");
        String unit = Entry.getInstance().getConfig().getString("unit");
        // When show-unit is false the suffix is empty, so balances render as bare numbers.
        if (!showUnit)unit = "";
        else unit = LoggerUtils.replaceColor(unit);

        // Only atlas_player_balance reads a balance; any other identifier yields "0" plus the
        // unit, the same as a player with no account in the map.
        if (identifier.equals("atlas_player_balance")) {
            String uuid = player.getUniqueId().toString();
            AtlasCustomAccount account = Entry.getPlayerBalance().get(uuid);
            if (account != null) {
                return account.getBalance().toString() + unit;
            } else {
                return "0" + unit;
            }
        }
        return "0" + unit;
    }
}
