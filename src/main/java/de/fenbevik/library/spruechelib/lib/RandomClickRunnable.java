/*
 * Runnable that, when run, calls generateSpruch on the Main activity held by its listener, so a
 * random saying is shown.
 */
package de.fenbevik.library.spruechelib.lib;

import android.view.View;

class RandomClickRunnable implements Runnable {
    final RandomClickListener owner;
    final View view;

    RandomClickRunnable(RandomClickListener clickListener, View v) {
        owner = clickListener;
        view = v;
    }

    @Override
    public void run() {
        owner.main.generateSpruch(view);
    }
}
