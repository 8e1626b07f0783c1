/*
 * Fetches radio schedule data from a server over HTTP and hands parsed results to caller-supplied
 * callbacks. One shared instance, created lazily by getInstance, holds the application context and
 * a single OkHttp client. getCurrentPrograms turns the "current" endpoint's JSON into a
 * station-to-program-name map plus a map of live data. getPrograms turns a station's JSON array
 * into ProgramObject entries tagged with a channel. Both requests are enqueued, so every callback
 * fires once, off the calling thread, with either data or an exception.
 */
package blc.hk.radio.hongkongradioschedule;

import android.content.Context;

import blc.hk.radio.hongkongradioschedule.Classes.LiveData;
import blc.hk.radio.hongkongradioschedule.Classes.ProgramObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class API {
    public static final String CURRENT_PROGRAM_SHARE_PREF = "CURRENT_PROGRAM_SHARE_PREF";
    public static final String KEY_SHARE_PREF_SETTINGS = "KEY_SHARE_PREF_SETTINGS";
    private static final String NEXT_UPDATE_TIME = "NEXT_UPDATE_TIME";
    private static API instance;
    /**
     * Static but assigned in the constructor, so it is built when getInstance first creates the
     * instance.
     */
    private static OkHttpClient okHttpClient;
    private Context context;

    public interface GetCurrentProgramsCallback {
        void currentProgramsResult(boolean success, Exception exception, HashMap<String, String> data, HashMap<String, LiveData> liveData);
    }

    public interface GetProgramsCallback {
        void getProgramsResult(boolean success, Exception exception, ArrayList<ProgramObject> data);
    }

    private API(Context context) {
        // Keeping the application context rather than the caller's lets the long-lived singleton
        // avoid holding a shorter-lived context.
        this.context = context.getApplicationContext();
        // Connecting, reading and the whole call are each capped at 30 seconds; a timeout arrives
        // through onFailure.
        okHttpClient = new OkHttpClient.Builder().connectTimeout(30L, TimeUnit.SECONDS).callTimeout(30L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS).build();
    }

    /**
     * Only the first caller's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static API getInstance(Context context) {
        if (instance == null) {
            instance = new API(context);
        }
        return instance;
    }

    public void getCurrentPrograms(final GetCurrentProgramsCallback callback, boolean ignoreInternetCheck) {
        Request request = new Request.Builder().url(this.context.getString(R.string.serverUrl) + "current").build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network-level failures leave both maps null.
                callback.currentProgramsResult(false, e, null, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A missing body makes requireNonNull throw, which the outer catch reports as
                    // a failure.
                    JSONObject result = new JSONObject(Objects.requireNonNull(response.body()).string());
                    // If "data" is absent this is null and the loop's data.length() throws, again
                    // ending in the outer catch.
                    JSONArray data = result.optJSONArray("data");
                    HashMap<String, String> hashMap = new HashMap<>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject programJson = data.optJSONObject(i);
                        String stationCode = programJson.optString("station");
                        // A bad entry is logged and skipped so the rest still load; if two entries
                        // share a station code, the later name replaces the earlier.
                        try {
                            ProgramObject program = new ProgramObject(programJson);
                            hashMap.put(stationCode, program.name.getString(API.this.context));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    JSONObject liveJson = result.optJSONObject("live");
                    HashMap<String, LiveData> liveMap = new HashMap<>();
                    // "live" is optional: without it the callback still succeeds with an empty
                    // live map.
                    if (liveJson != null) {
                        Iterator<String> iterator = liveJson.keys();
                        while (iterator.hasNext()) {
                            String channelCode = iterator.next();
                            JSONObject json = liveJson.optJSONObject(channelCode);
                            if (json != null) {
                                LiveData liveData = LiveData.fromJSON(channelCode, json);
                                // Entries that LiveData.fromJSON rejects by returning null are
                                // left out.
                                if (liveData != null) {
                                    liveMap.put(channelCode, liveData);
                                }
                            }
                        }
                    }
                    callback.currentProgramsResult(true, null, hashMap, liveMap);
                } catch (Exception e2) {
                    callback.currentProgramsResult(false, e2, null, null);
                }
            }
        });
    }

    public void getPrograms(final int channel, String stationCode, final GetProgramsCallback callback) {
        // The station code is appended directly as the last path segment after serverUrl.
        Request request = new Request.Builder().url(this.context.getString(R.string.serverUrl) + "station/" + stationCode).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.getProgramsResult(false, e, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONArray data = new JSONArray(Objects.requireNonNull(response.body()).string());
                    ArrayList<ProgramObject> programs = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject programJson = data.optJSONObject(i);
                        try {
                            ProgramObject program = new ProgramObject(programJson);
                            // Every program is stamped with the caller's channel, since that value
                            // is set here rather than taken from the JSON.
                            program.channel = channel;
                            programs.add(program);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.getProgramsResult(false, e, null);
                            return;
                        }
                    }
                    callback.getProgramsResult(true, null, programs);
                } catch (Exception e2) {
                    // Also covers a body that is not a JSON array.
                    callback.getProgramsResult(false, e2, null);
                }
            }
        });
    }
}
