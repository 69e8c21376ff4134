/*
 * Pairs a payload with the item type that a multi-type adapter uses to choose the row's layout.
 */
package com.cytedex.comic.ui.adapter.item;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class TypedItem implements MultiItemEntity {

  private int itemType;
  private Object data;

  public TypedItem(int itemType, Object data) {
    this.itemType = itemType;
    this.data = data;
  }

  public Object getData() {
    return data;
  }

  @Override public int getItemType() {
    return itemType;
  }
}
