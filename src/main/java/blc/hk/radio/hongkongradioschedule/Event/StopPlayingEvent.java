package blc.hk.radio.hongkongradioschedule.Event;

/**
 * An event class for requesting playback to stop
 */

public class StopPlayingEvent {
}
