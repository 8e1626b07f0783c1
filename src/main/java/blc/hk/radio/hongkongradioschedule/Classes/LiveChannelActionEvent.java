package blc.hk.radio.hongkongradioschedule.Classes;

/**
 * An event class for requesting to play or stop a live channel
 */
public class LiveChannelActionEvent {
    public enum Action {
        PLAY,
        STOP
    }

    public LiveData liveData;
    public String channelId;
    /**
     * Defaults to PLAY, so an event posted without setting action requests playback.
     */
    public Action action = Action.PLAY;


}
