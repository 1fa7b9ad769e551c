/*
 * Lets the user pick one row from a list of either members or courses, chosen by the integer
 * "type" extra. Type 1 loads courses with request 10109 into ListCourseAdapter, and every other
 * type loads the members of "teamId" with request 10024 into ListMemberAdapter. onCreate reads the
 * extras, initView picks the adapter and sends the request, and onSuccess stores the list and
 * marks any preselected row. mCurSelectPos is shared by the click listener, both adapters and the
 * finish handler, and indexes whichever list matches the type. Finishing returns the chosen entity
 * under "course" or "student".
 */
package com.garremex.checkin.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridatra.base.BaseImageLoader;
import com.pridatra.base.BaseListAdapter;
import com.garremex.checkin.R;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.model.team.MemberListResp;
import com.garremex.checkin.model.team.SimpleCourseEntity;
import com.garremex.checkin.model.team.SyncCourseResp;
import com.garremex.checkin.model.trainee.SimpleMemberEntity;
import com.garremex.checkin.view.CircleImageView;

import java.util.ArrayList;

public class StudentSelectActivity extends XBaseActivity {

    private int mTeamId;
    private ArrayList<SimpleMemberEntity> memberList;
    private ArrayList<SimpleCourseEntity> teamList;

    private ListMemberAdapter memberAdapter;
    private ListCourseAdapter courseAdapter;

    private ListView lv;

    private TextView btn_finish;

    /**
     * Index of the selected row in memberList or teamList; -1 means nothing is selected.
     */
    private int mCurSelectPos = -1;
    /**
     * Positions in memberList of members already picked, taken from the "hasSelect" extra; stays
     * null until computed, which happens only for type 0.
     */
    private ArrayList<Integer> mUnselectableList;
    private SimpleCourseEntity mCourse;

    private int type;
    private ArrayList<SimpleMemberEntity> member; //之前选择的数据
    private SimpleMemberEntity mStudent;

