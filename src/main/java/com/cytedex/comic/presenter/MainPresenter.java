/*
 * Gathers the home screen's actions. Search history is kept in the Search table and shown through
 * an in-memory cursor that is rebuilt on every load, including after a suggestion is removed.
 * Searches, settings, sharing and the portal all open through intents or AppUtils, and only the
 * permission request is tied to the presenter's lifetime.
 */
package com.cytedex.comic.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.widget.SimpleCursorAdapter;

import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.Search;
import com.cytedex.comic.dao.SearchDao;
import com.cytedex.comic.ui.activity.SearchActivity;
import com.cytedex.comic.ui.activity.SettingsActivity;
import com.cytedex.comic.ui.adapter.ClosableCursorAdapter;
import com.cytedex.comic.ui.view.MainView;
import com.cytedex.comic.util.AppUtils;
import com.tbruyelle.rxpermissions.RxPermissions;

/**
 * The home screen's jobs: storage permissions, search and its history as suggestions, share,
 * settings and the web portal.
 */
public class MainPresenter extends BasePresenter<MainView> {

    /**
     * CursorAdapter needs the _id column; query holds the text shown and returned.
     */
    private static final String[] COLUMNS = {"_id", "query"};

    /**
     * Static because it uses no presenter state.
     */
    public static void openSettings(Activity activity) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    public void openVisitPage(Activity activity) {
        AppUtils.openUrl(activity, "http://comic-portal.example/");
    }

    /** Asks for the storage permissions the header image and the downloads need. */
    public void requestPermissions(RxPermissions permissions) {
        // The grant result is not read here. The subscription only starts the request, and it ends
        // on destroy().
        addSubscription(permissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe());
    }

    /** Past queries with a close button that forgets the query. */
    public SimpleCursorAdapter createSuggestionsAdapter(Context context, int[] to, int layout) {
        // Starts with no cursor until loadSuggestions supplies one, and flags 0 turn off automatic
        // requery.
        return new ClosableCursorAdapter(context, layout, null, new String[]{COLUMNS[1]}, to, 0,
                new ClosableCursorAdapter.OnCloseListener() {
                    @Override
                    public void onClose(String title, SimpleCursorAdapter adapter) {
                        SearchDao dao = DatabaseMaster.instance().getSearchDao();
                        // Deletes the row whose query equals the closed title, then rebuilds the
                        // cursor so the row disappears.
                        dao.delete(dao.queryBuilder().where(SearchDao.Properties.Query.eq(title)).unique());
                        loadSuggestions(adapter);
                    }
                });
    }

    /** Fills the adapter with the search history, newest first. */
    public void loadSuggestions(SimpleCursorAdapter adapter) {
        // An in-memory copy of the table, so later database changes appear only after the next
        // load.
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (Search search : DatabaseMaster.instance().getSearchDao().queryBuilder()
                .orderDesc(SearchDao.Properties.CreateTime).list()) {
            cursor.addRow(new Object[]{search.getId(), search.getQuery()});
        }
        // changeCursor closes the adapter's previous cursor.
        adapter.changeCursor(cursor);
    }

    public String getSuggestion(MatrixCursor cursor, int position) {
        // position must lie within the cursor, or the read that follows has no row to take from.
        cursor.moveToPosition(position);
        return cursor.getString(cursor.getColumnIndex(COLUMNS[1]));
    }

    /** Opens the results of the query: typed text asks for the comics whose name contains it. */
    public void search(Activity activity, String query) {
        // A query that already starts with "comics?" passes through unchanged. Typed text such as
        // "one piece" becomes comics?q[name_cont]=one%20piece.
        if (!query.startsWith("comics?")) {
            query = "comics?q[name_cont]=" + Uri.encode(query);
        }
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("query", query);
        activity.startActivity(intent);
    }

    public void share(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        // A null title leaves the chooser with the system's default title.
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
