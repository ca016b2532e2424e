package unnamed;

public final class LoopingAnimation extends MessageBox {
   
   public LoopingAnimation(String text) {
      this.visible = true;
      this.setText(text, (GameState.screenWidth >> 2) * 3);
   }

   public LoopingAnimation(String text, boolean visible) {
      this.visible = visible;
      this.setText(text, (GameState.screenWidth >> 2) * 3);
      if(visible) {
         this.setDuration(-1);
      }
   }

   public LoopingAnimation(String text, int option, boolean enabled) {
      this(text, true);
      this.setDuration(1500);
   }
}
