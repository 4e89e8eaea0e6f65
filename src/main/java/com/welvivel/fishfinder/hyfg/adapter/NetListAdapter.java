/*
 * Supplies the settings ListView from the caller's own NetItemInfo list, which it keeps rather
 * than copies, so later changes to that list show on the next redraw. Each row view is reused when
 * the ListView offers one, and its text and highlight are chosen by the item's nType.
 */
package com.welvivel.fishfinder.hyfg.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvivel.fishfinder.hyfg.R;
import com.welvivel.fishfinder.info.NetItemInfo;

import java.util.ArrayList;

/**
 * Rows of the settings list. A language row (type 0) shows its name and is marked when it is
 * language nLanId; a device row (type 1) shows its name and hint and is marked at level 1.
 */
public class NetListAdapter extends BaseAdapter {
    /**
     * Opaque light blue drawn behind a marked row; unmarked rows get a transparent background, so
     * a recycled view never keeps an old mark.
     */
    public static final int MARK_COLOR = Color.argb(0xFF, 0xB3, 0xE5, 0xF5);
    /**
     * Compared with a language row's list position, not with any item field, so language rows must
     * sit at the positions of their ids: nLanId 1 marks the row at position 1.
     */
    public int nLanId;
    private final Context mContext;
    private final ArrayList<NetItemInfo> mList;

    public NetListAdapter(Context context, ArrayList<NetItemInfo> list, View.OnClickListener listener) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflates only when no recycled row is offered; every text and the background are set on
        // both branches below, so a reused row shows nothing stale.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.net_list_item, parent, false);
        }
        NetItemInfo info = mList.get(position);
        TextView name = view.findViewById(R.id.item_name);
        TextView hint = view.findViewById(R.id.item_hint);
        boolean marked;
        if (info.nType == 0) {
            name.setText(info.SSID);
            // Cleared so that a hint left by a recycled device row does not stay on a language
            // row.
            hint.setText("");
            marked = position == nLanId;
        } else {
            name.setText(info.sName);
            hint.setText(info.sConnHint);
            marked = info.nLevel == 1;
        }
        view.setBackgroundColor(marked ? MARK_COLOR : Color.TRANSPARENT);
        return view;
    }
}
