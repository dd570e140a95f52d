// The earliest pending event of a ball in this step: its time (65536 = none), the surface
// normal, and the gate or pocket that raised it.
public final class ItemHolder {
   public long value = 65536L;
   public long[] normal = new long[3];
   public Gate source;
   public int mode;
   public Entity target;

   public final void reset() {
      value = 65536L;
      source = null;
      mode = 0;
      target = null;
   }

   public final boolean isEmpty() {
      return source == null;
   }
}
