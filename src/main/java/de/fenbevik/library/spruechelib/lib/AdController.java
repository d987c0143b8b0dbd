/*
 * Keeps no state; building one takes only the screen's Context.
 */
package de.fenbevik.library.spruechelib.lib;

import android.content.Context;

/**
 * Created by each screen that shows ads; the ads themselves are handled in Main.
 */
public class AdController {

    public AdController(Context context) {
    }
}
