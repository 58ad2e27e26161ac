package androidx.car.app.model;

/** Stand-in for the car app library's Template: what a screen hands the host to draw. */
public interface Template {
}
