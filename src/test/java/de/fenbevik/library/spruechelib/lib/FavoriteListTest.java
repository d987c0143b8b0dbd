/*
 * Robolectric tests for the favorites screen opened from Main's menu. With nothing marked it shows
 * a single placeholder row. Rows are ordered by saying index, not by the order they were marked,
 * and a tapped row reopens Main on that saying.
 */
package de.fenbevik.library.spruechelib.lib;

import static de.fenbevik.library.spruechelib.lib.MainTest.click;
import static de.fenbevik.library.spruechelib.lib.MainTest.clickMenu;
import static de.fenbevik.library.spruechelib.lib.MainTest.launch;
import static de.fenbevik.library.spruechelib.lib.MainTest.list;
import static de.fenbevik.library.spruechelib.lib.MainTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoriteListTest {

    /**
     * Follows the intent the menu started instead of building FavoriteList directly, so the extras
     * Main passes are used.
     */
    static FavoriteList openFavorites(Main main) {
        clickMenu(main, R.id.show_fav);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FavoriteList.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FavoriteList.class, intent).setup().get();
    }

    @Test
    public void withoutFavoritesTheListSaysSo() {
        FavoriteList favorites = openFavorites(launch(0));
        ListAdapter rows = favorites.getListView().getAdapter();
        // With nothing marked, a single text row stands in for the list.
        assertEquals(1, rows.getCount());
        assertEquals("keine Favoriten definiert", rows.getItem(0));
    }

    @Test
    public void eachRowOpensTheSayingItShowsWhenMarkedOutOfOrder() {
        // Marked through separate launches; both favorites still appear later, so the marks
        // persist across Main instances.
        click(launch(5), R.id.show_spruch_button_favorite);
        Main main = launch(2);
        click(main, R.id.show_spruch_button_favorite);
        List<String> poems = list(main, R.array.poem);

        FavoriteList favorites = openFavorites(main);
        ListView rows = favorites.getListView();
        assertEquals(2, rows.getAdapter().getCount());
        // Index 2 was marked after index 5 but is listed first.
        assertEquals(poems.get(2), rows.getAdapter().getItem(0));
        assertEquals(poems.get(5), rows.getAdapter().getItem(1));

        // Position 0 starts Main on index 2, which is shown as #3 with a full star.
        rows.performItemClick(null, 0, 0);
        Intent open = shadowOf(favorites).getNextStartedActivity();
        Main opened = Robolectric.buildActivity(Main.class, open).setup().get();
        assertEquals(poems.get(2), text(opened));
        assertEquals("#3", MainTest.number(opened));
        assertEquals(R.drawable.star_full, MainTest.star(opened));
    }
}
