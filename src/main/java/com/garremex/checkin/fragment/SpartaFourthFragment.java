/*
 * Last step of the diary editor. Its field writes the comment into the activity's shared
 * spartaDiary, and its preview button submits the whole diary. A diary with diaryProId 0 is
 * created with request 10108; otherwise it is updated with 10110, which carries its id and the
 * edit process list. On success the returned url, and the new id after a create, are stored and
 * the activity uploads images with the returned keys and token. A failed reply closes the progress
 * dialog and re-enables the button.
 */
package com.garremex.checkin.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pridatra.net.http.PanResponseHandler;
import com.garremex.checkin.CheckInApp;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.SpartaDiaryActivity;
import com.garremex.checkin.common.StatisticKey;
import com.garremex.checkin.model.diary.pro.SpartaDiaryResp;

public class SpartaFourthFragment extends ZQBaseFragment {

	SpartaDiaryActivity mAct;
	protected AlertDialog dialog;
	private EditText et;
	CheckInApp mApp;
	private View btn_preview;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAct = (SpartaDiaryActivity) activity;
		mApp = mAct.mApp;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_sparta_fourth, null);
		initView(v);
		return v;
	}

	private void initView(View v) {
		setOnClickListener(v, R.id.btn_preview);
		btn_preview = v.findViewById(R.id.btn_preview);
		btn_preview.setEnabled(true);
		et = (EditText) v.findViewById(R.id.et);
		et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mAct.spartaDiary.comment = s.toString().trim();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				
			}
		});
		
		if(mAct.spartaDiary.comment != null){
			et.setText(mAct.spartaDiary.comment);
		}
	}

	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		switch (id) {
		case R.id.btn_preview:
			// Disabled to block repeat submits while a request is pending; only the failure branch
			// of onSuccess re-enables it.
			btn_preview.setEnabled(false);
			onEvent(StatisticKey.EVENT_DIARY_PRO_PREVIEW);
			mAct.spartaDiary.comment = et.getText().toString().trim();
			// A non-zero id means the diary was already created, since a 10108 reply stores it.
			// For example, the first tap sends 10108, and if the reply id is 57, later taps send
			// 10110 with 57.
			if(mAct.spartaDiary.diaryProId != 0){
				editSparta();
			}else{
				uploadSparta();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Callers must run initParam first, and spartaDiary.team must be set. The progress and best
	 * member ids are added only when chosen, and a chosen check-in supplies both its id and its
	 * time as diaryTime.
	 */
	private void putData() {
		mAct.save_type = 1;
		mParams.put("v", "1.4.0");
		mParams.put("coachId", mApp.getCoachId());
		mParams.put("longitude", new StringBuilder().append(mApp.getLongitude())
				.toString());
		mParams.put("latitude",
				new StringBuilder().append(mApp.getLatitude()).toString());
		mParams.put("teamId", mAct.spartaDiary.team.teamId);
		mParams.put("comment", mAct.spartaDiary.comment);
		mParams.put("address", mAct.spartaDiary.address);
		if (mAct.spartaDiary.progressMember != null) {
			mParams.put("progressMemberId", mAct.spartaDiary.progressMember.memberId);
		}
		if (mAct.spartaDiary.bestMember != null) {
			mParams.put("bestMemberId", mAct.spartaDiary.bestMember.memberId);
		}
		mParams.put("sportName", mAct.spartaDiary.sportName);
		mParams.put("saveType", 2);
		if (mAct.spartaDiary.teamCheck != null) {
			mParams.put("teamCheckId", mAct.spartaDiary.teamCheck.teamCheckId);
			mParams.put("diaryTime", mAct.spartaDiary.teamCheck.createTime);
		}
		mParams.put("commentMemberList", mAct.getCommentMember());
	}

	private void editSparta() {
		initParam();
		mAct.initDialog();
		putData();
		mParams.put("processList", mAct.getEditProcessList());
		mParams.put("diaryProId", mAct.spartaDiary.diaryProId);
		mAct.sendRequest(new PanResponseHandler(this,
				10110), mParams, false);
	}

	private void uploadSparta() {
		initParam();
		mAct.initDialog();
		putData();
		mParams.put("processList", mAct.getProcessList());
		mAct.sendRequest(new PanResponseHandler(this,
				10108), mParams, false);
	}

	/**
	 * Only the two submit tags are handled. A 10108 reply also stores diaryProId, so the next
	 * preview goes the edit path.
	 */
	@Override
	public void onSuccess(Object obj, int reqType) {
		if (!isFail(obj)) {
			if (reqType == 10108) {
				SpartaDiaryResp resp = (SpartaDiaryResp) obj;
				mAct.spartaDiary.diaryProId = resp.diaryProId;
				mAct.spartaDiary.spartaUrl = resp.spartaUrl;
				mAct.upLoadPic(resp.keys, resp.uptoken,reqType);
			} else if (reqType == 10110) {
				SpartaDiaryResp resp = (SpartaDiaryResp) obj;
				mAct.spartaDiary.spartaUrl = resp.spartaUrl;
				mAct.upLoadPic(resp.keys, resp.uptoken,reqType);
			}
		}else{
			mAct.cancelDialog();
			btn_preview.setEnabled(true);
		}
	}

	public void hideKeyboard() {
		if(et != null){
			mAct.hideKeyboard(et);
		}
	}

	/**
	 * Must be called after the view exists. Clearing fires the watcher, which sets the diary
	 * comment to an empty string.
	 */
	public void clearEditText() {
		et.getText().clear();
	}
}
