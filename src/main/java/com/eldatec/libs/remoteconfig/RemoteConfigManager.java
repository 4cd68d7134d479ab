/*
 * Keeps typed configuration values by key and refreshes them from a JSON document downloaded from
 * a fixed URL. Callers register a default per key, and update() starts a background fetch only
 * when the cached copy is stale. The fetch stores the document in SharedPreferences with the
 * version groups that match the app version, then rebuilds each registered value by layering those
 * groups over its default. The values and types maps are guarded by the instance lock, and a
 * static flag stops overlapping fetches. Call init() before getInstance(), and setDefault() for a
 * key before get().
 */
package com.eldatec.libs.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfigManager
{

    /**
     * Top-level JSON key that is always applied first, so any matching version group overrides it.
     * It is also the group list used when none has been stored.
     */
    private static final String DEFAULT_GROUP = "defaults";

    private final String url;
    private final long intervalMillis;
    private final Context appContext;
    /**
     * Copy-on-write, so the background task can iterate while listeners are added from other
     * threads.
     */
    private final CopyOnWriteArrayList<UpdateListener> listeners = new CopyOnWriteArrayList<UpdateListener>();
    /**
     * Current value per key: the default, or the default with stored groups applied over it.
     */
    private final HashMap<String, Object> values = new HashMap<String, Object>();
    /**
     * Class of each registered default. Its key set defines which keys exist and which keys
     * reloadValues() rebuilds.
     */
    private final HashMap<String, Class<?>> types = new HashMap<String, Class<?>>();
    private final SharedPreferences prefs;
    private final String appVersion;
    private static RemoteConfigManager instance = null;
    /**
     * Set by fetchIfStale() and cleared in onPostExecute on the main thread. It is static, so it
     * is shared across the class rather than per instance.
     */
    private static boolean updating = false;


    /**
     * Rejects a null context, a null or empty URL, and a non-positive interval before any state is
     * set.
     */
    private RemoteConfigManager(Context context, String url, long intervalMillis)
    {
        if (context == null)
        {
            throw new IllegalArgumentException("Context cannot be null");
        }

        if (url == null || "".equals(url))
        {
            throw new IllegalArgumentException("Invalid url");
        }

        if (intervalMillis <= 0)
        {
            throw new IllegalArgumentException("Interval must be greater than 0");
        }

        // Keeps the application context, not the caller's, so the singleton does not hold a
        // shorter-lived context.
        this.appContext = context.getApplicationContext();
        this.url = url;
        this.intervalMillis = intervalMillis;
        // Preferences keys used: "rcd" for the raw document, "lav" for the app version at save
        // time, "vgtr" for the space-joined group list, and "lut" for the save time in millis.
        this.prefs = this.appContext.getSharedPreferences("com.eldatec.libs.remoteconfig", Context.MODE_PRIVATE);
        this.appVersion = getAppVersion(this.appContext);
    }

    /**
     * Returns "" when the package info cannot be found.
     */
    private static String getAppVersion(Context context)
    {
        String version = "";
        try
        {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.d("RemoteConfig", "Could not retrieve app version", e);
        }

        return version;
    }

    /**
     * Only the first call creates the instance; later calls are ignored, even when they pass
     * different arguments.
     */
    public static void init(Context context, String url, long intervalMillis)
    {
        synchronized (RemoteConfigManager.class)
        {
            if (instance == null)
            {
                instance = new RemoteConfigManager(context, url, intervalMillis);
            }
        }
    }

    /**
     * Throws IllegalStateException until init() has run.
     */
    public static RemoteConfigManager getInstance()
    {
        synchronized (RemoteConfigManager.class)
        {
            if (instance == null)
            {
                throw new IllegalStateException("Call init() first");
            }
            return instance;
        }
    }

    /**
     * Returns at once. It fetches in the background, and only when the cache is older than the
     * interval or the app version changed, and no fetch is running.
     */
    public void update()
    {
        fetchIfStale();
    }

    /**
     * Picks the top-level keys that apply to a version. A plain name applies when the version is
     * at least that name, and a name starting with "=" applies only on an exact match. Example for
     * version "1.2" with keys defaults, 1.0, =1.2 and 2.0: 1.0 compares as 1, so it is kept; =1.2
     * compares as 0, so it is kept; 2.0 compares as -1, so it is dropped. The result is [defaults,
     * 1.0, =1.2]. If the document fails to parse, the result is just [defaults].
     */
    private static String[] filterGroups(String config, String version)
    {
        final ArrayList<String> groups = new ArrayList<String>(2);

        JSONObject json;
        try
        {
            json = new JSONObject(config);
            Collection<String> names = new ArrayList<String>();
            {
                Iterator<String> keys = json.keys();

                while (keys.hasNext())
                {
                    String key = keys.next();
                    names.add(key);
                }
            }

            for (String name : names)
            {
                // The defaults key is skipped here and added at index 0 afterwards, so it appears
                // only once.
                if (!name.equals(DEFAULT_GROUP))
                {
                    if (name.startsWith("="))
                    {
                        String g = name.substring(1);
                        if(compareVersions(version, g) == 0)
                        {
                            groups.add("=" + g);
                        }
                    }
                    else
                    {
                        // A version at or above the name passes; only a lower version is excluded.
                        if(compareVersions(version, name) != -1)
                        {
                            groups.add(name);
                        }
                    }
                    // Ascending version order, so a later, more specific group overrides an
                    // earlier one when readValue() applies them in order.
                    Collections.sort(groups, new Comparator<String>()
                    {
                        @Override
                        public int compare(String lhs, String rhs)
                        {
                            // An exact-version name sorts by its version, without the "=".
                            return compareVersions(lhs.replaceFirst("^=", ""), rhs.replaceFirst("^=", ""));
                        }
                    });
                }
            }
        } catch (JSONException e)
        {
            Log.d("RemoteConfig", "Could not filter groups", e);
        }

        // Inserted at the front after sorting, so the defaults group is always applied first.
        groups.add(0, DEFAULT_GROUP);

        return groups.toArray(new String[groups.size()]);
    }

    /**
     * Returns 1, 0 or -1 by comparing dot-separated numeric parts left to right, after dropping
     * one leading "+". Missing trailing parts count as 0, so "1.2" equals "1.2.0". For "1.10"
     * against "1.9", the second parts are 10 and 9, so the result is 1. A part that is not an
     * integer makes Integer.valueOf throw NumberFormatException.
     */
    private static int compareVersions(String version, String comp)
    {
        version = version.startsWith("+") ? version.substring(1) : version;
        comp = comp.startsWith("+") ? comp.substring(1) : comp;

        String[] vals = version.split("\\.");
        String[] comps = comp.split("\\.");

        int result = 0;
        int l = Math.max(vals.length, comps.length);
        for(int i=0; i<l; i++)
        {
            int vi = (i < vals.length) ? Integer.valueOf(vals[i]) : 0;
            int ci = (i < comps.length) ? Integer.valueOf(comps[i]) : 0;

            if(vi > ci)
            {
                result = 1;
                break;
            }
            else if(vi < ci)
            {
                result = -1;
                break;
            }
        }
        return result;
    }

    /**
     * A null listener is silently ignored.
     */
    public void addListener(UpdateListener listener)
    {
        if (listener != null)
            listeners.add(listener);
    }

    /**
     * The value must be non-null, because its runtime class is recorded and later used to pick the
     * parse branch and as the Gson target class.
     */
    public synchronized <T> void setDefault(String key, T value)
    {
        types.put(key, value.getClass());
        // Stored before readValue(), because readValue() starts from values.get(key) and
        // dispatches on that object's type.
        values.put(key, value);

        // When a document was fetched earlier, the new key at once gets the cached remote value
        // layered over its default.
        if (getStoredData() != null)
        {
            values.put(key, readValue(key));
        }
    }

    /**
     * Throws DefaultValueNotDefinedException for a key with no default. The cast is unchecked, so
     * the caller's T must match the stored type.
     */
    public synchronized <T> T get(String key)
    {
        if (types.get(key) == null)
            throw new DefaultValueNotDefinedException(key);

        return (T) values.get(key);
    }

    /**
     * Rebuilds every registered key from the stored document; the fetch task calls it right after
     * saveConfig().
     */
    private synchronized void reloadValues()
    {
        // Load available values
        for (String key : types.keySet())
        {
            values.put(key, readValue(key));
        }
    }

    /**
     * Starts from the current value of the key and applies each stored group in order; a group
     * that contains the key replaces or merges the value. On any exception, or when no document is
     * stored, it returns the current value unchanged. A missing group object also throws, so the
     * fallback is taken.
     */
    @SuppressWarnings("unchecked")
    private <T> T readValue(String key)
    {
        T v = null;
        try
        {
            // Get stored data and parse it
            String data = getStoredData();

            if (data != null)
            {
                final JSONObject json = new JSONObject(data);

                final Gson gson = new Gson();

                final Class clazz = types.get(key);

                // Get the default for setting this
                final Object[] parseResult = { this.values.get(key) };

                // Groups come from the "vgtr" list written by saveConfig(), in defaults-first
                // version order.
                final String[] groups = getStoredGroups();

                for (final String group : groups)
                {
                    final JSONObject currentValues = json.getJSONObject(group);

                    if (currentValues.has(key))
                    {
                        // A DataMerger value is not replaced. The group's JSON object is parsed by
                        // Gson into the registered class and merged into the held object, so that
                        // object changes in place and later groups merge on top.
                        if (parseResult[0] instanceof DataMerger<?>)
                        {
                            final Object m = gson.fromJson(currentValues.getJSONObject(key).toString(), clazz);

                            if (parseResult[0] == null)
                                parseResult[0] = m;
                            else
                                ((DataMerger) parseResult[0]).mergeData(m);
                        }
                        else if (parseResult[0] instanceof String)
                        {
                            // Scalar and array types are replaced outright, so the last group that
                            // holds the key wins. Example: defaults gives 5 and 1.0 gives 7, so
                            // the result is 7.
                            parseResult[0] = currentValues.getString(key);
                        }
                        else if (parseResult[0] instanceof Integer)
                        {
                            parseResult[0] = new Integer(currentValues.getInt(key));
                        }
                        else if (parseResult[0] instanceof Long)
                        {
                            parseResult[0] = new Long(currentValues.getLong(key));
                        }
                        else if (parseResult[0] instanceof Float)
                        {
                            // JSON numbers are read as double and narrowed to float.
                            parseResult[0] = new Float(currentValues.getDouble(key));
                        }
                        else if (parseResult[0] instanceof Double)
                        {
                            parseResult[0] = new Double(currentValues.getDouble(key));
                        }
                        else if (parseResult[0] instanceof Boolean)
                        {
                            parseResult[0] = new Boolean(currentValues.getBoolean(key));
                        }
                        else if (parseResult[0] instanceof int[])
                        {
                            // The array is rebuilt at the JSON array's length, not merged with the
                            // default's elements.
                            final JSONArray values = currentValues.getJSONArray(key);
                            parseResult[0] = new int[values.length()];
                            final int[] items = (int[]) parseResult[0];
                            for (int i = 0; i < values.length(); i++)
                            {
                                items[i] = values.getInt(i);
                            }
                        }
                        else if (parseResult[0] instanceof Integer[])
                        {
                            final JSONArray values = currentValues.getJSONArray(key);
                            parseResult[0] = new Integer[values.length()];
                            final Integer[] items = (Integer[]) parseResult[0];
                            for (int i = 0; i < values.length(); i++)
                            {
                                items[i] = values.getInt(i);
                            }
                        }
                        else if (parseResult[0] instanceof String[])
                        {
                            final JSONArray values = currentValues.getJSONArray(key);
                            parseResult[0] = new String[values.length()];
                            final String[] items = (String[]) parseResult[0];
                            for (int i = 0; i < values.length(); i++)
                            {
                                items[i] = values.getString(i);
                            }
                        }
                        else if (parseResult[0] instanceof float[])
                        {
                            final JSONArray values = currentValues.getJSONArray(key);
                            parseResult[0] = new float[values.length()];
                            final float[] items = (float[]) parseResult[0];
                            for (int i = 0; i < values.length(); i++)
                            {
                                items[i] = (float) values.getDouble(i);
                            }
                        }
                        else if (parseResult[0] instanceof Float[])
                        {
                            final JSONArray values = currentValues.getJSONArray(key);
                            parseResult[0] = new Float[values.length()];
                            final Float[] items = (Float[]) parseResult[0];
                            for (int i = 0; i < values.length(); i++)
                            {
                                items[i] = (float) values.getDouble(i);
                            }
                        }
                        else if (parseResult[0] instanceof double[])
                        {
                            final JSONArray values = currentValues.getJSONArray(key);
                            parseResult[0] = new double[values.length()];
                            final double[] items = (double[]) parseResult[0];
                            for (int i = 0; i < values.length(); i++)
                            {
                                items[i] = values.getDouble(i);
                            }
                        }
                        else if (parseResult[0] instanceof Double[])
                        {
                            final JSONArray values = currentValues.getJSONArray(key);
                            parseResult[0] = new Double[values.length()];
                            final Double[] items = (Double[]) parseResult[0];
                            for (int i = 0; i < values.length(); i++)
                            {
                                items[i] = values.getDouble(i);
                            }
                        }
                        else if (parseResult[0] instanceof long[])
                        {
                            final JSONArray values = currentValues.getJSONArray(key);
                            parseResult[0] = new long[values.length()];
                            final long[] items = (long[]) parseResult[0];
                            for (int i = 0; i < values.length(); i++)
                            {
                                items[i] = values.getLong(i);
                            }
                        }
                        else if (parseResult[0] instanceof Long[])
                        {
                            final JSONArray values = currentValues.getJSONArray(key);
                            parseResult[0] = new Long[values.length()];
                            final Long[] items = (Long[]) parseResult[0];
                            for (int i = 0; i < values.length(); i++)
                            {
                                items[i] = values.getLong(i);
                            }
                        }
                        else if (parseResult[0] instanceof boolean[])
                        {
                            final JSONArray values = currentValues.getJSONArray(key);
                            parseResult[0] = new boolean[values.length()];
                            final boolean[] items = (boolean[]) parseResult[0];
                            for (int i = 0; i < values.length(); i++)
                            {
                                items[i] = values.getBoolean(i);
                            }
                        }
                        else if (parseResult[0] instanceof Boolean[])
                        {
                            final JSONArray values = currentValues.getJSONArray(key);
                            parseResult[0] = new Boolean[values.length()];
                            final Boolean[] items = (Boolean[]) parseResult[0];
                            for (int i = 0; i < values.length(); i++)
                            {
                                items[i] = values.getBoolean(i);
                            }
                        }
                    }
                }
                // A type not listed above keeps its starting value, because no branch assigns it.
                v = (T) parseResult[0];
            }
        } catch (final Exception e)
        {
            Log.d("RemoteConfig", "Could not read data", e);
        }
        // A null result falls back to the value currently held for the key.
        if (v == null)
        {
            return (T) values.get(key);
        }
        return v;
    }

    private String getStoredData()
    {
        return prefs.getString("rcd", null);
    }

    /**
     * Space-separated, matching the join in saveConfig(); with nothing stored it yields just the
     * defaults group.
     */
    private String[] getStoredGroups()
    {
        String data = prefs.getString("vgtr", DEFAULT_GROUP);
        return data.split(" ");
    }

    private void fetchIfStale()
    {
        if(isExpired())
        {
            // Sets updating, which the task clears in onPostExecute on the main thread; while it is
            // set, no second fetch starts.
            synchronized (RemoteConfigManager.this)
            {
                if (updating)
                {
                    return;
                }
                updating = true;
            }
            new ConfigFetchTask().execute(url);
        }
    }

    /**
     * The cache counts as stale when the stored app version differs, or when more than the
     * interval has passed since the last save. With no save yet, "lut" reads 0, so the first check
     * is always stale. Example: with an interval of 3600000 and a save 4000000 ms ago, it is
     * stale.
     */
    private boolean isExpired()
    {
        long updateTime = getLastUpdateTime();
        boolean appChanged = !appVersion.equals(getStoredVersion());
        return appChanged || (System.currentTimeMillis() - updateTime > intervalMillis);
    }

    private long getLastUpdateTime()
    {
        return prefs.getLong("lut", 0);
    }

    private String getStoredVersion()
    {
        return prefs.getString("lav", "");
    }

    /**
     * Writes the raw document, the current app version, the matching groups and the save time in
     * one edit.
     */
    private void saveConfig(String config)
    {
        String version = getAppVersion(appContext);
        String[] groups = filterGroups(config, version);
        StringBuilder s = new StringBuilder();
        for (String name : groups)
        {
            s.append(name).append(" ");
        }
        // Removes the trailing separator. Groups always holds at least defaults, so the builder is
        // never empty here.
        String joinedGroups = s.substring(0, s.length() - " ".length());

        // apply() updates the in-memory preferences at once, so the reloadValues() that follows
        // reads the new document.
        prefs.edit()
              .putString("rcd", config)
              .putString("lav", version)
              .putString("vgtr", joinedGroups)
              .putLong("lut", System.currentTimeMillis()).apply();
    }

    /**
     * Runs the download and reload off the main thread; the listener callbacks are therefore
     * invoked on that background thread.
     */
    private class ConfigFetchTask extends AsyncTask<String, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(String... urls)
        {
            try
            {
                //Notify the onBeforeUpdate() of all the listeners.
                for (UpdateListener listener : listeners)
                {
                    listener.onBeforeUpdate();
                }

                // Order matters: the body is parsed first, so a non-JSON response throws before
                // anything is saved and the old cache stays. Values are reloaded only after the
                // new document and groups are stored.
                final String configuration = download(urls[0]);
                validateJson(configuration);
                saveConfig(configuration);
                reloadValues();

                //Notify the onUpdateSuccess() of all the listeners.
                for (UpdateListener listener : listeners)
                {
                    listener.onUpdateSuccess();
                }
            } catch (final Exception e)
            {
                Log.d("RemoteConfig", "Failed to update", e);
                // Notify of the failure
                for (UpdateListener listener : listeners)
                {
                    listener.onUpdateFailure();
                }

                return false;
            }

            return true;
        }

        /**
         * Plain GET with a 15 s connect and 10 s read timeout. A non-success status makes
         * getInputStream() throw IOException, which fails the update.
         */
        private String download(String url) throws IOException
        {
            final URL mUrl = new URL(url);
            final HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            BufferedReader reader = null;
            try
            {
                conn.connect();
                // Decoded with the platform default charset.
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                final StringBuilder builder = new StringBuilder();
                while ((line = reader.readLine()) != null)
                {
                    // Lines are joined without separators, which leaves JSON content intact.
                    builder.append(line);
                }

                return builder.toString();
            }
            finally
            {
                if (reader != null)
                {
                    reader.close();
                }
                conn.disconnect();
            }
        }

        /**
         * Parses only to throw JSONException on a body that is not a JSON object; the parsed
         * result is discarded.
         */
        private void validateJson(String config) throws JSONException
        {
            new JSONObject(config);
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            onUpdateFinished(result);
        }

        protected void onUpdateFinished(Boolean result)
        {
            // Clearing the flag allows the next stale update() to start another fetch.
            RemoteConfigManager.updating = false;
        }
    }
}
