package androidx.car.app.model;

/** Stand-in for the car app library's OnClickListener: run when the host taps a row or action. */
public interface OnClickListener {
   void onClick();
}
