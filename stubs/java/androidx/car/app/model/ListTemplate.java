package androidx.car.app.model;

/** Stand-in for the car app library's ListTemplate: a titled list, or a loading spinner. */
public final class ListTemplate implements Template {

   private final Builder b;

   private ListTemplate(Builder b) {
      this.b = b;
   }

   public CharSequence getTitle() {
      return b.title;
   }

   public boolean isLoading() {
      return b.loading;
   }

   public ActionStrip getActionStrip() {
      return b.actionStrip;
   }

   public ItemList getSingleList() {
      return b.list;
   }

   public static final class Builder {

      private boolean loading;
      private CharSequence title;
      private ActionStrip actionStrip;
      private ItemList list;

      public Builder setLoading(boolean loading) {
         this.loading = loading;
         return this;
      }

      public Builder setTitle(CharSequence title) {
         this.title = title;
         return this;
      }

      /** The host stand-in draws no header action, so it is not kept. */
      public Builder setHeaderAction(Action headerAction) {
         return this;
      }

      public Builder setActionStrip(ActionStrip actionStrip) {
         this.actionStrip = actionStrip;
         return this;
      }

      public Builder setSingleList(ItemList list) {
         this.list = list;
         return this;
      }

      public ListTemplate build() {
         return new ListTemplate(this);
      }
   }
}
