package com.melnodex.video.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BaseItemAdapterTest {

    @Test
    public void adapterFiltersAndEditsItsItemsAndFillsItsListView() {
        Context context = RuntimeEnvironment.getApplication();
        BaseItemAdapter<String> adapter = new BaseItemAdapter<String>(context) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = new TextView(context);
                view.setText(getItem(position));
                return view;
            }
        };
        ListView listView = new ListView(context);
        adapter.attachToListView(listView);

        adapter.setFilter(s -> !s.isEmpty());
        adapter.addAll(new String[]{"b", "", "d"});
        adapter.add("");
        adapter.insert("a", 0);
        adapter.insert("e", 99);
        adapter.insertAll(Arrays.asList("c", ""), 2);
        assertEquals(Arrays.asList("a", "b", "c", "d", "e"), adapter.getItems());

        adapter.removeIf(s -> s.compareTo("b") > 0);
        adapter.remove("a");
        adapter.removeAt(2);
        adapter.refresh();
        listView.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 200, 800);
        assertEquals(2, listView.getChildCount());
        assertEquals("d", ((TextView) listView.getChildAt(1)).getText().toString());
    }
}
