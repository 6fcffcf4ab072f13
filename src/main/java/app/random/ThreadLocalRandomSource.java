/*
 * current() returns whatever randomHolder, a ThreadLocalSlot built with argument 1, yields, cast
 * to Random.
 */
package app.random;

import threads.ThreadLocalSlot;

import java.util.Random;

public final class ThreadLocalRandomSource extends RandomSource {
    public final ThreadLocalSlot randomHolder = new ThreadLocalSlot(1);

    @Override
    public final Random current() {
        Object value = this.randomHolder.get();
        return (Random) value;
    }
}
