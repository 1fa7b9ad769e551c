package com.garremex.checkin.activity.diary;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garremex.checkin.R;
import com.garremex.db.Project;

import java.util.ArrayList;

/**
 * 项目网格，hasLimit为1时第一格为“不限”，选中的项目高亮
 */
class ProjectAdapter extends BaseAdapter {
    private final ProjectSelectActivity activity;
    ArrayList<Project> items = new ArrayList<Project>();

    ProjectAdapter(ProjectSelectActivity activity, android.content.Context context) {
        this.activity = activity;
    }

    void setData(ArrayList<Project> projects) {
        items = projects;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size() + activity.hasLimit;
    }

    @Override
    public Object getItem(int position) {
        return position < activity.hasLimit ? null : items.get(position - activity.hasLimit);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.inflater.inflate(R.layout.project_select_item, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.project_name);
        if (position < activity.hasLimit) {
            name.setText("不限");
            name.setSelected(activity.selectedIds.isEmpty());
        } else {
            Project project = items.get(position - activity.hasLimit);
            name.setText(project.getName());
            name.setSelected(activity.selectedIds.contains(project.getSportId()));
        }
        return convertView;
    }
}
