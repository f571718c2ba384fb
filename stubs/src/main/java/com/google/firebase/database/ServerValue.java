// Stand-in for Firebase Realtime Database's ServerValue: increment(n) makes setValue add n to the stored number.
package com.google.firebase.database;

public class ServerValue {
    public static Object increment(long delta) {
        return new Increment(delta);
    }

    static final class Increment {
        final long delta;

        Increment(long delta) {
            this.delta = delta;
        }
    }
}
