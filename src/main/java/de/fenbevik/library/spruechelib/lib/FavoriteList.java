/*
 * Shows the user's favorite texts as a list and opens a clicked one in Main. onCreate reads
 * favorite ids from the local SQLite table. showFavoriteTexts turns those ids into texts from two
 * string arrays and rewrites the id list so each row position maps to its text's id. openPoem then
 * uses that mapping when a row is clicked. showFavoriteTexts also stores the favorite count in
 * shared preferences, which the level screen reads.
 */
package de.fenbevik.library.spruechelib.lib;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class FavoriteList extends ListActivity{

    /**
     * Row texts for the adapter; after showFavoriteTexts, index i here always pairs with index i
     * of favoriteIds.
     */
    private List<String> favoriteTexts;
    private ArrayList<Integer> favoriteIds;

    /**
     * When called from onCreate, the argument is the same list object as the favoriteIds field, so
     * clearing and refilling it below changes the field too.
     */
    private void showFavoriteTexts(ArrayList<Integer> favoriteIds) {

        for (Integer i : favoriteIds){
            Log.e("sprueche", "item in favlist " + i);
        }


        favoriteTexts = new ArrayList<>();
        // Each row keeps the id of the text it shows, so a click opens that text.
        ArrayList<Integer> shownIds = new ArrayList<>();

        // The message id runs on across both arrays
        String[] items = getResources().getStringArray(R.array.poem);
        // With 3 poem items, those get ids 0 to 2 and the first poem_upgrade2 item gets id 3. The
        // output follows this id order, not the table order. A stored id that repeats, or that
        // lies beyond both arrays, adds no extra row.
        int msgId = 0;
        for (int i = 0, len = items.length; i < len; i++) {
            if(favoriteIds.contains(msgId)){
                favoriteTexts.add(items[i]);
                shownIds.add(msgId);
            }
            msgId++;
        }

        String[] newItems = getResources().getStringArray(R.array.poem_upgrade2);

        for (int i = 0, len = newItems.length; i < len; i++) {
            if(favoriteIds.contains(msgId)){
                favoriteTexts.add(newItems[i]);
                shownIds.add(msgId);
            }
            msgId++;
        }
        // Replacing the ids with shownIds keeps them the same length and order as favoriteTexts,
        // which openPoem relies on.
        favoriteIds.clear();
        favoriteIds.addAll(shownIds);

        SharedPreferences prefs = getSharedPreferences(Main.prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Stores the number of favorites that matched a text, not the number of table rows; commit
        // writes synchronously.
        editor.putInt(Main.poemFavsPrefKey, favoriteTexts.size());
        editor.commit();
    }

    /**
     * Returns every row's spruchID whatever its isFav value, which is only logged. Any exception
     * is logged and the ids read so far are returned. The database is closed in every case.
     */
    public ArrayList<Integer> loadFavoriteIds() {
        SQLiteDatabase myDB = null;
        String DB_TABLE = "myTable";

        ArrayList<Integer> dataList = new ArrayList<>();
        Cursor cursor;

        try{

            myDB = this.openOrCreateDatabase("DatabaseName", Context.MODE_PRIVATE, null);

            String selectQuery = "SELECT * FROM " + DB_TABLE;
            cursor = myDB.rawQuery(selectQuery, null);



            int spruchIDColumnInt = cursor.getColumnIndex("spruchID");
            int isFavColumnInt = cursor.getColumnIndex("isFav");

            cursor.moveToFirst();

            // On an empty cursor, moveToFirst leaves no current row, so the count check keeps the
            // do-while from reading one.
            if(cursor != null && cursor.getCount() != -1 && cursor.getCount() != 0) {
                do {
                    int id = cursor.getInt(spruchIDColumnInt);
                    Log.e("DEBUG-DB","elementID: " + id + " isFav= " + cursor.getInt(isFavColumnInt));
                    dataList.add(id);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch(Exception ex){
            Log.e("Error", "Error", ex);
        }finally{
            if (myDB != null){
                myDB.close();
            }
        }

        return dataList;
    }

    /**
     * listPosition indexes favoriteIds, so it must be below that list's size; Main receives the id
     * as the SPRUCH_ID extra.
     */
    public void openPoem(int listPosition) {
        Log.e("sprueche", "handleClickOnElement listpos: " + listPosition);
        Log.e("sprueche", "spruchID: " + String.valueOf(favoriteIds.get(listPosition)));
        int spruchID = favoriteIds.get(listPosition);
        Intent intent = new Intent(this, Main.class);
        intent.putExtra("SPRUCH_ID", spruchID);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        favoriteIds = this.loadFavoriteIds();

        Log.e("sprueche","FAVSPRUECHEIDS: " + favoriteIds.size());

        showFavoriteTexts(favoriteIds);


        // The placeholder row gets id 0, so both lists stay the same length and a click on it
        // still finds an id.
        if(favoriteTexts.size() <= 0 ){
            favoriteTexts.add("keine Favoriten definiert");
            favoriteIds.add(0);
        }

        setListAdapter(new ArrayAdapter<>(this, R.layout.row, favoriteTexts));
        ListView lv = getListView();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                openPoem(position);
            }
        });
    }
}
