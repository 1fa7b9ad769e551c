package com.garremex.checkin.activity.diary;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridatra.base.BaseImageLoader;
import com.garremex.checkin.R;
import com.garremex.checkin.model.diary.SimpleDiaryEntity;

import java.util.ArrayList;

/**
 * 打卡历史列表，长按删除
 */
class DiaryHistoryAdapter extends BaseAdapter {
    private final PunchInHistoryActivity activity;
    private ArrayList<SimpleDiaryEntity> items = new ArrayList<SimpleDiaryEntity>();

    DiaryHistoryAdapter(PunchInHistoryActivity activity, android.content.Context context) {
        this.activity = activity;
    }

    void setData(ArrayList<SimpleDiaryEntity> list) {
        items = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SimpleDiaryEntity getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).diaryId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.inflater.inflate(R.layout.diary_history_item, parent, false);
        }
        final SimpleDiaryEntity diary = items.get(position);
        ((TextView) convertView.findViewById(R.id.history_time)).setText(diary.createTime);
        ImageView image = (ImageView) convertView.findViewById(R.id.history_image);
        BaseImageLoader.setUrlDrawable(image, diary.imageUrl);
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                activity.pendingDelete = diary;
                activity.showDeleteDialog();
                return true;
            }
        });
        return convertView;
    }
}
