/*
 * Runs API's schedule calls against a local TestServer that each test starts and closes. current
 * and programs each serve one body at a fixed path, wait for the callback and return its arguments
 * as an array, so each test checks the success flag, the parsed data and, for current programs,
 * the live map. The bodies use single quotes and unquoted keys.
 */
package blc.hk.radio.hongkongradioschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import blc.hk.radio.hongkongradioschedule.Classes.ProgramObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** API's parsing of the schedule server's answers, good and bad. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    private TestServer server;

    @Before
    public void startServer() throws Exception {
        server = new TestServer();
    }

    @After
    public void stopServer() {
        server.close();
    }

    /**
     * The callback may come on another thread, so its arguments pass through a CompletableFuture;
     * get throws TimeoutException if no answer comes within 10 s.
     */
    private Object[] current(String body) throws Exception {
        server.answer("/current", body);
        CompletableFuture<Object[]> result = new CompletableFuture<>();
        API.getInstance(RuntimeEnvironment.getApplication()).getCurrentPrograms(
                (success, e, data, live) -> result.complete(new Object[]{success, data, live}), false);
        return result.get(10, TimeUnit.SECONDS);
    }

    /**
     * Asks for channel 201's schedule from the radio1 path.
     */
    private Object[] programs(String body) throws Exception {
        server.answer("/station/radio1", body);
        CompletableFuture<Object[]> result = new CompletableFuture<>();
        API.getInstance(RuntimeEnvironment.getApplication()).getPrograms(201, "radio1",
                (success, e, data) -> result.complete(new Object[]{success, data}));
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void currentProgramsAreNamedInTheAppLanguageWithLiveDataAlongside() throws Exception {
        Object[] result = current("{data:[{station:'radio1', cname:'新聞', ename:'News'}, {station:'pth', cname:'普通話'}],"
                + " live:{radio1:{android_live_enabled:true, android_live_mode:'direct', android_live_stream_url:'http://s'}, bad:5}}");
        assertEquals(true, result[0]);
        HashMap<?, ?> names = (HashMap<?, ?>) result[1];
        // radio1 has an English name and gets it; pth has only a Chinese one and falls back to it.
        assertEquals("News", names.get("radio1"));
        assertEquals("普通話", names.get("pth"));
        // Only radio1's live entry is kept: bad is a number, not an object, and is dropped without
        // failing the call.
        assertEquals(1, ((HashMap<?, ?>) result[2]).size());

        // With no live object the live map comes back empty, not null.
        assertEquals(0, ((HashMap<?, ?>) current("{data:[]}")[2]).size());
    }

    @Test
    public void badCurrentProgramsFailTheCall() throws Exception {
        // Text that is not JSON, a reply without data, and a data entry that is not an object each
        // give success false.
        assertEquals(false, current("not json")[0]);
        assertEquals(false, current("{live:{}}")[0]);
        assertEquals(false, current("{data:[5]}")[0]);
    }

    @Test
    public void programsAreTaggedWithTheChannelAndABadEntryFailsTheList() throws Exception {
        Object[] result = programs("[{cname:'a', startts:2}, {cname:'b', startts:1}]");
        assertTrue((Boolean) result[0]);
        ArrayList<?> list = (ArrayList<?>) result[1];
        assertEquals(2, list.size());
        // Entries carry the requested channel number 201.
        assertEquals(201, ((ProgramObject) list.get(1)).channel);

        // One non-object entry fails the whole list, as does an object where an array is expected.
        assertFalse((Boolean) programs("[{cname:'a'}, 5]")[0]);
        assertFalse((Boolean) programs("{}")[0]);
    }
}
