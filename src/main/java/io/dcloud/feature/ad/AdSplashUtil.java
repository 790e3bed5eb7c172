package io.dcloud.feature.ad;

import android.text.TextUtils;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.adapter.util.SP;
import io.dcloud.feature.ad.dcloud.ADHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the cached uniad config (stored under "uniad" by the config pulls) and orders providers.
 */
public class AdSplashUtil {

    private static final Random random = new Random();

    /**
     * Null when nothing is cached or the cached text is not a JSON object.
     */
    private static JSONObject cachedConfig() {
        String body = SP.getsBundleData(ADHandler.AdTag, "uniad");
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The cached config's "adpids" object, keyed by adpid; null when nothing usable is cached.
     */
    public static JSONObject getUniad() {
        JSONObject uniad = cachedConfig();
        return uniad == null ? null : uniad.optJSONObject("adpids");
    }

    /**
     * The cached entry for one adpid as a JSON string, or null when there is none.
     */
    public static String getAdpId(IApp app, String dcloudAdpid) {
        JSONObject adpids = getUniad();
        // Null when there is no cache, no adpid, or no entry for it.
        Object ids = (adpids == null || dcloudAdpid == null) ? null : adpids.opt(dcloudAdpid);
        return ids == null ? null : ids.toString();
    }

    /**
     * The provider tags named in the cached splash config, in their order. Keys such as "_psp_"
     * or "_w_" are settings, not providers.
     */
    public static List<String> getAdOrder() {
        List<String> order = new ArrayList<>();
        JSONObject uniad = cachedConfig();
        JSONObject splash = uniad == null ? null : uniad.optJSONObject("splash");
        if (splash != null) {
            Iterator<String> keys = splash.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // A key both starting and ending with "_" is skipped, including a key of just "_".
                // For example, {"_psp_":..., "gdt":..., "dcloud":...} gives [gdt, dcloud].
                if (!(key.startsWith("_") && key.endsWith("_"))) {
                    order.add(key);
                }
            }
        }
        return order;
    }

    /**
     * The same providers in a weighted random order: each provider with a weight above 0 in w
     * (provider to number) is drawn with a chance of its share of the weights left. Providers
     * without a weight follow in the given order, so without weights the order is kept.
     */
    public static List<String> reorderList(List<String> order, String key, JSONObject w, JSONObject m, boolean isSplash) {
        List<String> weighted = new ArrayList<>();
        List<String> rest = new ArrayList<>();
        for (String provider : order) {
            // A missing or non-numeric weight falls back to 0, and so does any weight of 0 or
            // less; such a provider goes to the rest.
            if (w != null && w.optDouble(provider, 0) > 0) {
                weighted.add(provider);
            } else {
                rest.add(provider);
            }
        }
        List<String> result = new ArrayList<>();
        // Example: gdt 1 and csj 3 give a total of 4. r < 1 picks gdt (chance 1/4); otherwise csj
        // is picked, and on the next round it is alone.
        while (!weighted.isEmpty()) {
            double total = 0;
            for (String provider : weighted) {
                total += w.optDouble(provider);
            }
            double r = random.nextDouble() * total;
            int i = 0;
            // The last candidate is taken without subtracting, so rounding in r can never run past
            // the list.
            while (i < weighted.size() - 1 && (r -= w.optDouble(weighted.get(i))) >= 0) {
                i++;
            }
            // The picked provider is removed, so the next total covers only those left.
            result.add(weighted.remove(i));
        }
        result.addAll(rest);
        return result;
    }

}
