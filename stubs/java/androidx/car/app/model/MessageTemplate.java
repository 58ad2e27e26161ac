package androidx.car.app.model;

/** Stand-in for the car app library's MessageTemplate: a titled message with nothing to tap. */
public final class MessageTemplate implements Template {

   private final CharSequence message;
   private final CharSequence title;

   private MessageTemplate(Builder b) {
      message = b.message;
      title = b.title;
   }

   public CharSequence getMessage() {
      return message;
   }

   public CharSequence getTitle() {
      return title;
   }

   public static final class Builder {

      private final CharSequence message;
      private CharSequence title;

      public Builder(CharSequence message) {
         this.message = message;
      }

      public Builder setTitle(CharSequence title) {
         this.title = title;
         return this;
      }

      /** The host stand-in draws no header action, so it is not kept. */
      public Builder setHeaderAction(Action headerAction) {
         return this;
      }

      public MessageTemplate build() {
         return new MessageTemplate(this);
      }
   }
}
