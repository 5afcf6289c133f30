/*
 * Adapts the presenter's OptionItem list to a list view, inflating xn_option_item rows and filling
 * only the optionTitle text. Row views are reused through convertView, and positions double as
 * item ids.
 */
package account.sdk.core.impl.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.model.data.OptionItem;

import java.util.List;

/**
 * Rows of the user center's option menu, one title each.
 */
public class OptionListAdapter extends BaseAdapter {
    public final Context context;
    public final List<OptionItem> items;

    public OptionListAdapter(Context context, List<OptionItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty menu.
        return items == null ? 0 : items.size();
    }

    @Override
    public OptionItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a scrolled-out row when one is offered; otherwise it inflates a new row without
        // attaching it, leaving that to the list.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.xn_option_item, parent, false);
        TextView title = view.findViewById(R.id.optionTitle);
        OptionItem item = getItem(position);
        // A null entry gets an empty title instead of keeping the recycled row's old text.
        title.setText(item != null ? item.title : "");
        return view;
    }
}
