/*
 * Runs Robolectric tests of three adapters inside one RecyclerView parent made from a set-up
 * AppCompatActivity. The tests cover an ad row bound twice, a home block holding no ads, and a
 * comic list with ad rows removed. Each test builds its adapter and adds data, then either creates
 * and binds a holder for position 0's view type or calls the removal method. It then checks the
 * view state or the items that remain.
 */
package com.cytedex.comic.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.acgmonster.manga.R;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cytedex.comic.model.Ad;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.model.Subject;
import com.cytedex.comic.ui.adapter.item.BlockItem;
import com.cytedex.comic.ui.adapter.item.ComicItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rows of the home feed's ad blocks and of the comic lists that carry ads. */
@RunWith(RobolectricTestRunner.class)
public class AdRowsTest {

    private final RecyclerView parent = new RecyclerView(Robolectric.buildActivity(AppCompatActivity.class).setup().get());

    {
        // RecyclerView.generateLayoutParams throws while it has no LayoutManager, and inflating a
        // row layout into this parent calls it, so the manager must be set before any holder is
        // created.
        parent.setLayoutManager(new LinearLayoutManager(parent.getContext()));
    }

    private static Ad ad(double price, int sales) {
        Ad ad = new Ad();
        ad.title = "Fox plush toy";
        ad.price = price;
        ad.sales = sales;
        ad.images = Collections.singletonList("");
        return ad;
    }

    @Test
    public void aRecycledAdRowShowsThePriceAndSalesOfItsNewAd() {
        AdAdapter adapter = new AdAdapter(R.layout.al, 2);
        adapter.addData(Arrays.asList(ad(0, 57), ad(12.5, 0)));
        BaseViewHolder holder = (BaseViewHolder) adapter.createViewHolder(parent, adapter.getItemViewType(0));
        // Binding ad(0, 57) and then ad(12.5, 0) into the same holder, as a recycled row would be,
        // checks that the second bind overwrites what the first left behind.
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        // After the second bind, view fj must be VISIBLE and fk INVISIBLE; in the stub holder,
        // setVisible(false) gives INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, holder.getView(R.id.fj).getVisibility());
        assertEquals(View.INVISIBLE, holder.getView(R.id.fk).getVisibility());
    }

    @Test
    public void anAdBlockWithNoAdsKeepsOneColumn() {
        Subject shop = new Subject();
        shop.name = "Shop";
        shop.ads = new ArrayList<>();
        HomeAdapter adapter = new HomeAdapter();
        adapter.addData(new BlockItem(3, shop));
        BaseViewHolder holder = (BaseViewHolder) adapter.createViewHolder(parent, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        // GridLayoutManager refuses a span count below 1, so with zero ads the grid in view ij
        // must still end up with exactly one column.
        assertEquals(1, ((GridLayoutManager) ((RecyclerView) holder.getView(R.id.ij)).getLayoutManager()).getSpanCount());
    }

    @Test
    public void adjacentAdRowsAreAllRemoved() {
        SwipedComicHorizAdapter adapter = new SwipedComicHorizAdapter();
        adapter.addData(Arrays.asList(new ComicItem(1, new Comic()), new ComicItem(3, ad(1, 1)),
                new ComicItem(4, ad(2, 2)), new ComicItem(1, new Comic())));
        // The type 3 and type 4 rows are neighbours, so removing the first moves the second into
        // its index; the checks require both to be gone, leaving two type 1 items.
        adapter.removeNonComicItems();
        assertEquals(2, adapter.getItemCount());
        assertEquals(1, ((ComicItem) adapter.getItem(1)).getItemType());
    }
}
