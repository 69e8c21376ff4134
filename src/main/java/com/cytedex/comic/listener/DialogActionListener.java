/*
 * Callback contract letting a dialog hand a chosen action code and its Bundle of results back to
 * its host.
 */
package com.cytedex.comic.listener;

import android.os.Bundle;

/**
 * Implemented by an activity that hosts dialogs: a dialog reports an action with its data.
 */
public interface DialogActionListener {

    void onDialogAction(int action, Bundle data);
}
