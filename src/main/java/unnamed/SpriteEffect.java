/*
 * A one-shot animation at a fixed position that advances on each paint. Once its player reports
 * stopped, it frees the player and removes itself from GameState.screenEffects.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteEffect extends Entity {
	public AnimationPlayer anim;
	private int sequence, loops;

	public SpriteEffect(AnimationPlayer anim, int x, int y, int sequence, int loops) {
		super(x, y);
		this.anim = anim;
		this.sequence = sequence;
		this.loops = loops;
		anim.advanceFrame(sequence, loops);
	}

	/**
	 * The offsets are ignored; the effect draws at its own posX, posY.
	 */
	public final void paint(Graphics g, int offsetX, int offsetY) {
		anim.advanceFrame(sequence, loops);
		if (!anim.isStopped())
			anim.paint(g, posX, posY);
		else {
			// After release, anim is null, so this effect must not be painted again.
			release();
			GameState.screenEffects.removeElement(this);
		}
	}

	public final void release() {
		anim.release();
		anim = null;
	}
}
