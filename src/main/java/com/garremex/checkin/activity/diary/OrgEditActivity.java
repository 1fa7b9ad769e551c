/*
 * Edits the list of club detail entries, each with text and images, from the Org passed in as
 * "orgList", and returns the edited Org. OrgDetailAdapter calls back into the activity to edit an
 * entry's text (3050), pick photos through dialog type 105 (camera 3022 or album 3021), or preview
 * photos (3026). Each callback first stores the entry's index in currentPos, and onActivityResult
 * applies the returned data to that entry. Saving sets RESULT_OK with buildResult, then falls
 * through to the same finish as the back button.
 */
package com.garremex.checkin.activity.diary;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.TextView;

import com.pridatra.common.ILog;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.AlbumActivity;
import com.garremex.checkin.activity.PhotoViewActivity;
import com.garremex.checkin.activity.XBaseActivity;
import com.garremex.checkin.album.ImageItem;
import com.garremex.checkin.common.DataMgr;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.model.campaign.Org;
import com.garremex.view.wheel.widget.BaseDialog;
import com.garremex.view.wheel.widget.DialogCallback;

import java.io.File;
import java.util.ArrayList;
import com.garremex.checkin.model.campaign.OrgDetail;

/**
 * 详细信息编辑或者添加.
 */
public class OrgEditActivity extends XBaseActivity implements DialogCallback {

	private BaseDialog dialog;

    // 图片路径
    private String tempPicPath;
    private File tempFile;
    /**
     * Cache directory for camera shots, resolved once when the class loads; takePhoto creates it
     * on demand.
     */
    private final static File PIC_DIR = new File(DataMgr.getCahePath());

	private Org org;
	//详细信息id
	int orgId;
	LayoutInflater inflater;
	
	private ListView listView;
	int maxLessonCount;
	
	int itemWidth;
	
	private OrgDetailAdapter adapter;
	
	//当前操作item
	private int currentPos;
	
