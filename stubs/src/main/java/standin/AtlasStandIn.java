// Stand-in of the Atlas account service, written from what the plug-in's AtlasAPI calls: an HTTP server on
// 127.0.0.1 that keeps custom games, their access keys and their players' accounts in memory.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.*;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class AtlasStandIn {
    /** A request body, a game, or an account: Gson leaves out what is null. */
    private record Body(String name, String code, String remark, String playerUUID, BigDecimal balance) {
    }

    private record Key(Body game, LocalDateTime expirationTime) {
    }

    private record Result(int code, String errDesc, Object data) {
    }

    private final Gson gson = new Gson();
    private final Set<String> codes = new HashSet<>();
    private final Map<String, Key> keys = new HashMap<>();
    private final Map<String, BigDecimal> balances = new HashMap<>();
    private final long keyLifetimeMillis;
    private final HttpServer server;

    /** Port 0 takes a free one. Requests are answered one at a time. */
    public AtlasStandIn(int port, long keyLifetimeMillis) throws IOException {
        this.keyLifetimeMillis = keyLifetimeMillis;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Arguments: the port, and how many seconds an access key lives. */
    public static void main(String[] args) throws IOException {
        AtlasStandIn atlas = new AtlasStandIn(Integer.parseInt(args[0]), (long) (Double.parseDouble(args[1]) * 1000));
        System.out.println("Atlas stand-in listening on http://127.0.0.1:" + atlas.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Result result;
        try {
            Body body = gson.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), Body.class);
            result = new Result(0, null, answer(exchange, body));
        } catch (RuntimeException e) {
            result = new Result(1, e.getMessage(), null);
        }
        byte[] answer = gson.toJson(result).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private Object answer(HttpExchange exchange, Body body) {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/atlas-custom-game/create")) {
            if (body.name() == null || body.name().isBlank() || body.code() == null || body.code().isBlank()) {
                throw new IllegalArgumentException("name and code are required");
            }
            if (!codes.add(body.code())) {
                throw new IllegalArgumentException("code " + body.code() + " is already registered");
            }
            return issueKey(body).get("accesskey");
        }
        String accessKey = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replaceFirst("^Bearer ", "");
        Key key = keys.get(accessKey);
        if (key == null) {
            throw new IllegalArgumentException("unknown access key");
        }
        if (path.equals("/atlas-api-credentials/refresh")) {
            keys.remove(accessKey);
            return issueKey(key.game());
        }
        if (LocalDateTime.now().isAfter(key.expirationTime())) {
            throw new IllegalArgumentException("access key expired");
        }
        if (path.equals("/atlas-custom-game/get")) {
            return key.game();
        }
        String playerUUID = body == null ? exchange.getRequestURI().getQuery().replaceFirst("^playerUUID=", "") : body.playerUUID();
        // Accounts belong to the game of the key that asks.
        String account = key.game().code() + "/" + playerUUID;
        BigDecimal balance = balances.get(account);
        if (balance == null && !path.equals("/atlas-custom-account/create")) {
            throw new IllegalArgumentException("no such account");
        }
        switch (path) {
            case "/atlas-custom-account/get" -> {
            }
            case "/atlas-custom-account/create" -> {
                if (balance != null) {
                    throw new IllegalArgumentException("account exists");
                }
                balance = body.balance();
            }
            case "/atlas-custom-account/modify" -> balance = balance.add(body.balance());
            case "/atlas-custom-account/consume" -> {
                if (balance.compareTo(body.balance()) < 0) {
                    throw new IllegalArgumentException("balance too low");
                }
                balance = balance.subtract(body.balance());
            }
            default -> throw new IllegalArgumentException("unknown path " + path);
        }
        balances.put(account, balance);
        return new Body(null, null, null, playerUUID, balance);
    }

    private Map<String, Object> issueKey(Body game) {
        String accessKey = UUID.randomUUID().toString().replace("-", "");
        Key key = new Key(game, LocalDateTime.now().plusNanos(keyLifetimeMillis * 1_000_000));
        keys.put(accessKey, key);
        return Map.of("accesskey", accessKey, "expirationTime", key.expirationTime().toString(), "status", "ACTIVE");
    }
}
