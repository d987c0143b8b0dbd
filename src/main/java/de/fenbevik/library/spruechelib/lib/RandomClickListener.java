/*
 * Keeps a final Main reference, set once by the package-private constructor.
 */
package de.fenbevik.library.spruechelib.lib;

/**
 * Holds the Main that RandomClickRunnable shows a random entry in.
 */
class RandomClickListener {
    final Main main;

    RandomClickListener(Main main) {
        this.main = main;
    }
}
