package androidx.car.app.model;

/** Stand-in for the car app library's Action: a titled button, or a standard header action. */
public final class Action {

   public static final Action APP_ICON = new Action("App icon", null);
   public static final Action BACK = new Action("Back", null);

   private final CharSequence title;
   private final OnClickListener listener;

   private Action(CharSequence title, OnClickListener listener) {
      this.title = title;
      this.listener = listener;
   }

   public CharSequence getTitle() {
      return title;
   }

   public OnClickListener getOnClickListener() {
      return listener;
   }

   public static final class Builder {

      private CharSequence title;
      private OnClickListener listener;

      public Builder setTitle(CharSequence title) {
         this.title = title;
         return this;
      }

      public Builder setOnClickListener(OnClickListener listener) {
         this.listener = listener;
         return this;
      }

      /**
       * Unlike the library, which throws IllegalStateException for an action with no title or
       * icon, this stub builds anything.
       */
      public Action build() {
         return new Action(title, listener);
      }
   }
}
