/*
 * Builds a HomeAdapter over three categories parsed from JSON and checks how the groups become
 * flat list positions: the item count, the view type at each position, the bound texts and the
 * group and child indexes each click reports. It then swaps in a single category and checks that
 * the count and the click indexes follow the new data. Rows are read only after the RecyclerView
 * is laid out 8000 px tall, so every position has a bound holder.
 */
package com.jalrevan.app.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrevan.app.R;
import com.jalrevan.app.model.SdGoodsCate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The grouped list's position rules as the home page's HomeAdapter lays out its categories. */
@RunWith(RobolectricTestRunner.class)
public class HomeAdapterGroupsTest {

    /**
     * The JSON has bare keys and single-quoted strings, which Gson's parsing from a String
     * accepts.
     */
    private static List<SdGoodsCate> cates(String json) {
        return new Gson().fromJson(json, new TypeToken<List<SdGoodsCate>>() {}.getType());
    }

    /**
     * Layout runs first because findViewHolderForAdapterPosition returns null for a position that
     * has not been laid out, and this line would then throw.
     */
    private static String text(RecyclerView list, int position, int id) {
        layout(list);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * The list is measured on its own, not through the window; 8000 px is far more than five rows
     * need, so none is left unbound.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
    }

    @Test
    public void groupsMapToPositionsAndClicks() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Group 1 is the one HomeAdapter hides (no header, no children); no group has a footer.
        HomeAdapter adapter = new HomeAdapter(activity, cates("[{name:'G0',albums:{sdGoodAlbum:[{id:11,name:'a'},{id:12,name:'b'}]}},"
                + "{name:'G1',albums:{sdGoodAlbum:[{id:21,name:'c'}]}},{name:'G2',albums:{sdGoodAlbum:[{id:31,name:'d'}]}}]"));
        List<String> clicks = new ArrayList<>();
        // The listeners record the group's index in the data list, not the adapter position, which
        // the click assertions below rely on.
        adapter.setOnHeaderClickListener((a, holder, group) -> clicks.add("header " + group));
        adapter.setOnChildClickListener((a, holder, group, child) -> clicks.add("child " + group + "/" + child));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);

        // G0 header, a, b, G2 header, d
        assertEquals(5, adapter.getItemCount());
        // Headers at 0 and 3 share one view type, children at 1 and 4 share another, and the two
        // types differ.
        assertEquals(adapter.getItemViewType(0), adapter.getItemViewType(3));
        assertEquals(adapter.getItemViewType(1), adapter.getItemViewType(4));
        assertNotEquals(adapter.getItemViewType(0), adapter.getItemViewType(1));
        assertEquals("G0", text(list, 0, R.id.txt_album_name));
        assertEquals("b", text(list, 2, R.id.home_name));
        assertEquals("G2", text(list, 3, R.id.txt_album_name));
        assertEquals("d", text(list, 4, R.id.home_name));

        // Position 2 is G0's second child, position 3 is G2's header and position 4 is G2's only
        // child; the expected "header 2" shows that the skipped G1 still counts in the group
        // index.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals("[child 0/1, header 2, child 2/0]", clicks.toString());

        // New data (as on a refresh) is counted again.
        adapter.setCatesList(cates("[{name:'N',albums:{sdGoodAlbum:[{id:41,name:'e'}]}}]"));
        // One header plus one child gives 2; the count would be stale if the adapter cached it
        // from the first data.
        assertEquals(2, adapter.getItemCount());
        assertEquals("e", text(list, 1, R.id.home_name));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Index 3 is the fourth record, after the three from the first data set.
        assertEquals("child 0/0", clicks.get(3));
    }
}
