/*
 * Client for the remote account service, holding the base address, the bearer access key and a
 * Gson instance. Each method sends JSON to a fixed path below apiAddress, parses the reply into a
 * Result envelope and treats code 0 as success. The untyped data is then converted into the model
 * type. On failure the methods differ: createCustomGame and createBalance throw with the service's
 * error description, getBalance falls back to creating the account, and the rest return null. Only
 * createCustomGame sends no bearer key, so it works before any key exists.
 */
package com.valberex.hermes.atlas;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.internal.LinkedTreeMap;
import com.valberex.hermes.Entry;
import com.valberex.hermes.dto.Result;
import com.valberex.hermes.model.AtlasApiCredentials;
import com.valberex.hermes.model.AtlasCustomAccount;
import com.valberex.hermes.model.AtlasCustomGame;
import com.valberex.hermes.req.CustomGameCreatorReq;
import com.valberex.hermes.req.GameAccountReq;
import com.valberex.hermes.utils.HttpUtils;
import com.valberex.hermes.utils.LoggerUtils;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;

@Data
public class AtlasAPI {
    private String apiAddress;
    /**
     * Sent as the bearer token on every call except createCustomGame.
     */
    private String accessKey;

    private Gson gson;
    public AtlasAPI(String apiAddress,String accessKey){
        this.apiAddress = apiAddress;
        this.accessKey = accessKey;
        // Gson can't reach into java.time on Java 17, so the credentials' expirationTime (ISO-8601) is read here.
        this.gson = new GsonBuilder()
                .registerTypeAdapter(LocalDateTime.class, (JsonDeserializer<LocalDateTime>) (json, type, context) -> LocalDateTime.parse(json.getAsString()))
                .create();
    }
    /**
     * 创建自定义游戏
     * @return accessKey
     */
    public String createCustomGame(CustomGameCreatorReq req) {
        String url = "/atlas-custom-game/create";
        // Checked before any request is made, so a blank name or code never reaches the service.
        if (StringUtils.isBlank(req.getName())||StringUtils.isBlank(req.getCode())) {
            throw new RuntimeException("config 文件未配置");
        }
        String reqJson = gson.toJson(req);
        // Plain JSON post without a bearer key, since the key is what this call returns.
        String response = HttpUtils.sendPostJson(apiAddress + url, reqJson, false);
        Result result = gson.fromJson(response, Result.class);
        if (result.getCode() != 0) {
            throw new RuntimeException(result.getErrDesc());
        }
        // On success the data field is the new access key as a string.
        return (String) result.getData();
    }

    /**
     * 获取自定义游戏
     */
    public AtlasCustomGame getCustomGame() {
        String url = "/atlas-custom-game/get";
        String response = HttpUtils.sendGetBearerToken(apiAddress + url, "", accessKey);
        Result result = gson.fromJson(response, Result.class);
        // A non-zero code, such as for an expired key, gives null, so that the caller refreshes the key.
        if (result.getCode() != 0) {
            return null;
        }
        // Gson leaves the untyped data as a LinkedTreeMap, so it is re-serialised and parsed into
        // the target type. Null data yields null.
        LinkedTreeMap treeMap = (LinkedTreeMap) result.getData();
        String treeMapStr = gson.toJson(treeMap);
        return gson.fromJson(treeMapStr, AtlasCustomGame.class);
    }

    /**
     * 刷新accessKey
     */
    public AtlasApiCredentials refresh() {
        String url = "/atlas-api-credentials/refresh";
        // Authenticates with the current key and returns new credentials, whose accesskey the
        // caller must store itself; this client keeps the old key.
        String response = HttpUtils.sendGetBearerToken(apiAddress + url, "", accessKey);
        Result result = gson.fromJson(response, Result.class);
        if (result.getCode() != 0) {
            return null;
        }
        LinkedTreeMap treeMap = (LinkedTreeMap) result.getData();
        String treeMapStr = gson.toJson(treeMap);
        return gson.fromJson(treeMapStr, AtlasApiCredentials.class);
    }

