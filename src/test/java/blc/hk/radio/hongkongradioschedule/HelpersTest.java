/*
 * Exercises the helpers' stored state and lookups in the Robolectric application: the favourites
 * list, the launch and dialog counters, the language choice against the system locale list, and
 * ChannelConst's conversions between station ids, channel numbers and display names. The system
 * locale list is saved when the test object is made and put back after each test, since the
 * language test replaces it. favourites reduces FavChannelHelper's rows to their channel codes in
 * list order.
 */
package blc.hk.radio.hongkongradioschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.LocaleList;

import blc.hk.radio.hongkongradioschedule.Helper.AskToRateHelper;
import blc.hk.radio.hongkongradioschedule.Helper.FavChannelHelper;
import blc.hk.radio.hongkongradioschedule.Helper.LanguageHelper;
import blc.hk.radio.hongkongradioschedule.StationsList.StationListRow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The rules of FavChannelHelper, AskToRateHelper, LanguageHelper and ChannelConst. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocaleList systemLocales = LocaleList.getDefault();

    @After
    public void restoreSystemLocales() {
        LocaleList.setDefault(systemLocales);
    }

    private List<Integer> favourites() {
        List<Integer> codes = new ArrayList<>();
        for (StationListRow row : FavChannelHelper.getFavChannels(app)) {
            codes.add(row.channelCode);
        }
        return codes;
    }

    @Test
    public void favouritesAreNewestFirstAndSkipRetiredCodes() {
        FavChannelHelper.saveFavChannel(app, 201);
        FavChannelHelper.saveFavChannel(app, 401);
        FavChannelHelper.saveFavChannel(app, 207);
        FavChannelHelper.saveFavChannel(app, 301);
        // Saved in the order 201, 401, 207, 301, the list holds only 401 then 201: newest first,
        // with 207 and 301 left out.
        assertEquals(List.of(401, 201), favourites());
        // A code left out of the list is still reported as a favourite.
        assertTrue(FavChannelHelper.isFavChannel(app, 207));

        FavChannelHelper.removeFavChannel(app, 201);
        assertEquals(List.of(401), favourites());

        // Replaces the stored array by hand: the string and code 101 are skipped, leaving only
        // 202.
        app.getSharedPreferences("SP_FAV_CHANNEL", Context.MODE_PRIVATE).edit().putString("SP_FAV_CHANNEL", "[\"x\", 202, 101]").commit();
        assertEquals(List.of(202), favourites());
    }

    @Test
    public void rateCounterAsksEveryFifthCallUntilNever() {
        boolean[] asked = new boolean[10];
        for (int i = 0; i < 10; i++) {
            // Ten calls in a row; the fifth and tenth ask, and the others sampled do not.
            asked[i] = AskToRateHelper.incrementLaunchCountAndShouldAskToRate(app);
        }
        assertTrue(asked[4] && asked[9]);
        assertFalse(asked[0] || asked[3] || asked[5] || asked[8]);
        // Once never is set, the next five calls do not ask, not even the fifteenth.
        AskToRateHelper.setNeverAskToRate(app);
        for (int i = 0; i < 5; i++) {
            assertFalse(AskToRateHelper.incrementLaunchCountAndShouldAskToRate(app));
        }
    }

    @Test
    public void removalNoticeCounterAnswersElevenTimes() {
        for (int i = 0; i < 11; i++) {
            assertTrue(AskToRateHelper.incrementCopyrightDialogCountAndShouldShow(app));
        }
        assertFalse(AskToRateHelper.incrementCopyrightDialogCountAndShouldShow(app));
    }

    @Test
    public void languageIsTheStoredChoiceElseChineseForAnyChineseSystemLanguage() {
        // No stored choice, with Chinese only second in the system list, still gives Traditional
        // Chinese.
        LocaleList.setDefault(new LocaleList(Locale.FRENCH, Locale.SIMPLIFIED_CHINESE));
        assertFalse(LanguageHelper.isLocaleSet(app));
        assertEquals(Locale.TRADITIONAL_CHINESE, LanguageHelper.getLocale(app));

        LanguageHelper.setLocale(app, Locale.ENGLISH);
        assertEquals(Locale.ENGLISH, LanguageHelper.getLocale(app));
        // Choosing US English leaves no stored choice.
        LanguageHelper.setLocale(app, Locale.US);
        assertFalse(LanguageHelper.isLocaleSet(app));

        LocaleList.setDefault(new LocaleList(Locale.GERMAN));
        // With no stored choice and no Chinese system language the answer is English.
        assertEquals(Locale.ENGLISH, LanguageHelper.getLocale(app));
        LanguageHelper.setLocale(app, Locale.TRADITIONAL_CHINESE);
        assertEquals(Locale.TRADITIONAL_CHINESE, LanguageHelper.getLocale(app));
    }

    @Test
    public void channelLookups() {
        Resources res = app.getResources();
        // Station ids map to channel numbers; an unknown id or null gives -1.
        assertEquals(201, ChannelConst.getChannelNoByChannelId(res, "Radio1"));
        assertEquals(402, ChannelConst.getChannelNoByChannelId(res, "MF"));
        assertEquals(-1, ChannelConst.getChannelNoByChannelId(res, "MFD"));
        assertEquals(-1, ChannelConst.getChannelNoByChannelId(res, null));
        // The reverse lookup: 402 is MF, 401 is 997, and 406 has no id.
        assertEquals("MF", ChannelConst.channelStrFromCode(402));
        assertEquals("997", ChannelConst.channelStrFromCode(401));
        assertEquals(null, ChannelConst.channelStrFromCode(406));
        // The flag adds the company to the channel name; 301 has no name and gives an empty
        // string.
        assertEquals("RTHK Radio 1", ChannelConst.getChannelNameFromCode(res, 201, true));
        assertEquals("Radio 1", ChannelConst.getChannelNameFromCode(res, 201));
        assertEquals("", ChannelConst.getChannelNameFromCode(res, 301));
        // Company and channel names by station id: mf matches in lower case, and dbc1 has no
        // company.
        assertEquals("Metro Radio", ChannelConst.getCompanyNameByStationId(res, "997"));
        assertEquals("", ChannelConst.getCompanyNameByStationId(res, "dbc1"));
        assertEquals("Metro Finance", ChannelConst.getChannelNameByStationId(res, "mf"));
    }
}
