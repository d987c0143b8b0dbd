/*
 * Starts the timer service with one command, then runs the main activity through full setup and
 * prints its two views' number and text, separated by a space.
 */
package de.fenbevik.library.spruechelib.lib;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its launcher would, in Robolectric as the Android host, and prints what the
 * screen shows. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        // startCommand passes flags 0 and start id 1, and this runs before the activity is
        // created.
        Robolectric.buildService(TimerService.class).create().startCommand(0, 1);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        TextView number = main.findViewById(R.id.show_spruch_number);
        TextView text = main.findViewById(R.id.show_spruch_text_feld);
        System.out.println(number.getText() + " " + text.getText());
    }
}
