/*
 * Maps each radio channel among three forms: an int code, a short string id, and display names
 * read from Android string resources. getChannelNoByChannelId turns an id into a code and
 * channelStrFromCode goes the other way. The station-id and code lookups pick a company or channel
 * label through Resources. The four is* predicates group codes into families by their hundreds
 * digit. All members are static and keep no state, so calls need no setup or order, and the
 * abstract class is never instantiated directly.
 */
package blc.hk.radio.hongkongradioschedule;

import android.content.res.Resources;

public abstract class ChannelConst {

    /**
     * Codes are grouped by hundreds: 101-102 for CH_CR*, 201-209 for CH_RTHK*, 301-307 for CH_DBC*
     * and 401-406 for the rest, the same sets that isCR, isRTHK, isDBC and isMetro test. Each code
     * is paired with the _STR id declared beside it, and no two ids are equal ignoring case.
     */
    public static final int CH_CR1 = 101;
    public static final String CH_CR1_STR = "cr1";
    public static final int CH_CR2 = 102;
    public static final String CH_CR2_STR = "cr2";

    public static final int CH_RTHK1 = 201;
    public static final String CH_RTHK1_STR = "radio1";
    public static final int CH_RTHK2 = 202;
    public static final String CH_RTHK2_STR = "radio2";
    public static final int CH_RTHK3 = 203;
    public static final String CH_RTHK3_STR = "radio3";
    public static final int CH_RTHK4 = 204;
    public static final String CH_RTHK4_STR = "radio4";
    public static final int CH_RTHK5 = 205;
    public static final String CH_RTHK5_STR = "radio5";
    public static final int CH_RTHKPTH = 206;
    public static final String CH_RTHKPTH_STR = "pth";
    public static final int CH_RTHK31 = 207;
    public static final String CH_RTHK31_STR = "dab31";
    public static final int CH_RTHK33 = 208;
    public static final String CH_RTHK33_STR = "dab33";
    public static final int CH_RTHK35 = 209;
    public static final String CH_RTHK35_STR = "dab35";

    public static final int CH_MINFO = 401;
    public static final String CH_MINFO_STR = "997";

    public static final int CH_MFIN = 402;
    public static final String CH_MFIN_STR = "MF";

    public static final int CH_DMFIN = 403;
    public static final String CH_DMFIN_STR= "MFD";

    public static final int CH_DMMUSIC = 404;
    public static final String CH_DMMUSIC_STR= "MMD";

    public static final int CH_DMLIFE = 405;
    public static final String CH_DMLIFE_STR = "MLD";

    /**
     * Has no _STR partner, so channelStrFromCode returns null for 406 and no name lookup knows it,
     * yet isMetro still accepts it.
     */
    @Deprecated
    public static final int CH_M1044 = 406;

    public static final int CH_DBC1 = 301;
    public static final String CH_DBC1_STR = "dbc1";

    public static final int CH_DBC2 = 302;
    public static final String CH_DBC2_STR = "dbc2";

    public static final int CH_DBC3 = 303;
    public static final String CH_DBC3_STR = "dbc3";

    public static final int CH_DBC4 = 304;
    public static final String CH_DBC4_STR = "dbc4";

    public static final int CH_DBC5 = 305;
    public static final String CH_DBC5_STR = "dbc5";

    public static final int CH_DBC6 = 306;
    public static final String CH_DBC6_STR = "dbc6";

    public static final int CH_DBC7 = 307;
    public static final String CH_DBC7_STR = "dbc7";


    public static final String PDS_BC_TAG = "PDS_BC_TAG";
    public static final String PDS_WL_TAG = "PDS_WL_TAG";

