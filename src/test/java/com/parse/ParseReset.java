package com.parse;

/** Tests start each app from scratch: Parse keeps its state in statics between them. */
public class ParseReset {

    public static void reset() {
        if (Parse.isInitialized()) Parse.destroy();
    }
}
