/*
 * First step of a diary editor hosted by SpartaDiaryActivity, writing straight into the activity's
 * shared spartaDiary object. Sport name and address are copied on every keystroke, the class comes
 * back from StudentSelectActivity, and a check-in record is picked from a list. Once a class is
 * set, init(true) enables the other inputs and loadHistory requests that class's check-in records
 * (tag 10031). The record row stays disabled until the reply arrives, and its times feed the
 * picker. Choosing a different class clears every selection tied to the old one.
 */
package com.garremex.checkin.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridatra.net.http.PanResponseHandler;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.SpartaDiaryActivity;
import com.garremex.checkin.activity.StudentSelectActivity;
import com.garremex.checkin.common.DateUtil;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.model.team.CheckHistoryEntity;
import com.garremex.checkin.model.team.CheckHistoryResp;
import com.garremex.checkin.model.team.SimpleCourseEntity;
import com.garremex.checkin.view.BankTagPickDialog;

import java.util.ArrayList;

public class SpartaFirstFragment extends ZQBaseFragment {

	SpartaDiaryActivity mAct;
	private EditText et_space,et_sport;
	private TextView tv_class, tv_student, tv_student_title, tv_space, tv_sport;
	private RelativeLayout rl_class, rl_student;
	
	/**
	 * Filled by the 10031 reply; its entries are index-aligned with data, so a picker index
	 * selects the matching record.
	 */
	private ArrayList<CheckHistoryEntity> memberList;
	/**
	 * 学生列表学生打卡时间
	 */
	private ArrayList<String> data;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAct = (SpartaDiaryActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_sparta_first, null);
		initView(v);
		return v;
	}

	private void initView(View v) {
		tv_class = (TextView) v.findViewById(R.id.tv_class);
		rl_class = (RelativeLayout) v.findViewById(R.id.rl_class);
		tv_student = (TextView) v.findViewById(R.id.tv_student);
		rl_student = (RelativeLayout) v.findViewById(R.id.rl_student);

		et_sport = (EditText) v.findViewById(R.id.et_sport);
		et_sport.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Stores the trimmed text on every change, so the shared diary always holds the
				// latest value without a save step.
				mAct.spartaDiary.sportName = s.toString().trim();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				
			}
		});
		et_space = (EditText) v.findViewById(R.id.et_space);
		et_space.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mAct.spartaDiary.address = s.toString().trim();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				
			}
		});
		
		tv_space = (TextView) v.findViewById(R.id.tv_space);
		tv_student_title = (TextView) v.findViewById(R.id.tv_student_title);
		tv_sport = (TextView) v.findViewById(R.id.tv_sport);
		setOnClickListener(v, R.id.rl_class);
		setOnClickListener(v, R.id.rl_student);
		
		// When a class is already set, init(true) first enables the record row and the next line
		// disables it again. The order matters: the row must stay off until loadHistory's reply
		// fills data.
		if(mAct.spartaDiary.team != null){
			tv_class.setText(mAct.spartaDiary.team.name);
			init(true);
			rl_student.setEnabled(false);
			loadHistory();
		}else{
			init(false);
		}
		
		// setText fires the watchers above, so the restored text is written back to the diary
		// trimmed.
		if(mAct.spartaDiary.address != null){
			et_space.setText(mAct.spartaDiary.address);
		}
		if(mAct.spartaDiary.sportName != null){
			et_sport.setText(mAct.spartaDiary.sportName);
		}
		// Formats the saved check-in time only when it is non-null and non-empty; otherwise the
		// field keeps the layout's text.
		if(mAct.spartaDiary.teamCheck != null && mAct.spartaDiary.teamCheck.createTime != null && !"".equals(mAct.spartaDiary.teamCheck.createTime)){
			tv_student.setText(DateUtil.formatDate(mAct.spartaDiary.teamCheck.createTime, DateUtil.DateFormat.MMDD_HHMM));
		}
	}

	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		switch (id) {
		case R.id.rl_class:
			toSelectCourse();
			break;
		case R.id.rl_student:
			BankTagPickDialog mTimePick = new BankTagPickDialog(mAct,new BankTagPickDialog.DetailTagPickedListener() {
				
				@Override
				public void timePicked(int index) {
					// memberList and data are built together in onSuccess, so the same index gives
					// both the record and its time.
					mAct.spartaDiary.teamCheck = memberList.get(index);
					tv_student.setText(DateUtil.formatDate(data.get(index), DateUtil.DateFormat.MMDD_HHMM));
				}
			});
			// data is assigned only by the 10031 reply, which is also what enables this row. An
			// empty history shows a toast instead of the picker.
			if(data.size() != 0){
				mTimePick.setData(data);
				mTimePick.goShow();
				// With exactly one record, that record is preselected after the picker is shown.
				if(data.size() == 1){
					mTimePick.setSelect(0);
				}
			}else{
				showToast("该班级没有考勤记录哦。");
			}
			break;

		default:
			break;
		}
	}

	private void toSelectCourse() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), StudentSelectActivity.class);
		intent.putExtra("type", 1);
		// Passes the current class so the selection screen can start from it; the result returns
		// to onActivityResult with code 10.
		intent.putExtra("course", mAct.spartaDiary.team);
		startActivityForResult(intent, 10);
		RopUtils.showInAnim(mAct);
	}

	@Override
	public void onSuccess(Object obj, int reqType) {
		// Only the check-in history reply is handled; other tags and failed replies are ignored.
		if (!isFail(obj)) {
			if(reqType == 10031){
				CheckHistoryResp entity = (CheckHistoryResp) obj;
				memberList = entity.memberList;
				rl_student.setEnabled(true);
				data = new ArrayList<String>();
				for (CheckHistoryEntity e : entity.memberList) {
					data.add(e.createTime);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK, so cancelled selections do nothing, not even the super call.
		if(resultCode == -1){
			switch (requestCode) {
			case 10:
				SimpleCourseEntity team = (SimpleCourseEntity) data.getSerializableExtra("course");
				if(team != null){
					// Classes are compared by name. Picking the class already set returns early,
					// keeping the chosen record, members and comments, with no reload.
					if(mAct.spartaDiary.team != null && team.name.equals(mAct.spartaDiary.team.name)){
						return;
					}
					mAct.spartaDiary.team = team;
					// These selections belonged to the old class and are cleared before its
					// history is replaced.
					mAct.spartaDiary.teamCheck = null;
					mAct.spartaDiary.bestMember = null;
					mAct.spartaDiary.progressMember = null;
					mAct.spartaDiary.commentMemberList = null;
					tv_student.setText("");
					tv_class.setText(mAct.spartaDiary.team.name);
					init(true);
					rl_student.setEnabled(false);
					loadHistory();
				}else{
					init(false);
				}
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * true gives the class row a plain border and enables every other input and the activity
	 * title; false gives it a blue border and disables them all.
	 */
	private void init(boolean b) {
		if (b) {
			rl_class.setBackgroundResource(R.drawable.border);
		} else {
			rl_class.setBackgroundResource(R.drawable.border_blue);
		}
		mAct.changeTitleEnabled(b);
		et_space.setEnabled(b);
		et_sport.setEnabled(b);
		rl_student.setEnabled(b);
		tv_student_title.setEnabled(b);
		tv_space.setEnabled(b);
		tv_sport.setEnabled(b);
	}
	
	private void loadHistory() {
		initParam();
		mParams.put("coachId", mAct.mApp.getCoachId());
		mParams.put("sessionId", mAct.mApp.getSession());
		mParams.put("teamId", mAct.spartaDiary.team.teamId);
		mParams.put("pageNumber", 1);
		// Asks for page 1 with size 1000, so at most 1000 records reach the picker. The method
		// requires spartaDiary.team to be set.
		mParams.put("pageSize", 1000);
		mAct.sendRequest(new PanResponseHandler(this, 10031), mParams, false);
	}

	/**
	 * The null checks cover calls made before onCreateView has created the fields.
	 */
	public void hideKeyboard() {
		if(et_space != null){
			mAct.hideKeyboard(et_space);
		}
		if(et_sport != null){
			mAct.hideKeyboard(et_sport);
		}
	}

}
