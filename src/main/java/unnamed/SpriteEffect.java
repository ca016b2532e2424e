package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteEffect extends Entity {
	public AnimationPlayer sprite;
	private int sequence, frame;

	public SpriteEffect(AnimationPlayer sprite, int x, int y, int sequence, int frame) {
		super(x, y);
		this.sprite = sprite;
		this.sequence = sequence;
		this.frame = frame;
		sprite.advanceFrame(sequence, frame);
	}

	public final void paint(Graphics g, int offsetX, int offsetY) {
		sprite.advanceFrame(sequence, frame);
		if (!sprite.isStopped())
			sprite.paint(g, posX, posY);
		else {
			update();
			GameState.screenEffects.removeElement(this);
		}
	}

	public final void update() {
		sprite.release();
		sprite = null;
	}
}
