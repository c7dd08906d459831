/*
 * Applies one balance change for one player through the API held by Entry, either as a change
 * passed to addBalance or as a consumption that may not be negative, on the caller's thread or in
 * a Bukkit async task. Every path reads the shared Entry.getPlayerBalance() cache, calls the API,
 * and on a non-null account stores that account in the cache under the UUID string, logs the new
 * balance and sends the configured notice to the player if online. The consume variants can also
 * queue a console command on the main thread after a successful charge.
 */
package com.valberex.hermes.balance;

import com.valberex.hermes.Entry;
import com.valberex.hermes.model.AtlasCustomAccount;
import com.valberex.hermes.utils.LoggerUtils;

import java.math.BigDecimal;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import org.apache.commons.lang3.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

@AllArgsConstructor
@Data
public class PlayerBalanceModifier {
    /**
     * Player id as a UUID string; it keys the balance cache and is passed to the API, and it must
     * parse with UUID.fromString when the online player is looked up after the change.
     */
    private String playerUUID;
    /**
     * Change to apply; the consume methods reject values below zero, while zero passes their
     * check.
     */
    private BigDecimal amount;
    private String reason;


    /**
     * Runs the change on the caller's thread and returns true only when addBalance returns an
     * account; a null from the API is logged and returned as false, with the cache left as it was.
     */
    public boolean syncModifyAmount() {
        //缓存中是否存在
        AtlasCustomAccount cache = Entry.getPlayerBalance().get(playerUUID);
        // On a cache miss the API's getBalance is called first; its return value is not kept, so
        // the cache is filled only from the account the change returns.
        if (cache == null) {
            Entry.getAtlasAPI().getBalance(playerUUID);
        }
        //修改余额
        AtlasCustomAccount atlasCustomAccount = Entry.getAtlasAPI().addBalance(playerUUID, amount, reason);
        if (atlasCustomAccount != null) {
            String notice = Entry.getInstance().getConfig().getString("notice");
            // Example: with a notice template of "Change %changeAmount%, now %balance%", an amount
            // of 5 and a returned balance of 105, the player sees "Change 5, now 105".
            notice = notice
                    .replace("%changeAmount%", amount + "")
                    .replace("%balance%", atlasCustomAccount.getBalance() + "");
            // The returned account replaces any cached one, so later cache reads see the balance
            // after the change.
            Entry.getPlayerBalance().put(playerUUID, atlasCustomAccount);

            LoggerUtils.log(playerUUID + " 金额同步修改成功，现余额：" + atlasCustomAccount.getBalance());
            // An offline player gets no notice, but the change still counts as done and true is
            // returned.
            Player player = Bukkit.getPlayer(UUID.fromString(playerUUID));
            if (null != player && player.isOnline()) {
                if (amount.compareTo(BigDecimal.ZERO) >= 0) {
                    LoggerUtils.sendMessage(notice, player);
                } else {
                    LoggerUtils.sendMessage(notice, player);
                }
            }
            return true;
        }
        LoggerUtils.log(playerUUID + " 金额同步修改失败");
        return false;
    }

    /**
     * Same steps as syncModifyAmount, but run in a task on a Bukkit async worker thread, so the
     * caller gets no result; success or failure shows only in the log and the player's notice.
     */
    public void asyncModifyAmount() {

        new BukkitRunnable() {
            @Override
            public void run() {
                //缓存中是否存在
                AtlasCustomAccount cache = Entry.getPlayerBalance().get(playerUUID);
                if (cache == null) {
                    Entry.getAtlasAPI().getBalance(playerUUID);
                }
                //修改余额
                AtlasCustomAccount atlasCustomAccount = Entry.getAtlasAPI().addBalance(playerUUID, amount, reason);
                if (atlasCustomAccount != null) {
                    String notice = Entry.getInstance().getConfig().getString("notice");
                    notice = notice
                            .replace("%changeAmount%", amount + "")
                            .replace("%balance%", atlasCustomAccount.getBalance() + "");
                    Entry.getPlayerBalance().put(playerUUID, atlasCustomAccount);

                    LoggerUtils.log(playerUUID + " 金额异步修改成功，现余额：" + atlasCustomAccount.getBalance());
                    Player player = Bukkit.getPlayer(UUID.fromString(playerUUID));
                    if (null != player && player.isOnline()) {
                        if (amount.compareTo(BigDecimal.ZERO) >= 0) {
                            LoggerUtils.sendMessage(notice, player);
                        } else {
                            LoggerUtils.sendMessage(notice, player);
                        }
                    }
                } else {
                    LoggerUtils.log(playerUUID + " 金额异步修改失败");
                }

            }
        }.runTaskAsynchronously(Entry.getInstance());

    }

