/*
 * Runnable that, when run, calls forwardSpruch on the Main activity held by its listener, passing
 * the view it was built with.
 */
package de.fenbevik.library.spruechelib.lib;

import android.view.View;

class ForwardClickRunnable implements Runnable {
    final ForwardClickListener owner;
    final View view;

    ForwardClickRunnable(ForwardClickListener clickListener, View v) {
        owner = clickListener;
        view = v;
    }

    @Override
    public void run() {
        owner.main.forwardSpruch(view);

    }
}
