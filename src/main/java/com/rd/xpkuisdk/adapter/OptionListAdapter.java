/*
 * Lists option strings beneath fixed header rows: one header when simple is true, two otherwise.
 * getCount adds that header count to the list size. getView maps each position either to a header
 * string resource or to options at the position minus the header count.
 */
package com.rd.xpkuisdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rd.xpkuisdk.ResourceIds;

import java.util.List;

public final class OptionListAdapter extends BaseAdapter {

    private Context context;
    private List<String> options;
    private boolean simple = false;

    public OptionListAdapter(Context context, List<String> options, boolean simple) {
        this.context = context;
        this.options = options;
        this.simple=simple;
    }

    @Override
    public final int getCount() {
        // A null list yields no rows, not even headers. Three options give 4 rows when simple and
        // 5 otherwise.
        if (options == null) {
            return 0;
        }else {
            if (simple){
                return options.size()+1;
            }else {
                return options.size() + 2;
            }
        }
    }

    /**
     * getItem returns null and getItemId returns 0, so callers have to work from positions.
     */
    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                    ResourceIds.LayoutRes.option_list_item
                    , null);
        }
        TextView textView = (TextView) view.findViewById(ResourceIds.IdRes.option_text);
        if (simple){
            if (position == 0) {
                textView.setText(ResourceIds.StringRes.option_simple_header);
            }else {
                textView.setText(options.get(position - 1));
            }
        }else {
            if (position == 0) {
                textView.setText(ResourceIds.StringRes.option_header_first);
            } else if (position == 1) {
                textView.setText(ResourceIds.StringRes.option_header_second);
            } else {
                // In the two-header layout, position 4 shows options.get(2).
                textView.setText(options.get(position - 2));
            }
        }

        return view;
    }
}
