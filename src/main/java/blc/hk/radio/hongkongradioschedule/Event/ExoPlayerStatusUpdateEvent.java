/*
 * Event that carries an ExoPlayer playback state and whether the UI change should animate;
 * toString names the four known Player states and prints any other value as its number.
 */
package blc.hk.radio.hongkongradioschedule.Event;

import com.google.android.exoplayer2.Player;

/**
 * An event class for notifying player UI to update player status
 */
public class ExoPlayerStatusUpdateEvent {
    public int playerStatus;
    public boolean animated = true;

    @Override
    public String toString() {
        switch (playerStatus) {
            case Player.STATE_IDLE:
                return "STATE_IDLE";
            case Player.STATE_BUFFERING:
                return "STATE_BUFFERING";
            case Player.STATE_READY:
                return "STATE_READY";
            case Player.STATE_ENDED:
                return "STATE_ENDED";
        }

        return String.valueOf(playerStatus);
    }
}
