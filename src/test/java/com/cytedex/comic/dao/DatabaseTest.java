package com.cytedex.comic.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.provider.DocumentFile;

import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.manager.FavoriteManager;
import com.cytedex.comic.manager.HistoryManager;
import com.cytedex.comic.manager.TaskManager;
import com.cytedex.comic.storage.ChapterStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The queries the screens run, on the database ComicApplication opens. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private static DatabaseMaster db() {
        return DatabaseMaster.instance();
    }

    /** greenDAO hands back cached entities until the session is cleared. */
    private static void clear() {
        db().getDaoSession().clear();
    }

    /** DetailActivity.toggleFavorite. */
    private static void toggleFavorite(int comicId) {
        FavoriteDao favoriteDao = db().getFavoriteDao();
        Favorite favorite = favoriteDao.queryBuilder().where(FavoriteDao.Properties.ComicId.eq(comicId)).unique();
        if (favorite == null) {
            Favorite collection = new Favorite();
            collection.setComicId(comicId);
            collection.setTitle("Comic " + comicId);
            collection.setScore(4.5);
            collection.setComicUpdateTime(100);
            collection.setCreateTime(System.currentTimeMillis());
            favoriteDao.insert(collection);
        } else {
            favoriteDao.delete(favorite);
        }
    }

    @Test
    public void favoriteTogglesOneRowPerComicAndShowComicUpdatesTimes() {
        toggleFavorite(7);
        toggleFavorite(8);
        History read = new History();
        read.setComicId(7);
        db().getHistoryDao().insert(read);
        clear();

        // DetailActivity.showComic copies the loaded update time into both rows
        Favorite favorite = FavoriteManager.getInstance().getFavorite(7);
        favorite.setComicUpdateTime(500);
        FavoriteManager.getInstance().update(favorite);
        History history = HistoryManager.getInstance().getHistory(7);
        history.setComicUpdateTime(500);
        HistoryManager.getInstance().update(history);
        clear();
        Favorite stored = FavoriteManager.getInstance().getFavorite(7);
        assertEquals("Comic 7", stored.getTitle());
        assertEquals(4.5, stored.getScore(), 0);
        assertEquals(500, stored.getComicUpdateTime());
        assertEquals(100, FavoriteManager.getInstance().getFavorite(8).getComicUpdateTime());
        assertEquals(500, HistoryManager.getInstance().getHistory(7).getComicUpdateTime());
        assertNull(HistoryManager.getInstance().getHistory(8));

        toggleFavorite(7);
        clear();
        assertNull(FavoriteManager.getInstance().getFavorite(7));
        assertNotNull(FavoriteManager.getInstance().getFavorite(8));
        assertEquals(1, db().getFavoriteDao().count());
    }

    private static void readAt(int comicId, int sourceId, int index, long updateTime) {
        SourceHistory history = new SourceHistory();
        history.setComicId(comicId);
        history.setSourceId(sourceId);
        history.setIndex(index);
        history.setPage(3);
        history.setUpdateTime(updateTime);
        db().getSourceHistoryDao().insert(history);
    }

    @Test
    public void newestSourceHistoryOfComicAndOfComicOnSource() {
        readAt(1, 1, 2, 100);
        readAt(1, 2, 5, 300);
        readAt(1, 1, 4, 200);
        readAt(9, 1, 7, 900);
        clear();

        // DetailActivity.querySourceHistory: the source read last
        SourceHistory newest = db().getSourceHistoryDao().queryBuilder()
                .where(SourceHistoryDao.Properties.ComicId.eq(1))
                .orderDesc(SourceHistoryDao.Properties.UpdateTime)
                .limit(1)
                .unique();
        assertEquals(2, newest.getSourceId());
        assertEquals(5, newest.getIndex());

        // ChapterFragment / readers: the chapter read last on one source
        SourceHistory onSource = db().getSourceHistoryDao().queryBuilder()
                .where(SourceHistoryDao.Properties.ComicId.eq(1), SourceHistoryDao.Properties.SourceId.eq(1))
                .orderDesc(SourceHistoryDao.Properties.UpdateTime)
                .limit(1)
                .unique();
        assertEquals(4, onSource.getIndex());
        assertEquals(3, onSource.getPage());
        assertNull(db().getSourceHistoryDao().queryBuilder()
                .where(SourceHistoryDao.Properties.ComicId.eq(1), SourceHistoryDao.Properties.SourceId.eq(3))
                .limit(1).unique());
    }

    /** MainActivity's onQueryTextSubmit. */
    private static void submit(String query, long time) {
        Search search = db().getSearchDao().queryBuilder()
                .where(SearchDao.Properties.Query.eq(query)).unique();
        if (search == null) {
            search = new Search();
            search.setQuery(query);
        }
        search.setCreateTime(new Date(time));
        db().getSearchDao().insertOrReplace(search);
    }

    @Test
    public void searchHistoryKeepsOneRowPerQueryNewestFirst() {
        submit("one", 1000);
        submit("two", 2000);
        submit("one", 3000);
        clear();

        List<String> suggestions = new ArrayList<>();
        for (Search search : db().getSearchDao().queryBuilder().orderDesc(SearchDao.Properties.CreateTime).list()) {
            suggestions.add(search.getQuery());
        }
        assertEquals(2, suggestions.size());
        assertEquals("one", suggestions.get(0));
        assertEquals("two", suggestions.get(1));
        assertEquals(new Date(3000), db().getSearchDao().queryBuilder()
                .where(SearchDao.Properties.Query.eq("one")).unique().getCreateTime());
    }

    private static void queue(int comicId, int sourceId, int index) {
        Task task = new Task();
        task.setComicId(comicId);
        task.setSourceId(sourceId);
        task.setIndex(index);
        task.setTitle("Comic " + index);
        task.setState(4);
        db().getTaskDao().insert(task);
    }

    @Test
    public void tasksOfComicTaskOfChapterAndTheirDeletion() {
        queue(1, 1, 1);
        queue(1, 1, 2);
        queue(1, 2, 2);
        queue(5, 5, 1);
        clear();

        assertEquals(3, TaskManager.getInstance().getTasks(1).size());
        Task task = TaskManager.getInstance().getTask(1, 2, 2);
        assertEquals(2, task.getSourceId());
        assertEquals(2, task.getIndex());
        assertNull(TaskManager.getInstance().getTask(1, 2, 1));

        // TaskActivity.onItemDelete: the task goes and so does its chapter folder
        DocumentFile chapter = ChapterStorage.getChapterFile(1, 2, 2);
        File place = new File(ComicApplication.instance.getExternalFilesDir(null), "1/2/2");
        assertTrue(place.isDirectory());
        assertEquals(place.getAbsolutePath(), chapter.getUri().getPath());
        assertEquals(chapter.getUri(), ChapterStorage.getChapterFile(1, 2, 2).getUri());
        TaskManager.getInstance().deleteTask(task);
        chapter.delete();
        clear();
        assertFalse(place.exists());
        assertNull(TaskManager.getInstance().getTask(1, 2, 2));
        assertEquals(2, TaskManager.getInstance().getTasks(1).size());
    }
}