	//已经选择的图片数量
	private int pickedSize;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_org_edit);
		initView();
	}
	
	private void initView() {
		setOnClickListener(R.id.header_right_btn);//保存
		setOnClickListener(R.id.org_edit_back);//返回
		
		org = (Org) getIntent().getSerializableExtra("orgList");
		orgId = getIntent().getIntExtra("id", 0);
		maxLessonCount = getIntent().getIntExtra("maxLessonCount", 1);
		
		//动态计算item宽度
		itemWidth = (RopUtils.getWidth((Context) this) - RopUtils.convertDipOrPx(this, 58)) / 4;
		
		inflater = LayoutInflater.from(this);
		TextView txtTitle = (TextView) findViewById(R.id.org_edit_title);
		txtTitle.setText("俱乐部信息");
		listView = (ListView) findViewById(R.id.org_detail_list);
		
		// itemWidth is computed above because the adapter constructor reads host.itemWidth.
		adapter = new OrgDetailAdapter(this, this);
		adapter.setDetails(org.orgDetails);
		listView.setAdapter(adapter);
	}
	
	@Override
	public void treatClickEvent(int viewId) {
		super.treatClickEvent(viewId);
		switch (viewId) {
			case R.id.header_right_btn:
				setResult(RESULT_OK, buildResult());
				// 保存后继续执行返回
			case R.id.org_edit_back:
				finish();
				RopUtils.showOutAnim(this);
				break;
	
			default:
				break;
		}
	}

	/**
	 * Records which entry gets the photos and how many it already holds; the count goes to the
	 * album as "picked_size" next to a limit of 8.
	 */
	public void showPhotoPickDialog(int currentPos, int pickedSize){
		this.currentPos = currentPos;
		this.pickedSize = pickedSize;
		dialog = new BaseDialog(this, 105, R.array.simpledialog, 0, this, false);
		dialog.show();
		ILog.d("popup");
	}

	/**
	 * The preview returns the paths the user deleted as a 3026 result, which onPhotoDeleted
	 * removes from entry currentPos.
	 */
	public void openPhotoPreview(ArrayList<String> datas, int currentPos, int pos){
		this.currentPos = currentPos;
		Intent intent = new Intent(this, PhotoViewActivity.class);
		intent.putExtra("datas", datas);
		intent.putExtra("pos", pos);
		startActivityForResult(intent, 3026);
	}
	
	/** 弹出框选择处理 */
	@Override
	public void onDialogItemClick(int type, int id) {
		switch (type) {	
		case 105: {
			switch (id) {
			case R.id.textItem1: {//拍照

				takePhoto();
				break;
			}

			case R.id.textItem2: {//从相册
				Intent intent = new Intent();
				intent.setClass(this, AlbumActivity.class);
				intent.putExtra("picked_size", pickedSize);
				intent.putExtra("max_select", 8);
				startActivityForResult(intent, 3021);
				break;
			}
			
			default:
				break;
			}
			// The dialog closes after any item of type 105, including unknown ones.
			dialog.dismiss();
		}
		break;

	default:
		break;
	}
	}
	
	/** 拍照. */
    protected void takePhoto() {
        // The camera app writes into tempFile, which the 3022 result reads back. With no app to
        // handle the intent, the exception is only printed.
        try {
            PIC_DIR.mkdirs();
            tempFile = new File(PIC_DIR, RopUtils.getPhotoFileName());
            startActivityForResult(RopUtils.getTakePickIntent(tempFile), 3022);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void editLessonContent(int currentPos, String content){
		this.currentPos = currentPos;
		Intent intent = new Intent(this, LessonContentAddActivity.class);
		intent.putExtra("add_content", content);
		startActivityForResult(intent, 3050);
		RopUtils.showInAnim(this);
	}
	
	private void onLessonContentResult(Intent data){
		adapter.setContent(currentPos, data.getStringExtra("add_content"));
	}


    @SuppressWarnings("unchecked")
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	// Cancelled results are ignored entirely, and super is called only for successful ones.
    	if(resultCode == RESULT_OK){
    		super.onActivityResult(requestCode, resultCode, intent);
        	switch (requestCode) {
	        	case 3021:// 相册相片
	                ArrayList<ImageItem> list = (ArrayList<ImageItem>)intent.getSerializableExtra("img_list");
	                // Each album image is added to the entry chosen when the photo dialog was
	                // opened.
	                for(ImageItem info : list){
	                	adapter.addImage(currentPos, info.imagePath);
	                }
	                break;
	    		case 3022: { //拍照
	                if (tempFile != null) {
					    tempPicPath = tempFile.getAbsolutePath();
	                	ILog.d("mPicPath=" + tempPicPath);
	                	// The media scan broadcast makes the new photo visible to gallery apps.
	                	RopUtils.sendScanBroadcast(OrgEditActivity.this, tempPicPath);

					}
	                adapter.addImage(currentPos, tempPicPath);
	    			break;
	    		}
	    		case 3050://课程内容
	    			onLessonContentResult(intent);
	    			break;

				case 3026://预览
					onPhotoDeleted(intent);
	    			break;
    			
	        	default:
	    			break;
    		}
    	}
    }

	@SuppressWarnings("unchecked")
	private void onPhotoDeleted(Intent data) {
		ArrayList<String> datas = (ArrayList<String>) data.getSerializableExtra("del_datas");
		for(String path : datas){
			adapter.removeImage(currentPos, path);
		}
		adapter.notifyDataSetChanged();
	}


	public Intent buildResult(){

		Intent intent = new Intent();
		// A new Org is created if none was passed in, so the result always carries one, holding
		// the adapter's current details.
		if(org == null){
			org = new Org();
		}
		org.orgDetails = adapter.details;
		intent.putExtra("orgList", org);
		return intent;
	}
	

	/**
	 * 俱乐部信息编辑列表
	 */
	static class OrgDetailAdapter extends DetailListAdapter<OrgDetail> {
		private final OrgEditActivity host;

		OrgDetailAdapter(OrgEditActivity host, android.content.Context context) {
			super(host, host.itemWidth);
			this.host = host;
		}

		@Override
		OrgDetail newDetail() {
			return new OrgDetail();
		}

		@Override
		String getContent(OrgDetail detail) {
			return detail.content;
		}

		@Override
		void putContent(OrgDetail detail, String content) {
			detail.content = content;
		}

		@Override
		String getField(OrgDetail detail, int field) {
			switch (field) {
				case 0:
					return detail.imageExtFileName;
				case 1:
					return detail.addImageExtFileName;
				case 2:
					return detail.mergeImageFileName;
				default:
					return detail.deleteFileNames;
			}
		}

		@Override
		void putField(OrgDetail detail, int field, String value) {
			switch (field) {
				case 0:
					detail.imageExtFileName = value;
					break;
				case 1:
					detail.addImageExtFileName = value;
					break;
				case 2:
					detail.mergeImageFileName = value;
					break;
				default:
					detail.deleteFileNames = value;
					break;
			}
		}

		@Override
		void openEditor(int position, String content) {
			host.editLessonContent(position, content);
		}

		@Override
		void pickPhotos(int position, int pickedCount) {
			host.showPhotoPickDialog(position, pickedCount);
		}

		@Override
		void previewPhotos(ArrayList<String> images, int position, int index) {
			host.openPhotoPreview(images, position, index);
		}
	}
}
