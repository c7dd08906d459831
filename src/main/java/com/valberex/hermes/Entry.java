/*
 * Starts the plugin against a remote account service. It makes sure the data folder and config.yml
 * exist and reads the API address and access key. When no key is stored, it registers a custom
 * game and writes the returned key back to config.yml. It then fetches the game with the key; if
 * that fails it refreshes the key once and retries, disabling the plugin if the game still cannot
 * be fetched. Only after that does it register the placeholder expansion, command and listener and
 * publish the static state (game, client, account cache, prefix) that other classes read through
 * the getters.
 */
package com.valberex.hermes;

import com.valberex.hermes.atlas.AtlasAPI;
import com.valberex.hermes.cmd.HermesCmd;
import com.valberex.hermes.listener.HermesListener;
import com.valberex.hermes.model.AtlasApiCredentials;
import com.valberex.hermes.model.AtlasCustomAccount;
import com.valberex.hermes.model.AtlasCustomGame;
import com.valberex.hermes.placeholder.PlayerBalanceExpansion;
import com.valberex.hermes.req.CustomGameCreatorReq;
import com.valberex.hermes.utils.LoggerUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import lombok.Getter;
import me.lucko.helper.plugin.ExtendedJavaPlugin;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginManager;

public class Entry extends ExtendedJavaPlugin {
    @Getter
    private static Entry instance;
    /**
     * Relative to the server's working directory and ending in a slash, so a file name can be
     * appended directly, as with config.yml below.
     */
    public static String PLUGIN_FILE_PATH;
    /**
     * Default prefix, kept only until enable succeeds and replaces it with the custom game's name.
     */
    public static String PREFIX = "IMC Core";

    @Getter
    public static AtlasCustomGame customGame;
    @Getter
    public static AtlasAPI atlasAPI;
    @Getter
    public static HashMap<String, AtlasCustomAccount> playerBalance;

    @Override
    protected void enable() {
        // Must be set first, because every config read below goes through getInstance().
        instance = this;
        // A plugin named X gives "plugins/X/".
        PLUGIN_FILE_PATH = "plugins/" + Entry.getInstance().getName() + "/";
        if (!new File(PLUGIN_FILE_PATH).exists()) {
            // mkdir creates only the last folder, so this relies on the plugins folder already
            // existing.
            new File(PLUGIN_FILE_PATH).mkdir();
            LoggerUtils.log("已成功创建基础配置文件夹");
        }
        // Copies the bundled config.yml only when none exists, so values edited or saved earlier
        // are kept.
        saveDefaultConfig();

        String apiAddress = Entry.getInstance().getConfig().getString("api-address");
        String accessKey = Entry.getInstance().getConfig().getString("accessKey");
        if (StringUtils.isBlank(apiAddress)) {
            LoggerUtils.log("&cAPI &b地址 &c未在 config.yml 中配置");
            // Each failed check disables the plugin and returns, so nothing below is registered
            // and the static fields keep their defaults.
            this.disable();
            return;
        }
        // This first client may hold a blank key; it is only used for createCustomGame, which
        // sends no bearer key.
        AtlasAPI api = new AtlasAPI(apiAddress, accessKey);

        //没有密钥，注册自定义游戏
        if (StringUtils.isBlank(accessKey)) {
            //处理服务器名称
            String serverName = Entry.getInstance().getConfig().getString("game.name");
            String serverCode = Entry.getInstance().getConfig().getString("game.code");
            String remark = Entry.getInstance().getConfig().getString("game.remark");
            if (StringUtils.isBlank(serverName) || StringUtils.isBlank(serverCode)) {
                LoggerUtils.log("&c服务器 &b名称/code &c未在 config.yml 中配置");
                this.disable();
                return;
            }
            CustomGameCreatorReq customGameCreatorReq = new CustomGameCreatorReq();
            customGameCreatorReq.setName(serverName);
            customGameCreatorReq.setCode(serverCode);
            customGameCreatorReq.setRemark(remark);
            // createCustomGame itself throws on a non-zero service code, so the null check below
            // only covers a null data field.
            accessKey = api.createCustomGame(customGameCreatorReq);
            if (accessKey == null) {
                LoggerUtils.log("&c初始化游戏账户服务失败！");
                this.disable();
                return;
            }
            LoggerUtils.log("已初始化游戏账户服务");
            // Persisting the key means the next start skips registration; a save failure is
            // rethrown unchecked and aborts enable.
            getConfig().set("accessKey", accessKey);
            try {
                getConfig().save(new File(PLUGIN_FILE_PATH + "config.yml"));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        //焕新连接
        api = new AtlasAPI(apiAddress, accessKey);

        // The game is fetched only while the static field is unset; if it is already set, the
        // fresh client is used as is.
        if (customGame == null) {
            //拉取游戏
            AtlasCustomGame game = api.getCustomGame();
            if (game != null) {
                customGame = game;
                LoggerUtils.log("已从云服务中拉取游戏账户服务");
            }else {
                //刷新密钥
                AtlasApiCredentials refresh = api.refresh();
                // If the refresh fails, the old key is kept and the retry below runs with it,
                // ending in the AccessKey error if it is still rejected.
                if (refresh != null) {
                    accessKey = refresh.getAccesskey();
                    //更新密钥
                    getConfig().set("accessKey", accessKey);
                    try {
                        getConfig().save(new File(PLUGIN_FILE_PATH + "config.yml"));
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }

                //焕新连接
                api = new AtlasAPI(apiAddress, accessKey);
                game = api.getCustomGame();
                if (game != null) {
                    customGame = game;
                    LoggerUtils.log("已从云服务中拉取游戏账户服务");
                }else{
                    LoggerUtils.log("&cAccessKey 失效！");
                    this.disable();
                    return;
                }
            }
        }

        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new PlayerBalanceExpansion().register();      // 注册
        }

        // getCommand looks the command up in plugin.yml, so "hermes" must be declared there.
        getCommand("hermes").setExecutor(new HermesCmd());

        PluginManager pluginManager = Bukkit.getPluginManager();
        //事件注册
        pluginManager.registerEvents(new HermesListener(), this);

        playerBalance = new HashMap<>(); //初始化缓存集合
        // customGame is non-null here, since every path that leaves it null has already returned.
        PREFIX = customGame.getName(); //获取服务器前缀
        // Published last, so other classes see a client only after its key has been checked
        // against the service.
        atlasAPI = api;

        LoggerUtils.log("初始化完成");
    }
}
