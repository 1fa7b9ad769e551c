/*
 * Shows a list of courses with a header row for creating a new one, and runs create, rename and
 * delete either as server requests or as local database changes, depending on whether the network
 * is available. onResume calls loadTraineeCourses. The load response (request code 10020) attaches
 * the header once, replaces mList and refreshes the inner MyListAdapter; with no network, the
 * current mList is simply shown again. Create, rename and edit state live in mCourseCreating,
 * mRenaming and the adapter's isEdit, editPosition and editEnabled flags, which the touch
 * listener, popup callbacks, finishClick and cancelClick all read and reset. Write requests fill
 * mParams after initParam and report back through the two onSuccess overloads, keyed by request
 * code.
 */
package com.garremex.checkin.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridatra.base.BaseListAdapter;
import com.pridatra.common.ILog;
import com.pridatra.net.http.PanResponseHandler;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.CourseDetailActivity;
import com.garremex.checkin.activity.HomeActivity;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.common.StatisticKey;
import com.garremex.checkin.model.team.SimpleCourseEntity;
import com.garremex.checkin.model.team.SimpleResp;
import com.garremex.checkin.model.team.SimpleTeamResp;
import com.garremex.checkin.model.team.SyncCourseResp;
import com.garremex.checkin.view.BasePopupWindow;
import com.garremex.db.GarremexDBAdapter;

import java.util.ArrayList;
import java.util.Random;

public class CourseListFragment  extends ZQBaseFragment implements BasePopupWindow.PopTreatClick {
    /**
     * Popup ids passed to BasePopupWindow.getWindow and matched against popId in onTreatClick;
     * showDelDialog passes the literal 1, which equals DELETE.
     */
    private static final int EDIT = 0;
    private static final int DELETE = 1;
	HomeActivity mAct;
	private MyListAdapter mAdapter;
	private EditText mCourseEt;
	private ListView mListView;
	/**
	 * Stays null until the first successful load. Row positions map to index position minus one,
	 * because the ListView header sits at position 0.
	 */
	protected ArrayList<SimpleCourseEntity> mList;
    /**
     * True while the header's EditText is shown for a new course name; cleared by
     * hideCourseCreatingLayout and by finishClick after a valid name.
     */
    private boolean mCourseCreating;
    /**
     * True from choosing rename in the edit popup until finishClick, cancelClick, a list touch or
     * the create button ends it.
     */
    private boolean mRenaming;
    private boolean mKeyBoard;
	private String mStrUserName;
	private LinearLayout mNoClassLayout;
	private ImageView mUserIv;
	private Button mAddCourseBtn;
	private BasePopupWindow menuWindow;
	private BasePopupWindow delWindow;
	private LinearLayout mCreateCourseBtn;
	/**
	 * Used only to delay showing the rename keyboard by 300 ms in showKeyboardByMenu.
	 */
	Handler mHandler = new Handler();
	
	public void setmCourseCreating(boolean mCourseCreating) {
		this.mCourseCreating = mCourseCreating;
	}

	public void setmRenaming(boolean mRenaming) {
		this.mRenaming = mRenaming;
	}

	public boolean ismCourseCreating() {
		return mCourseCreating;
	}

	public boolean ismRenaming() {
		return mRenaming;
	}
	
	  @Override
	    public void onAttach(Activity activity) {
	        super.onAttach(activity);
	        // The cast means this fragment can only attach to a HomeActivity; any other activity
	        // throws ClassCastException here.
	        mAct = (HomeActivity) activity;
	    }

