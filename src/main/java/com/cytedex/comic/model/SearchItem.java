/*
 * Adds nothing to TypedItem; the item type tells a reader how to read data.
 */
package com.cytedex.comic.model;

import com.cytedex.comic.ui.adapter.item.TypedItem;

/**
 * A row of the video search results: type 1 a YouTube SearchResult, type 0 a native ad.
 */
public class SearchItem extends TypedItem {

    public SearchItem(int itemType, Object data) {
        super(itemType, data);
    }
}
