package blc.hk.radio.hongkongradioschedule.Event;

/**
 * An event class posted when the favourite channels change
 */
public class FavChangedEvent {
}
