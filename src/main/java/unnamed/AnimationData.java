package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The data of one animation file /NAME.bin, shared (and reference counted) by the
 * AnimationPlayers that play it.
 *
 * File layout (big-endian, java.io.DataInput; UTF = u2 length + modified UTF-8):
 * <pre>
 * byte  version                                  passed on to FrameSequence.load
 * byte  imageCount
 * imageCount x UTF imageName                     loaded as GameUtils.loadImage("/" + imageName)
 * short frameCount
 * frameCount x {                                 Frame.load
 *     short left; short top; short width; short height          bounds, relative to the anchor
 *     short cellCount
 *     cellCount x { byte kind; short x; short y; short width; short height }
 *     short pieceCount
 *     pieceCount x { byte image; short srcX; short srcY; short width; short height;
 *                    short offsetX; short offsetY; byte transform }  drawn in this order with
 *                    Graphics.drawRegion(images[image], srcX, srcY, width, height, transform,
 *                    anchorX + offsetX, anchorY + offsetY, TOP|LEFT); transform = Sprite.TRANS_*
 * }
 * short sequenceCount
 * sequenceCount x {                              FrameSequence.load
 *     byte (ignored); short entryCount
 *     entryCount x { short frameIndex; short durationMs }
 * }
 * </pre>
 * A blank animation: version 0, no images, frames with bounds and cells but no pieces,
 * sequences of one entry each.
 */
public final class AnimationData {
    public String name;
    public Image[] images;
    public Frame[] frames;
    public FrameSequence[] sequences;
    public int frameCount;
    /**
     * Players added by attach; the same player may be added more than once.
     */
    private Vector users = new Vector();

    /**
     * @param filename     resource path with leading "/" and ".bin"
     * @param multithread  not used: the file is always read at once
     */
    public AnimationData(String filename, boolean multithread) {
        // name is the filename exactly as passed, including the "/" and ".bin".
        this.name = filename;
        // Every failure is swallowed. Fields read before it stay set, so images may be loaded
        // while frames or sequences are null.
        try {
            DataInputStream in = GameUtils.openResourceStream(filename);
            int version = in.readByte();
            // A signed byte: a count above 127 reads as negative and fails here.
            this.images = new Image[in.readByte()];
            for (int i = 0; i < this.images.length; i++) {
                this.images[i] = GameUtils.loadImage("/" + in.readUTF());
            }
            // frameCount is set before the frames are read. After a failure, later entries of
            // frames are null.
            this.frameCount = in.readShort();
            this.frames = new Frame[this.frameCount];
            for (int i = 0; i < this.frameCount; i++) {
                this.frames[i] = new Frame();
                this.frames[i].load(in, this);
            }
            this.sequences = new FrameSequence[in.readShort()];
            for (int i = 0; i < this.sequences.length; i++) {
                this.sequences[i] = new FrameSequence();
                // Each sequence gets the file's version byte to interpret its own entries.
                this.sequences[i].load(version, in, this);
            }
            in.close();
        } catch (Exception e) {
            if (GameConfig.debug) {
                System.out.println("error loading " + filename);
            }
        }
    }

    public final void attach(AnimationPlayer player) {
        this.users.addElement(player);
    }

    public final void detach(AnimationPlayer player) {
        // Removes only the first occurrence of the player.
        this.users.removeElement(player);
    }

    /** Frees the images and frames once no player uses them any more. */
    public final void unload() {
        // Does not look at users. The caller must make sure no player still draws from this data,
        // since frames and images become null.
        this.images = null;
        this.frames = null;
        this.sequences = null;
        this.frameCount = 0;
    }
}
