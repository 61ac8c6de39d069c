package com.dornelor.dizilla;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import adapter.NameAdapter;

/** DizillaList's rows. A click opens DizillaPlay with the season's name and page URL (a_name, a_url). */
public class DizillaAdapter extends NameAdapter<DizillaItem> {
    public DizillaAdapter(Context context, List<DizillaItem> items) {
        super(context, items);
    }

    @Override
    protected String name(DizillaItem item) {
        return item.getName();
    }

    @Override
    protected void open(DizillaItem item) {
        context.startActivity(new Intent(context, DizillaPlay.class).putExtra("a_name", item.getName()).putExtra("a_url", item.getUrl()));
    }
}