    /**
     * 获取余额
     */
    public AtlasCustomAccount getBalance(String playerUUID) {
        String url = "/atlas-custom-account/get";
        // The UUID is passed in key=value form beside the bearer key.
        String response = HttpUtils.sendGetBearerToken(apiAddress + url, "playerUUID="+playerUUID, accessKey);
        Result result = gson.fromJson(response, Result.class);
        if (result.getCode() != 0) {
            LoggerUtils.log("未查询到玩家数据，初始化");
            // Any non-zero code, not only a missing account, leads to creating one, which throws
            // if the service rejects it.
            return createBalance(playerUUID);
        }
        LinkedTreeMap treeMap = (LinkedTreeMap) result.getData();
        String treeMapStr = gson.toJson(treeMap);
        return gson.fromJson(treeMapStr, AtlasCustomAccount.class);
    }

    /**
     * 创建余额
     */
    private AtlasCustomAccount createBalance(String playerUUID) {
        String url = "/atlas-custom-account/create";
        // Bukkit returns 0.0 when new-player-balance is absent, so new accounts then start at
        // zero.
        Double balance = Entry.getInstance().getConfig().getDouble("new-player-balance");
        GameAccountReq req = new GameAccountReq();
        req.setPlayerUUID(playerUUID);
        // Going through the string keeps the configured decimal, e.g. 100.0 becomes BigDecimal
        // 100.0 instead of a binary expansion of the double.
        req.setBalance(new BigDecimal("" + balance));
        String params = gson.toJson(req);
        String response = HttpUtils.sendPostBearerToken(apiAddress + url, params, false, accessKey);
        Result result = gson.fromJson(response, Result.class);
        if (result.getCode() != 0) {
            throw new RuntimeException(result.getErrDesc());
        }
        LinkedTreeMap treeMap = (LinkedTreeMap) result.getData();
        String treeMapStr = gson.toJson(treeMap);
        return gson.fromJson(treeMapStr, AtlasCustomAccount.class);
    }

    /**
     * 增加余额
     */
    public AtlasCustomAccount addBalance(String uuid, BigDecimal amount, String remark) {
        String url = "/atlas-custom-account/modify";
        GameAccountReq req = new GameAccountReq();
        req.setPlayerUUID(uuid);
        // The amount travels in the balance field of GameAccountReq, the same field createBalance
        // uses for the starting balance.
        req.setBalance(amount);
        req.setRemark(remark);
        String params = gson.toJson(req);
        String response = HttpUtils.sendPostBearerToken(apiAddress + url, params, false, accessKey);
        Result result = gson.fromJson(response, Result.class);
        if (result.getCode() != 0) {
            return null;
        }
        LinkedTreeMap treeMap = (LinkedTreeMap) result.getData();
        String treeMapStr = gson.toJson(treeMap);
        return gson.fromJson(treeMapStr, AtlasCustomAccount.class);
    }

    /**
     * 消费余额
     */
    public AtlasCustomAccount consume(String uuid, BigDecimal amount, String remark) {
        // Same request shape as addBalance; only the endpoint differs.
        String url = "/atlas-custom-account/consume";
        GameAccountReq req = new GameAccountReq();
        req.setPlayerUUID(uuid);
        req.setBalance(amount);
        req.setRemark(remark);
        String params = gson.toJson(req);
        String response = HttpUtils.sendPostBearerToken(apiAddress + url, params, false, accessKey);
        Result result = gson.fromJson(response, Result.class);
        // As in addBalance, a failure here returns null instead of throwing, so callers must
        // check for null.
        if (result.getCode() != 0) {
            return null;
        }
        LinkedTreeMap treeMap = (LinkedTreeMap) result.getData();
        String treeMapStr = gson.toJson(treeMap);
        return gson.fromJson(treeMapStr, AtlasCustomAccount.class);
    }
}
