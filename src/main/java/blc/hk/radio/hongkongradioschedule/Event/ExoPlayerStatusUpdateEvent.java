package blc.hk.radio.hongkongradioschedule.Event;

/**
 * An event class for notifying player UI to update player status
 */
public class ExoPlayerStatusUpdateEvent {
    public int playerStatus;
    /**
     * Defaults to true; set false to request the update without animation.
     */
    public boolean animated = true;

    @Override
    public String toString() {
        // Values follow the player's STATE_* constants
        switch (playerStatus) {
            case 1:
                return "STATE_IDLE";
            case 2:
                return "STATE_BUFFERING";
            case 3:
                return "STATE_READY";
            case 4:
                return "STATE_ENDED";
        }

        // Unknown codes print as their number.
        return String.valueOf(playerStatus);
    }
}
