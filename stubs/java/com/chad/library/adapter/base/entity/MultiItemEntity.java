// A small replacement written for this project (not the library's code): the MultiItemEntity
// interface of BaseRecyclerViewAdapterHelper 2.x, as the project's items implement it.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
