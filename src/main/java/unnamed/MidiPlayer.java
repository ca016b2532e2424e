/*
 * Wraps one MMAPI Player for a MIDI resource named "/<track>.mid". One constructor loops the track
 * without end, and the other plays it once. Both record the name in the static trackName, which
 * the most recently built player overwrites. If player creation fails, player stays null, and
 * play, stop and close then return at once.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MidiPlayer {
    private Player player;
    public static String trackName;
    public static String wantedTrack;
    
    /**
     * Moves the player to STARTED from any earlier state. A player that is already STARTED or
     * CLOSED matches no case and is left as it is. Each call that does not throw prepends "play"
     * to the debug text.
     */
    public final void play() {
        if (this.player == null) {
            return;
        }
        try {
            switch (this.player.getState()) {
                case Player.UNREALIZED: {
                    this.player.prefetch();
                    this.player.realize();
                    this.player.start();
                    break;
                }
                case Player.REALIZED: {
                    this.player.prefetch();
                    this.player.start();
                    break;
                }
                case Player.PREFETCHED: {
                    this.player.start();
                    break;
                }
            }
            GameMain.debugText = new StringBuffer().append("play").append(GameMain.debugText).toString();
        }
        catch (MediaException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Nulling the field makes later play and stop calls do nothing, so a closed player is never
     * restarted.
     */
    public final void close() {
        if (this.player == null) {
            return;
        }
        this.player.close();
        this.player = null;
    }
    
    public MidiPlayer(final String trackName) {
        MidiPlayer.trackName = trackName;
        // The leading slash makes the resource path absolute, so the class used for the lookup
        // does not change which file is found.
        final InputStream resourceAsStream = "".getClass().getResourceAsStream(new StringBuffer().append("/").append(trackName).append(".mid").toString());
        try {
            this.player = Manager.createPlayer(resourceAsStream, "audio/midi");
            this.player.realize();
            this.player.prefetch();
            // A loop count of -1 repeats the track until it is stopped.
            this.player.setLoopCount(-1);
        }
        catch (Exception ex) {
            GameMain.debugText = ex.toString();
            ex.printStackTrace();
        }
    }
    
    /**
     * The int argument is never read; it only selects this play-once variant, whose errors are
     * printed but not put into the debug text.
     */
    public MidiPlayer(final String trackName, final int unused) {
        MidiPlayer.trackName = trackName;
        final InputStream resourceAsStream = this.getClass().getResourceAsStream(new StringBuffer().append("/").append(trackName).append(".mid").toString());
        try {
            this.player = Manager.createPlayer(resourceAsStream, "audio/midi");
            this.player.realize();
            this.player.prefetch();
            this.player.setLoopCount(1);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Acts only on a STARTED player and keeps it open, so a later play can resume it.
     */
    public final void stop() {
        if (this.player != null && this.player.getState() == Player.STARTED) {
            try {
                this.player.stop();
            }
            catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
    }
}
