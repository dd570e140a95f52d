public final class ItemHolder extends Entry {
   public InterceptTask content;
}