    private TextView tv_content;
    private TextView txt_title;
    private AlertDialog alertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_select_student);

        type = getIntent().getIntExtra("type", 0);
        mTeamId = getIntent().getIntExtra("teamId", 0);
        if (type == 1) {
            // For type 1 the course passed in is preselected once the list loads, and the notice
            // below is shown on entry only when such a course exists.
            mCourse = (SimpleCourseEntity) getIntent().getSerializableExtra("course");

            if (mCourse != null) {
                alertDialog = new AlertDialog.Builder(this).setMessage("修改班级的话，日记里的\n点名记录和学员信息会被清空哦")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only dismisses the notice; the screen stays open.
                            alertDialog.cancel();
                        }
                    })
                    .create();
                alertDialog.show();
            }
        } else {
            mStudent = (SimpleMemberEntity) getIntent().getSerializableExtra("student");
        }

        // Read for every type but used only by type 0; for that type the caller must supply it,
        // since calUnSelectableMembers calls size() on it.
        member = (ArrayList<SimpleMemberEntity>) getIntent().getSerializableExtra("hasSelect");

        initView();
    }

    /**
     * Collects every memberList index whose memberId matches any earlier pick, so the adapter can
     * grey that row and the listener can ignore taps on it. Example: picks with ids {7} and loaded
     * ids [3, 7, 9] give [1]. If either list is empty the field is left as it was.
     */
    private void calUnSelectableMembers() {
        if (member.size() == 0 || memberList.size() == 0) {

        } else {
            mUnselectableList = new ArrayList<Integer>();
            for (SimpleMemberEntity lm : member) {
                int size = memberList.size();
                for (int i = 0; i < size; i++) {
                    if (lm.memberId == memberList.get(i).memberId) {
                        mUnselectableList.add(i);
                    }
                }
            }
        }
    }

    /**
     * Preselects the row whose memberId equals the "student" extra. The loop does not stop at a
     * match, so with duplicate ids the last one wins; with no match mCurSelectPos stays -1.
     */
    private void calSelectableMembers() {
        if (mStudent == null || memberList.size() == 0) {

        } else {
            for (int i = 0; i < memberList.size(); i++) {
                if (memberList.get(i).memberId == mStudent.memberId) {
                    mCurSelectPos = i;
                }
            }
        }
    }

    /**
     * Same search for courses, matching teamId against the "course" extra; only reached for type
     * 1.
     */
    private void calSelectableCourse() {
        if (mCourse == null || teamList.size() == 0) {

        } else {
            for (int i = 0; i < teamList.size(); i++) {
                if (teamList.get(i).teamId == mCourse.teamId) {
                    mCurSelectPos = i;
                }
            }
        }
    }

    private void initView() {

        this.setOnClickListener(R.id.btn_back);
        this.setOnClickListener(R.id.btn_finish);
        btn_finish = (TextView) findViewById(R.id.btn_finish);
        tv_content = (TextView) findViewById(R.id.tv_content);
        txt_title = (TextView) findViewById(R.id.txt_title);
        lv = (ListView) findViewById(R.id.lv);
        lv.setOnItemClickListener(listener);
        switch (type) {
            case 0:
                txt_title.setText("特别点评学员");
                memberAdapter = new ListMemberAdapter(this);
                lv.setAdapter(memberAdapter);
                break;
            case 1:
                txt_title.setText("选择班级");
                // With no prior course nothing is selected yet, so finishing is blocked until a
                // row is tapped.
                if (mCourse == null) {
                    btn_finish.setEnabled(false);
                }
                courseAdapter = new ListCourseAdapter(this);
                lv.setAdapter(courseAdapter);
                break;
            case 2:
                txt_title.setText("全场最佳");
                memberAdapter = new ListMemberAdapter(this);
                lv.setAdapter(memberAdapter);
                break;
            case 3:
                txt_title.setText("进步最快");
                memberAdapter = new ListMemberAdapter(this);
                lv.setAdapter(memberAdapter);
                break;
        }

        // Only type 1 loads courses; the other types load the team's members.
        if (type == 1) {
            getTeamHasMemberList();
        } else {
            getMemberList();
        }

    }

    private void getTeamHasMemberList() {
        initParam();
        mParams.put("coachId", mApp.getCoachId());
        mParams.put("sessionId", mApp.getSession());
        mParams.put("v", "1.4.0");
        sendRequest(10109, mParams, false);
    }

    private void getMemberList() {
        initParam();
        mParams.put("coachId", mApp.getCoachId());
        mParams.put("sessionId", mApp.getSession());
        mParams.put("teamId", mTeamId);
        mParams.put("v", "1.4.0");
        sendRequest(10024, mParams, false);
    }

    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int posotion, long id) {
            // For type 0, taps on rows of already picked members are ignored.
            if (type == 0 && mUnselectableList != null && mUnselectableList.contains(posotion)) {
                // 不可点击的
            } else {
                // Tapping the selected row clears the choice and tapping another row moves it, so
                // at most one row is selected.
                if (mCurSelectPos == posotion) {
                    mCurSelectPos = -1;
                } else {
                    mCurSelectPos = posotion;
                }

                // Enables finish on a tap when it was disabled and disables it when the tap clears
                // the choice. Example: button disabled, tap row 2 gives position 2 and enables it;
                // tapping row 2 again gives -1 and disables it.
                if (type == 1) {
                    if (!btn_finish.isEnabled()) {
                        btn_finish.setEnabled(true);
                    } else if (mCurSelectPos == -1) {
                        btn_finish.setEnabled(false);
                    }
                }

                // Redraws the rows so the adapter repaints every check mark from mCurSelectPos.
                if (type == 1) {
                    courseAdapter.notifyDataSetChanged();
                } else {
                    memberAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void treatClickEvent(int id) {
        super.treatClickEvent(id);
        switch (id) {
            case R.id.btn_finish:
                Intent intent = new Intent();
                // With nothing selected the result is still RESULT_OK, but it carries no extra.
                if (mCurSelectPos != -1) {
                    if (type == 1) {
                        intent.putExtra("course", teamList.get(mCurSelectPos));
                    } else {
                        intent.putExtra("student", memberList.get(mCurSelectPos));
                    }

                }
                setResult(RESULT_OK, intent);
            // There is no break above, so finish falls through here and both buttons close the
            // screen with the exit animation.
            case R.id.btn_back:
                this.finish();
                RopUtils.showOutAnim(StudentSelectActivity.this);
                break;
        }
    }

    @Override
    public void onSuccess(Object obj, int reqType) {
        super.onSuccess(obj, reqType);
        // Failed responses stop here, leaving the lists and the selection untouched.
        if (isFail(obj)) {
            return;
        }

        if (reqType == 10024) {
            MemberListResp entity = (MemberListResp) obj;
            memberList = entity.memberList;
            // Type 0 greys out earlier picks; the other member types preselect the student that
            // was passed in.
            if (type == 0) {
                calUnSelectableMembers();
            } else {
                calSelectableMembers();
            }
            // The selection state is computed before the data is handed over, so the first draw
            // already shows the marks.
            memberAdapter.setData(memberList);
        } else if (10109 == reqType) {
            SyncCourseResp resp = (SyncCourseResp) obj;
            // An empty course list leaves teamList unset and shows the notice both inline and as a
            // toast.
            if (resp.teamList.size() == 0) {
                tv_content.setText("您要先有学员才能使用日记模板哦，请先去班级管理中添加学员吧。");
                tv_content.setVisibility(View.VISIBLE);
                showToast("您要先有学员才能使用日记模板哦，请先去班级管理中添加学员吧。");
            } else {
                teamList = resp.teamList;
                calSelectableCourse();
                courseAdapter.setData(teamList);
            }
        }
    }

    /**
     * Draws member rows with an avatar, a name and a check-mark image, reusing recycled rows
     * through ViewHolder tags.
     */
    class ListMemberAdapter extends BaseListAdapter<SimpleMemberEntity> {

        public ListMemberAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder item = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_student_select, parent, false);
                item = new ViewHolder();
                item.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                item.iv_user = (CircleImageView) convertView.findViewById(R.id.iv_user);
                item.cb = (ImageView) convertView.findViewById(R.id.cb);
                convertView.setTag(item);
            } else {
                item = (ViewHolder) convertView.getTag();
            }

            SimpleMemberEntity entity = (SimpleMemberEntity) getItem(position);
            // The states are tested in order, so a greyed row never shows as selected. Every
            // branch sets an image because a recycled row still holds its previous one.
            if (mUnselectableList != null && mUnselectableList.contains(position)) {
                item.cb.setImageResource(R.drawable.contact_selected2);
            } else if (mCurSelectPos == position) {
                item.cb.setImageResource(R.drawable.contact_selected);
            } else {
                item.cb.setImageResource(R.drawable.contact_unselect);
            }

            item.iv_user.setVisibility(View.VISIBLE);
            // Loads the avatar from entity.avatarUrl, passing the default avatar drawable along
            // with the URL.
            BaseImageLoader
                .setUrlDrawable(item.iv_user, entity.avatarUrl,
                    getResources().getDrawable(R.drawable.default_avatar));


            item.tv_name.setText(entity.memberName);

            return convertView;
        }

        public class ViewHolder {

            TextView tv_name;
            CircleImageView iv_user;
            ImageView cb;
            TextView tv_prompt_gray;
        }

    }

    /**
     * Draws course rows using the same row layout as members, without binding the avatar.
     */
    class ListCourseAdapter extends BaseListAdapter<SimpleCourseEntity> {

        public ListCourseAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder item = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_student_select, parent, false);
                item = new ViewHolder();
                item.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                item.cb = (ImageView) convertView.findViewById(R.id.cb);
                item.tv_prompt_gray = (TextView) convertView.findViewById(R.id.tv_prompt_gray);
                convertView.setTag(item);
            } else {
                item = (ViewHolder) convertView.getTag();
            }

            SimpleCourseEntity entity = (SimpleCourseEntity) getItem(position);
            item.tv_name.setText(entity.name);
            // Courses of type 1 show their organName in the grey line; the others hide it, which
            // also hides text left behind by a recycled row.
            if(entity.type == 1){
                item.tv_prompt_gray.setText(entity.organName);
                item.tv_prompt_gray.setVisibility(View.VISIBLE);
            }else{
                item.tv_prompt_gray.setVisibility(View.GONE);
            }
            if (mCurSelectPos == position) {
                item.cb.setImageResource(R.drawable.contact_selected);
            } else {
                item.cb.setImageResource(R.drawable.contact_unselect);
            }

            return convertView;
        }

        class ViewHolder {

            TextView tv_name;
            CircleImageView iv_user;
            ImageView cb;
            TextView tv_prompt_gray;
        }

    }
}
