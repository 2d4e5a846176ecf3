/*
 * A volatile int, so a value set on one thread is seen by reads on another.
 */
package b.e.a.camera;

/**
 * A mutable int shared between the camera thread's handlers.
 */
public class IntHolder {
    private volatile int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