    // parse a channel index code by channelId and return the index or -1
    public static int getChannelNoByChannelId(Resources res, String channelId) {
        // Returns -1 at once for null; the equalsIgnoreCase calls below would also just return
        // false for it, so the result is the same either way.
        if (channelId == null) {
            return -1;
        }
        // Each test compares ignoring case, so "RADIO2" matches CH_RTHK2_STR and yields 202, and
        // "mf" matches CH_MFIN_STR and yields 402. Because the ids are distinct ignoring case, the
        // order of these tests never changes the result.
        if (CH_CR1_STR.equalsIgnoreCase(channelId)) {
            return CH_CR1;
        }
        if (CH_CR2_STR.equalsIgnoreCase(channelId)) {
            return CH_CR2;
        }
        if (CH_RTHK1_STR.equalsIgnoreCase(channelId)) {
            return CH_RTHK1;
        }
        if (CH_RTHK2_STR.equalsIgnoreCase(channelId)) {
            return CH_RTHK2;
        }
        if (CH_RTHK3_STR.equalsIgnoreCase(channelId)) {
            return CH_RTHK3;
        }
        if (CH_RTHK4_STR.equalsIgnoreCase(channelId)) {
            return CH_RTHK4;
        }
        if (CH_RTHK5_STR.equalsIgnoreCase(channelId)) {
            return CH_RTHK5;
        }
        if (CH_RTHKPTH_STR.equalsIgnoreCase(channelId)) {
            return CH_RTHKPTH;
        }
        if (CH_RTHK31_STR.equalsIgnoreCase(channelId)) {
            return CH_RTHK31;
        }
        if (CH_RTHK33_STR.equalsIgnoreCase(channelId)) {
            return CH_RTHK33;
        }
        if (CH_RTHK35_STR.equalsIgnoreCase(channelId)) {
            return CH_RTHK35;
        }
        // Only thirteen ids are recognised here. "MFD", "MMD", "MLD" and "dbc1" to "dbc7" are not
        // tested and fall through to -1, so a string that channelStrFromCode produces for codes
        // 301-307 or 403-405 does not map back to its code.
        if (CH_MFIN_STR.equalsIgnoreCase(channelId)) {
            return CH_MFIN;
        }

        if (CH_MINFO_STR.equalsIgnoreCase(channelId)) {
            return CH_MINFO;
        }

        // -1 lies outside every code range, so callers can test for it directly.
        return -1;
    }


    /**
     * Returns the broadcaster label for a station id. Both CH_CR* ids share R.string.cr_radio, the
     * nine CH_RTHK* ids share R.string.rthk_radio, and CH_MFIN_STR and CH_MINFO_STR share
     * R.string.metro_radio. Matching ignores case and covers the same thirteen ids as
     * getChannelNoByChannelId, and res is only read once an id matches.
     */
    public static String getCompanyNameByStationId(Resources res, String stationId) {
        if (stationId == null) {
            return "";
        }
        if (CH_CR1_STR.equalsIgnoreCase(stationId)) {
            return res.getString(R.string.cr_radio);
        }
        if (CH_CR2_STR.equalsIgnoreCase(stationId)) {
            return res.getString(R.string.cr_radio);
        }
        if (CH_RTHK1_STR.equalsIgnoreCase(stationId)) {
            return res.getString(R.string.rthk_radio);
        }
        if (CH_RTHK2_STR.equalsIgnoreCase(stationId)) {
            return res.getString(R.string.rthk_radio);
        }
        if (CH_RTHK3_STR.equalsIgnoreCase(stationId)) {
            return res.getString(R.string.rthk_radio);
        }
        if (CH_RTHK4_STR.equalsIgnoreCase(stationId)) {
            return res.getString(R.string.rthk_radio);
        }
        if (CH_RTHK5_STR.equalsIgnoreCase(stationId)) {
            return res.getString(R.string.rthk_radio);
        }
        if (CH_RTHKPTH_STR.equalsIgnoreCase(stationId)) {
            return res.getString(R.string.rthk_radio);
        }
        if (CH_RTHK31_STR.equalsIgnoreCase(stationId)) {
            return res.getString(R.string.rthk_radio);
        }
        if (CH_RTHK33_STR.equalsIgnoreCase(stationId)) {
            return res.getString(R.string.rthk_radio);
        }
        if (CH_RTHK35_STR.equalsIgnoreCase(stationId)) {
            return res.getString(R.string.rthk_radio);
        }

        if (CH_MFIN_STR.equalsIgnoreCase(stationId)) {
            return res.getString(R.string.metro_radio);
        }
        if (CH_MINFO_STR.equalsIgnoreCase(stationId)) {
            return res.getString(R.string.metro_radio);
        }

        // Null and unknown ids both give an empty string rather than null, so callers can display
        // the result without a null check.
        return "";

    }


