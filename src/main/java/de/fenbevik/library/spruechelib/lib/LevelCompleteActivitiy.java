/*
 * Shows three counters that other screens store in shared preferences: views, favorites and
 * shares. The button only closes the screen. Pausing sets the shared AppState paused flag, which
 * the stop and destroy hooks log.
 */
package de.fenbevik.library.spruechelib.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class LevelCompleteActivitiy extends android.support.v7.app.AppCompatActivity {

    public Button showMoreButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_complete_activitiy);

        showMoreButton = findViewById(R.id.btn_show_more);

        showMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        SharedPreferences prefs = this.getSharedPreferences(Main.prefsName, Context.MODE_PRIVATE);
        // A counter that was never written reads as 0.
        int shares = prefs.getInt(Main.poemSharesPrefKey, 0);
        int views = prefs.getInt(Main.poemViewsPrefKey, 0);
        int favs = prefs.getInt(Main.poemFavsPrefKey, 0);

        TextView l2TextView = findViewById(R.id.l2_textView1);
        // Concatenating with "" turns the int into text; an int passed straight to setText would
        // be taken as a resource id.
        l2TextView.setText("" + views);

        TextView l3TextView = findViewById(R.id.l3_textView1);
        l3TextView.setText( "" + favs);

        TextView l4TextView = findViewById(R.id.l4_textView1);
        l4TextView.setText("" + shares);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("xyz","onDestroy LevelComplete: " + AppState.getInstance().paused);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sets the flag on the AppState singleton; this class never sets it back to false.
        AppState.getInstance().paused = true;

        Log.e("xyz","onPause LevelComplete: " + AppState.getInstance().paused);

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("xyz","onStop LevelComplete: " + AppState.getInstance().paused);

    }
}
