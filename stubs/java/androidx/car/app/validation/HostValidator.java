package androidx.car.app.validation;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for the car app library's HostValidator: the host package names that may bind. */
public final class HostValidator {

   private final List<String> allowed;

   private HostValidator(List<String> allowed) {
      this.allowed = allowed;
   }

   public boolean isValidHost(String packageName) {
      return allowed.contains(packageName);
   }

   public static final class Builder {

      private final Context context;
      private final List<String> allowed = new ArrayList<>();

      public Builder(Context context) {
         this.context = context;
      }

      /** Reads a string array of host package names from the app's resources. */
      public Builder addAllowedHosts(int arrayRes) {
         allowed.addAll(Arrays.asList(context.getResources().getStringArray(arrayRes)));
         return this;
      }

      public HostValidator build() {
         return new HostValidator(allowed);
      }
   }
}
