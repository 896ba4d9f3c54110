/* Stand-in for the Bmob cloud SDK's entry point (a hosted account backend). No service is reached:
 * accounts and the current session live in a local store on the device, SharedPreferences once
 * initialize has been called (so a logged-in user survives a restart), memory only before. */
package cn.bmob.v3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class Bmob {

    static final Object LOCK = new Object();
    /**
     * Account records by objectId; keys objectId, username, password (a hash), email, phone,
     * emailVerified, phoneVerified, updatedAt.
     */
    static final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** objectId of the logged-in user, or null. */
    static String sessionId;

    private static SharedPreferences prefs;
    private static Handler mainHandler;

    /**
     * Opens the store of this device (one per appKey) and restores its users and session; any
     * state kept in memory before is dropped.
     */
    public static void initialize(Context context, String appKey) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (LOCK) {
            prefs = app.getSharedPreferences("bmob_store_" + appKey, Context.MODE_PRIVATE);
            users.clear();
            sessionId = prefs.getString("session", null);
            try {
                JSONArray array = new JSONArray(prefs.getString("users", "[]"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject record = array.getJSONObject(i);
                    users.put(record.getString("objectId"), record);
                }
            } catch (JSONException e) {
                users.clear();
            }
            if (!users.containsKey(sessionId)) {
                sessionId = null;
            }
        }
    }

    /** Writes users and session to the store; call with LOCK held. */
    static void save() {
        if (prefs != null) {
            prefs.edit()
                    .putString("users", new JSONArray(users.values()).toString())
                    .putString("session", sessionId)
                    .apply();
        }
    }

    /** Runs a listener call on the main looper. */
    static void answer(Runnable call) {
        synchronized (LOCK) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(call);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** SHA-256 of salt and password, in hex. */
    static String hash(String salt, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
