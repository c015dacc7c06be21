/*
 * Abstract nhc subclass whose constructor just forwards isBuffered to nhc.
 */
package veltania.microedition;

public abstract class nhc2 extends nhc {

    protected nhc2(boolean isBuffered) {
        super(isBuffered);
    }

}
