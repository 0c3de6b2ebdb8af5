package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The app's own settings, kept in one SharedPreferences file. init must run first, from the
 * application.
 */
public final class PreferenceManager {
    private static PreferenceManager instance;

    public final SharedPreferences sharedPreferences;
    /**
     * Change listeners and the SharedPreferences listeners made for them. SharedPreferences keeps
     * its listeners only weakly, so this map is what keeps them alive; lock it while changing it.
     */
    public final Map<PrefChangeListener, PrefListener> listeners = new HashMap<>();

    private PreferenceManager(Context context) {
        sharedPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Only the first call opens the file; later calls keep it.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new PreferenceManager(context.getApplicationContext());
        }
    }

    /**
     * Throws instead of opening the file lazily.
     */
    public static synchronized PreferenceManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("PreferenceManager not initialized");
        }
        return instance;
    }

    /**
     * False when the key is missing.
     */
    public boolean getBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Null when the key is missing.
     */
    public String getString(String key) {
        return sharedPreferences.getString(key, null);
    }

    public void putString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * A copy the caller may change and put back, or null when the key is missing.
     */
    public Set<String> getStringSet(String key) {
        Set<String> set = sharedPreferences.getStringSet(key, null);
        return set == null ? null : new HashSet<>(set);
    }

    public void putStringSet(String key, Set<String> value) {
        sharedPreferences.edit().putStringSet(key, new HashSet<>(value)).apply();
    }

    /**
     * One changed preference: its key and its new value, null once removed.
     */
    public static final class PrefChange<T> {
        public final String key;
        public final T value;

        public PrefChange(String key, T value) {
            this.key = key;
            this.value = value;
        }
    }

    public interface PrefChangeListener {
        void onPrefChanged(PrefChange<?> change);
    }

    /**
     * Turns each SharedPreferences change into a PrefChange for its listener. A clear of the whole
     * file (reported with a null key) is not passed on.
     */
    public static final class PrefListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        private final PrefChangeListener listener;

        public PrefListener(PrefChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if (key != null) {
                listener.onPrefChanged(new PrefChange<>(key, prefs.getAll().get(key)));
            }
        }
    }
}
