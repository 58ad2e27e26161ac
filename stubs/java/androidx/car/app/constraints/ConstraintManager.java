package androidx.car.app.constraints;

import java.util.function.IntSupplier;

/** Stand-in for the car app library's ConstraintManager: the head unit's list limit. */
public class ConstraintManager {

   public static final int CONTENT_LIMIT_TYPE_LIST = 0;

   private final IntSupplier listLimit;

   public ConstraintManager(IntSupplier listLimit) {
      this.listLimit = listLimit;
   }

   public int getContentLimit(int type) {
      return listLimit.getAsInt();
   }
}
