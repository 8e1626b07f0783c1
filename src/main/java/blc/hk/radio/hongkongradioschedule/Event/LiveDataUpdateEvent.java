package blc.hk.radio.hongkongradioschedule.Event;

/**
 * An event class for notifying that live data has been updated
 */
public class LiveDataUpdateEvent {
}
