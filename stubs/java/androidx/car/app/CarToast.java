package androidx.car.app;

/** Stand-in for the car app library's CarToast: show() hands the text to the host. */
public final class CarToast {

   public static final int LENGTH_SHORT = 0;

   private final CarContext ctx;
   private final CharSequence text;

   private CarToast(CarContext ctx, CharSequence text) {
      this.ctx = ctx;
      this.text = text;
   }

   public static CarToast makeText(CarContext ctx, CharSequence text, int duration) {
      return new CarToast(ctx, text);
   }

   public void show() {
      ctx.host.toast(text);
   }
}
