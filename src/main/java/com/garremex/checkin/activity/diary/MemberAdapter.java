package com.garremex.checkin.activity.diary;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garremex.checkin.R;
import com.garremex.db.MemberEntity;

import java.util.ArrayList;

/**
 * 团队学员列表，选中的学员带勾
 */
class MemberAdapter extends BaseAdapter {
    private final TeamSmsSelectActivity activity;
    ArrayList<MemberEntity> members = new ArrayList<MemberEntity>();

    MemberAdapter(TeamSmsSelectActivity activity, android.content.Context context) {
        this.activity = activity;
    }

    void setMembers(ArrayList<MemberEntity> list) {
        members = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public MemberEntity getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.inflater.inflate(R.layout.team_sms_member_item, parent, false);
        }
        MemberEntity member = members.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.member_name);
        name.setText(member.getMemberName());
        ((TextView) convertView.findViewById(R.id.member_phone)).setText(member.getPhoneNum());
        name.setCompoundDrawablesWithIntrinsicBounds(0, 0, activity.selectedMembers.contains(member)
                ? R.drawable.rollcall_select_full : R.drawable.rollcall_unselect_full, 0);
        return convertView;
    }
}
