package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MidiPlayer {
    private Player player;
    public static String trackName;
    public static String statusText;
    
    public final void play() {
        if (this.player == null) {
            return;
        }
        try {
            switch (this.player.getState()) {
                case 100: {
                    this.player.prefetch();
                    this.player.realize();
                    this.player.start();
                    break;
                }
                case 200: {
                    this.player.prefetch();
                    this.player.start();
                    break;
                }
                case 300: {
                    this.player.start();
                    break;
                }
            }
            GameMain.toastText = new StringBuffer().append("play").append(GameMain.toastText).toString();
        }
        catch (MediaException ex) {
            ex.printStackTrace();
        }
    }
    
    public final void close() {
        if (this.player == null) {
            return;
        }
        this.player.close();
        this.player = null;
    }
    
    public MidiPlayer(final String trackName) {
        MidiPlayer.trackName = trackName;
        final InputStream resourceAsStream = "".getClass().getResourceAsStream(new StringBuffer().append("/").append(trackName).append(".mid").toString());
        try {
            this.player = Manager.createPlayer(resourceAsStream, "audio/midi");
            this.player.realize();
            this.player.prefetch();
            this.player.setLoopCount(-1);
        }
        catch (Exception ex) {
            GameMain.toastText = ex.toString();
            ex.printStackTrace();
        }
    }
    
    public MidiPlayer(final String trackName, final int n) {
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
    
    public final void stop() {
        if (this.player != null && this.player.getState() == 400) {
            try {
                this.player.stop();
            }
            catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
    }
}
