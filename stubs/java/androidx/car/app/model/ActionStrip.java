package androidx.car.app.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the car app library's ActionStrip: the actions beside a template's title. */
public final class ActionStrip {

   private final List<Action> actions;

   private ActionStrip(List<Action> actions) {
      this.actions = actions;
   }

   public List<Action> getActions() {
      return actions;
   }

   public static final class Builder {

      private final List<Action> actions = new ArrayList<>();

      public Builder addAction(Action action) {
         actions.add(action);
         return this;
      }

      public ActionStrip build() {
         return new ActionStrip(actions);
      }
   }
}
