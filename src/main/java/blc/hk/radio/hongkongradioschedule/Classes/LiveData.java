/*
 * Describes how one channel's live stream is reached and whether it can play, parsed from a JSON
 * config entry. In DIRECT mode the stream URL is used as is; in TWO_PASS mode a first URL and a
 * regex are needed. fromJSON fills the fields and isStreamEnabled checks them.
 */
package blc.hk.radio.hongkongradioschedule.Classes;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.Serializable;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * A class store live data info/url
 */
public class LiveData  implements Serializable {
    public String liveStreamUrl;
    public String channelId;
    public LiveMode liveMode = LiveMode.DIRECT;
    public int channelNo;
    public boolean liveEnabled;
    public String firstPassUrl;
    public Pattern pattern;

    public static LiveData fromJSON(String id, JSONObject json) {
        // Returns null rather than a half-built object when the id is missing or empty or no JSON
        // is given.
        if (id == null || id.isEmpty() ||
                json == null) {
            return null;
        }

        LiveData liveData = new LiveData();
        liveData.channelId = id;

        liveData.liveEnabled = json.optBoolean("android_live_enabled", false);
        // Only "direct" in any letter case selects DIRECT; a missing or other value falls to
        // TWO_PASS.
        if (json.optString("android_live_mode", "").equalsIgnoreCase("direct")) {
            liveData.liveMode = LiveMode.DIRECT;
        } else {
            liveData.liveMode = LiveMode.TWO_PASS;
        }
        liveData.liveStreamUrl = json.optString("android_live_stream_url", null);
        liveData.firstPassUrl = json.optString("android_live_1st_url", null);

        // TWO_PASS without a first URL can never resolve a stream, so live is switched off here
        // even if the JSON enabled it.
        if (liveData.liveMode == LiveMode.TWO_PASS) {
            if (liveData.firstPassUrl == null || liveData.firstPassUrl.isEmpty()) {
                liveData.liveEnabled = false;
            }
        }

        String regex = json.optString("android_live_regex", null);
        if (regex != null && !regex.isEmpty()) {
            // A regex that fails to compile disables live for this channel; the error is logged
            // and reported instead of thrown.
            try {
                liveData.pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            } catch (Exception e) {
                e.printStackTrace();

                liveData.liveEnabled = false;
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        return liveData;
    }

    public boolean isStreamEnabled() {
        if (!liveEnabled) {
            return false;
        }

        if (liveMode == LiveMode.DIRECT &&
                liveStreamUrl != null &&
                !liveStreamUrl.isEmpty()) {
            return true;
        }

        // A TWO_PASS entry with no regex keeps liveEnabled true from the JSON but still fails here
        // because pattern is null.
        if (liveMode == LiveMode.TWO_PASS &&
                firstPassUrl != null &&
                !firstPassUrl.isEmpty() &&
                pattern != null) {
            return true;
        }

        return false;
    }
}
