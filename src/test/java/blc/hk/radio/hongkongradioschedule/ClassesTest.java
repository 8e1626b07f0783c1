/*
 * Checks, under Robolectric so that Parcel works, how LiveData.fromJSON picks a live mode and
 * decides whether a stream is enabled, and how ProgramObject comes back from conversion to JSON
 * and from a Parcel. live parses a JSON text as radio2's live entry, and matchFirstGroup applies
 * the parsed regex and returns its first group or null.
 */
package blc.hk.radio.hongkongradioschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import blc.hk.radio.hongkongradioschedule.Classes.LiveData;
import blc.hk.radio.hongkongradioschedule.Classes.LiveMode;
import blc.hk.radio.hongkongradioschedule.Classes.ProgramObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** LiveData's parsing rules and ProgramObject's JSON and Parcel round trips. */
@RunWith(RobolectricTestRunner.class)
public class ClassesTest {

    private static LiveData live(String json) throws Exception {
        return LiveData.fromJSON("radio2", new JSONObject(json));
    }

    @Test
    public void liveDataModes() throws Exception {
        // The mode name matches regardless of case: 'DIRECT' gives DIRECT.
        LiveData direct = live("{android_live_enabled:true, android_live_mode:'DIRECT', android_live_stream_url:'http://s/1'}");
        assertEquals(LiveMode.DIRECT, direct.liveMode);
        assertTrue(direct.isStreamEnabled());

        // With no mode given, a first-pass URL and a regex make the entry two-pass.
        LiveData twoPass = live("{android_live_enabled:true, android_live_1st_url:'http://s/p', android_live_regex:'src=\"(.+)\"'}");
        assertEquals(LiveMode.TWO_PASS, twoPass.liveMode);
        assertTrue(twoPass.isStreamEnabled());
        // The regex is written with src yet matches SRC, so the pattern ignores case.
        assertEquals("http://x", matchFirstGroup(twoPass, "<a SRC=\"http://x\">"));

        // Disabled by the server, or direct without a stream URL, means no stream.
        assertFalse(live("{android_live_enabled:false, android_live_mode:'direct', android_live_stream_url:'http://s/1'}").isStreamEnabled());
        assertFalse(live("{android_live_enabled:true, android_live_mode:'direct'}").isStreamEnabled());
        // An empty entry under an empty station id gives null rather than a LiveData.
        assertNull(LiveData.fromJSON("", new JSONObject()));
    }

    private static String matchFirstGroup(LiveData data, String text) {
        java.util.regex.Matcher matcher = data.pattern.matcher(text);
        return matcher.find() ? matcher.group(1) : null;
    }

    @Test
    public void twoPassWithoutFirstUrlOrWithABadRegexIsDisabled() throws Exception {
        // Two-pass needs both a first URL and a regex that compiles; an unclosed group leaves
        // pattern null and the entry disabled.
        LiveData noFirstUrl = live("{android_live_enabled:true, android_live_mode:'two_pass', android_live_regex:'(.+)'}");
        assertFalse(noFirstUrl.liveEnabled);
        LiveData badRegex = live("{android_live_enabled:true, android_live_mode:'two_pass', android_live_1st_url:'http://s/p', android_live_regex:'(unclosed'}");
        assertFalse(badRegex.liveEnabled);
        assertNull(badRegex.pattern);
    }

    @Test
    public void programRoundTripsThroughJsonAndParcel() throws Exception {
        // channel and displayTimeStr are not in the JSON, so they are set by hand before the round
        // trips.
        ProgramObject program = new ProgramObject("{cname:'早晨', ename:'Morning', host:'Ann', startts:1000, endts:2000, year:2026, month:12, day:17}");
        program.channel = 201;
        program.displayTimeStr = "8:00 AM - 9:00 AM";

        ProgramObject fromJson = new ProgramObject(program.toJSONObject());
        assertEquals("早晨", fromJson.name.chiString);
        assertEquals("Morning", fromJson.name.engString);
        assertEquals("Ann", fromJson.host);
        assertEquals(1000L, (long) fromJson.startTime);
        assertEquals(2000L, (long) fromJson.endTime);
        // year does not come back through toJSONObject and reads as an empty string.
        assertEquals("", fromJson.year);

        Parcel parcel = Parcel.obtain();
        program.writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts at the first written value.
        parcel.setDataPosition(0);
        ProgramObject fromParcel = ProgramObject.CREATOR.createFromParcel(parcel);
        assertEquals("Morning", fromParcel.name.engString);
        assertEquals(201, fromParcel.channel);
        // month comes back as the string 12.
        assertEquals("12", fromParcel.month);
        assertEquals(2000L, (long) fromParcel.endTime);
        assertEquals("8:00 AM - 9:00 AM", fromParcel.displayTimeStr);
        // Start 1000 sorts before start 1500.
        assertTrue(fromJson.compareTo(new ProgramObject("{startts:1500}")) < 0);
    }
}
