/*
 * Shows the third step of a diary editor as one list: a header with two award picks, a row that
 * opens student selection, and one editable comment row for each chosen student. All data lives in
 * the host activity's spartaDiary, which this fragment reads and writes directly, so the host must
 * be a SpartaDiaryActivity. Taps on the header images or the select row start
 * StudentSelectActivity for a result. onActivityResult stores the returned student and refreshes
 * the list or the header views. Deleting a comment goes through a confirmation popup whose answer
 * comes back to onTreatClick.
 */
package com.garremex.checkin.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridatra.base.BaseImageLoader;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.SpartaDiaryActivity;
import com.garremex.checkin.activity.StudentSelectActivity;
import com.garremex.checkin.common.StatisticKey;
import com.garremex.checkin.model.diary.pro.SpartaDiaryReviewEntity;
import com.garremex.checkin.model.trainee.SimpleMemberEntity;
import com.garremex.checkin.view.BasePopupWindow;
import com.garremex.checkin.view.CircleImageView;

import java.util.ArrayList;

public class SpartaThirdFragment extends ZQBaseFragment implements BasePopupWindow.PopTreatClick {
    /**
     * Request codes for StudentSelectActivity; onActivityResult uses them to decide which diary
     * field receives the returned student.
     */
    public static final int SPECIAL_STUDENT = 1001;
    public static final int MVP = 1002;
    public static final int FAST = 1003;
    /**
     * Popup id passed to BasePopupWindow.getWindow and checked in onTreatClick to recognise the
     * delete confirmation.
     */
    private static final int DELETE = 1;
    SpartaDiaryActivity mAct;
    private RecyclerView lv;
    private ImageView iv_progress_fast, iv_mvp;
    private TextView tv_progress_fast, tv_mvp;
    /**
     * Editor of the comment row bound at list index 0, set in ReViewHolder.setData; it stays null
     * until such a row is bound, which hideKeyboard checks for.
     */
    public EditText et;
    /**
     * Entity chosen for deletion, held while the confirmation popup is open and removed from the
     * list when the user confirms.
     */
    private SpartaDiaryReviewEntity deleteEntity;
    private RecyclerAdapter adapter;
    private Handler mHandler = new Handler();
    private BasePopupWindow window;
    /**
     * Hides the keyboard on any touch of the list and returns false, so the touch is not consumed
     * and scrolling still works.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View arg0, MotionEvent event) {
            hideKeyboard();
            return false;
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This cast fails with ClassCastException for any other host; every later access to
        // spartaDiary, hideKeyboard and layout_title_bar goes through this reference.
        mAct = (SpartaDiaryActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_sparta_third, null);
        initView(v);
        return v;
    }

    private void initView(View v) {
        lv = (RecyclerView) v.findViewById(R.id.lv);
        initAdapter();
    }

    /**
     * The adapter reads commentMemberList on every count and bind, so the list is created here
     * when the diary has none, before the adapter is attached.
     */
    private void initAdapter() {
        adapter = new RecyclerAdapter();
        if (null == mAct.spartaDiary.commentMemberList) {
            mAct.spartaDiary.commentMemberList = new ArrayList<SpartaDiaryReviewEntity>();
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(mAct);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        lv.setLayoutManager(layoutManager);
        lv.setAdapter(adapter);
        lv.setOnTouchListener(onTouchListener);
    }

    /**
     * 打开学员选择页面的点击监听器
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Builds the selection request from the clicked view's id; an id outside the three
            // cases keeps request code 0 and adds no type extra, though teamId is still added.
            Intent intent = new Intent();
            intent.setClass(getActivity(), StudentSelectActivity.class);
            int requestCode = 0;
            switch (v.getId()) {
                case R.id.rl:
                    // 选择特殊点评学员
                    onEvent(StatisticKey.EVENT_DIARY_PRO_CLASS_STUDENT_ADD);
                    intent.putExtra("type", 0);
                    // Passes the members that already hold a comment so the selection page can
                    // mark them; the list is rebuilt from commentMemberList on each click.
                    ArrayList<SimpleMemberEntity> memberList = new ArrayList<SimpleMemberEntity>();
                    for (SpartaDiaryReviewEntity entity : mAct.spartaDiary.commentMemberList) {
                        memberList.add(entity.member);
                    }
                    intent.putExtra("hasSelect", memberList);
                    requestCode = SPECIAL_STUDENT;
                    break;
                case R.id.iv_mvp:
                    intent.putExtra("type", 2);
                    // The current pick, possibly null, goes along as "student" so the selection
                    // page can show it.
                    intent.putExtra("student", mAct.spartaDiary.bestMember);
                    requestCode = MVP;
                    break;
                case R.id.iv_progress_fast:
                    intent.putExtra("type", 3);
                    intent.putExtra("student", mAct.spartaDiary.progressMember);
                    requestCode = FAST;
                    break;
            }
            // teamId is sent with every request, so spartaDiary.team must already be set when any
            // of these views is tapped.
            intent.putExtra("teamId", mAct.spartaDiary.team.teamId);
            startActivityForResult(intent, requestCode);
        }
    };

    /**
     * Position 0 is the award header, position 1 the select row, and each later position p shows
     * commentMemberList entry p - 2, so the item count is the list size plus two.
     */
    class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int HEADER_TOP = 0;
        private static final int HEADER_BOTTOM = 1;
        private static final int DATA = 2;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            RecyclerView.ViewHolder holder = null;
            switch (i) {
                case HEADER_TOP:
                    // Both header views are inflated once and cached, so any later holder for the
                    // same type wraps the same view instance.
                    if(headView==null)
                        headView = LayoutInflater.from(mAct).inflate(R.layout.header_sparta_third_top, viewGroup, false);
                    holder = new HeadViewHolder(headView);
                    break;
                case HEADER_BOTTOM:
                    if(reSelectView==null)
                        reSelectView = LayoutInflater.from(mAct).inflate(R.layout.header_sparta_third_bottom, viewGroup, false);
                    holder = new ReSelectViewHolder(reSelectView);
                    break;
                case DATA:
                    View reView = LayoutInflater.from(mAct).inflate(R.layout.item_sparta_review, viewGroup, false);
                    holder = new ReViewHolder(reView);
                    break;
            }
            return holder;
        }

