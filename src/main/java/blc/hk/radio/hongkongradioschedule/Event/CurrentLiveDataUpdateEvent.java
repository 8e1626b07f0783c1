package blc.hk.radio.hongkongradioschedule.Event;

/**
 * An event class for notifying that the current live data has been updated
 */
public class CurrentLiveDataUpdateEvent {
}
