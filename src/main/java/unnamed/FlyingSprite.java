/*
 * Runs one short-lived on-screen effect whose behaviour is picked by the kind passed to setup: an
 * animation that moves 10 px per call (0), a number that flies up and falls back under gravity
 * (1), animations that end on their last frame (2, 20, 22) and an animation that steers towards
 * player (222), with kinds 3 and 4 driven by counters in advance. setup fills the state for a kind
 * and clears finished. After that, step applies number physics or homing, advance moves the sprite
 * or ends it, and draw paints it relative to the camera. For kind 222, step computes the velocity
 * and advance applies it, so both are needed each tick. The end of an effect is reported only
 * through finished.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FlyingSprite extends Sprite {
    private int kind;
    private String animName;
    private int sequence = 0;
    private int drawFacing = 0;
    /**
     * Direction 0-3 for kind 0 (down, up, left, right); for kind 1, the number shown, drawn
     * without its sign.
     */
    private int value;
    private int digitStyle;
    /**
     * Moved by bobStep in step for kind 1 and by 4 per call in advance for kind 3.
     */
    private int bounce;
    private int velocityX;
    private int velocityY;
    private int ticks;
    private int speed = 6;
    private int bobStep = 10;
    private int bobStepDelta = -3;
    /**
     * Position in thousandths of a pixel for kinds 1 and 222; kind 1 draws from it, so its
     * sub-pixel motion builds up across steps.
     */
    private int posXFixed;
    private int posYFixed;
    /**
     * Added to velocityY on each kind-1 step, so the number falls 6.5 px per step faster each
     * time.
     */
    private int gravity = 6500;
    /**
     * Loaded once at class initialisation and shared by every instance; the digit cell for d
     * starts at d times the cell width.
     */
    private static Image smallDigits = GameUtils.loadImage("/SH");
    private static Image largeDigits = GameUtils.loadImage("/BJ");
    /**
     * Only kind 4 uses it: starting from 0 and dropping by 2 per advance, it reaches -16 on the
     * eighth call, which ends the effect.
     */
    private int fadeTimer = 0;
    public boolean finished = false;

    public FlyingSprite(Sprite parent, PathFinder pathFinder, TileMap map) {
        // setup gives animated kinds their AnimationPlayer and position, so it must run before
        // step, advance or draw use the sprite.
        super(-150, null, null, null);
        depth = 5;
    }

    public final void setup(int kind, int value, int x, int y, int digitStyle, String name) {
        this.kind = kind;
        int absDir;
        if(kind == 0) {
            this.animName = name;
            anim = new AnimationPlayer("/" + this.animName);
            this.value = value;

            // The start is offset by one velocity step, so the first frame already sits 10 px
            // along the travel direction; other values leave velocity and position unset.
            switch(this.value) {
                case 0: // down
                    velocityY = 10;
                    setPosition(x, y + velocityY);
                    break;
                case 1: // up
                    velocityY = -10;
                    setPosition(x, y + velocityY);
                    break;
                case 2: // left
                    velocityX = -10;
                    setPosition(x + velocityX, y);
                    break;
                case 3: // right
                    velocityX = 10;
                    setPosition(x + velocityX, y);
                    break;
                default:
                    break;
            }
        }
        else if(kind == 1) {
            this.value = value;
            this.digitStyle = digitStyle;
            setPosition(x, y);
            ticks = 0;
            speed = 40 + GameUtils.randomMod(3);
            bobStep = 10 + GameUtils.randomMod(2);
            // x and y keep the spawn point, which step uses as the landing line, while this
            // fixed-point copy carries the motion.
            posXFixed = x * 1000;
            posYFixed = y * 1000;
            // A draw of 0 to 2 becomes 3 and one of -2 or -1 becomes -3; any other value is kept.
            if((absDir = GameUtils.randomMod(7)) >= 0 && absDir < 3) {
                absDir = 3;
            } else if(absDir < 0 && absDir > -3) {
                absDir = -3;
            }
            // Angles run clockwise from up and wrap into 0-359 before indexing the 5-degree
            // tables: 3 gives 363 % 360 / 5 = 0, -3 gives 357 / 5 = 71. Negating the cosine sends
            // the number upward first.
            velocityX = speed * TrigTable.sinTable[(absDir + 360) % 360 / 5];
            velocityY = -(speed * TrigTable.cosTable[(absDir + 360) % 360 / 5]);
        }
        else if(kind == 2 || kind == 20 || kind == 22) {
            this.animName = name;
            anim = new AnimationPlayer("/" + this.animName);
            setPosition(x, y);
        }
        else if(kind == 222) {
            this.animName = name;
            anim = new AnimationPlayer("/" + this.animName);
            setPosition(x, y);
            velocityX = 0;
            velocityY = 0;
            // Base speed for homing; step doubles it when turning the heading into a velocity.
            speed = 8;
        }

        // Cleared for every kind, so setup can reuse a sprite that had finished.
        finished = false;
    }

    /**
     * A non-zero facing makes kinds 2, 22 and 222 paint mirrored; sequence is kept because step
     * and advance pass it to advanceFrame.
     */
    public final void setAnimation(int sequence, int facing) {
        anim.setSequence(sequence);
        drawFacing = facing;
        this.sequence = sequence;
    }

    public final void step() {
        if(kind == 1) {
            // While bounce is positive bobStep drops by 3 per call; once bounce is 0 or below,
            // bobStep flips and is cut to 60%, e.g. -14 becomes 14 * 6 / 10 = 8.
            bounce += bobStep;
            if(bounce <= 0) {
                bobStep = -bobStep * 6 / 10;
            } else {
                bobStep += bobStepDelta;
            }
            velocityY += gravity;
            posXFixed += velocityX;
            posYFixed += velocityY;
            // The number starts at y, which already passes the position test, so velocityY > 0
            // keeps the launch from ending at once; it ends on the way down, once less than 50 px
            // above the spawn point.
            if(velocityY > 0 && posYFixed / 1000 > y - 50) {
                finished = true;
                return;
            }
        }
        else if(kind == 222) {
            // Sequences 0 and 1 each play to their end, then sequence 2 steers on every call.
            anim.advanceFrame(sequence, -1);
            switch(sequence) {
                case 0:
                    if(anim.isFinished()) {
                        setAnimation(1, 0);
                    }
                    break;
                case 1:
                    if(anim.isFinished()) {
                        setAnimation(2, 0);
                    }
                    break;
                case 2: {
                    // Steer towards the target in 5-degree steps, angle measured clockwise from up
                    int targetX = player.x;
                    int targetY = player.y;
                    int degree = 180;
                    // Screen y grows downward, so this branch is for a target below; 270 and 90
                    // stay only if no step from 1 to 19 matches. squaredDistanceRatio is called
                    // only when the x values differ, so its divisor is positive.
                    if(targetY > this.y) {
                        if(targetX < this.x) {
                            degree = 270;
                            for(int i = 1; i < 20; i++) {
                                // The ratio is dx² * 1,000,000 / (dx² + dy²), the squared sine of
                                // the angle off vertical; the first step i whose squared table
                                // sine exceeds it is taken, and the heading uses step i - 1. dx =
                                // dy = 10 gives 100,000,000 / 200 = 500,000.
                                if(squaredDistanceRatio(targetX, targetY, this.x, this.y) < (TrigTable.sinTable[i] * TrigTable.sinTable[i])) {
                                    degree = (180 + (i - 1) * 5);
                                    break;
                                }
                            }
                        } else if(targetX > this.x) {
                            degree = 90;
                            for(int i = 1; i < 20; i++) {
                                if(squaredDistanceRatio(targetX, targetY, this.x, this.y) < (TrigTable.sinTable[i] * TrigTable.sinTable[i])) {
                                    degree = (180 - (i - 1) * 5);
                                    break;
                                }
                            }
                        } else degree = 180;
                    } else {
                        // Target above or level: the offset is added to 0 towards the right and
                        // subtracted towards the left, and a target straight above or on top gives
                        // 0.
                        if(targetX < this.x) {
                            degree = -90;
                            for(int i = 1; i < 20; i++) {
                                if(squaredDistanceRatio(targetX, targetY, this.x, this.y) < (TrigTable.sinTable[i] * TrigTable.sinTable[i])) {
                                    degree = (0 - (i - 1) * 5);
                                    break;
                                }
                            }
                        } else if(targetX > this.x) {
                            degree = 90;
                            for(int i = 1; i < 20; i++) {
                                if(squaredDistanceRatio(targetX, targetY, this.x, this.y) < (TrigTable.sinTable[i] * TrigTable.sinTable[i])) {
                                    degree = ((i - 1) * 5);
                                    break;
                                }
                            }
                        } else degree = 0;
                    }

                    // Multiplication binds before the shift, so this is speed * sine * 2; with
                    // speed 8 the table value is scaled by 16.
                    velocityX = speed * TrigTable.sinTable[(degree + 360) % 360 / 5] << 1;
                    velocityY = -(speed * TrigTable.cosTable[(degree + 360) % 360 / 5] << 1);
                    break;
                }
                default:
                    break;
            }

            // Ends the homing effect whenever isNear(player, 10) holds, in any sequence.
            if(this.isNear(this.player, 10)) {
                finished = true;
            }
        }
    }

    public final void draw(Graphics g, int cameraX, int cameraY) {
        if(kind == 0) {
            anim.paint(g, (this.x - cameraX), (this.getBaseY() - cameraY));
        }
        else if(kind == 1) {

            // Drawn from the fixed-point position, since x and y stay at the spawn point.
            drawDigits(g, this.value, this.posXFixed / 1000 - cameraX, this.posYFixed / 1000 - cameraY, this.digitStyle);

        } else if(kind == 2) {
            if(this.drawFacing == 0) {
                // Kind 2 paints 20 px above its base line.
                anim.paint(g, (this.x - cameraX), (this.getBaseY() - 20 - cameraY));
            } else {
                anim.paintMirrored(g, (this.x - cameraX), (this.getBaseY() - 20 - cameraY));
            }

        } else if(kind == 22 || kind == 222) {
            if(this.drawFacing == 0) {
                anim.paint(g, (this.x - cameraX), (this.getBaseY() - cameraY));
            } else {
                anim.paintMirrored(g, (this.x - cameraX), (this.getBaseY() - cameraY));
            }

        } else if(kind == 20) {
            // Kind 20 paints at y, not at getBaseY, which for this kind lies 40 px below y +
            // height.
            anim.paint(g, (this.x - cameraX), (this.y - cameraY));
        }
    }

    // Draws the absolute value of a number with the small (style 0) or large (style 1) digit strip
    private static void drawDigits(Graphics g, int value, int x, int y, int style) {
        char[] digits = String.valueOf(Math.abs(value)).toCharArray();
        if(style == 0) {
            for(int i = 0; i < digits.length; i++) {
                // Centres the row on x: 25 at x = 100 puts the 2 and 5 cells at 86 and 100, cut
                // from source x 28 and 70.
                GameUtils.drawImageClipped(g, smallDigits, (digits[i] - '0') * 14, 0, 14, 20, x - digits.length * 14 / 2 + i * 14, y, 0);
            }
        } else if(style == 1) {
            for(int i = 0; i < digits.length; i++) {
                // Cells are 20 px wide but placed 16 px apart (i << 4), so neighbours overlap by 4
                // px while centring still uses 20: 25 at x = 100 lands at 80 and 96. Styles other
                // than 0 and 1 draw nothing.
                GameUtils.drawImageClipped(g, largeDigits, (digits[i] - '0') * 20, 0, 20, 22, x - digits.length * 20 / 2 + (i << 4), y, 0);
            }
        }
    }

    public final int getBaseY() {
        if(kind == 20) {
            return y + height + 40;
        }
        else {
            return y + height;
        }
    }

    public final boolean advance(TileMap gameMap) {
        if(kind == 0) {
            this.anim.advanceFrame(this.sequence, -1);
            // Kind 0 moves 10 px per call in its setup direction and is never marked finished
            // here.
            setPosition(this.x + this.velocityX, this.y + this.velocityY);
        }
        else if(kind == 222) {
            // Rebuilt from the current pixel position each call: x = 100 with velocityX = -1500
            // gives 98500 / 1000 = 98.
            this.posXFixed = this.x * 1000 + velocityX;
            this.posYFixed = this.y * 1000 + velocityY;
            setPosition(this.posXFixed / 1000, this.posYFixed / 1000);

        }
        else if(kind == 2 || kind == 20 || kind == 22) {
            this.anim.advanceFrame(this.sequence, -1);
            // One-shot kinds end as soon as the animation reports its end.
            if(this.anim.isAtEnd()) {
                finished = true;
                return true;
            }
        }
        else if(kind == 3) {
            // Calls 1-6 lower bounce by 4 each (to -24), calls 7-10 raise it by 16 in total (to
            // -8), and the eleventh call sets finished.
            if(ticks >= 10) {
                finished = true;
                return true;
            }
            ticks++;
            if(ticks <= 6) {
                this.bounce -= 4;
                return true;
            }
            this.bounce += 4;
        }
        else if(kind == 4) {
            fadeTimer -= 2;
            if(fadeTimer < -14) {
                finished = true;
                return true;
            }
        }
        // Every path returns true, so the result never signals the end; finished does.
        return true;
    }

    private static long squaredDistanceRatio(int x1, int y1, int x2, int y2) {
        // Needs the points to differ, or the long division throws ArithmeticException; the 1000L
        // factors make the numerator a long.
        return Math.abs(x1 - x2) * 1000L * Math.abs(x1 - x2) * 1000L / (Math.abs(x1 - x2) * Math.abs(x1 - x2) + Math.abs(y1 - y2) * Math.abs(y1 - y2));
    }

}
