package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Loads an animation from a .bin file and provides
 * all logic needed to play, advance, and draw it.
 *
 * Shared data handling:
 *   Animation data is cached by filename and reference counted. If the
 *   filename is already in use by another instance, that instance's
 *   data block is reused. Otherwise the file is loaded.
 *   Call release() when done to decrement the refcount.
 */
public final class AnimationPlayer
{
    /* ── Shared static reference table ───────────────────────────────────── */
    private static Vector cachedNames = new Vector();
    /**
     * The three vectors are parallel. Index i in cachedNames, cachedData and refCounts describes
     * the same file, so entries are always added and removed at the same index in all three.
     */
    private static Vector cachedData  = new Vector();
    private static Vector refCounts   = new Vector();

    /* ── Instance state ───────────────────────────────────────────────────── */
    public AnimationData data;

    public int  frameIndex;   // current frame within sequence
    public int  frameTicks;   // ticks elapsed on current frame

    public int  sequenceIndex;

    private boolean playing    = false;
    private boolean finished   = false;
    private boolean paused     = false;
    private int     loopsLeft  = 0;

    /**
     * @param template  An AnimationPlayer whose data is released first (may be null).
     * @param filename  Animation filename; ".bin" is appended if missing.
     */
    public AnimationPlayer(AnimationPlayer template, String filename)
    {
        // The template is released before loading. If it was the last holder of the same file,
        // that data is unloaded and then loaded again rather than shared.
        if (template != null)
            template.release();

        loadData(filename, false);
    }

    /** Convenience one-arg constructor. */
    public AnimationPlayer(String filename)
    {
        this(filename, false /*multithreadLoad*/);
    }

    private AnimationPlayer(String filename, boolean multithreadLoad)
    {
        loadData(filename, false);
    }

    /* ── Data loading ─────────────────────────────────────────────────────── */

    private void loadData(String filename, boolean multithreadLoad)
    {
        // Append the .bin extension if it is missing
        if (!filename.endsWith(".bin"))
            filename = filename + ".bin";
        int idx;
        // The cache is keyed by the name with ".bin" already appended, so "a" and "a.bin" share
        // one entry.
        if ((idx = cachedNames.indexOf(filename)) != -1)
        {
            AnimationData d = (AnimationData) cachedData.elementAt(idx);
            int count = ((Integer) refCounts.elementAt(idx)).intValue();
            refCounts.setElementAt(new Integer(count + 1), idx);
            this.data = d;
        }
        else
        {
            AnimationData d = new AnimationData(filename, multithreadLoad);
            this.data = d;
            cachedNames.addElement(filename);
            cachedData.addElement(d);
            refCounts.addElement(new Integer(1));
        }
        // Every instance attaches, whether the data came from the cache or was just loaded.
        // release() detaches it again.
        data.attach(this);
    }

    /* ── Control ──────────────────────────────────────────────────────────── */

    public final void setLoopForever(int loops)
    {
        // update() passes loopsLeft back in as the loop count, so a negative value survives the
        // reset below. Each pass then decrements it further from zero, and playback never stops.
        loopsLeft = -1;
    }

    /**
     * Only frame, ticks and finished are reset. The playing flag and the loop count carry over.
     */
    public final void setSequence(int seq)
    {
        sequenceIndex = seq;
        frameIndex    = 0;
        frameTicks    = 0;
        finished      = false;
    }

    public final void update()
    {
        advanceFrame(sequenceIndex, loopsLeft);
    }

    public final void advanceFrame(int seq, int loops)
    {
        // Out-of-bounds sequence — just halt
        if (seq >= data.sequences.length)
        {
            playing = false;
            return;
        }

        // Out-of-bounds frame — just halt
        if (data.sequences[sequenceIndex].entries.length <= frameIndex)
        {
            playing = false;
            return;
        }

        // New sequence: reset frame and ticks
        if (sequenceIndex != seq)
        {
            frameIndex = 0;
            frameTicks = 0;
        }

        sequenceIndex = seq;
        playing       = true;

        // A new loop count is taken only once the previous one is used up, so repeated calls do
        // not restart a running count.
        if (loopsLeft <= 0)
            loopsLeft = loops;

        if (playing)
        {
            // Ticks are compared before being added. The step that moves to a new frame resets
            // them to 0 and then adds animStep, so every frame starts at frameTicks == animStep.
            // With animStep 1 and durations {2,2}, frame 1 is entered on the third call with
            // frameTicks 1.
            if (frameTicks >= data.sequences[sequenceIndex].durations[frameIndex])
            {
                // Reset the tick counter before advancing
                frameTicks = 0;

                if (frameIndex < data.sequences[sequenceIndex].entries.length - 1)
                {
                    // Advance to next frame
                    frameIndex++;
                    finished = false;

                    // If the new frame is also the last one, check whether it ends this tick
                    if (frameIndex == data.sequences[sequenceIndex].entries.length - 1)
                        if (frameTicks + GameConfig.animStep >= data.sequences[sequenceIndex].durations[frameIndex])
                            finished = true;
                }
                else
                {
                    // We just played the last frame — sequence is complete
                    finished = true;
                    // When the count reaches 0 the player stops on the last frame. Otherwise it
                    // wraps to frame 0.
                    loopsLeft--;
                    if (loopsLeft == 0)
                        playing = false;
                    else
                        frameIndex = 0;
                }
            }
            else if (frameIndex == data.sequences[sequenceIndex].entries.length - 1)
            {
                // On the last frame — mark finished if it ends this tick
                if (frameTicks + GameConfig.animStep >= data.sequences[sequenceIndex].durations[frameIndex])
                    finished = true;
            }

            frameTicks += GameConfig.animStep;
        }
    }