    /**
     * Returns the per-channel label for a station id, using the same resources as the non-shortcut
     * branch of getChannelNameFromCode: "dab33" here and code 208 there both give R.string.rthk33.
     * It covers the same thirteen ids as the lookups above and gives "" for null or anything else.
     */
    public static String getChannelNameByStationId(Resources res, String stationId) {
        if (stationId == null) {
            return "";
        }
        if (CH_CR1_STR.equalsIgnoreCase(stationId)) {
            return res.getString(R.string.cr1);
        }
        if (CH_CR2_STR.equalsIgnoreCase(stationId)) {
            return res.getString(R.string.cr2);
        }
        if (CH_RTHK1_STR.equalsIgnoreCase(stationId)) {
            return res.getString(R.string.rthk1);
        }
        if (CH_RTHK2_STR.equalsIgnoreCase(stationId)) {
            return res.getString(R.string.rthk2);
        }
        if (CH_RTHK3_STR.equalsIgnoreCase(stationId)) {
            return res.getString(R.string.rthk3);
        }
        if (CH_RTHK4_STR.equalsIgnoreCase(stationId)) {
            return res.getString(R.string.rthk4);
        }
        if (CH_RTHK5_STR.equalsIgnoreCase(stationId)) {
            return res.getString(R.string.rthk5);
        }
        if (CH_RTHKPTH_STR.equalsIgnoreCase(stationId)) {
            return res.getString(R.string.rthkpth);
        }
        if (CH_RTHK31_STR.equalsIgnoreCase(stationId)) {
            return res.getString(R.string.rthk31);
        }
        if (CH_RTHK33_STR.equalsIgnoreCase(stationId)) {
            return res.getString(R.string.rthk33);
        }
        if (CH_RTHK35_STR.equalsIgnoreCase(stationId)) {
            return res.getString(R.string.rthk35);
        }


        if (CH_MFIN_STR.equalsIgnoreCase(stationId)) {
            return res.getString(R.string.metroFin);
        }
        if (CH_MINFO_STR.equalsIgnoreCase(stationId)) {
            return res.getString(R.string.metro997);
        }

        return "";

    }

    /**
     * Convenience overload that always takes the normal label, never the shortcut one.
     */
    public static String getChannelNameFromCode(Resources res, int chNo) {
        return getChannelNameFromCode(res, chNo, false);
    }

    /**
     * Picks one of two resources per code: with isShortCutsLabel true it takes the shortcut_long_*
     * string, otherwise the same channel name that getChannelNameByStationId returns. For example,
     * 207 gives R.string.shortcut_long_dab31 when true and R.string.rthk31 when false. Only the
     * thirteen codes with a station-id mapping are handled, and 301-307, 403-406 or any other
     * number give "".
     */
    public static String getChannelNameFromCode(Resources res, int chNo, boolean isShortCutsLabel) {
        String chName = "";
        switch (chNo) {
            case CH_CR1:
                if (isShortCutsLabel) {
                    chName = res.getString(R.string.shortcut_long_cr1);
                } else {
                    chName = res.getString(R.string.cr1);
                }
                break;
            case CH_CR2:
                if (isShortCutsLabel) {
                    chName = res.getString(R.string.shortcut_long_cr2);
                } else {
                    chName = res.getString(R.string.cr2);
                }
                break;
            case CH_RTHK1:
                if (isShortCutsLabel) {
                    chName = res.getString(R.string.shortcut_long_radio1);
                } else {
                    chName = res.getString(R.string.rthk1);
                }
                break;
            case CH_RTHK2:
                if (isShortCutsLabel) {
                    chName = res.getString(R.string.shortcut_long_radio2);
                } else {
                    chName = res.getString(R.string.rthk2);
                }
                break;
            case CH_RTHK3:
                if (isShortCutsLabel) {
                    chName = res.getString(R.string.shortcut_long_radio3);
                } else {
                    chName = res.getString(R.string.rthk3);
                }
                break;
            case CH_RTHK4:
                if (isShortCutsLabel) {
                    chName = res.getString(R.string.shortcut_long_radio4);
                } else {
                    chName = res.getString(R.string.rthk4);
                }
                break;
            case CH_RTHK5:
                if (isShortCutsLabel) {
                    chName = res.getString(R.string.shortcut_long_radio5);
                } else {
                    chName = res.getString(R.string.rthk5);
                }
                break;
            case CH_RTHKPTH:
                if (isShortCutsLabel) {
                    chName = res.getString(R.string.shortcut_long_pth);
                } else {
                    chName = res.getString(R.string.rthkpth);
                }
                break;
            case CH_RTHK31:
                if (isShortCutsLabel) {
                    chName = res.getString(R.string.shortcut_long_dab31);
                } else {
                    chName = res.getString(R.string.rthk31);
                }
                break;
            case CH_RTHK33:
                if (isShortCutsLabel) {
                    chName = res.getString(R.string.shortcut_long_dab33);
                } else {
                    chName = res.getString(R.string.rthk33);
                }
                break;
            case CH_RTHK35:
                if (isShortCutsLabel) {
                    chName = res.getString(R.string.shortcut_long_dab35);
                } else {
                    chName = res.getString(R.string.rthk35);
                }
                break;

            case CH_MINFO:
                if (isShortCutsLabel) {
                    chName = res.getString(R.string.shortcut_long_997);
                } else {
                    chName = res.getString(R.string.metro997);
                }
                break;
            case CH_MFIN:
                if (isShortCutsLabel) {
                    chName = res.getString(R.string.shortcut_long_mf);
                } else {
                    chName = res.getString(R.string.metroFin);
                }
                break;

            default:
                chName = ""; // empty string if not found
                break;

        }
        return chName;
    }

