package com.garremex.checkin.activity.diary;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garremex.checkin.R;
import com.garremex.checkin.activity.SMSActivity;
import com.garremex.checkin.activity.XBaseActivity;
import com.garremex.checkin.common.RopUtils;
import com.garremex.db.GarremexDBAdapter;
import com.garremex.db.MemberEntity;
import com.garremex.db.TeamTable;

import java.util.ArrayList;
import java.util.HashSet;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Picks team members to text. All members start selected, and confirming hands the selection to
 * SMSActivity.
 */
public class TeamSmsSelectActivity extends XBaseActivity implements AdapterView.OnItemClickListener {
    private long teamId;
    private ListView memberListView;
    private MemberAdapter memberAdapter;
    LayoutInflater inflater;
    private TextView selectAllView;
    private TextView confirmButton;
    HashSet<MemberEntity> selectedMembers = new HashSet<MemberEntity>();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.mmt_activity_team_sms_select);

        teamId = getIntent().getLongExtra("teamId",0l);
        TeamTable team = (TeamTable) getIntent().getSerializableExtra("table_team");
        // Reloaded from the database by id so the name and member count are current; the
        // serialized extra only supplies the id.
        team = GarremexDBAdapter.getDBAdapter().getTeam(team.getId());

        inflater = LayoutInflater.from(this);
        setOnClickListener(R.id.title_cancel);
        setOnClickListener(R.id.select_all);
        setOnClickListener(R.id.confirm);

        memberListView = (ListView) findViewById(R.id.members);
        selectAllView = (TextView) findViewById(R.id.select_all);
        confirmButton = (TextView) findViewById(R.id.confirm);

        TextView nameText = (TextView) findViewById(R.id.name);
        TextView countText = (TextView) findViewById(R.id.count);
        nameText.setText(team.getName());
        countText.setText(team.getMemberCount() + "");

        memberAdapter = new MemberAdapter(this, this);
        memberListView.setAdapter(memberAdapter);
        memberListView.setOnItemClickListener(this);
        // With no students stored, the list stays empty and the empty view is shown.
        if (GarremexDBAdapter.getDBAdapter().getStudentCount() > 0) {
            ArrayList<MemberEntity> list = GarremexDBAdapter.getDBAdapter().getTeamMembers(team);

            // Every member starts selected.
            selectedMembers.addAll(list);
            memberAdapter.setMembers(list);
            updateSelectionUi();
        } else {
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void treatClickEvent(int id) {
        switch (id) {
            case R.id.title_cancel:
                finish();
                RopUtils.showOutAnim(this);
                break;
            case R.id.confirm:
                if (selectedMembers.size() == 0) {
                    showToast("请至少选择一位学员");
                } else {
                    Intent intent = new Intent(this, SMSActivity.class);
                    // Passed on as an int, narrowing the long extra.
                    intent.putExtra("teamId",(int) teamId);
                    intent.putExtra("sms_members", new ArrayList<MemberEntity>(selectedMembers));
                    startActivityForResult(intent, 10086);
                    RopUtils.showInAnim(this);

                }
                break;
            case R.id.select_all:
                // Selects everyone unless all are already selected, in which case it clears. With
                // no members the counts are equal, so it clears.
                if (selectedMembers.size() != memberAdapter.members.size()) {
                    selectedMembers.addAll(memberAdapter.members);
                } else {
                    selectedMembers.clear();
                }

                updateSelectionUi();
                memberAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super is called only for OK results. An OK from the SMS screen (10086) closes this one.
        if (resultCode == RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                case 10086:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MemberEntity item = memberAdapter.members.get(position);
        // Set membership relies on MemberEntity's equals and hashCode.
        if (selectedMembers.contains(item)) {

            selectedMembers.remove(item);
        } else {
            selectedMembers.add(item);
        }
        updateSelectionUi();
        memberAdapter.notifyDataSetChanged();
    }

    private void updateSelectionUi() {
        // The select-all icon shows full only when every member is selected, which includes an
        // empty list.
        if (selectedMembers.size() != memberAdapter.members.size()) {
            selectAllView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rollcall_unselect_full, 0);
        } else {
            selectAllView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rollcall_select_full, 0);
        }
        confirmButton.setText("确定(" + selectedMembers.size() + ")");
    }

    /**
     * 团队学员列表，选中的学员带勾
     */
    static class MemberAdapter extends BaseAdapter {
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
            // Rows are reused, so every field, including the tick, is set on each call.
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
}
