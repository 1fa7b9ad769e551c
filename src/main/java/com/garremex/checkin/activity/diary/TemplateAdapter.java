package com.garremex.checkin.activity.diary;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garremex.checkin.R;

import java.util.ArrayList;

/**
 * 活动模板网格，选中项高亮
 */
class TemplateAdapter extends BaseAdapter {
    private final CampaignTemplateActivity activity;
    private ArrayList<TemplateItem> items = new ArrayList<TemplateItem>();

    TemplateAdapter(CampaignTemplateActivity activity, android.content.Context context) {
        this.activity = activity;
    }

    void setItems(ArrayList<TemplateItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TemplateItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.inflater.inflate(R.layout.campaign_template_item, parent, false);
        }
        TemplateItem item = items.get(position);
        convertView.setBackgroundColor(item.color);
        ((ImageView) convertView.findViewById(R.id.template_image)).setImageResource(item.imageRes);
        ((TextView) convertView.findViewById(R.id.template_name)).setText(item.name);
        ((TextView) convertView.findViewById(R.id.template_desc)).setText(item.desc);
        convertView.setSelected(position == activity.selectedIndex);
        return convertView;
    }
}
