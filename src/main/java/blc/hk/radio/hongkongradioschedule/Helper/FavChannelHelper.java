/*
 * Keeps the favourite channels as a JSON array of int channel codes, stored as one string in a
 * private SharedPreferences file, newest first. Each save or remove reads the whole array, edits
 * it as a list, writes it back with commit and posts a FavChangedEvent on the default EventBus.
 * getFavChannels turns the codes into station rows and isFavChannel scans them. Every method
 * overload taking a StationListRow behaves like the int overload, using the row's channelCode.
 * Errors are caught and reported to Crashlytics rather than thrown.
 */
package blc.hk.radio.hongkongradioschedule.Helper;

import android.content.Context;
import android.content.SharedPreferences;

import blc.hk.radio.hongkongradioschedule.ChannelConst;
import blc.hk.radio.hongkongradioschedule.Event.FavChangedEvent;
import blc.hk.radio.hongkongradioschedule.StationsList.StationListRow;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

public abstract class FavChannelHelper {
    private static final String SP_FAV_CHANNEL = "SP_FAV_CHANNEL";

    /**
     * Removes one entry for the code, rewrites the array and posts the event even when the code
     * was not stored.
     */
    public static void removeFavChannel(Context context, int channelCode) {
        SharedPreferences preferences = context.getSharedPreferences (SP_FAV_CHANNEL, Context.MODE_PRIVATE);
        String str = preferences.getString(SP_FAV_CHANNEL, "[]");
        try {
            JSONArray jsonArray = new JSONArray(str);
            ArrayList<Integer> idList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // optInt gives 0 for a non-number entry, so such an entry is saved back as 0.
                idList.add(jsonArray.optInt(i));
            }
            if(idList.contains(channelCode)){
                int index = idList.indexOf(channelCode);
                // An int argument picks List.remove(int index), not remove(Object), so the
                // position is looked up first; passing channelCode here would remove by position
                // instead.
                idList.remove(index);
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(SP_FAV_CHANNEL, new JSONArray(idList).toString());
            // commit writes on the calling thread before the event goes out.
            editor.commit();
            EventBus.getDefault().post(new FavChangedEvent());
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static void removeFavChannel(Context context, StationListRow row) {
        SharedPreferences preferences = context.getSharedPreferences (SP_FAV_CHANNEL, Context.MODE_PRIVATE);
        String str = preferences.getString(SP_FAV_CHANNEL, "[]");
        try {
            JSONArray jsonArray = new JSONArray(str);
            ArrayList<Integer> idList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                idList.add(jsonArray.optInt(i));
            }
            if(idList.contains(row.channelCode)){
                int index = idList.indexOf(row.channelCode);
                idList.remove(index);
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(SP_FAV_CHANNEL, new JSONArray(idList).toString());
            editor.commit();
            EventBus.getDefault().post(new FavChangedEvent());
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Prepends without checking for an existing entry: stored [5,3] plus 7 gives [7,5,3], and
     * saving 5 again gives [5,5,3], from which one remove takes out only the first 5.
     */
    public static void saveFavChannel(Context context, int channelCode) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(SP_FAV_CHANNEL, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            String str = preferences.getString(SP_FAV_CHANNEL, "[]");
            try {
                JSONArray jsonArray = new JSONArray(str);
                ArrayList<Integer> idList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    idList.add(jsonArray.optInt(i));
                }
                idList.add(0, channelCode);
                editor.putString(SP_FAV_CHANNEL, new JSONArray(idList).toString());
                editor.commit();
                EventBus.getDefault().post(new FavChangedEvent());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public static void saveFavChannel(Context context, StationListRow row) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(SP_FAV_CHANNEL, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            String str = preferences.getString(SP_FAV_CHANNEL, "[]");
            try {
                JSONArray jsonArray = new JSONArray(str);
                ArrayList<Integer> idList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    idList.add(jsonArray.optInt(i));
                }
                idList.add(0, row.channelCode);
                editor.putString(SP_FAV_CHANNEL, new JSONArray(idList).toString());
                editor.commit();
                EventBus.getDefault().post(new FavChangedEvent());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public static ArrayList<StationListRow> getFavChannels(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SP_FAV_CHANNEL, Context.MODE_PRIVATE);
        ArrayList<StationListRow> result = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(preferences.getString(SP_FAV_CHANNEL, "[]"));
            for (int i = 0; i < jsonArray.length(); i++) {
                // An entry that cannot be read as an int comes back as -1 and is skipped.
                int id = jsonArray.optInt(i, -1);
                if(id == -1){
                }else{
                    // DBC channels and the five listed channels stay stored but never appear here.
                    // isFavChannel does not filter them, so it still reports them as favourites.
                    if (ChannelConst.isDBC(id) || id == ChannelConst.CH_RTHK31 || id == ChannelConst.CH_RTHK33 || id == ChannelConst.CH_RTHK35 || id == ChannelConst.CH_CR1 || id == ChannelConst.CH_CR2) {
                    }else{
                        // Rows keep the stored order, newest favourite first.
                        result.add(StationListRow.fromChannelCode(context, id, true));
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isFavChannel(Context context, int channelCode) {
        SharedPreferences preferences = context.getSharedPreferences(SP_FAV_CHANNEL, Context.MODE_PRIVATE);
        try {
            JSONArray jsonArray = new JSONArray(preferences.getString(SP_FAV_CHANNEL, "[]"));
            for (int i = 0; i < jsonArray.length(); i++) {
                // Unreadable entries read as -1, so a channelCode of -1 would match them.
                int currChannelCode = jsonArray.optInt(i, -1);
                if (channelCode == currChannelCode) {
                    return true;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return false;
    }
}
