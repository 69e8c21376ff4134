/*
 * Pairs a feature-page block type with its data by handing both to TypedItem.
 */
package com.cytedex.comic.ui.adapter.item;

/**
 * A block of the feature page: 1 header subjects, 2 subject, 3 subject with ads, 4 ad view, 5 native ad.
 */
public class BlockItem extends TypedItem {

    public BlockItem(int itemType, Object data) {
        super(itemType, data);
    }
}
