/*
 * Holds one station-list row: a section header with only a name, a placeholder row with its
 * isFBAdv and isGAdv flags, or a channel row. A channel row gets its company name and channel
 * string from its code through ChannelConst. Channel rows come from the five-argument constructor
 * or from fromChannelCode, and the copy constructor duplicates an existing row.
 */
package blc.hk.radio.hongkongradioschedule.StationsList;

import android.content.Context;

import blc.hk.radio.hongkongradioschedule.ChannelConst;
import blc.hk.radio.hongkongradioschedule.R;

import java.io.Serializable;

public class StationListRow implements Serializable {
    public String name;
    /**
     * Stays 0 for header and placeholder rows, which never set it.
     */
    public int    channelCode = 0;
    public String channelStr;
    public String companyName;
    public boolean isPlaceholder = false;
    public boolean isSectionHeader = false;
    public boolean isFavourite = false;
    public boolean isBase = false;

    public boolean isFBAdv = false;
    public boolean isGAdv = false;

    /**
     * Sets only name and isSectionHeader; every other flag keeps its false default.
     */
    public StationListRow(String name) {
        this.name = name;
        this.isSectionHeader = true;
    }

    public StationListRow(boolean isPlaceholder, boolean isFBAdv, boolean isGAdv) {
        this.isFBAdv = isFBAdv;
        this.isGAdv = isGAdv;
        this.isPlaceholder = isPlaceholder;
    }

    /**
     * Copies all ten fields by assignment, so the copy shares the source's String instances.
     */
    public StationListRow(StationListRow source) {
        this.name = source.name;
        this.channelCode = source.channelCode;
        this.companyName = source.companyName;
        this.channelStr = source.channelStr;
        this.isPlaceholder = source.isPlaceholder;
        this.isSectionHeader = source.isSectionHeader;
        this.isFavourite = source.isFavourite;
        this.isBase = source.isBase;
        this.isFBAdv = source.isFBAdv;
        this.isGAdv = source.isGAdv;
    }

    public StationListRow(Context context, String name, int channelCode, boolean isFavourite, boolean isBase) {
        this.name = name;
        this.channelCode = channelCode;
        // The first matching ChannelConst check picks the company string; a code that matches none
        // leaves companyName null.
        if(ChannelConst.isRTHK(this.channelCode)) this.companyName = context.getString(R.string.rthk_radio);
        else if(ChannelConst.isCR(this.channelCode)) this.companyName = context.getString(R.string.cr_radio);
        else if(ChannelConst.isDBC(this.channelCode)) this.companyName = context.getString(R.string.dbc_radio);
        else if(ChannelConst.isMetro(this.channelCode)) this.companyName = context.getString(R.string.metro_radio);
        // Unlike fromChannelCode, this constructor keeps the row even when channelStr is null.
        this.channelStr = ChannelConst.channelStrFromCode(this.channelCode);
        this.isPlaceholder = false;
        this.isSectionHeader = false;
        this.isFavourite = isFavourite;
        this.isBase = isBase;
    }

    public StationListRow() {

    }

    /**
     * Gets the display name from ChannelConst using the isFavourite flag. It fills the same
     * derived fields as the five-argument constructor and always sets isBase to false.
     */
    public static StationListRow fromChannelCode(Context context, int channelCode, boolean isFavourite) {
        StationListRow channelRow = new StationListRow();
        channelRow.name = ChannelConst.getChannelNameFromCode(context.getResources(), channelCode, isFavourite);
        channelRow.channelCode = channelCode;
        if(ChannelConst.isRTHK(channelCode)) channelRow.companyName = context.getString(R.string.rthk_radio);
        else if(ChannelConst.isCR(channelRow.channelCode)) channelRow.companyName = context.getString(R.string.cr_radio);
        else if(ChannelConst.isDBC(channelRow.channelCode)) channelRow.companyName = context.getString(R.string.dbc_radio);
        else if(ChannelConst.isMetro(channelRow.channelCode)) channelRow.companyName = context.getString(R.string.metro_radio);
        channelRow.channelStr = ChannelConst.channelStrFromCode(channelRow.channelCode);
        channelRow.isPlaceholder = false;
        channelRow.isSectionHeader = false;
        channelRow.isFavourite = isFavourite;
        channelRow.isBase = false;

        // Unknown channel codes yield no row
        if(channelRow.channelStr == null) return null;

        return channelRow;
    }
}
