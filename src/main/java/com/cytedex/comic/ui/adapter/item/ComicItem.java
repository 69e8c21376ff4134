/*
 * Pairs a comic-list row type with its data by handing both to TypedItem.
 */
package com.cytedex.comic.ui.adapter.item;

/**
 * A row of a comic list: 1 Comic, 2 AdMob view, 3 server Ad, 4 Facebook native ad.
 */
public class ComicItem extends TypedItem {

    public ComicItem(int itemType, Object data) {
        super(itemType, data);
    }
}
