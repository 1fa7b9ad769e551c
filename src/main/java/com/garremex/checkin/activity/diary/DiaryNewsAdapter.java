package com.garremex.checkin.activity.diary;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garremex.checkin.R;
import com.garremex.checkin.model.diary.DiaryNews;

import java.util.ArrayList;

/**
 * 新动态列表
 */
class DiaryNewsAdapter extends RecyclerView.Adapter<DiaryNewsAdapter.NewsHolder> {
    private final NewDynamicActivity activity;
    private ArrayList<DiaryNews> items;

    DiaryNewsAdapter(NewDynamicActivity activity, ArrayList<DiaryNews> items) {
        this.activity = activity;
        this.items = items;
    }

    void setData(ArrayList<DiaryNews> list) {
        items = list;
        notifyDataSetChanged();
    }

    @Override
    public NewsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NewsHolder(activity.inflater.inflate(R.layout.diary_news_item, parent, false));
    }

    @Override
    public void onBindViewHolder(NewsHolder holder, int position) {
        DiaryNews news = items.get(position);
        holder.content.setText(news.content);
        holder.time.setText(news.createTime);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class NewsHolder extends RecyclerView.ViewHolder {
        final TextView content;
        final TextView time;

        NewsHolder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.news_content);
            time = (TextView) itemView.findViewById(R.id.news_time);
        }
    }
}
