package com.wellaren.context;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

/** Reads the app's settings from assets/config.json. */
public class ConfigManager {
    public final Config config = new Config();

    public ConfigManager(Context context) {
        try (InputStream in = context.getAssets().open("config.json")) {
            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            config.PrimaryBgColor = json.getString("PrimaryBgColor");
            config.ActionBarBgColor = json.getString("ActionBarBgColor");
            JSONArray modules = json.getJSONArray("forumModules");
            for (int i = 0; i < modules.length(); i++) {
                JSONObject module = modules.getJSONObject(i);
                config.forumUrls.put(module.getLong("id"), module.getString("url"));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("assets/config.json can't be read", e);
        }
    }

    public static class Config {
        /** "DARK" selects the dark layouts, anything else the light ones. */
        public String PrimaryBgColor;
        /** The action bar's colour, "#RRGGBB". */
        public String ActionBarBgColor;
        /** The forum modules in the file's order: module id to the forum's URL. */
        public final Map<Long, String> forumUrls = new LinkedHashMap<>();
    }
}
