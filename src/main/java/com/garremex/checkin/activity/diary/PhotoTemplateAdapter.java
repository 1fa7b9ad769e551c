package com.garremex.checkin.activity.diary;

import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.pridatra.base.BaseImageLoader;
import com.pridatra.net.http.FileResponseHandler;
import com.garremex.checkin.R;
import com.garremex.checkin.common.DataMgr;
import com.garremex.checkin.model.diary.Template;

import java.io.File;
import java.util.ArrayList;

/**
 * 模板列表：内置模板切换页面，下载的模板作为贴纸加到照片上（未下载的先下载）
 */
class PhotoTemplateAdapter extends RecyclerView.Adapter<PhotoTemplateAdapter.TemplateHolder> {
    private final PhotoDiaryActivity activity;
    private ArrayList<Template> items = new ArrayList<Template>();

    PhotoTemplateAdapter(PhotoDiaryActivity activity) {
        this.activity = activity;
    }

    void setData(ArrayList<Template> list) {
        items = list;
        notifyDataSetChanged();
    }

    @Override
    public TemplateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TemplateHolder(activity.inflater.inflate(R.layout.photo_template_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final TemplateHolder holder, final int position) {
        final Template template = items.get(position);
        if (template.type == 0) {
            holder.thumb.setImageResource(template.resId);
        } else {
            BaseImageLoader.setUrlDrawable(holder.thumb, template.url);
        }
        holder.loading.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (template.type == 0) {
                    activity.inflatePages();
                    if (position != activity.currentPage) {
                        activity.switchPage(position, position > activity.currentPage ? 0 : 1);
                    }
                } else {
                    addSticker(template, holder.loading);
                }
            }
        });
    }

    private void addSticker(Template template, ImageView loading) {
        String path = DataMgr.getCahePath() + File.separator + template.url.substring(template.url.lastIndexOf("/") + 1);
        File file = new File(path);
        if (file.exists()) {
            activity.stickerView.addSticker(BitmapFactory.decodeFile(path));
        } else if (!activity.pendingPaths.contains(path)) {
            activity.pendingPaths.add(path);
            activity.pendingViews.put(path, loading);
            loading.setVisibility(View.VISIBLE);
            loading.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.loading));
            activity.mBaseApp.mHttpClient.get(activity, template.url, null, new FileResponseHandler(file, activity, 1200));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class TemplateHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final ImageView loading;

        TemplateHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.template_thumb);
            loading = (ImageView) itemView.findViewById(R.id.template_loading);
        }
    }
}
