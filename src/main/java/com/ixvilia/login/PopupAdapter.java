/*
 * Adapter for the account popup rows, each showing a label and a clear icon that is visible only
 * when showClear is set. It keeps the caller's list by reference, so the caller can change that
 * list and call setItems to refresh. Clear taps report the row's text and position to the delete
 * listener.
 */
package com.ixvilia.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class PopupAdapter extends BaseAdapter {

    private Context context;
    private List<String> items;
    private LayoutInflater inflater;
    /**
     * While -1, getItem returns the item at the asked position; any other value makes getItem
     * return that index wrapped by the list size, so 5 with three items gives index 2, whatever
     * the position.
     */
    protected int selectedIndex = -1;
    private OnItemDeleteListener itemDeleteListener;
    private boolean showClear = false;

    public PopupAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItemDeleteListener(OnItemDeleteListener itemDeleteListener) {
        this.itemDeleteListener = itemDeleteListener;
    }

    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * No refresh is triggered here; rows already drawn change only when getView runs again.
     */
    public void setShowClear(boolean showClear) {
        this.showClear = showClear;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if (selectedIndex == -1) {
            return items.get(position);
        }
        return items.get(selectedIndex % items.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated once and their views cached in a ViewHolder tag, then reused when the
        // list recycles them.
        if (convertView == null) {
            convertView = inflater.inflate(ResourceUtil.getResId("zz_popwindow", "layout", context), parent, false);
            holder = new ViewHolder();
            holder.labelView = (TextView) convertView.findViewById(ResourceUtil.getResId("zz_tv_pop", "id", context));
            holder.clearButton = (ImageView) convertView.findViewById(ResourceUtil.getResId("zz_img_clear", "id", context));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.labelView.setText(items.get(position));
        if (showClear){
            holder.clearButton.setVisibility(View.VISIBLE);
        }else {
            holder.clearButton.setVisibility(View.GONE);
        }
        // The click handler is set on every bind so a recycled row reports its current position
        // and text.
        holder.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemDeleteListener.onItemDelete(items.get(position),position);
            }
        });
        return convertView;
    }

    class ViewHolder {
        private TextView labelView;
        private ImageView clearButton;
    }

    public interface OnItemDeleteListener {
        void onItemDelete(String item, int index);
    }
}
