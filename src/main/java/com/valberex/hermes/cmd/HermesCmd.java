/*
 * Handles the modify subcommand with a player name, amount and reason. It rejects in-game senders
 * who are not operators, resolves the name to a UUID, parses the amount as a BigDecimal and hands
 * the change to PlayerBalanceModifier, which applies it in an async task.
 */
package com.valberex.hermes.cmd;

import com.valberex.hermes.balance.PlayerBalanceModifier;
import com.valberex.hermes.utils.LoggerUtils;

import java.math.BigDecimal;

import org.apache.commons.lang3.math.NumberUtils;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class HermesCmd implements CommandExecutor {
    @Override
    public boolean onCommand(@NotNull CommandSender commandSender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Only player senders are checked for op; the console and other senders pass straight
        // through.
        if (commandSender instanceof Player player) {
            if (!player.isOp()) {
                LoggerUtils.sendMessage("&c无权限",commandSender);
                return false;
            }
        }
        // Exactly four arguments are required, so the reason is a single word; four arguments
        // whose first is not "modify" reach the final return with no message.
        if (args.length == 4) {
            if (args[0].equals("modify")) {
                String playerName = args[1];
                String amount = args[2];
                String reason = args[3];
                Player onlinePlayer = Bukkit.getPlayer(playerName);
                OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(playerName);
                // A name with no online match must belong to someone who has joined before; an
                // online match skips this check.
                if (onlinePlayer == null) {
                    if (!offlinePlayer.hasPlayedBefore()) {
                        LoggerUtils.sendMessage("&c玩家不存在",commandSender);
                        return false;
                    }
                }
                // Example: "1e2" passes both checks and becomes a BigDecimal of 1E+2, a value of
                // 100.
                if (!NumberUtils.isCreatable(amount)) {
                    LoggerUtils.sendMessage("&c金额必须为数字类型",commandSender);
                    return false;
                }
                // isCreatable also passes hexadecimal and type suffixes such as 10L, which BigDecimal refuses.
                BigDecimal change;
                try {
                    change = new BigDecimal(amount);
                } catch (NumberFormatException e) {
                    LoggerUtils.sendMessage("&c金额必须为数字类型",commandSender);
                    return false;
                }
                String uuid ;
                // The online player's UUID is preferred; the offline lookup is used only when no
                // online match was found.
                if (onlinePlayer == null) {
                    uuid = offlinePlayer.getUniqueId().toString();
                }else {
                    uuid = onlinePlayer.getUniqueId().toString();
                }
                PlayerBalanceModifier modifier = new PlayerBalanceModifier(uuid, change, reason);
                modifier.asyncModifyAmount();
                // True means the change was scheduled, not that it succeeded; the outcome appears
                // later in the log and in the player's notice.
                return true;
            }
        }else {
            LoggerUtils.sendMessage("&c请求参数错误 /hermes modify %玩家名称% %金额% %原因%",commandSender);
        }


        // False is returned on every other path.
        return false;
    }
}
