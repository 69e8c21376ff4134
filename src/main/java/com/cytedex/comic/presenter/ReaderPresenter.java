/*
 * Drives the reader. loadChapter sets the comic and a ChapterCursor, and load() then fetches pages
 * for the opening chapter or a neighbour. The cursor moves only after a neighbour's pages arrive,
 * and the loading flag allows one neighbour request at a time. Page-number changes reported by the
 * view step the cursor to decide which chapter is being read. loadChapter must come before every
 * other call, because comic and cursor are null until then.
 */
package com.cytedex.comic.presenter;

import android.graphics.RectF;
import android.support.v4.provider.DocumentFile;
import android.util.DisplayMetrics;

import com.cytedex.comic.api.RestClient;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.History;
import com.cytedex.comic.dao.SourceHistory;
import com.cytedex.comic.dao.SourceHistoryDao;
import com.cytedex.comic.dao.Task;
import com.cytedex.comic.manager.HistoryManager;
import com.cytedex.comic.manager.TaskManager;
import com.cytedex.comic.model.Chapter;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.model.ImageUrl;
import com.cytedex.comic.storage.ChapterStorage;
import com.cytedex.comic.ui.adapter.ChapterCursor;
import com.cytedex.comic.ui.adapter.item.TypedItem;
import com.cytedex.comic.ui.view.ReaderView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func0;

/**
 * The reader's presenter: loads the pages of a comic's chapters from the comic server (from storage
 * once a chapter's download is finished), the chapter opened first and then the one before or after
 * those loaded when the reader reaches an end; follows which chapter is read; saves the reading
 * position; tells the tap regions.
 */
public class ReaderPresenter extends BasePresenter<ReaderView> {

    /**
     * Set by loadChapter and read by pages() and saveHistory.
     */
    private Comic comic;
    /** The chapters loaded, and the one read, within comic.chapters. */
    private ChapterCursor cursor;
    /** 1-based page of the chapter read when the page reader last moved. */
    private int page;
    /**
     * True while a chapter request is out. Requests for the previous or next chapter are dropped
     * meanwhile, but loadChapter does not check the flag.
     */
    private boolean loading;

    /** chapterIndex is the chapter's position in comic.chapters. */
    public void loadChapter(Comic comic, int chapterIndex) {
        this.comic = comic;
        // The cursor works on an array taken from the chapter list at open time.
        cursor = new ChapterCursor(comic.chapters.toArray(new Chapter[0]), chapterIndex);
        // The opening chapter is read from its first page, which is what onMovedForward and
        // onMovedBackward compare against.
        page = 1;
        // the cursor hands the opening chapter out as its first takePrevious
        load(cursor.takePrevious(), 0);
    }

    public void loadPreviousChapter() {
        if (loading) {
            return;
        }
        if (cursor.peekPrevious() == null) {
            view.showNoPreviousChapter();
        } else {
            // peek leaves the cursor in place. It moves only when the pages arrive, so a failed
            // request can simply be asked for again.
            load(cursor.peekPrevious(), -1);
        }
    }

    public void loadNextChapter() {
        if (loading) {
            return;
        }
        if (cursor.peekNext() == null) {
            view.showNoNextChapter();
        } else {
            load(cursor.peekNext(), 1);
        }
    }

