/*
 * A text view for one chapter in the download picker. setDownload(true) disables a chapter that is
 * already downloaded so it can't be chosen again, and setDownload(false) enables it again.
 */
package com.cytedex.comic.ui.customview;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A chapter in the download picker: selected when chosen, disabled once downloaded.
 */
public class ChapterButton extends AppCompatTextView {

    public ChapterButton(Context context) {
        super(context);
    }

    public ChapterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDownload(boolean download) {
        setEnabled(!download);
    }
}
