/*
 * Builds message boxes whose text is wrapped to three quarters of the screen width; for example,
 * 240 pixels gives (240 >> 2) * 3 = 180.
 */
package unnamed;

public final class Toast extends MessageBox {
   
   public Toast(String text) {
      this.visible = true;
      this.setText(text, (GameState.screenWidth >> 2) * 3);
   }

   public Toast(String text, boolean visible) {
      this.visible = visible;
      this.setText(text, (GameState.screenWidth >> 2) * 3);
      if(visible) {
         this.setDuration(-1);
      }
   }

   public Toast(String text, int option, boolean enabled) {
      this(text, true);
      // This replaces the -1 duration set by the chained constructor.
      this.setDuration(1500);
   }
}