    /** where: 0 the chapter opened, -1 before the chapters loaded, 1 after them. */
    private void load(final Chapter chapter, final int where) {
        // Cleared in both callbacks, so the flag never outlives a request while the presenter is
        // alive.
        loading = true;
        subscribe(pages(chapter), new Action1<List<ImageUrl>>() {
            @Override
            public void call(List<ImageUrl> images) {
                loading = false;
                // An empty chapter leaves chapter.pages unset, and the cursor does not move for a
                // neighbour, so the same neighbour is offered again.
                if (images.isEmpty()) {
                    view.showEmptyPage();
                    return;
                }
                // Replaced on every load with the first candidate URL of each page, in page order.
                chapter.pages = new ArrayList<>();
                List<TypedItem> items = new ArrayList<>();
                for (ImageUrl image : images) {
                    chapter.pages.add(image.getUrl()[0]);
                    items.add(new TypedItem(1, image));
                }
                // The opening chapter is announced to the view before its items arrive.
                if (where == 0) {
                    view.onChapterChanged(chapter);
                    view.onChapterDataLoaded(items);
                } else if (where < 0) {
                    // Moving the cursor now, rather than at peek time, keeps a failed or empty
                    // load from skipping the chapter.
                    cursor.takePrevious();
                    view.prependItems(items);
                } else {
                    cursor.takeNext();
                    view.appendItems(items);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                loading = false;
                // An IOException counts as a network failure; anything else, including a parse
                // failure, is a load error.
                if (throwable instanceof IOException) {
                    view.showNetworkError();
                } else {
                    view.showLoadError();
                }
            }
        });
    }

    /** The chapter's pages: from its folder in storage when its download is finished, else from the server. */
    private Observable<List<ImageUrl>> pages(final Chapter chapter) {
        // defer puts the database and storage lookups off until subscription, which base
        // subscribe() runs on an IO thread.
        return Observable.defer(new Func0<Observable<List<ImageUrl>>>() {
            @Override
            public Observable<List<ImageUrl>> call() {
                // Looked up by the opening comic and the chapter's source comic, the same pair
                // DetailPresenter stores tasks under.
                Task task = TaskManager.getInstance().getTask(comic.comicId, chapter.comicId, chapter.index);
                // A download that has not finished still reads from the server.
                if (task == null || !task.isFinish()) {
                    return new RestClient().createService().chapterPages(chapter.comicId, chapter.index);
                }
                DocumentFile folder = ChapterStorage.getChapterFile(task.getComicId(), task.getSourceId(), task.getIndex());
                Map<String, DocumentFile> files = ChapterStorage.listPages(folder);
                List<ImageUrl> images = new ArrayList<>();
                // Files are looked up by number-string names in order. With getMax() of 3, the
                // keys "1", "2" and "3" give pages 1 to 3.
                for (int num = 1; num <= task.getMax(); num++) {
                    // Local pages are whole pages (state 0), not lazy, and have a single URL each.
                    images.add(new ImageUrl(num, new String[]{files.get(String.valueOf(num)).getUri().toString()}, false, 0, chapter.index));
                }
                return Observable.just(images);
            }
        });
    }

    /** The page reader moved on; a lower page than before (ads in between aside) is the next chapter's. */
    public void onMovedForward() {
        // From page 24, the last of a chapter, a move to page 1 of the next chapter gives 1 < 24,
        // so the read chapter steps forward.
        if (view.getCurrentPage() < page) {
            switchToNextChapter();
        }
        // Updated after the comparison, so the next move is compared with this one.
        page = view.getCurrentPage();
    }

    /** The page reader moved back; a higher page than before is the previous chapter's. */
    public void onMovedBackward() {
        // From page 1, a move back to page 30 of the previous chapter gives 30 > 1, so the read
        // chapter steps back.
        if (view.getCurrentPage() > page) {
            switchToPreviousChapter();
        }
        page = view.getCurrentPage();
    }

    public void switchToNextChapter() {
        Chapter next = cursor.stepForward();
        // A null from the cursor leaves the view's chapter unchanged.
        if (next != null) {
            view.onChapterChanged(next);
        }
    }

    public void switchToPreviousChapter() {
        Chapter previous = cursor.stepBack();
        if (previous != null) {
            view.onChapterChanged(previous);
        }
    }

    /**
     * Keeps the reading position of the origin comic comicId on the chapter's source comic: the
     * chapter's index and the 1-based page (one row per origin and source). A comic read the first
     * time joins the history, with the update time it has now.
     */
    public void saveHistory(Chapter chapter, int comicId, int chapterIndex, int page) {
        // No chapter means nothing is saved.
        if (chapter == null) {
            return;
        }
        SourceHistoryDao dao = DatabaseMaster.instance().getSourceHistoryDao();
        // At most one row is taken for the pair of origin comic and source comic.
        SourceHistory history = dao.queryBuilder().where(SourceHistoryDao.Properties.ComicId.eq(comicId),
                SourceHistoryDao.Properties.SourceId.eq(chapter.comicId)).limit(1).unique();
        if (history == null) {
            history = new SourceHistory();
            history.setComicId(comicId);
            history.setSourceId(chapter.comicId);
        }
        history.setIndex(chapter.index);
        history.setPage(page);
        history.setUpdateTime(System.currentTimeMillis());
        // Overwrites the row that was found, or inserts a new one.
        dao.insertOrReplace(history);
        // Only the first read adds a History row; later reads leave its update time as it was.
        if (HistoryManager.getInstance().getHistory(comicId) == null) {
            History read = new History();
            read.setComicId(comicId);
            // Uses the comic from loadChapter, even though comicId comes in as a parameter.
            read.setComicUpdateTime(comic.updateAt);
            DatabaseMaster.instance().getHistoryDao().insert(read);
        }
    }

    /** The middle of the screen, in window pixels. */
    public RectF getMenuRegion() {
        DisplayMetrics screen = view.getApp().getResources().getDisplayMetrics();
        // On a 1080 by 1920 screen this gives left 360, top 640, right 720 and bottom 1280.
        return new RectF(screen.widthPixels / 3f, screen.heightPixels / 3f, screen.widthPixels * 2 / 3f, screen.heightPixels * 2 / 3f);
    }

    /** The right third of the screen. */
    public RectF getPrimaryTapRegion() {
        DisplayMetrics screen = view.getApp().getResources().getDisplayMetrics();
        // On a 1080 by 1920 screen this gives left 720, top 0, right 1080 and bottom 1920.
        return new RectF(screen.widthPixels * 2 / 3f, 0, screen.widthPixels, screen.heightPixels);
    }

    /** The left third of the screen. */
    public RectF getSecondaryTapRegion() {
        DisplayMetrics screen = view.getApp().getResources().getDisplayMetrics();
        // On a 1080 by 1920 screen this gives left 0, top 0, right 360 and bottom 1920.
        return new RectF(0, 0, screen.widthPixels / 3f, screen.heightPixels);
    }
}
