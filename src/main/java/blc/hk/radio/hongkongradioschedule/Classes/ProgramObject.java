/*
 * A schedule entry for one radio programme, built from a JSON object or JSON text, written back to
 * JSON, passed between Android components as a Parcel and sorted by start time. The JSON
 * constructor fills name, host, times and date parts; channel and displayTimeStr are left for the
 * caller to set. toJSONObject writes only name, times and host, so the date parts, channel and
 * displayTimeStr do not survive a JSON round trip, while the Parcel form carries every field.
 */
package blc.hk.radio.hongkongradioschedule.Classes;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramObject implements Parcelable, Comparable<ProgramObject> {
    public LangString name;
    public String host;
    public int channel;

    public String year;
    public String month;
    public String day;

    public Long startTime;
    public Long endTime;

    public String displayTimeStr;

    public ProgramObject() {
    }

    public ProgramObject(JSONObject object) throws JSONException {
        name = new LangString();
        name.chiString = object.optString("cname");
        // A missing "ename" stays null, so LangString shows the Chinese name in English mode; a
        // missing "cname" becomes an empty string.
        name.engString = object.optString("ename", null);

        // Missing timestamps become 0 rather than null.
        startTime = object.optLong("startts");
        endTime = object.optLong("endts");

        host = object.optString("host", "");

        year = object.optString("year");
        month = object.optString("month");
        day = object.optString("day");
    }

    public ProgramObject(String json) throws JSONException {
        this(new JSONObject(json));
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side alone
     * would mix up the values.
     */
    protected ProgramObject(Parcel in) {
        name = (LangString) in.readSerializable();
        host = in.readString();
        channel = in.readInt();

        year = in.readString();
        month = in.readString();
        day = in.readString();

        startTime = in.readLong();
        endTime = in.readLong();
        displayTimeStr = in.readString();
    }

    /**
     * name must be set before calling. Null fields are left out of the JSON; if building fails, an
     * empty object is returned instead of throwing.
     */
    public JSONObject toJSONObject() {
        try {
            JSONObject object = new JSONObject();
            if (name.chiString != null) {
                object.put("cname", name.chiString);
            }
            if (name.engString != null) {
                object.put("ename", name.engString);
            }
            if (startTime != null) {
                object.put("startts", startTime);
            }
            if (endTime != null) {
                object.put("endts", endTime);
            }
            if (host != null) {
                object.put("host", host);
            }

            return object;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new JSONObject();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(name);
        dest.writeString(host);
        dest.writeInt(channel);

        dest.writeString(year);
        dest.writeString(month);
        dest.writeString(day);

        // startTime and endTime are unboxed here, so both must be non-null when parcelling.
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeString(displayTimeStr);
    }

    public static final Parcelable.Creator<ProgramObject> CREATOR = new Parcelable.Creator<ProgramObject>() {
        @Override
        public ProgramObject createFromParcel(Parcel in) {
            return new ProgramObject(in);
        }

        @Override
        public ProgramObject[] newArray(int size) {
            return new ProgramObject[size];
        }
    };

    @Override
    public int compareTo(ProgramObject o) {
        if (startTime > o.startTime) {
            return 1;
        } else if (startTime < o.startTime) {
            return -1;
        }

        return 0;
    }
}
