/*
 * Calls PlayerBalanceModifier's synchronous and asynchronous modify and consume on one server
 * started once for the class. Each test checks the player's message, the service balance and the
 * cache. Each test joins its own player, who starts at the configured new-player-balance of 100.
 */
package com.valberex.hermes;

import static com.valberex.hermes.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

import com.valberex.hermes.balance.PlayerBalanceModifier;
import com.valberex.hermes.utils.HttpUtils;

import java.math.BigDecimal;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.StandInServer;

/** Calls PlayerBalanceModifier as another plug-in on the server does. */
class PlayerBalanceModifierTest {
    private static StandInServer server;

    @BeforeAll
    static void startServer() throws Exception {
        writeConfig(atlas(60_000), "callers");
        server = start();
    }

    private static PlayerBalanceModifier modifier(String uuid, String amount) {
        return new PlayerBalanceModifier(uuid, new BigDecimal(amount), "shop");
    }

    @Test
    void syncModifyAmountAddsAndTellsThePlayer() throws InterruptedException {
        join(server, "Finn");
        assertTrue(modifier(uuid("Finn"), "7").syncModifyAmount());
        // The notice template is change/balance, so adding 7 to 100 prints 7/107.0.
        assertOutput("[Finn] 7/107.0");
        assertEquals("107.0", balance("Finn"));

        // A player without an account gets one with new-player-balance first.
        String stranger = UUID.randomUUID().toString();
        assertTrue(modifier(stranger, "7").syncModifyAmount());
        // The stranger never joined, yet after the call the cache holds 100 + 7.
        assertEquals("107.0", Entry.getPlayerBalance().get(stranger).getBalance().toString());
    }

    @Test
    void consumeTakesTheAmountThenRunsTheCommand() throws InterruptedException {
        join(server, "Gina");
        modifier(uuid("Gina"), "40").asyncConsume("op Gina");
        // asyncConsume returns at once, so the test waits for the op command that runs after 40 is
        // taken.
        await(() -> output().contains("Made Gina a server operator"));

        assertOutput("[Gina] 40/60.0");
        assertEquals("60.0", balance("Gina"));
        // A null command is accepted, and consuming all 60 leaves exactly 0.0.
        assertTrue(modifier(uuid("Gina"), "60").syncConsume(null));
        assertEquals("0.0", balance("Gina"));
    }

    @Test
    void consumeRefusesWhatTheBalanceDoesNotCover() throws InterruptedException {
        join(server, "Hugo");
        // 101 is more than the balance of 100, so both forms refuse it.
        assertFalse(modifier(uuid("Hugo"), "101").syncConsume("op Hugo"));
        modifier(uuid("Hugo"), "101").asyncConsume("op Hugo");
        awaitOutput("[Hugo] §c余额不足，无法购买！");
        server.console("hermes");

        assertFalse(output().contains("Made Hugo a server operator"), output());
        assertEquals("100.0", balance("Hugo"));
    }

    @Test
    void negativeConsumeIsRefusedBeforeAnyRequest() {
        String stranger = UUID.randomUUID().toString();
        assertFalse(modifier(stranger, "-1").syncConsume(null));
        modifier(stranger, "-1").asyncConsume(null);

        assertOutput("仅允许消费正数金额");
        // Any request would have opened an account for this player.
        String account = HttpUtils.sendGetBearerToken(Entry.getAtlasAPI().getApiAddress() + "/atlas-custom-account/get",
                "playerUUID=" + stranger, Entry.getAtlasAPI().getAccessKey());
        assertTrue(account.contains("\"code\":1"), account);
    }
}
