/*
 * Caches a joining player's balance: the join handler takes the UUID string, then schedules a task
 * off the main thread that asks Entry's AtlasAPI for the balance and stores it in
 * Entry.getPlayerBalance() under that string.
 */
package com.valberex.hermes.listener;

import com.valberex.hermes.Entry;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class HermesListener implements Listener {
    /**
     * 玩家加入时异步加载余额到缓存，没有账户时创建
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        String uuid = event.getPlayer().getUniqueId().toString();
        new BukkitRunnable() {
            @Override
            public void run() {
                Entry.getPlayerBalance().put(uuid, Entry.getAtlasAPI().getBalance(uuid));
            }
        }.runTaskAsynchronously(Entry.getInstance());
    }
}
