package blc.hk.radio.hongkongradioschedule.Classes;

/**
 * How a channel's playable stream URL is obtained.
 */
public enum LiveMode {
    // The live stream url is used directly
    DIRECT,
    // The stream url is obtained from the first pass url with the regex pattern
    TWO_PASS
}
