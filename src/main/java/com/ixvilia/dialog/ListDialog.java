/*
 * Shows a list of strings in a dialog, drawing the entry equal to selected in the blue color and
 * all other entries in a second color. ListAdapter reads items, selected and activity from the
 * outer dialog and reuses row views through ViewHolder tags. A tap passes the chosen text and its
 * position to ItemSelectListener and then dismisses. When selected equals
 * SdkConfig.entrySeparator, back presses and outside taps can't close the dialog, so it closes
 * through a pick.
 */
package com.ixvilia.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvilia.login.ResourceUtil;
import com.ixvilia.widget.SdkConfig;
import com.ixvilia.widget.StringUtils;

import java.util.List;

//列表弹窗
public class ListDialog extends BaseDialog {
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Read by position in the adapter and the click handler; it must be non-null, because initData
     * calls size() on it.
     */
    private List<String> items;
    /**
     * Compared with each row's text to choose its color; it must be non-null, because equals is
     * called on it.
     */
    private String selected;
    private ItemSelectListener callback;
    private String title;

    private ListView listView;
    private TextView titleView;

    public ListDialog(Activity activity, List<String> items, String title, String selected, ItemSelectListener callback) {
        super(activity);
        this.items = items;
        this.selected = selected;
        this.activity = activity;
        this.title = title;
        this.callback = callback;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public void initData() {
        if (selected.equals(SdkConfig.entrySeparator)) {
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }

        // Only lists longer than five items, and only with landscape, get a height of 0.67 of the
        // screen; width 0 leaves the width unchanged.
        if (items.size() > 5 && SdkConfig.landscape) {
            setWindowSizeWithMode(0, RATIO_LARGE, DEFAULT_MODE);
        }

        // A title that StringUtils.isEmpty reports as empty hides the title view instead of
        // leaving a blank header.
        if (StringUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }

        listView.setAdapter(new ListAdapter());
    }

    @Override
    public void initListener() {
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The callback runs before dismiss, so while it runs the dialog is still showing.
                callback.onItemSelected(items.get(position), position);
                dismiss();
            }
        });
    }

    @Override
    public void initView() {
        listView = (ListView) findViewById(ResourceUtil.getResId("zz_lv_dialog", "id", activity));
        titleView = (TextView) findViewById(ResourceUtil.getResId("zz_tv_title", "id", activity));
    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getResId("zz_dialog_list", "layout", activity);
    }

    // 列表选择回调接口
    abstract public static class ItemSelectListener {
        /**
         * 用户选择选项回调
         * @param selected 选中的文本
         * @param position 选中位置
         */
        public abstract void onItemSelected(String selected, int position);
    }

    /**
     * Adapter over items; getItemId returns the position, so ids follow list order, not content.
     */
    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A row is inflated only when the ListView has none to recycle; the holder is stored
            // as the view's tag so recycled rows skip the lookup.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(ResourceUtil.getResId("zz_dialog_list_adapter", "layout", activity), null);
                viewHolder.textView = (TextView) convertView.findViewById(ResourceUtil.getResId("zz_tv_lv_dialog", "id", activity));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.textView.setText(items.get(position));
            // The color is set in both branches, because a recycled row may still have the
            // highlight from another position.
            if (selected.equals(items.get(position))) {
                viewHolder.textView.setTextColor(activity.getResources().getColor(ResourceUtil.getResId("zz_blue", "color", activity)));
            } else {
                viewHolder.textView.setTextColor(activity.getResources().getColor(ResourceUtil.getResId("zz_toumin3", "color", activity)));
            }
            return convertView;
        }
    }

    /**
     * Keeps a row's text view between recycles.
     */
    class ViewHolder {
        TextView textView;
    }
}
