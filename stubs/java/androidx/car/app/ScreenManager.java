package androidx.car.app;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Stand-in for the car app library's ScreenManager: a stack of screens whose top follows the
 * session's lifecycle and is drawn by the host while the session is started.
 */
public class ScreenManager {

   private final CarContext ctx;
   private final Lifecycle session;
   private final Deque<Screen> stack = new ArrayDeque<>();

   ScreenManager(CarContext ctx, Lifecycle session) {
      this.ctx = ctx;
      this.session = session;
      session.addObserver((LifecycleEventObserver) (owner, event) -> {
         Screen top = stack.peek();
         if (top != null) {
            top.setState(session.getCurrentState());
            if (event == Lifecycle.Event.ON_START) {
               draw();
            }
         }
      });
   }

   /** Stops the covered screen and starts the new top. */
   public void push(Screen screen) {
      Screen covered = stack.peek();
      if (covered != null) {
         covered.setState(Lifecycle.State.CREATED);
      }
      screen.setState(session.getCurrentState());
      stack.push(screen);
      draw();
   }

   /** Destroys the top screen and starts the one beneath; the root stays. */
   public void pop() {
      if (stack.size() > 1) {
         stack.pop().setState(Lifecycle.State.DESTROYED);
         stack.peek().setState(session.getCurrentState());
         draw();
      }
   }

   public Screen getTop() {
      return stack.peek();
   }

   void draw() {
      Screen top = stack.peek();
      if (top != null && session.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
         ctx.host.draw(top.onGetTemplate());
      }
   }
}