    /**
     * Turns a code back into its string id and covers every _STR constant, so it handles more
     * codes than getChannelNoByChannelId: 304 gives "dbc4" and 403 gives "MFD".
     */
    public static String channelStrFromCode(int chCode) {
        // Starts as null and only a matching case overwrites it; with no default branch, unknown
        // codes, the deprecated 406 included, return null, unlike the name lookups that return "".
        String channelStr = null;

        switch (chCode) {
            case CH_CR1:
                channelStr = CH_CR1_STR;
                break;
            case CH_CR2:
                channelStr = CH_CR2_STR;
                break;
            case CH_RTHK1:
                channelStr = CH_RTHK1_STR;
                break;
            case CH_RTHK2:
                channelStr = CH_RTHK2_STR;
                break;
            case CH_RTHK3:
                channelStr = CH_RTHK3_STR;
                break;
            case CH_RTHK4:
                channelStr = CH_RTHK4_STR;
                break;
            case CH_RTHK5:
                channelStr = CH_RTHK5_STR;
                break;
            case CH_RTHKPTH:
                channelStr = CH_RTHKPTH_STR;
                break;
            case CH_RTHK31:
                channelStr = CH_RTHK31_STR;
                break;
            case CH_RTHK33:
                channelStr = CH_RTHK33_STR;
                break;
            case CH_RTHK35:
                channelStr = CH_RTHK35_STR;
                break;

            case CH_MFIN:
                channelStr = CH_MFIN_STR;
                break;

            case CH_DMFIN:
                channelStr = CH_DMFIN_STR;
                break;

            case CH_DMMUSIC:
                channelStr = CH_DMMUSIC_STR;
                break;
            case CH_DMLIFE:
                channelStr = CH_DMLIFE_STR;
                break;

            case CH_DBC1:
                channelStr = CH_DBC1_STR;
                break;
            case CH_DBC2:
                channelStr = CH_DBC2_STR;
                break;
            case CH_DBC3:
                channelStr = CH_DBC3_STR;
                break;
            case CH_DBC4:
                channelStr = CH_DBC4_STR;
                break;
            case CH_DBC5:
                channelStr = CH_DBC5_STR;
                break;
            case CH_DBC6:
                channelStr = CH_DBC6_STR;
                break;
            case CH_DBC7:
                channelStr = CH_DBC7_STR;
                break;

            // This is the last case, so it needs no break; a case added after it would need one to
            // stop falling through.
            case CH_MINFO:
                channelStr = CH_MINFO_STR;
        }

        return channelStr;
    }

    /**
     * Tests each CH_RTHK* code by equality rather than by a 201-209 range check, so a new code in
     * this family only counts once it is listed here.
     */
    public static boolean isRTHK(int selectedChannelNo) {
        return selectedChannelNo == CH_RTHK1
                || selectedChannelNo == CH_RTHK2
                || selectedChannelNo == CH_RTHK3
                || selectedChannelNo == CH_RTHK4
                || selectedChannelNo == CH_RTHK5
                || selectedChannelNo == CH_RTHKPTH
                || selectedChannelNo == CH_RTHK31
                || selectedChannelNo == CH_RTHK33
                || selectedChannelNo == CH_RTHK35;
    }

    /**
     * Uses the same equality style for the seven CH_DBC* codes, 301 to 307.
     */
    public static boolean isDBC(int selectedChannelNo) {
        return  selectedChannelNo == CH_DBC1
                || selectedChannelNo == CH_DBC2
                || selectedChannelNo == CH_DBC3
                || selectedChannelNo == CH_DBC4
                || selectedChannelNo == CH_DBC5
                || selectedChannelNo == CH_DBC6
                || selectedChannelNo == CH_DBC7;
    }

    /**
     * True only for 101 and 102.
     */
    public static boolean isCR(int selectedChannelNo) {
        return  selectedChannelNo == CH_CR1
                || selectedChannelNo == CH_CR2;
    }

    /**
     * Covers every 4xx code, the deprecated CH_M1044 included, even though channelStrFromCode and
     * the name lookups have no entry for 406.
     */
    public static boolean isMetro(int selectedChannelNo) {
        return selectedChannelNo == CH_MINFO
                || selectedChannelNo == CH_MFIN
                || selectedChannelNo == CH_DMFIN
                || selectedChannelNo == CH_DMMUSIC
                || selectedChannelNo == CH_DMLIFE
                || selectedChannelNo == CH_M1044;
    }

}
