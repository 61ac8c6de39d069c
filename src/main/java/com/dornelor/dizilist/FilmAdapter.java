package com.dornelor.dizilist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dornelor.pro.PlayerActivity;

import java.util.List;

import adapter.NameAdapter;

/**
 * FilmList's rows. A click opens the player with the film's URL and the istekYap, userAgent and
 * referer that FilmList was started with (FilmList reads them but keeps only userAgent).
 */
public class FilmAdapter extends NameAdapter<FilmItem> {
    public FilmAdapter(Context context, List<FilmItem> items) {
        super(context, items);
    }

    @Override
    protected String name(FilmItem item) {
        return item.getName();
    }

    @Override
    protected void open(FilmItem item) {
        Intent list = context instanceof Activity ? ((Activity) context).getIntent() : new Intent();
        context.startActivity(playerIntent(context, PlayerActivity.class, item.getUrl(),
                list.getStringExtra("istekYap"), list.getStringExtra("userAgent"), list.getStringExtra("referer"), item.getName()));
    }
}
