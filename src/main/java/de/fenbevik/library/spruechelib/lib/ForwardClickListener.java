/*
 * A package-private holder that only keeps a final reference to Main.
 */
package de.fenbevik.library.spruechelib.lib;

/**
 * Holds the Main that ForwardClickRunnable pages forward.
 */
class ForwardClickListener {
    final Main main;

    ForwardClickListener(Main main) {
        this.main = main;
    }
}
