/*
 * Shows cursor rows as a text plus a close button. bindView puts each row's string into the text1
 * view and onto the button's tag, and a tap hands that string and this adapter to the listener
 * given at construction.
 */
package com.cytedex.comic.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.TextView;

public class ClosableCursorAdapter extends SimpleCursorAdapter {

    /**
     * May be null, in which case taps on the close button do nothing.
     */
    OnCloseListener listener;

    public ClosableCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, OnCloseListener listener) {
        super(context, layout, c, from, to, flags);
        this.listener = listener;
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {

        final int count = mTo.length;
        final int[] from = mFrom;
        final int[] to = mTo;

        for (int i = 0; i < count; i++) {
            final View v = view.findViewById(to[i]);
            if (v != null) {
                // Always reads the column at the first mapped index, so every target view gets the
                // same string; a null value becomes an empty string.
                String text = cursor.getString(from[0]);
                if (text == null) {
                    text = "";
                }
                int id = v.getId();
                if (id == android.R.id.text1) {
                    setViewText((TextView) v, text);
                } else if (id == android.R.id.closeButton) {
                    // bind close button
                    v.setTag(text);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onClose((String) v.getTag(), ClosableCursorAdapter.this);
                            }
                        }
                    });
                } else {
                    // Any mapped view other than text1 or the close button is rejected.
                    throw new IllegalStateException(v.getClass().getName() + " is not a " +
                            " view that can be bounds by this SimpleCursorAdapter");
                }
            }
        }
    }

    public interface OnCloseListener {
        void onClose(String title, SimpleCursorAdapter adapter);
    }

}