    /**
     * 异步消费金额
     *
     * @param command 消费后执行的命令
     */
    public void asyncConsume(String command) {
        // Checked on the caller's thread before scheduling, so a negative amount never reaches the
        // API; zero is let through.
        if (amount.compareTo(BigDecimal.ZERO) < 0) {
            LoggerUtils.log("&c仅允许消费正数金额");
            return;
        }
        new BukkitRunnable() {
            @Override
            public void run() {
                //缓存中是否存在
                AtlasCustomAccount cache = Entry.getPlayerBalance().get(playerUUID);
                if (cache == null) {
                    Entry.getAtlasAPI().getBalance(playerUUID);
                }
                //修改余额
                AtlasCustomAccount atlasCustomAccount = Entry.getAtlasAPI().consume(playerUUID, amount, reason);
                if (atlasCustomAccount != null) {
                    String notice = Entry.getInstance().getConfig().getString("notice");
                    notice = notice
                            .replace("%changeAmount%", amount + "")
                            .replace("%balance%", atlasCustomAccount.getBalance() + "");
                    Entry.getPlayerBalance().put(playerUUID, atlasCustomAccount);
                    Player player = Bukkit.getPlayer(UUID.fromString(playerUUID));
                    LoggerUtils.log(playerUUID + " 金额异步修改成功，现余额：" + atlasCustomAccount.getBalance());
                    if (null != player && player.isOnline()) {
                        if (amount.compareTo(BigDecimal.ZERO) >= 0) {
                            LoggerUtils.sendMessage(notice, player);
                        } else {
                            LoggerUtils.sendMessage(notice, player);
                        }
                    }
                    if (StringUtils.isNotBlank(command)) {
                        // 切换到主线程执行命令
                        new BukkitRunnable() {
                            @Override
                            public void run() {
                                // Dispatched as the console sender, so the command text runs with
                                // the console's permissions rather than the player's.
                                Bukkit.dispatchCommand(Bukkit.getServer().getConsoleSender(), command);
                            }
                        }.runTask(Entry.getInstance());
                    }
                } else {
                    Player player = Bukkit.getPlayer(UUID.fromString(playerUUID));
                    if (null != player && player.isOnline()) {
                        LoggerUtils.sendMessage("&c余额不足，无法购买！", player);
                    }
                }

            }
        }.runTaskAsynchronously(Entry.getInstance());

    }


    /**
     * 同步消费金额
     *
     * @return 是否扣款成功
     */
    public boolean syncConsume(String command) {
        // Blocking counterpart of asyncConsume that returns whether the charge succeeded; on
        // failure it only logs, and the player receives no message.
        if (amount.compareTo(BigDecimal.ZERO) < 0) {
            LoggerUtils.log("&c仅允许消费正数金额");
            return false;
        }
        //缓存中是否存在
        AtlasCustomAccount cache = Entry.getPlayerBalance().get(playerUUID);
        if (cache == null) {
            Entry.getAtlasAPI().getBalance(playerUUID);
        }
        //修改余额
        AtlasCustomAccount atlasCustomAccount = Entry.getAtlasAPI().consume(playerUUID, amount, reason);
        if (atlasCustomAccount != null) {
            String notice = Entry.getInstance().getConfig().getString("notice");
            notice = notice
                    .replace("%changeAmount%", amount + "")
                    .replace("%balance%", atlasCustomAccount.getBalance() + "");
            Entry.getPlayerBalance().put(playerUUID, atlasCustomAccount);
            Player player = Bukkit.getPlayer(UUID.fromString(playerUUID));
            LoggerUtils.log(playerUUID + " 金额异步修改成功，现余额：" + atlasCustomAccount.getBalance());
            if (null != player && player.isOnline()) {
                if (amount.compareTo(BigDecimal.ZERO) >= 0) {
                    LoggerUtils.sendMessage(notice, player);
                } else {
                    LoggerUtils.sendMessage(notice, player);
                }
            }
            // The command is queued with runTask, so it runs on a later main-thread tick, after
            // this method has already returned true.
            if (StringUtils.isNotBlank(command)) {
                // 切换到主线程执行命令
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        Bukkit.dispatchCommand(Bukkit.getServer().getConsoleSender(), command);
                    }
                }.runTask(Entry.getInstance());
            }
            return true;
        } else {
            LoggerUtils.log(playerUUID + " 金额异步修改失败");
        }
        return false;
    }
}
