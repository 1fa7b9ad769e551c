package com.garremex.checkin.activity.diary;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garremex.checkin.R;

/**
 * 打卡模板列表，点击切换模板，当前模板高亮
 */
class PunchInTemplateAdapter extends RecyclerView.Adapter<PunchInTemplateAdapter.TemplateHolder> {
    private final PunchInTemplateSelectActivity activity;

    PunchInTemplateAdapter(PunchInTemplateSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public TemplateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TemplateHolder(activity.inflater.inflate(R.layout.photo_template_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TemplateHolder holder, final int position) {
        holder.thumb.setImageResource(activity.templates.get(position).resId);
        holder.itemView.setSelected(position == activity.currentTemplateIndex);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == activity.currentTemplateIndex) {
                    return;
                }
                activity.ensureTemplateViews();
                activity.switchTemplate(position, position > activity.currentTemplateIndex ? 0 : 1);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return activity.templates.size();
    }

    static class TemplateHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;

        TemplateHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.template_thumb);
        }
    }
}
