/*
 * Plays the opening story scene, advancing its state each time paintScroll is called. A tiled sky,
 * a sliding monk sprite and clouds form the backdrop, black bars slide in from the top and bottom,
 * and the lines of verses are revealed one character every third call. The empty page 3 starts two
 * curtain blocks that close toward the middle. Once they meet, page 4 is shown for ten reveal
 * steps before finished is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoryScroll
{
  int pageIndex = 0; //指定当前闪现的文本
  private AnimationPlayer lightSprite;
  private AnimationPlayer monkSprite;
  private Image skyImage; //铺满屏幕的天空背景
  private Image cloudImage; //白云飞过
  private String[][] verses; //设定要在屏幕中显示的文字
  int totalChars = 0; //当前逐字显示的文本的总字数
  private int charCounter = 0; //辅助对字总数的统计
  int revealedChars = 0; //当前已经显示的字数
  /**
   * Frame counter that wraps from 120 to 0. Since 120 is a multiple of 3, the reveal rhythm stays
   * even across the wrap.
   */
  private int tick = 0;
  private int scrollX = 0; //白云和角色滑动
  /**
   * Once true, paintScroll keeps drawing the backdrop but stops drawing text and advancing pages.
   */
  boolean finished = false;
  boolean skipPressed = false;
  /**
   * Height of the letterbox bars, growing by 2 per call up to 40.
   */
  int bandSize = 0;
  /**
   * How far the curtain blocks have closed, growing by 2 per call up to (canvasHeight - 80) / 2.
   */
  int curtainOffset = 0;
  /**
   * Counts reveal steps after the curtain has closed; finished is set when it reaches 10.
   */
  private int endCounter = 0; 

  public StoryScroll()
  {
    // 未被使用的独白文本
    String[][][] monologue = {
      { { "我", "60" }, { "即为顽石转世者！", "110" } },
      { { "天为父，", "60" }, { "地为母，", "110" }, { "石为胎。", "160" } },
      { { "我甘愿，", "60" }, { "压在五行山下，", "110" }, { "五百个", "160" }, { "春夏秋冬，严寒酷暑。", "210" } },
      { { "千株老柏，", "185" }, { "万节修篁。", "210" } },
      { { "这便是灵台方寸山。", "185" }, { "我拜师学艺之处。", "210" } },
      { { "拜师7年后，", "185" }, { "师父用手在我头上打了三下。", "210" } },
      { { "按此提示，我如愿以偿的，", "185" }, { "学会了七十二变。", "210" } },
      { { "可是，", "60" }, { "这一切都是从那时起，", "110" }, { "已经注定的吗？", "160" } } };

    verses = new String[][] { 
      { 
              "话说当年唐僧师徒取经时 ", 
              "回天曾图谋不轨",
              "因如来拦截未遂" },
      { "从此结怨佛界", 
              "伺机而动", 
              "回天妄想取代如来", 
              "称霸三界" },
      { "适逢古佛圆寂", 
              "群魔乱舞", 
              "悟空身负重任",
              "前来阻止回天" },
      { "" },
      { "佛界圣地—灵山神庙" } };

    skyImage = GameUtils.loadImage("/tiankong");
    cloudImage = GameUtils.loadImage("/baiyun");
    lightSprite = new AnimationPlayer("/UI_guangxian");
    monkSprite = new AnimationPlayer("/N-00-0");

    // Character count for page 0 only. Later pages recount when the page changes.
    for (int i = 0; i < verses[pageIndex].length; i++) {
      totalChars += verses[pageIndex][i].length();
    }
  }

  public final void paintScroll(Graphics g)
  {
    scrollX = (scrollX < GameState.screenWidth << 1 ? scrollX + 1 : GameState.screenWidth << 1);
    bandSize = (bandSize < 40 ? bandSize + 2 : 40);

    for (int i = 0; i < 5; i++)
      g.drawImage(skyImage, i * skyImage.getWidth(), 0, 20);
    monkSprite.advanceFrame(31, -1);
    // Addition binds tighter than the shift, so y is (screenHeight + 100) / 2, which is 50 pixels
    // below the middle.
    monkSprite.paint(g, scrollX - GameState.screenWidth + 160, GameState.screenHeight + 100 >> 1);
    g.drawImage(cloudImage, scrollX - 100, 20, 20);
    g.drawImage(cloudImage, scrollX - GameState.screenWidth + 70, GameState.screenHeight + 70 >> 1, 20);

    g.setColor(0);
    // The top bar starts just above the screen at -40 and slides down; the bottom bar rises from
    // the lower edge in the same way.
    g.fillRect(0, -40 + bandSize, GameState.screenWidth, 40);
    g.fillRect(0, GameState.screenHeight - bandSize, GameState.screenWidth, 40);

    if (pageIndex >= 3) {
      curtainOffset = (curtainOffset < (GameState.canvasHeight - 80) / 2 ? curtainOffset + 2 : (GameState.canvasHeight - 80) / 2);

      g.setColor(0);
      // With canvasHeight and screenHeight both 320, the half-height is 120. The top block's
      // bottom edge moves from 40 down to 160, and the bottom block's top edge moves from 280 up
      // to 160, so the two meet at the centre.
      g.fillRect(0, -((GameState.canvasHeight - 80) / 2 - 40) + curtainOffset, GameState.screenWidth, (GameState.canvasHeight - 80) / 2);
      g.fillRect(0, GameState.screenHeight - 40 - curtainOffset, GameState.screenWidth, (GameState.canvasHeight - 80) / 2);
    }
    if (finished) {
      return;
    }

    g.setColor(16711680);
    // Lines are spaced two font heights apart, and the block is centred vertically, then raised 20
    // pixels.
    int yPosition = -20 + (GameState.screenHeight - GameState.smallFont.getHeight() * verses[pageIndex].length * 2) / 2;
    charCounter = 0;

    g.setFont(GameState.smallFont);
    if (!skipPressed)
      g.drawString("跳过", GameState.screenWidth, GameState.screenHeight, 40);
    for (int i = 0; i < verses[pageIndex].length; i++)
    {
      // Each line is centred. Each character's x is the width of the text before it, so
      // proportional widths line up.
      int xPosition = (GameState.screenWidth - GameState.smallFont.stringWidth(verses[pageIndex][i])) / 2;
      char[] chars = verses[pageIndex][i].toCharArray();
      for (int charIndex = 0; charIndex < chars.length; charIndex++) {
        charCounter += 1;
        // charCounter runs across all lines of the page, and a character is drawn only when its
        // 1-based position is below revealedChars, so revealedChars = n shows n - 1 characters.
        if (charCounter < revealedChars) {
          if (pageIndex == 4) {
            g.setColor(16777215);
          }
          g.drawChar(chars[charIndex], xPosition + GameState.smallFont.stringWidth(verses[pageIndex][i].substring(0, charIndex)), yPosition + (i << 1) * GameState.smallFont.getHeight(), 0);
        }

      }

    }

    if (tick % 3 == 0) {
      revealedChars += 1;

      // The page changes three reveal steps after the last character shows. Page 0 has 26
      // characters, including the trailing space, so it changes when revealedChars reaches 30,
      // about 90 calls in.
      if (revealedChars > totalChars + 3)
      {
        // Pages 0 to 2 step forward, and the empty page 3 is the highest reached here. On page 3
        // the counters reset every four steps until the curtain has closed.
        pageIndex = (pageIndex < 3 ? pageIndex + 1 : pageIndex);

        if (curtainOffset == (GameState.canvasHeight - 80) / 2) {
          // Page 4 is entered only after the curtain has closed. Its counters are not reset, so
          // its title continues from the current revealedChars.
          pageIndex = 4;
        }
        // verses.length - 1 is 4, so only pages below 4 get fresh counts.
        if (pageIndex < verses.length - 1)
        {
          totalChars = 0;
          revealedChars = 0;
          for (int i = 0; i < verses[pageIndex].length; i++) {
            totalChars += verses[pageIndex][i].length();
          }
        }
        else if (curtainOffset == (GameState.canvasHeight - 80) / 2) {
          endCounter = (endCounter < 10 ? endCounter + 1 : 10);
          if (endCounter == 10) {
            finished = true;
          }
        }

      }

    }

    tick += 1;
    if (tick == 120)
      tick = 0;
    // The light overlay is drawn only while the curtain is still closing.
    if (curtainOffset != (GameState.canvasHeight - 80) / 2) {
      lightSprite.advanceFrame(0, -1);
      lightSprite.paint(g, 0, 0);
    }
  }
}
