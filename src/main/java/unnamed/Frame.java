package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * One frame of an animation: its cells (hit boxes, spawn points, layout boxes), its bounding box
 * and the image pieces it draws. The record it reads is described in AnimationData.
 */
public final class Frame {
    /** Transform that draws a piece of transform t mirrored horizontally (Sprite.TRANS_* values). */
    private static final int[] MIRRORED = {2, 3, 0, 1, 5, 4, 7, 6};

    public Cell[] cells;
    public Bounds bounds;
    /** Each piece: {image, srcX, srcY, width, height, offsetX, offsetY, transform}. */
    private int[][] pieces;
    private AnimationData animation;

    /**
     * Record layout: bounds as four shorts (left, top, width, height); a short cell count, each
     * cell a byte kind and four shorts; then a short piece count, each piece a byte image, six
     * shorts and a byte transform.
     */
    public final void load(DataInputStream in, AnimationData animation) throws IOException {
        this.animation = animation;
        this.bounds = new Bounds(in.readShort(), in.readShort(), in.readShort(), in.readShort());
        this.cells = new Cell[in.readShort()];
        for (int i = 0; i < this.cells.length; i++) {
            Cell c = new Cell();
            c.kind = in.readByte();
            c.x = in.readShort();
            c.y = in.readShort();
            c.width = in.readShort();
            c.height = in.readShort();
            this.cells[i] = c;
        }
        this.pieces = new int[in.readShort()][];
        for (int i = 0; i < this.pieces.length; i++) {
            this.pieces[i] = new int[] {in.readByte(), in.readShort(), in.readShort(), in.readShort(),
                    in.readShort(), in.readShort(), in.readShort(), in.readByte()};
        }
    }

    /** Draws the frame with its anchor at x,y. */
    public final void paint(Graphics g, int x, int y) {
        for (int i = 0; i < this.pieces.length; i++) {
            int[] p = this.pieces[i];
            // Anchor 20 is TOP|LEFT in MIDP Graphics, so the offsets place each piece's top-left
            // corner.
            g.drawRegion(this.animation.images[p[0]], p[1], p[2], p[3], p[4], p[7], x + p[5], y + p[6], 20);
        }
    }

    /** Draws the frame mirrored horizontally about its anchor at x,y. */
    public final void paintMirrored(Graphics g, int x, int y) {
        for (int i = 0; i < this.pieces.length; i++) {
            int[] p = this.pieces[i];
            // rotated pieces (transform >= 4) are as wide on screen as the source is high
            int w = p[7] >= 4 ? p[4] : p[3];
            // Reflects the piece's horizontal span about x. With offset 5 and width 10 at x = 100,
            // it covers 105..115 normally and 85..95 mirrored.
            g.drawRegion(this.animation.images[p[0]], p[1], p[2], p[3], p[4], MIRRORED[p[7]], x - p[5] - w, y + p[6], 20);
        }
    }

    public final Cell[] getCells() {
        return this.cells;
    }

    /**
     * Returns the frame's own Cell, not a copy.
     */
    public final Cell getCell(int i) {
        return this.cells[i];
    }

    /** Cells from..to, both included. */
    public final Cell[] getCells(int from, int to) {
        // If to < from, the size is negative and NegativeArraySizeException is thrown; from == to
        // gives one cell. The array is new, but its Cells are the frame's own.
        Cell[] part = new Cell[to - from + 1];
        System.arraycopy(this.cells, from, part, 0, part.length);
        return part;
    }

    /** Bounding box relative to the anchor: left, top = offset. */
    public final Bounds getBounds() {
        return this.bounds;
    }
}
