package com.valberex.hermes;

import static com.valberex.hermes.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.Test;

class EntryTest {
    private static String savedKey() throws IOException {
        return FileConfiguration.load(CONFIG.toFile()).getString("accessKey");
    }

    @Test
    void firstStartRegistersTheGameAndSavesItsKey() throws IOException {
        // Running bare hermes gives the parameter-error reply, which shows that the command was
        // registered.
        writeConfig(atlas(60_000), "first");
        start().console("hermes");

        assertOutput("已初始化游戏账户服务");
        assertOutput("[Test] 初始化完成");
        assertFalse(savedKey().isBlank());
        assertOutput("请求参数错误");
    }

    @Test
    void nextStartUsesTheSavedKey() throws IOException {
        writeConfig(atlas(60_000), "again");
        start();
        String key = savedKey();
        start();

        assertFalse(output().contains("已初始化游戏账户服务"), output());
        assertOutput("初始化完成");
        assertEquals(key, savedKey());
    }

    @Test
    void expiredKeyIsRefreshedAndSaved() throws IOException, InterruptedException {
        writeConfig(atlas(1_000), "expiring");
        start();
        String key = savedKey();
        // The key lives 1,000 ms, so after 1,100 ms the second start finds it expired and must
        // save a new one.
        Thread.sleep(1_100);
        start();

        assertOutput("初始化完成");
        assertNotEquals(key, savedKey());
    }

    @Test
    void configErrorsStopTheStartBeforeAnythingIsRegistered() throws IOException {
        writeConfig("", "unused");
        start().console("hermes");
        assertOutput("§cAPI §b地址 §c未在 config.yml 中配置");
        assertOutput("Unknown command");
        assertNull(Entry.getAtlasAPI());

        // The address is now set and only the code is blank, so this start reaches the second
        // check.
        writeConfig(atlas(60_000), "");
        start().console("hermes");
        assertOutput("§c服务器 §b名称/code §c未在 config.yml 中配置");
        assertOutput("Unknown command");
        assertNull(Entry.getAtlasAPI());
    }
}
