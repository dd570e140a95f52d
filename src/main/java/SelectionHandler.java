/**
 * On activation, hands the focused index to the listener if one is set. Index 2 calls onSelect and
 * index 3 calls onAlternate, both after rebuildMotion. Index 4 calls onCancel, and any other index
 * does nothing. It always returns false.
 */
public final class SelectionHandler extends CallbackScreen {
   public SelectionHandler(Display2 display) {
      super(display);
   }

   public final boolean onActivate() {
      int action = this.findFocusedIndex();
      int id = this.callbackId;
      ActionListener listener;
      if ((listener = (ActionListener)this.listener) != null) {
         switch(action) {
         case 2:
            this.rebuildMotion();
            listener.onSelect(id, this.getHost());
            break;
         case 3:
            this.rebuildMotion();
            listener.onAlternate(id, this.getHost());
            break;
         case 4:
            listener.onCancel(this.getHost());
            break;
         default:
            break;
         }
      }

      return false;
   }
}
