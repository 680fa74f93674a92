/*
 * Shows MMUSIA.api's games in a ListView built in code, with no layout file. The adapter reads
 * m.games directly rather than a copy, so rows follow the data file's order and leave out the
 * running app. Each row is a TextView with the game's name and its asset icon scaled to 48 dp. A
 * click passes the row's game to MMUSIA.openStore.
 */
package com.jalreto.mmusia.activities;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalreto.mmusia.MCommon;
import com.jalreto.mmusia.MMUSIA;

/**
 * The more-games screen: every promoted game with its icon; choosing one opens its store page.
 * Without loaded games there is nothing to show, so the screen closes at once.
 */
public final class MMUSIAMoreGamesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final MMUSIA m = MMUSIA.api;
        // The adapter and listener below dereference m, so this return has to come before them;
        // finishing before setContentView leaves the activity with no content.
        if (m == null) {
            finish();
            return;
        }
        setTitle(m.titleMore);
        ListView list = new ListView(this);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return m.games.size();
            }

            @Override
            public Object getItem(int position) {
                return m.games.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The data file's game id serves as the row id; the click listener ignores that id
                // and goes by position.
                return m.games.get(position).id;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                MMUSIA.Game g = m.games.get(position);
                // A recycled row is reused only when it is a TextView, the only view this adapter
                // returns. Text, padding and icon are all set again because a reused row still
                // carries another game's values.
                TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(MMUSIAMoreGamesActivity.this);
                int pad = MMUSIA.dpi(8);
                tv.setPadding(pad, pad, pad, pad);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setCompoundDrawablePadding(pad);
                tv.setText(g.name);
                // The icon is read from the assets and scaled each time a row is bound, to 48 dp,
                // the size MMUSIA.launch uses for its dialog icon.
                Drawable d = MCommon.getAssetDrawableResize(MMUSIAMoreGamesActivity.this, MCommon.getAssetDrawable(MMUSIAMoreGamesActivity.this, g.icon), MMUSIA.dpi(48), MMUSIA.dpi(48));
                tv.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                return tv;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes m.games exactly as getItem does, so the store page opened is
                // the one for the row that was drawn.
                MMUSIA.openStore(MMUSIAMoreGamesActivity.this, m.games.get(position));
            }
        });
        setContentView(list);
    }
}