	  @Override
		public void onResume() {
			// The list is reloaded every time the fragment resumes, not only on first display.
			loadTraineeCourses();

			super.onResume();
		}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The header is not added here but on the first load response in onSuccess, so mCourseEt
		// and mCreateCourseBtn stay null until then.
		View v = inflater.inflate(R.layout.layout_course_list, null);
		initView(v);
		return v;
	}
	
	private void initView(View v){
		mAddCourseBtn=(Button) v.findViewById(R.id.add_course);
		mListView=(ListView) v.findViewById(R.id.listview);
		mNoClassLayout=(LinearLayout) v.findViewById(R.id.no_class_layout);
        mUserIv=(ImageView) v.findViewById(R.id.user_iv);
        mAdapter = new MyListAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(itemClick);
        mListView.setOnTouchListener(touch);
        mAddCourseBtn.setOnClickListener(addCourseClickListener);
	}
	/**
	 * Reveals the list so the header's name field can be seen, hides the empty-state layout,
	 * enters creating mode and opens the keyboard on mCourseEt.
	 */
	View.OnClickListener addCourseClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mListView.setVisibility(View.VISIBLE);
			mNoClassLayout.setVisibility(View.GONE);
			changeCreateLayout(false);
			mCourseCreating=true;
			mCourseEt.requestFocus();
			mCourseEt.setFocusable(true);
			InputMethodManager imm = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mCourseEt, 0);
			onEvent(StatisticKey.EVENT_CLASSLIST_CREATE);
		}
	};
	/**
	 * A touch on the list while creating or renaming cancels that mode and returns true to consume
	 * the touch, so the same tap does not also open a course. When creating with zero courses, the
	 * empty-state layout is shown again.
	 */
	View.OnTouchListener touch=new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent e1) {
			boolean flag=false;
			if(mCourseCreating){
				if(mAdapter.getCount()==0){
					hideCourseCreatingLayout();
					mNoClassLayout.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}else{
					hideCourseCreatingLayout();
				}
				flag=true;
			}else if(mRenaming&&mAdapter.isEditEnabled()){
				changeRenameLayout(false);
				mRenaming=false;
				if(v==mListView){
	                mAdapter.setEdit(false);
	                mAdapter.setEditPosition(-1);
	                mAdapter.setEditEnabled(false);
                }
				mAdapter.notifyDataSetChanged();
				flag=true;
			}				
			return flag;
		}
	};
	/**
	 * Position 0 is the header, so row positions are shifted by one into mList; tapping position
	 * 3, for example, selects mList index 2. In edit mode, courses of type 1 are ignored, matching
	 * the not-editable icon the adapter shows for them. For other courses, editPosition is
	 * recorded, toEdit flips isEdit back to false and the edit popup opens. Outside edit mode, the
	 * course's ids, name and type are passed to CourseDetailActivity.
	 */
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position 0 is the list header
			if(position == 0){
				return ;
			}
			if(mAdapter.isEdit){
				if(mList.get(position - 1).type != 1){
					mAdapter.setEditPosition(position-1);
					toEdit();
					changeRenameLayout(false);
	                showEditDialog();
				}
            }else{
    			Intent i = new Intent(getActivity(), CourseDetailActivity.class);
    			i.putExtra("teamId", mList.get(position - 1).teamId);
    			i.putExtra("appteamId", mList.get(position - 1).appTeamId);
    			i.putExtra("name", mList.get(position - 1).name);
    			i.putExtra("type", mList.get(position - 1).type);
    			startActivity(i);
    			RopUtils.showInAnim(getActivity());
            }
		}
	};

	/**
	 * Clears all adapter edit state; setEditEnabled triggers the redraw, so no separate
	 * notifyDataSetChanged is needed.
	 */
	public void renameDone() {
		mAdapter.setEdit(false);
        mAdapter.setEditPosition(-1);
        mAdapter.setEditEnabled(false);
        }
	
	/**
	 * Toggles edit mode and redraws, so every visible row switches between its edit and normal
	 * layout.
	 */
	public void toEdit() {
		mAdapter.setEdit(!mAdapter.isEdit);
        mAdapter.notifyDataSetChanged();
	}

    /**
     * The EDIT popup is anchored to mCourseEt. onTreatClick receives index 1 for rename, 2 for
     * delete and 11 for a tap outside.
     */
    private void showEditDialog() {
        menuWindow = BasePopupWindow.getWindow(mAct, EDIT, R.array.pop_content_editinfo,
                R.array.pop_drawable_editinfo, R.array.pop_trate_drawable1, null, 0);
        menuWindow.setPopTreatClick(this);
        menuWindow.showAtLocation(mCourseEt, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        onEvent(StatisticKey.EVENT_CLASSLIST_EDIT);
    }
    
    /**
     * Delete confirmation popup; onTreatClick receives index 12 to confirm and 11 to dismiss.
     */
    private void showDelDialog() {
		delWindow = BasePopupWindow.getWindow(getActivity(), 1,
				R.array.pop_trate_drawable2, "确认删除班级？");
		delWindow.setPopTreatClick(this);
		delWindow.showAtLocation(mCourseEt, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
				0, 0);// 设置layout在PopupWindow中显示的位置
	}


	/**
	 * Inflates the list header holding the create button and the name EditText; this is the only
	 * place mCreateCourseBtn and mCourseEt are assigned.
	 */
	private View addHeader() {
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_home_list, null);
		setOnClickListener(header, R.id.create_course);
		this.mCreateCourseBtn=(LinearLayout) header.findViewById(R.id.create_course);
		mCourseEt=(EditText) header.findViewById(R.id.course_et);	
        header.findViewById(R.id.create_course).setOnClickListener(click);
        return header;
    }
	

	/**
	 * Pressing the create button while renaming ends the rename and edit mode instead of starting
	 * a new course.
	 */
	@Override
	public void treatClickEvent(int id) {
		switch (id) {
		case R.id.create_course:
			if( mRenaming ){
				changeRenameLayout(false);
                mRenaming=false;
                mAdapter.setEdit(false);
                mAdapter.notifyDataSetChanged();
			}else{
				changeCreateLayout(false);
			    mCourseCreating=true;
			    mCourseEt.requestFocus();
			    mCourseEt.setFocusable(true);
			    InputMethodManager imm = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.showSoftInput(mCourseEt, 0);
			}
		    onEvent(StatisticKey.EVENT_CLASSLIST_CREATE);
			break;
		}
	}
	/**
	 * Cancels whichever mode is active, with rename checked first. If creation is cancelled while
	 * the adapter is empty, the empty-state layout replaces the list.
	 */
	public void cancelClick() {
		onEvent(StatisticKey.EVENT_CLASSLIST_CANCEL);
		if(mRenaming){
			changeRenameLayout(false);
            mRenaming=false;
            mAdapter.notifyDataSetChanged();
		} else if (mCourseCreating) {
			if (mAdapter.getCount() == 0) {
				mNoClassLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}
			hideCourseCreatingLayout();
		}
	}
	/**
	 * Commits the active mode. For creation, an empty or blank name only shows a toast and keeps
	 * creating mode. Offline, a course with a random appTeamId is stored with treatCourse code 1,
	 * inserted at the top of mList and shown by loadTraineeCourses. Online, createTeam is sent and
	 * the list refreshes on a successful response. In both cases, the header returns to its button
	 * form at once.
	 */
	public void finishClick() {
		if(mCourseCreating){
			if(verifyTeam(mCourseEt.getText().toString())){

				if(!RopUtils.isNetEnabled(mAct)){
                    Random rand = new Random();
                    SimpleCourseEntity entity = new SimpleCourseEntity();
                    entity.appTeamId = rand.nextInt();
                    entity.name = mCourseEt.getText().toString();
                    GarremexDBAdapter.getDBAdapter().treatCourse(1, entity);

                    if(mList != null){
                        Log.v("HUPU","size111-->"+mList.size());
                        mList.add(0, entity);
                    }
                    loadTraineeCourses();
                }else{
                    createTeam();
                }
				changeCreateLayout(true);
				mCourseCreating=false;
			}
		}else if(mAdapter.editEnabled){
			String name=mAdapter.getCurEditText().getText().toString();
			ILog.d("name="+name);
			if(name.trim().equals("")){
				showToast("班级名称不能为空");
			}
			else{

                if(!RopUtils.isNetEnabled(mAct)){
                   mList.get(mAdapter.getEditPosition()).name= name;
                    GarremexDBAdapter.getDBAdapter().treatCourse(2, mList.get(mAdapter.getEditPosition()));
                    loadTraineeCourses();
                }else{
                    mList.get(mAdapter.getEditPosition()).name= name;
                    updateTeam(mList.get(mAdapter.getEditPosition()).teamId, name);
                }
			}
			renameDone();
			changeRenameLayout(false);
			mRenaming=false;
		}else if(mRenaming&&!mAdapter.editEnabled){
			changeRenameLayout(false);
			renameDone();
		}
		onEvent(StatisticKey.EVENT_CLASSLIST_FINISH);
	}
	/**
	 * Restores the header button, clears and hides the name field, hides the keyboard and leaves
	 * creating mode.
	 */
	public void hideCourseCreatingLayout(){
		changeCreateLayout(true);
		InputMethodManager imm = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mCourseEt.getWindowToken(), 0);
		mCourseCreating=false;
	}
	/**
	 * true restores the create button and clears the typed name; false shows the name field
	 * instead. The host activity is told either way.
	 */
	public void changeCreateLayout(boolean flag){
		if(flag){
			mCreateCourseBtn.setVisibility(View.VISIBLE);						
			mCourseEt.setText("");
			mCourseEt.setVisibility(View.GONE);
		}else{
			mCreateCourseBtn.setVisibility(View.GONE);
			mCourseEt.setVisibility(View.VISIBLE);
		}
		mAct.changeCreateLayout(flag);
	}
	
	/**
	 * true focuses mCourseEt and forces the keyboard open; false hides it. The host activity is
	 * then told which layout to show.
	 */
	private void changeRenameLayout(boolean flag){
		if(flag&&mCourseEt != null){
			mCourseEt.requestFocus();
	        InputMethodManager inputMethodManager=(InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
	        inputMethodManager.showSoftInput(mCourseEt, InputMethodManager.SHOW_FORCED);
		}else{
			InputMethodManager imm = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mCourseEt.getWindowToken(), 0);
		}
		mAct.changeRenameLayout(flag);
	}
	/**
	 * A null name returns false without a toast; an empty or whitespace-only name returns false
	 * and shows the empty-name toast.
	 */
	private boolean verifyTeam(String name){
		boolean flag=false;
		if(name!=null){
			if(name.trim().equals("")){
				showToast("班级名称不能为空");
			}else{
				flag=true;
			}
		}
		return flag;
	}
	
	   /**
	    * Offline, shows a network toast and rebinds the in-memory mList if it exists. Online, the
	    * host activity fetches the courses, and the result comes back to onSuccess as request code
	    * 10020.
	    */
	   private void loadTraineeCourses() {

           if(!RopUtils.isNetEnabled(mAct)){
               showToast("网络不可用");
               if(mList != null){
                   Log.v("HUPU","size222-->"+mList.size());
                   mAdapter.setData(mList);
                   mAdapter.notifyDataSetChanged();
               }
           }else{
               mAct.loadTraineeCourses(new PanResponseHandler(this, 10020), "1.4.0");
           }


	}
	   
	/**
	 * Sends the header field's text as the new course name; the response arrives as request code
	 * 10021.
	 */
	private void createTeam(){
		initParam();
		mParams.put("name", mCourseEt.getText().toString());
        mAct.sendRequest(new PanResponseHandler(this, 10021), mParams, false);
	}
	/**
	 * The status is stored in the response handler, so the three-argument onSuccess gets it back
	 * as msg.msg1. Deletion calls this with status -1.
	 */
	private void changeStatus(int teamId,int status){
	    initParam();
        mParams.put("teamId", teamId);
        mParams.put("status", status);
        mAct.sendRequest(new PanResponseHandler(this, 10022, status), mParams, false);
	}
	/**
	 * Sends the new name for teamId; the response arrives as request code 10023.
	 */
	private void updateTeam(int teamId,String name) {
		ILog.d("updateTeam="+name);
		initParam();
		mParams.put("teamId", teamId);
		mParams.put("name", name);
        mAct.sendRequest(new PanResponseHandler(this, 10023), mParams, false);
	}

	@Override
	public void onSuccess(Object response, int reqType ) {
		// Even a failed load attaches the header and shows the empty-state layout if nothing is
		// listed, so the create button is still reachable.
		if(isFail(response)){
			if(10020==reqType){
				if (mListView.getHeaderViewsCount() == 0) {
	                // The adapter is removed and set again around addHeaderView, because on older
	                // Android versions headers must be added before setAdapter.
	                mListView.setAdapter(null);
	                mListView.addHeaderView(addHeader());
	                mListView.setAdapter(mAdapter);
	            }
				if(mAdapter.getCount()==0){
					mNoClassLayout.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
			}
			return;
		}
		if (10020 == reqType) {
			if (mListView.getHeaderViewsCount() == 0) {
                mListView.setAdapter(null);
                mListView.addHeaderView(addHeader());
                mListView.setAdapter(mAdapter);
            }        
				SyncCourseResp resp = (SyncCourseResp) response;
				// The fetched course list is saved through the database adapter before it replaces
				// mList and is shown.
				GarremexDBAdapter.getDBAdapter().saveClasses(2, resp);
				mList = resp.teamList;
				mAdapter.setData(mList);
				mAdapter.notifyDataSetChanged();
				// Chooses between the empty-state layout and the list from the adapter count after
				// the new data is set.
				if(mAdapter.getCount()==0){
					mNoClassLayout.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}else{
					mNoClassLayout.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				}
		}else if(10021 == reqType){
			SimpleTeamResp entity=(SimpleTeamResp)response;
			if(entity.flag==0){
			    hideKeyboard();
				loadTraineeCourses();
			}else{
				showToast("创建失败");
			}
		}else if(10023 ==reqType){
			SimpleResp entity=(SimpleResp)response;
			if(entity.flag==0){
			    hideKeyboard();
				loadTraineeCourses();
			}else{			
				showToast("重命名失败");				
			}
		}else if(95 == reqType){
			SimpleResp resp = (SimpleResp)response;
			// A nonzero flag for this request code is only logged.
			if(resp.flag != 0){
				ILog.d("bind umeng false " + resp.msg);
			}
		}
		
	}
	/**
	 * Handles status changes (request code 10022). On flag 0 the list reloads; otherwise a failure
	 * toast appears. Responses that isFail reports as failed are ignored.
	 */
	@Override
	public void onSuccess(Object obj, int reqType, PanResponseHandler.MessageData msg){
	   if(!isFail(obj)){
           if(10022 == reqType){
                SimpleResp entity=(SimpleResp)obj;
                int status = msg.msg1;
                Log.v("HUPU", "status-->" + status);
                if(entity.flag == 0){
                    treatCourseWithStatus(status);
                    loadTraineeCourses();
                }else{
                    showToast("标记失败");
                }
            }
	     }
	}
	
	private void treatCourseWithStatus(int status){
	    switch(status){
	        
	    }
	}

	//return true : if you have processed key back by yourself, otherwize false
	public boolean treatBackkey() {
		boolean flag_out = false;
		if(mCourseCreating){
			hideCourseCreatingLayout();
			flag_out = true;
		}
		return flag_out;		
	}
	
	private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mCourseEt.getWindowToken(), 0);
	}
	
    /**
     * The 300 ms delay lets the list redraw after setEditEnabled, because the adapter only sets et
     * inside getView for the row being renamed; run sooner, getCurEditText can still return an
     * earlier field or null. The cursor is then placed after the existing name.
     */
    private void showKeyboardByMenu(){
        mHandler.postDelayed(new Runnable(){
    
            @Override
            public void run() {
                InputMethodManager inputMethodManager=(InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
                mAdapter.getCurEditText().setFocusable(true);
                mAdapter.getCurEditText().setFocusableInTouchMode(true);
                mAdapter.getCurEditText().requestFocus();
                inputMethodManager.showSoftInput(mAdapter.getCurEditText(), InputMethodManager.SHOW_IMPLICIT); 
                mAdapter.getCurEditText().setSelection(mAdapter.getCurEditText().getText().length());
            }}
        , 300);
    }

	@Override
	public void onTreatClick(int popId, int index) {
		switch(popId){
		case EDIT:
            // Index 0 does nothing but close the popup, and index 11 closes it with miss() and
            // returns before the shared dismiss below.
            switch (index) {// 1 编辑; 2 删除; 11 点击空白 消失
            case 0:
                break;
            // Enabling the inline field redraws the list so the chosen row becomes editable; the
            // keyboard is shown later by showKeyboardByMenu.
            case 1:
                onEvent(StatisticKey.EVENT_CLASSLIST_RENAME);
                mAdapter.setEditEnabled(true);
                menuWindow.dismiss();
                showKeyboardByMenu();
                changeRenameLayout(true);
                mRenaming = true;
                
                break;
            case 2:
                onEvent(StatisticKey.EVENT_CLASSLIST_DELETE);
                showDelDialog();
                break;
            case 11:
                menuWindow.miss();
                return;
            }
            menuWindow.dismiss();
            break;
		case DELETE:
		    switch(index){
		        case 11:
		            delWindow.miss();
		            return;
		        // Confirms deletion of the course at editPosition. Offline, it is removed from
		        // mList and passed to treatCourse with code 3, then shown again. Online,
		        // changeStatus sends status -1, and the list updates only after the server
		        // responds.
		        case 12:
		            if(!RopUtils.isNetEnabled(getActivity())){
                        GarremexDBAdapter.getDBAdapter().treatCourse(3, mList.remove(mAdapter.getEditPosition()));
                        loadTraineeCourses();
                    }else{
                        changeStatus(mList.get(mAdapter.getEditPosition()).teamId, -1);         
                    }

		            delWindow.dismiss();
		            return;
		    }
		    
		}
	}
    /**
     * Draws the rows in two ways: isEdit puts an edit icon and slide-in animation on every row,
     * while editEnabled with a matching editPosition turns one row into an inline EditText. et
     * keeps that row's field for finishClick and showKeyboardByMenu.
     */
    class MyListAdapter extends BaseListAdapter<SimpleCourseEntity> {
        private boolean isEdit = false;
        private EditText et;
        private int editPosition = -1;
        private boolean editEnabled = false;

        public MyListAdapter(Context context) {
            super(context);
        }

        public boolean isEdit() {
            return isEdit;
        }

        public void setEdit(boolean isEdit) {
            this.isEdit = isEdit;
        }

        public int getEditPosition() {
            return editPosition;
        }

        public void setEditPosition(int editPosition) {
            this.editPosition = editPosition;
        }

        public boolean isEditEnabled() {
            return editEnabled;
        }

        public void setEditEnabled(boolean flag) {
            this.editEnabled = flag;
            notifyDataSetChanged();
        }

        public EditText getCurEditText() {
            return et;
        }

        @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                final ViewHolder holder;
                SimpleCourseEntity resp = (SimpleCourseEntity)getItem(position);
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_course_list, parent, false);
                    holder = new ViewHolder();
                    holder.iv_edit=(ImageView) convertView.findViewById(R.id.iv_edit);
                    holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
                    holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
                    holder.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
                    holder.tv_course_name = (TextView) convertView.findViewById(R.id.tv_course_name);
                    holder.tv_student_num = (TextView) convertView.findViewById(R.id.tv_student_num);
                    holder.tv_prompt_red = (TextView) convertView.findViewById(R.id.tv_prompt_red);
                    holder.tv_prompt_gray = (TextView) convertView.findViewById(R.id.tv_prompt_gray);
                    holder.et_course_name = (EditText) convertView.findViewById(R.id.et_course_name);
                    // Each newly inflated row's inner layout is given the ListView's current
                    // width; recycled rows keep the width set when they were first created.
                    ViewGroup.LayoutParams layoutParams = holder.rl.getLayoutParams();
                    layoutParams.width = mListView.getWidth();
                    holder.rl.setLayoutParams(layoutParams);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                
                holder.tv_course_name.setText(resp.name);     
                holder.tv_student_num.setText(resp.memberNum+"");
                if (isEdit) {
                    holder.et_course_name.setVisibility(View.GONE);
                    holder.ll.setVisibility(View.VISIBLE);
                    holder.iv_edit.setVisibility(View.VISIBLE);
                    // Type 1 courses get the not-editable icon plus both prompts, with organName
                    // in the gray one; itemClick also refuses to edit them.
                    if (resp.type == 1) {
                        holder.iv_edit.setImageResource(R.drawable.my_class_can_not_edit);
                        holder.tv_prompt_red.setVisibility(View.VISIBLE);
                        holder.tv_prompt_gray.setVisibility(View.VISIBLE);
                        holder.tv_prompt_gray.setText(resp.organName);
                    } else {
                        holder.iv_edit.setImageResource(R.drawable.btn_class_edit_selector);
                        holder.tv_prompt_red.setVisibility(View.GONE);
                        holder.tv_prompt_gray.setVisibility(View.GONE);
                    }
                    // The animation is loaded and started on every bind in edit mode, so rows
                    // animate again whenever the list redraws.
                    Animation ani_in = AnimationUtils.loadAnimation(getActivity(), R.anim.course_in);
                    holder.ll.startAnimation(ani_in);
                } else {
                    holder.iv_edit.setVisibility(View.GONE);
                    holder.tv_prompt_red.setVisibility(View.GONE);
                    holder.et_course_name.setVisibility(View.GONE);
                    holder.tv_course_name.setVisibility(View.VISIBLE);
                    holder.tv_student_num.setVisibility(View.VISIBLE);
                    holder.iv_arrow.setVisibility(View.VISIBLE);
                    // Outside edit mode, type 1 courses still show their organName in the gray
                    // prompt.
                    if (resp.type == 1) {
                        holder.tv_prompt_gray.setVisibility(View.VISIBLE);
                        holder.tv_prompt_gray.setText(resp.organName);
                    } else {
                        holder.tv_prompt_gray.setVisibility(View.GONE);
                    }
                    // Only the row at editPosition, and only while editEnabled, shows the EditText
                    // filled with the current name and hides its other views. et is overwritten
                    // each time that row is drawn.
                    if (editPosition == position && editEnabled) {
                        holder.et_course_name.setVisibility(View.VISIBLE);                                        
                        holder.et_course_name.setText(resp.name);
                        holder.tv_course_name.setVisibility(View.GONE);
                        holder.tv_student_num.setVisibility(View.GONE);
                        holder.tv_prompt_gray.setVisibility(View.GONE);
                        holder.iv_arrow.setVisibility(View.GONE);
                        et = holder.et_course_name;
                        
                    }
                }
                return convertView;
            }
        class ViewHolder {
            RelativeLayout rl;
            LinearLayout ll;
            TextView tv_course_name;
            TextView tv_student_num;
            TextView tv_prompt_red;
            TextView tv_prompt_gray;
            EditText et_course_name;
            ImageView iv_edit;
            ImageView iv_arrow;
        }
    }   
	

	
	
}
