/*
 * Moves an animated sprite along timed waypoints that readFrom loads from a stream, using
 * scene.frame as the shared clock. For a given frame, positionAt interpolates the spot on the
 * route, sequenceAt picks the animation sequence and localTimeAt gives the time within that
 * sequence. draw and hitTest combine these three to fetch a Frame from the AnimationPlayer. Both
 * need the animation created by readFrom, and update releases it and sets it to null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class RouteSprite extends Widget
{
  /**
   * Searched in ascending index order and compared by time, so entries are expected in increasing
   * time order.
   */
  private Waypoint[] waypoints;
  private int startTime;
  private int endTime;
  private AnimationPlayer animation;
  private Scene scene;
  private String animName;
  public int layer;

  public RouteSprite(int idx, Scene scene)
  {
    this.scene = scene;
  }

  public final void draw(Graphics g, int xOff, int yOff)
  {
    boolean shouldDraw = false;
    // The visible window includes startTime and excludes endTime.
    if ((scene.frame >= startTime) && (scene.frame < endTime)) {
      shouldDraw = true;
    }
    if (shouldDraw) {
      Point position = positionAt(scene.frame);
      int sequenceIndex = sequenceAt(scene.frame);
      FrameSequence sequence = animation.getSequence(sequenceIndex);
      Frame currentFrame = sequence.frameAt(localTimeAt(scene.frame));
      // The route position is in scene coordinates, so the camera offset is subtracted only when
      // painting.
      currentFrame.paint(g, position.x - scene.session.cameraX, position.y - scene.session.cameraY);
    }
  }

  /**
   * Returns the sequence of the waypoint just before the first one whose time is later than
   * frameTime. With times 0,10,20 and sequences 1,2,3, frame 15 stops at time 20 and returns 2. A
   * frame at or past the last time returns the last sequence, and a null waypoint array falls into
   * the catch and yields 0.
   */
  private int sequenceAt(int frameTime) {
    try {
      int routeIndex = 1;
      while (routeIndex < waypoints.length) {
        if (waypoints[routeIndex].time > frameTime)
        {
          return waypoints[(routeIndex - 1)].sequence;
        }
        routeIndex += 1;
      }
    } catch (Exception e) {
      return 0;
    }
    return waypoints[(waypoints.length - 1)].sequence;
  }

  /**
   * Returns how long the current sequence has been running. It finds the segment that holds
   * frameTime, then walks back while the sequence stays the same. With times 0,10,20,30, sequences
   * A,B,B,B and frame 25: the match is time 20 with elapsed 5, the run of B starts at time 10, and
   * the result is 5 + 10 = 15. It returns -1 when frameTime is later than every waypoint.
   */
  private int localTimeAt(int frameTime)
  {
    Waypoint matchedPoint = null;
    Waypoint previousPoint = null;
    int matchedIndex = -1;
    int elapsedTime = 0;

    for (int i = 0; i < waypoints.length; i++)
    {
      Waypoint waypoint;
      if ((waypoint = waypoints[i]).time > frameTime)
      {
        matchedPoint = waypoints[(i - 1)];
        matchedIndex = i - 1;
        elapsedTime = frameTime - matchedPoint.time;
        break;
      }
      if (waypoint.time == frameTime)
      {
        matchedPoint = waypoint;
        matchedIndex = i;
        elapsedTime = 0;
        break;
      }
    }
    if (matchedPoint == null) {
      return -1;
    }

    for (int i = matchedIndex - 1; i > -1; i--)
    {
      Waypoint waypoint;
      if ((waypoint = waypoints[i]).sequence != matchedPoint.sequence)
      {
        previousPoint = waypoints[(i + 1)];
        break;
      }
    }
    // No earlier waypoint has a different sequence, so the run counts from the first waypoint.
    if (previousPoint == null) {
      previousPoint = waypoints[0];
    }
    return elapsedTime + (matchedPoint.time - previousPoint.time);
  }

  /**
   * Interpolates linearly inside the first segment whose end time is at or after frameTime, and
   * also stores the result in x and y, which hitTest reads. Integer division rounds toward zero:
   * going from (0,0) at time 10 to (30,-9) at time 20, frame 15 gives (15,-4).
   */
  public final Point positionAt(int frameTime)
  {
    int routeTime = 0;
    int timeStep = 0;
    int floatPartX = 0;
    int floatPartY = 0;
    Point interpolatedPoint = null;

    for (int i = 1; i < waypoints.length; i++)
    {
      Waypoint waypoint2 = waypoints[i];
      Waypoint waypoint1 = waypoints[(i - 1)];

      if (waypoint2.time < frameTime) {
        continue;
      }
      int diffX = waypoint2.position.x - waypoint1.position.x;
      int diffY = waypoint2.position.y - waypoint1.position.y;
      int segmentDuration = waypoint2.time - waypoint1.time;
      int elapsed = frameTime - waypoint1.time;
      int screenX = waypoint1.position.x + diffX * elapsed / segmentDuration;
      int screenY = waypoint1.position.y + diffY * elapsed / segmentDuration;
      interpolatedPoint = new Point(screenX, screenY);
      break;
    }

    if (interpolatedPoint == null) {
      // Past the last waypoint, the sprite is placed at (-10000,-10000), far outside any view.
      interpolatedPoint = new Point(-10000, -10000);
    }
    x = interpolatedPoint.x;
    y = interpolatedPoint.y;
    return interpolatedPoint;
  }

  /**
   * The stream layout is: layer byte, start and end shorts, waypoint count short, then x, y,
   * sequence and time shorts for each waypoint, and finally the animation name in UTF. The name is
   * loaded as the resource "/" + name.
   */
  public final void readFrom(DataInputStream stream)
    throws IOException
  {
    layer = stream.readByte();
    startTime = stream.readShort();
    endTime = stream.readShort();

    short waypointCount = stream.readShort();
    waypoints = new Waypoint[waypointCount];
    for (int i = 0; i < waypointCount; i++)
    {
      Waypoint waypoint = new Waypoint();
      waypoint.position.x = stream.readShort();
      waypoint.position.y = stream.readShort();
      waypoint.sequence = stream.readShort();
      waypoint.time = stream.readShort();
      waypoints[i] = waypoint;
    }

    animName = stream.readUTF();
    animation = new AnimationPlayer(new StringBuffer().append("/")
            .append(animName)
            .toString());
  }

  public final void update() {
    if (animation != null) {
      animation.release();
    }
    animation = null;
  }

  /**
   * The test applies only between the first and last waypoint times, both included. The frame
   * bounds are offset from the route position without the camera shift that draw uses, and the
   * overlap test counts touching edges as a hit.
   */
  public final boolean hitTest(int rectX, int rectY, int rectWidth, int rectHeight)
  {
    if ((scene.frame >= waypoints[0].time) && 
            (scene.frame <= waypoints[(waypoints.length - 1)].time))
    {
      // Called for its side effect of updating x and y before the bounds are computed.
      positionAt(scene.frame);
    }
    else
    {
      return false;
    }
    int sequenceIndex = sequenceAt(scene.frame);
    FrameSequence sequence = animation.getSequence(sequenceIndex);
    Frame frame = sequence.frameAt(localTimeAt(scene.frame));
    if (frame == null) {
      return false;
    }
    Bounds frameBounds = frame.getBounds();
    int spriteLeft = x + frameBounds.left;
    int spriteTop = y + frameBounds.top;
    int spriteRight = spriteLeft + frameBounds.width;
    int spriteBottom = spriteTop + frameBounds.height;
    if ((spriteRight >= rectX) && (spriteLeft <= rectX + rectWidth) && 
            (spriteBottom >= rectY) && (spriteTop <= rectY + rectHeight)) {
      return true;
    }
    return false;
  }
}