        /**
         * Row styles passed to ReViewHolder.setData, whose switch matches them by the literal
         * values 1 and 2.
         */
        private static final int BOTTOM=2;
        private static final int CENTER =1;
        private View headView,reSelectView;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            if (viewHolder instanceof HeadViewHolder) {
                ((HeadViewHolder) viewHolder).setData(mAct.spartaDiary.bestMember, mAct.spartaDiary.progressMember);
            } else if (viewHolder instanceof ReSelectViewHolder) {
                ((ReSelectViewHolder) viewHolder).setData();
            } else if (viewHolder instanceof ReViewHolder) {
                int tyep = CENTER;
                // Example: with three comments, positions 2 to 4 map to indexes 0 to 2, and
                // position 4 gets the bottom style because index 2 equals size minus one; the
                // others get the center style.
                if((i-2)==mAct.spartaDiary.commentMemberList.size()-1)
                    tyep = BOTTOM;
                ReViewHolder re = (ReViewHolder) viewHolder;
                re.setData(mAct.spartaDiary.commentMemberList.get(i - 2), tyep, i - 2);
            }
        }

        @Override
        public int getItemCount() {
            return mAct.spartaDiary.commentMemberList.size() + 2;
        }


        @Override
        public int getItemViewType(int position) {
            if (position == 0)
                return HEADER_TOP;
            if (position == 1)
                return HEADER_BOTTOM;
            return DATA;
        }

        class HeadViewHolder extends RecyclerView.ViewHolder{
            public HeadViewHolder(View itemView) {
                super(itemView);
                // Stores the header views in fragment fields so onActivityResult can update an
                // award pick without rebinding the list.
                iv_mvp = (ImageView) itemView.findViewById(R.id.iv_mvp);
                iv_progress_fast = (ImageView) itemView.findViewById(R.id.iv_progress_fast);
                tv_mvp = (TextView) itemView.findViewById(R.id.tv_mvp);
                tv_progress_fast = (TextView) itemView.findViewById(R.id.tv_progress_fast);
                iv_mvp.setOnClickListener(listener);
                iv_progress_fast.setOnClickListener(listener);
            }

            public void setData(SimpleMemberEntity bestMember, SimpleMemberEntity progressMember){
                Drawable icon = getResources().getDrawable(R.drawable.default_avatar);
                // A missing pick is swapped for an empty entity so the name checks below need no
                // separate null branch.
                if (null == progressMember)
                    progressMember = new SimpleMemberEntity();
                if (null == bestMember)
                    bestMember = new SimpleMemberEntity();

                // 进步最快和全场最佳
                if (null != progressMember.memberName && !"".equals(progressMember.memberName)) {
                    BaseImageLoader.setUrlDrawable(iv_progress_fast, progressMember.avatarUrl, icon);
                    tv_progress_fast.setText(progressMember.memberName);
                } else {
                    tv_progress_fast.setText("进步最快");
                }
                if (null != bestMember.memberName && !"".equals(bestMember.memberName)) {
                    BaseImageLoader.setUrlDrawable(iv_mvp, bestMember.avatarUrl, icon);
                    tv_mvp.setText(bestMember.memberName);
                } else {
                    tv_mvp.setText("全场最佳");
                }
            }
        }

        class ReSelectViewHolder extends RecyclerView.ViewHolder{
            private RelativeLayout rl;
            public ReSelectViewHolder(View itemView) {
                super(itemView);
                rl = (RelativeLayout) itemView.findViewById(R.id.rl);
            }

            public void setData(){
                // With comments present the row takes a top-border background so it joins the
                // comment rows below it; with none it takes a full border.
                if (mAct.spartaDiary.commentMemberList.size() != 0)
                    rl.setBackgroundResource(R.drawable.border_simple_top);
                else
                    rl.setBackgroundResource(R.drawable.border);
                // The select row opens the selection page with type 0 and request code
                // SPECIAL_STUDENT.
                rl.setOnClickListener(listener);
            }
        }

        class ReViewHolder extends RecyclerView.ViewHolder{
            private LinearLayout ll;
            private EditText et_review;
            private TextView tv_review_name;
            private ImageView iv_delete;
            private CircleImageView user_iv;
            private TextWatcher watcher;

            public ReViewHolder(View itemView) {
                super(itemView);
                ll = (LinearLayout) itemView.findViewById(R.id.ll);
                et_review = (EditText) itemView.findViewById(R.id.et_review);
                // Every comment field shares keyListener, so the Next action hides the keyboard
                // and is consumed.
                et_review.setOnEditorActionListener(keyListener);
                tv_review_name = (TextView) itemView.findViewById(R.id.tv_review_name);
                iv_delete = (ImageView) itemView.findViewById(R.id.iv_delete);
                user_iv = (CircleImageView) itemView.findViewById(R.id.user_iv);
            }

            /**
             * position is the index in commentMemberList, not the adapter position; the watcher
             * and the et assignment both rely on it.
             */
            public void setData(final SpartaDiaryReviewEntity entity, int type, final int position){
                switch(type){
                    case 1:
                        ll.setBackgroundResource(R.drawable.border_simple_center);
                        break;
                    case 2:
                        ll.setBackgroundResource(R.drawable.border_simple_bottom);
                        break;
                }
                // Index 0 holds the most recently added student, so et ends up as that row's
                // editor, which showKeyboardByMenu focuses.
                if (position == 0) {
                    et = et_review;
                }
                tv_review_name.setText("@" + entity.member.memberName);
                // 复用的视图先移除上次绑定的监听, 避免写入其他位置的点评
                if (watcher != null)
                    et_review.removeTextChangedListener(watcher);
                // The text is loaded before the new watcher is attached, so filling the field does
                // not write back into the entity.
                et_review.setText(entity.comment);
                watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Stores the trimmed text, so the saved comment can differ from what the
                        // field shows; the captured position must still be a valid index when
                        // typing happens.
                        mAct.spartaDiary.commentMemberList.get(position).comment = s.toString().trim();
                    }

                    @Override
                    public void afterTextChanged(Editable et_review) {

                    }
                };
                et_review.addTextChangedListener(watcher);
                BaseImageLoader.setUrlDrawable(user_iv, entity.member.avatarUrl, getResources()
                        .getDrawable(R.drawable.default_avatar));
                // 删除某一个点评
                iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's entity is kept rather than its index, so onTreatClick removes
                        // it by equality after confirmation.
                        deleteEntity = entity;
                        mAct.hideKeyboard(et);
                        mAct.hideKeyboard(et_review);
                        // The popup answers through onTreatClick with DELETE as its id, because
                        // this fragment is registered as its click handler.
                        window = BasePopupWindow.getWindow(mAct, DELETE, R.array.pop_trate_drawable2, "确认删除点评?");
                        window.setPopTreatClick(SpartaThirdFragment.this);
                        window.showAtLocation(mAct.layout_title_bar, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result changes anything; for MVP and FAST a null student clears the
        // pick and resets the header to its add icon and default label.
        if (resultCode == Activity.RESULT_OK) {
            SimpleMemberEntity entity = (SimpleMemberEntity) data.getSerializableExtra("student");
            switch (requestCode) {
                case SPECIAL_STUDENT:
                    // A missing student adds nothing; a chosen one gets a fresh review entity with
                    // no comment, placed at index 0 so it shows as the first comment row before
                    // the keyboard is opened for it.
                    if(entity==null)
                        return;
                    SpartaDiaryReviewEntity spartaDiaryReviewEntity = new SpartaDiaryReviewEntity();
                    spartaDiaryReviewEntity.member = entity;
                    mAct.spartaDiary.commentMemberList.add(0, spartaDiaryReviewEntity);
                    adapter.notifyDataSetChanged();
                    showKeyboardByMenu();
                    break;
                case MVP:
                    mAct.spartaDiary.bestMember = entity;
                    // The header views are updated directly here rather than through a list
                    // rebind.
                    if (entity == null || "".equals(entity.memberName)) {
                        iv_mvp.setImageResource(R.drawable.add2);
                        tv_mvp.setText("全场最佳");
                    } else {
                        tv_mvp.setText(entity.memberName);
                        BaseImageLoader.setUrlDrawable(iv_mvp, entity.avatarUrl, getResources().getDrawable(
                                R.drawable.default_avatar));
                    }
                    break;
                case FAST:
                    mAct.spartaDiary.progressMember = entity;
                    if (entity == null || "".equals(entity.memberName)) {
                        iv_progress_fast.setImageResource(R.drawable.add2);
                        tv_progress_fast.setText("进步最快");
                    } else {
                        BaseImageLoader.setUrlDrawable(iv_progress_fast, entity.avatarUrl, getResources().getDrawable(
                                R.drawable.default_avatar));
                        tv_progress_fast.setText(entity.memberName);
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Treats the Next action as done: it hides the keyboard and returns true to consume the event,
     * while other actions return false and keep their default handling.
     */
    TextView.OnEditorActionListener keyListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView et_review, int arg1, KeyEvent arg2) {
            boolean isFinish = false;
            if (arg1 == EditorInfo.IME_ACTION_NEXT) {
                isFinish = true;
                hideKeyboard();
            }
            return isFinish;

        }
    };

    private void showKeyboardByMenu() {
        // The 300 ms delay gives the list time to rebind after notifyDataSetChanged so that et
        // points at the newly added first row; the runnable relies on et having been set by a bind
        // before it runs.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                et.requestFocus();
                et.setFocusable(true);
                ((InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);
    }

    @Override
    public void onTreatClick(int id, int clickId) {
        switch (id) {
            case DELETE:
                // 确认删除点评
                switch (clickId) {
                    // Click id 11 closes the popup through miss and returns early, so the entity
                    // stays in the list and the dismiss below is skipped.
                    case 11:
                        window.miss();
                        return;
                    // Click id 12 removes the recorded entity and refreshes all rows, which
                    // recomputes the index mapping and the row styles.
                    case 12:
                        mAct.spartaDiary.commentMemberList.remove(deleteEntity);
                        adapter.notifyDataSetChanged();
                        break;
                }
                // Any other click id on the delete popup only dismisses it.
                window.dismiss();
                break;
        }
    }

    /**
     * Hides the keyboard through the first comment row's editor and does nothing until such a row
     * has been bound.
     */
    public void hideKeyboard() {
        if (et != null) {
            mAct.hideKeyboard(et);
        }
    }
}
