package com.garremex.checkin.activity.diary;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridatra.base.BaseImageLoader;
import com.garremex.checkin.R;
import com.garremex.db.MemberEntity;

/**
 * 分享页中被邀请阅读的学员（头像和姓名）
 */
class ShareMemberAdapterListener extends RecyclerView.Adapter<ShareMemberAdapterListener.MemberHolder> {
    private final DiaryShareActivity activity;

    ShareMemberAdapterListener(DiaryShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public MemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MemberHolder(activity.inflater.inflate(R.layout.share_member_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MemberHolder holder, int position) {
        MemberEntity member = activity.selectedMembers.get(position);
        holder.name.setText(member.getMemberName());
        BaseImageLoader.setUrlDrawable(holder.avatar, member.getAvatarUrl(), R.drawable.default_avatar);
    }

    @Override
    public int getItemCount() {
        return activity.selectedMembers.size();
    }

    static class MemberHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;

        MemberHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.member_avatar);
            name = (TextView) itemView.findViewById(R.id.member_name);
        }
    }
}
