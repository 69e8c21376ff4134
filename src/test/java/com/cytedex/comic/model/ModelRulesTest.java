package com.cytedex.comic.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    private static Chapter chapter(int index, boolean downloaded) {
        Chapter chapter = new Chapter();
        chapter.index = index;
        chapter.title = "Chapter " + index;
        chapter.isDownload = downloaded;
        return chapter;
    }

    @Test
    public void referrerIsSchemeAndHostOfTheUrl() {
        assertEquals("http://img.example.com/", Comic.referrerFromUrl("http://img.example.com/covers/1.jpg?x=1"));
        assertEquals("https://cdn.example.org/", Comic.referrerFromUrl("https://cdn.example.org"));
        assertNull(Comic.referrerFromUrl(""));
    }

    @Test
    public void positionOfIndexFindsTheChapterWithThatIndex() {
        Comic comic = new Comic();
        comic.chapters = new ArrayList<>();
        comic.chapters.add(chapter(12, false));
        comic.chapters.add(chapter(11, false));
        comic.chapters.add(chapter(10, false));
        assertEquals(1, comic.positionOfIndex(11));
        assertEquals(2, comic.positionOfIndex(10));
        assertEquals(-1, comic.positionOfIndex(3));
    }

    @Test
    public void chaptersKeepTheirDownloadStateThroughParcelAndSerialization() throws Exception {
        ArrayList<Chapter> chapters = new ArrayList<>();
        chapters.add(chapter(1, true));
        chapters.add(chapter(2, false));
        Parcel parcel = Parcel.obtain();
        parcel.writeTypedList(chapters);
        parcel.setDataPosition(0);
        ArrayList<Chapter> parcelled = parcel.createTypedArrayList(Chapter.CREATOR);
        parcel.recycle();
        assertTrue(parcelled.get(0).isDownload);
        assertFalse(parcelled.get(1).isDownload);
        assertEquals(2, parcelled.get(1).index);

        // a Comic travels as a Serializable extra, chapters included
        Comic comic = new Comic();
        comic.name = "A";
        comic.chapters = chapters;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(comic);
        }
        Comic copy = (Comic) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertTrue(copy.chapters.get(0).isDownload);
        assertEquals(1, copy.positionOfIndex(2));
    }
}
