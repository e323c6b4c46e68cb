/*
 * Fills a list with track titles. A selected track's title is shown in the secondary color and
 * every other title in white.
 */
package app.scan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tordadex.lightshow.R;

import java.util.List;

import app.model.TrackItem;

public class TrackArrayAdapter extends ArrayAdapter {

    private int layoutRes;
    /**
     * Being a field, nameView always holds the title view of the row built last.
     */
    TextView nameView;

    public TrackArrayAdapter(Context context, int resource, List matchList) {
        // 配置适配器
        super(context, resource, matchList);
        layoutRes = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 获取列表项目元素信息
        TrackItem trackItem = (TrackItem) getItem(position);
        // 获取列表项目布局
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // convertView is ignored, and a new row is inflated on every call.
        convertView = inflater.inflate(layoutRes, parent, false);
        nameView = convertView.findViewById(R.id.tv_name);
        // 设置列表项目元素
        if (trackItem != null) {
            nameView.setText(trackItem.getTitle());
            if (trackItem.selected) {
                nameView.setTextColor(convertView.getResources().getColor(R.color.colorSecondary));
            } else {
                nameView.setTextColor(convertView.getResources().getColor(R.color.colorWhite));
            }
        }
        return convertView;
    }

}
