package com.valberex.hermes;

import static com.valberex.hermes.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.StandInServer;

class PlayerJobsTest {
    private static StandInServer server;

    @BeforeAll
    static void startServer() throws Exception {
        writeConfig(atlas(60_000), "players");
        server = start();
    }

    @Test
    void modifyCommandAddsToTheBalanceAndTellsTheTarget() throws InterruptedException {
        join(server, "Alex");
        server.console("hermes modify Alex 5 gift");
        // awaitOutput holds the test until the target's notice, 5/105.0, has appeared.
        awaitOutput("[Alex] 5/105.0");

        assertEquals("105.0", balance("Alex"));
        assertEquals("105.0", cached("Alex"));
    }

    @Test
    void opPlayerModifiesAPlayerWhoHasLeft() throws InterruptedException {
        join(server, "Bob");
        server.console("quit Bob");
        server.console("op Olga");
        server.console("join Olga");
        // Olga is opped and online while Bob has quit, so an op modifies an offline player: 100 −
        // 30 = 70.
        server.console("as Olga hermes modify Bob -30 fine");
        await(() -> cached("Bob").equals("70.0"));

        assertEquals("70.0", balance("Bob"));
    }

    @Test
    void joinLoadsTheAccountCreatedWithTheNewPlayerBalance() throws InterruptedException {
        join(server, "Carol");

        assertEquals("100.0", cached("Carol"));
        assertEquals("100.0", balance("Carol"));
    }

    @Test
    void placeholderShowsTheCachedBalance() throws InterruptedException {
        join(server, "Dora");
        // With show-unit on, '&6G' comes out as §6G after the balance. With it off, the bare
        // balance shows, and with no cache entry the placeholder gives 0.
        server.console("papi parse Dora %HermesBank_atlas_player_balance%");
        Entry.getInstance().getConfig().set("show-unit", false);
        server.console("papi parse Dora [%HermesBank_atlas_player_balance%]");
        Entry.getPlayerBalance().remove(uuid("Dora"));
        server.console("papi parse Dora <%HermesBank_atlas_player_balance%>");
        // show-unit is set back because later tests share this server.
        Entry.getInstance().getConfig().set("show-unit", true);

        assertOutput("100.0§6G");
        assertOutput("[100.0]");
        assertOutput("<0>");
    }

    @Test
    void modifyCommandRefusesBadRequests() throws InterruptedException {
        join(server, "Eve");
        server.console("as Eve hermes modify Eve 5 gift");
        assertOutput("[Eve] §c无权限");
        server.console("hermes modify Eve 5");
        assertOutput("§c请求参数错误 /hermes modify");
        server.console("hermes modify Nobody 5 gift");
        assertOutput("§c玩家不存在");
        server.console("hermes modify Eve five gift");
        assertOutput("§c金额必须为数字类型");

        assertEquals("100.0", balance("Eve"));
    }
}
