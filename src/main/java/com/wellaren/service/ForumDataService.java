package com.wellaren.service;

import android.text.TextUtils;

import com.wellaren.context.ConfigManager;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.util.ErrorReporter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/** The forum modules' accounts, kept one a module, and the forum server's JSON API over HTTP. */
public class ForumDataService {
    /** The cookies the forums set, sent back with each request; null until the first reply. */
    public CookieManager cookies;
    /** The signed-in session; null for a guest. */
    public String session;

    private final ConfigManager configManager;
    private final Map<Long, ForumAccount> accounts = new HashMap<>();
    private ForumAccount lastAccount;

    public ForumDataService(ConfigManager configManager) {
        this.configManager = configManager;
    }

    public ForumAccount getAccount(long moduleId) {
        ForumAccount account = accounts.get(moduleId);
        if (account == null) {
            account = new ForumAccount(moduleId, configManager.config.forumUrls.get(moduleId));
            accounts.put(moduleId, account);
        }
        lastAccount = account;
        return account;
    }

    public void loadConfig(long moduleId) throws IOException, JSONException {
        ForumAccount account = getAccount(moduleId);
        JSONObject json = call(account, "config", null);
        ForumAccount.ForumConfig config = new ForumAccount.ForumConfig();
        config.guestPeopleEnabled = json.optString("guestPeopleEnabled", null);
        config.signUpEnabled = json.optString("signUpEnabled", null);
        config.guestSearchEnabled = json.optString("guestSearchEnabled", null);
        config.messageEnabled = json.optString("messageEnabled", null);
        config.conversationEnabled = json.optString("conversationEnabled", null);
        account.forumConfig = config;
    }

    public boolean isLoggedIn() {
        return session != null;
    }

    /** Signs in at the forum of the account last asked for; with no user name nobody is signed in. */
    public boolean logIn(String userName, String password) throws IOException, JSONException {
        if (userName == null) {
            return false;
        }
        JSONObject body = new JSONObject().put("userName", userName).put("password", password);
        session = call(lastAccount, "login", body).optString("session", null);
        return session != null;
    }

    /** Loads the signed-in member into the account; a guest's user stays null. */
    public void loadUser(long moduleId) throws IOException, JSONException {
        ForumAccount account = getAccount(moduleId);
        if (!isLoggedIn()) {
            return;
        }
        JSONObject json = call(account, "user", null);
        ForumAccount.ForumUser user = new ForumAccount.ForumUser();
        user.userId = json.getLong("userId");
        user.userName = json.getString("userName");
        user.avatarUrl = json.optString("avatarUrl", null);
        user.restricted = json.optBoolean("restricted");
        account.user = user;
    }

    /** Ends the session at the forum; false when the forum said no or couldn't be asked. */
    public boolean logOut(long moduleId) {
        try {
            return call(getAccount(moduleId), "logout", new JSONObject()).optBoolean("success");
        } catch (IOException | JSONException e) {
            ErrorReporter.report(e);
            return false;
        }
    }

    /** The statistics the forum publishes, or its error message. */
    public Result<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
        JSONObject json = call(getAccount(moduleId), "statistics", null);
        Result<ForumStatistics> result = new Result<>();
        result.errorMessage = json.optString("error", null);
        result.success = result.errorMessage == null;
        if (result.success) {
            ForumStatistics statistics = new ForumStatistics();
            statistics.totalThreads = count(json, "totalThreads");
            statistics.totalPosts = count(json, "totalPosts");
            statistics.totalMembers = count(json, "totalMembers");
            statistics.activeMembers = count(json, "activeMembers");
            statistics.totalOnline = count(json, "totalOnline");
            statistics.guestOnline = count(json, "guestOnline");
            result.data = statistics;
        }
        return result;
    }

    private static Long count(JSONObject json, String name) throws JSONException {
        return json.has(name) ? json.getLong(name) : null;
    }

    /** Sends the body (a GET without one) to the forum's URL plus path; returns the JSON reply, an error reply too. */
    private JSONObject call(ForumAccount account, String path, JSONObject body) throws IOException, JSONException {
        URI uri = URI.create(account.forumUrl + path);
        if (cookies == null) {
            cookies = new CookieManager();
        }
        HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
        try {
            connection.setRequestProperty("Cookie", TextUtils.join("; ", cookies.getCookieStore().get(uri)));
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            cookies.put(uri, connection.getHeaderFields());
            try (InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
                return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            }
        } finally {
            connection.disconnect();
        }
    }

    /** A reply: data when success, else the forum's error message. */
    public static class Result<T> {
        public boolean success;
        public T data;
        public String errorMessage;
    }
}
