/*
 * Parses the config's modules array once into an ordered list of Module records, plus a map of web
 * content for entries that have a webType key. getModule scans the list and getWeb looks up the
 * map; both give null for an unknown id.
 */
package com.wellaren.manager;

import com.wellaren.data.Module;
import com.wellaren.data.Web;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The modules of the app's config, in their order, and the content of the web ones. */
public final class DataManager {
    /**
     * Order follows the config, so index 0 is the module MainActivity opens by default.
     */
    public final List<Module> modules = new ArrayList<>();
    private final Map<Long, Web> webs = new HashMap<>();

    public DataManager(JSONArray configModules) {
        for (int i = 0; i < configModules.length(); i++) {
            JSONObject module = configModules.optJSONObject(i);
            long id = module.optLong("id");
            modules.add(new Module(id, module.optString("guid"), module.optString("type")));
            // Web content depends on the webType key, not on the module's type, so any module
            // carrying that key gets an entry.
            if (module.has("webType")) {
                // A duplicate id overwrites the earlier web entry, while getModule returns the
                // first matching module in list order.
                webs.put(id, new Web(module.optString("webType"), module.optString("data")));
            }
        }
    }

    public Module getModule(long moduleId) {
        for (Module module : modules) {
            if (module.getId() == moduleId) {
                return module;
            }
        }
        return null;
    }

    public Web getWeb(long moduleId) {
        return webs.get(moduleId);
    }
}
