/*
 * Row model for the filter list. Each row holds an adapter item type, a group and a payload, and
 * the two nested classes are the payloads for sort rows and layout rows. BaseQueryActivity reads
 * group 0 rows as SortItem and group 1 rows as ToggleItem.
 */
package com.cytedex.comic.ui.adapter.item;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class FilterItem implements MultiItemEntity {

  private int itemType;
  private Object data;
  private int group;

  public FilterItem(int itemType, int group, Object data) {
    this.itemType = itemType;
    this.data = data;
    this.group = group;
  }

  /**
   * Rows built this way get group -1, which the filter click handler in BaseQueryActivity ignores.
   */
  public FilterItem(int itemType, Object data) {
    this(itemType, -1, data);
  }

  @Override public int getItemType() {
    return itemType;
  }

  public int getGroup() {
    return group;
  }

  public Object getData() {
    return data;
  }

  public static final class SortItem {
    private int order;
    private final int sortField;
    public final String label;

    public SortItem(int order, int sortField, String label) {
      this.order = order;
      this.sortField = sortField;
      this.label = label;
    }

    /**
     * Any order other than 1, including 0 after reset, becomes 1. So the first tap sorts ascending
     * and later taps go 2, 1, 2.
     */
    public void toggle() {
      if (order == 1) {
        order = 2;// desc
      } else {
        order = 1;//asc
      }
    }

    public int getOrder() {
      return order;
    }

    public int getSortField() {
      return sortField;
    }

    public void reset() {
      order = 0;//reset
    }
  }

  public static final class ToggleItem {

    private int layoutMode;
    public String label;
    public boolean checked;

    public ToggleItem(int layoutMode, String label) {
      this.layoutMode = layoutMode;
      this.label = label;
    }

    public ToggleItem(int layoutMode, String label, boolean defaultChecked) {
      this.layoutMode = layoutMode;
      this.label = label;
      checked = defaultChecked;
    }

    /**
     * Only ever sets checked to true; deselect is the only way to clear it.
     */
    public void select() {
      if (!checked) checked = !checked;
    }

    public boolean isChecked() {
      return checked;
    }

    public void deselect() {
      checked = false;
    }

    public int getLayoutMode() {
      return layoutMode;
    }
  }
}