    /* ── Drawing ──────────────────────────────────────────────────────────── */

    public final void paint(Graphics g, int x, int y)
    {
        // This skips drawing instead of throwing when frameIndex lies past the end of the
        // sequence.
        if (data.sequences[sequenceIndex].entries.length <= frameIndex)
            return;

        data.sequences[sequenceIndex].entries[frameIndex].paint(g, x, y);
    }

    public final void paintMirrored(Graphics g, int x, int y)
    {
        if (data.sequences[sequenceIndex].entries.length <= frameIndex)
            return;

        data.sequences[sequenceIndex].entries[frameIndex].paintMirrored(g, x, y);
    }

    /* ── Collision ────────────────────────────────────────────────────────── */

    /**
     * Tests whether any cell of kind type1 in shapes1 at position (x1,y1) overlaps
     * any cell of kind type2 in shapes2 at position (x2,y2).
     * A flip value of 1 mirrors the cells of that set horizontally.
     */
    public static boolean collides(Cell shapes1[], int x1, int y1, int type1,
                                   Cell shapes2[], int x2, int y2, int type2,
                                   int flip1,        int flip2)
    {
        if (shapes1 == null || shapes2 == null)
            return false;

        for (int i = 0; i < shapes1.length; i++)
        {
            Cell a;

            // Cells of the wrong kind in the first set are skipped before the inner loop. Those in
            // the second set are filtered inside it.
            if ((a = shapes1[i]).kind != type1)
                continue;

            for (int j = 0; j < shapes2.length; j++)
            {
                Cell b = shapes2[j];

                int r1x = a.x + x1;
                int r1y = a.y + y1;
                int r2x = b.x + x2;
                int r2y = b.y + y2;

                // A flip mirrors the cell about the set's x position. A cell with x 2 and width 4
                // at x1 100 spans 102..106 unflipped and 94..98 flipped. Only the value 1 flips.
                if (flip1 == 1)
                    r1x = x1 - a.x - a.width;
                if (flip2 == 1)
                    r2x = x2 - b.x - b.width;

                if (b.kind != type2)
                    continue;

                if (GameUtils.rectsOverlap(r1x, r1y, a.width, a.height, r2x, r2y, b.width, b.height))
                    return true;
            }
        }

        return false;
    }

    /* ── Accessors ────────────────────────────────────────────────────────── */

    public final Frame currentFrame()
    {
        return data.sequences[sequenceIndex].entries[frameIndex];
    }

    /** Returns the bounding shape of the current sequence's first frame. */
    public final Bounds getShape(int i)
    {
        return data.sequences[sequenceIndex].entries[0].getBounds();
    }

    public final boolean isStopped()    { return !playing;  }
    public final boolean isFinished()   { return finished;  }

    public final boolean isAtEnd()
    {
        if (frameIndex != data.sequences[sequenceIndex].entries.length - 1)
            return false;

        // This is true only on the last frame, once its ticks have reached that frame's duration.
        return frameTicks >= data.sequences[sequenceIndex].durations[frameIndex];
    }

    public final Frame getFrame(int i)
    {
        return data.frames[i];
    }

    public final FrameSequence getSequence(int i)
    {
        return data.sequences[i];
    }

    /* ── Lifecycle ────────────────────────────────────────────────────────── */

    /** Decrements refcount; frees shared data when last reference is released. */
    public final void release()
    {
        // The cache is looked up by data.name, so that name must match the filename used in
        // loadData.
        int idx   = cachedNames.indexOf(data.name);
        int count = ((Integer) refCounts.elementAt(idx)).intValue();

        if (count > 1)
        {
            refCounts.setElementAt(new Integer(count - 1), idx);
        }
        else
        {
            // The last holder removes the entry from all three vectors, keeping them aligned, and
            // unloads the data.
            cachedNames.removeElementAt(idx);
            cachedData.removeElementAt(idx);
            data.unload();
            refCounts.removeElementAt(idx);
        }

        // detach runs in both branches, after any unload.
        data.detach(this);
    }

    /* ── Misc helpers ─────────────────────────────────────────────────────── */

    public final boolean hasBodyCells(int seq)
    {
        // Every frame of the sequence is scanned, not just the current one.
        FrameSequence s = data.sequences[seq];

        for (int i = 0; i < s.entries.length; i++)
        {
            Frame f = s.entries[i];
            for (int j = 0; j < f.cells.length; j++)
                if (f.cells[j].kind == 0)
                    return true;
        }
        return false;
    }

    public final boolean hasStrikeCells(int seq)
    {
        FrameSequence s = data.sequences[seq];

        for (int i = 0; i < s.entries.length; i++)
        {
            Frame f = s.entries[i];
            for (int j = 0; j < f.cells.length; j++)
                if (f.cells[j].kind == 1)
                    return true;
        }
        return false;
    }

    /** Returns true on the first tick of any frame that contains a strike (kind 1). */
    public final boolean isHitFrame()
    {
        FrameSequence s = data.sequences[sequenceIndex];
        Frame f = s.entries[frameIndex];

        for (int i = 0; i < f.cells.length; i++)
            if (f.cells[i].kind == 1 && frameTicks == GameConfig.animStep)
                return true;

        return false;
    }

    /** Returns true on the first tick of any frame that contains a cell of kind 4. */
    public final boolean isSpawnFrame(int mode)
    {
        FrameSequence s = data.sequences[sequenceIndex];
        Frame f = s.entries[frameIndex];

        for (int i = 0; i < f.cells.length; i++)
            if (f.cells[i].kind == 4 && frameTicks == GameConfig.animStep)
                return true;

        return false;
    }

    public final void goToLastFrame()
    {
        frameIndex = data.sequences[sequenceIndex].entries.length - 1;
    }
}
