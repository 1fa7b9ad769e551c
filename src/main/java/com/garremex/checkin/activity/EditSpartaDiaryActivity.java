/*
 * Lets the user edit one diary step: its title, its comment and a grid of media that holds either
 * up to nine images or a single video. The step arrives as a serialized SpartaDiaryCourseEntity in
 * the "edit" extra, and its photoList becomes the grid's backing list. Media come in through a
 * popup that offers camera, gallery or video list, and each choice returns through
 * onActivityResult, which routes by request code to the matching handler. Deletions made in the
 * photo viewer remove items from the list, and images that carry a server URL are also collected
 * for deletion. Finishing writes the edits back into the same entity and returns it with
 * RESULT_OK.
 */
package com.garremex.checkin.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.pridatra.base.BaseImageLoader;
import com.pridatra.common.ILog;
import com.pridatra.net.http.FileResponseHandler;
import com.garremex.checkin.CheckInApp;
import com.garremex.checkin.R;
import com.pridatra.base.BaseListAdapter;
import com.garremex.checkin.album.ImageItem;
import com.garremex.checkin.common.DataMgr;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.common.StatisticKey;
import com.garremex.checkin.model.diary.SimpleCommentEntity;
import com.garremex.checkin.model.diary.pro.SpartaDiaryCourseEntity;
import com.garremex.checkin.view.BasePopupWindow;
import com.garremex.db.Diary_Video;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

/**
 * 修改斯巴达环节
 */
public class EditSpartaDiaryActivity extends XBaseActivity  implements BasePopupWindow.PopTreatClick{
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the video
     * preview uses the literal code 201 instead of one of these.
     */
    public static final int PHOTO_PICKED_WITH_DATA = 3021;
    public static final int PHOTO_PICKED_WITHOUT_DATA = 3022;
    public static final int CAMERA_WITH_DATA = 3023;
    public static final int PHOTO_PICKED_LOCAL = 3025;
    public static final int VIEW_PHOTO = 3026;
    private static final int REQ_VIDEO_LIST = 3027;
    /**
     * Directory that doTakePhoto creates on demand and in which it places the camera's output
     * file.
     */
    private static final File PHOTO_DIR = new File(Environment
            .getExternalStorageDirectory() + "/DCIM/Camera");
    
    /** photo list of add photo **/
    private ArrayList<SimpleCommentEntity> photoList ;
    /** photo list of delete photo **/
    private ArrayList<SimpleCommentEntity> deleteDataList ; 

    /**
     * Popup id given to BasePopupWindow.getWindow and matched in onTreatClick.
     */
    public static final int TAKE_PHOTO = 1;
    /**
     * Path of the most recently captured or cropped image, read by addToSubmitList.
     */
    private String mPicPath;
    /**
     * Set by doTakePhoto before the camera starts; savePhoto, savePhotoByData and the crop case
     * all read it, so they depend on doTakePhoto having run first in this instance.
     */
    private File mCurrentPhotoFile;

    private GridView grid_photo;
    private GridAdapter adapter;
    private EditText et_step_title;
    private EditText et_step_content;
    private SpartaDiaryCourseEntity entity;
    /**
     * Record for the video currently in the grid. The adapter's setData, updataVideo and onSuccess
     * set it. It stays null while no video is present or while a server video is still
     * downloading.
     */
    private Diary_Video video;
    /**
     * Rebuilt on every add click and dismissed in onTreatClick.
     */
    protected BasePopupWindow window;

    public ArrayList<SimpleCommentEntity> getDataList() {
        return photoList;
    }

    /**
     * Swaps the list and refreshes the grid without calling adapter.setData, so the adapter's
     * extra-cell count is not recomputed here.
     */
    public void setDataList(ArrayList<SimpleCommentEntity> photoList) {
        this.photoList = photoList;
        adapter.notifyDataSetChanged();
    }

    public ArrayList<SimpleCommentEntity> getDeleteDataList() {
        return deleteDataList;
    }

    public void setDeleteDataList(ArrayList<SimpleCommentEntity> deleteDataList) {
        this.deleteDataList = deleteDataList;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_edit_sparta_diary);
        initView();
    }

    private void initView() {
        setOnClickListener(R.id.btn_cancel);
        setOnClickListener(R.id.btn_finish);
        et_step_title = (EditText) findViewById(R.id.et_step_title);
        et_step_content = (EditText) findViewById(R.id.et_step_content);
        grid_photo = (GridView) findViewById(R.id.grid_photo);
        // The "edit" extra must be present; every later step reads from this entity.
        entity = (SpartaDiaryCourseEntity) getIntent().getSerializableExtra("edit");
        et_step_title.setText(entity.processTitle);
        et_step_content.setText(entity.processComment);
        adapter = new GridAdapter(this);
        // Shares the entity's list object, so additions and removals act on entity.photoList
        // directly.
        photoList = entity.photoList;
        adapter.setData(photoList);
        grid_photo.setAdapter(adapter);
        grid_photo.setOnItemClickListener(mPicClickListener);
    }

    /**
     * Position 0 is the add cell, or the video cell when a video is present. Every other position
     * maps to list index position-1.
     */
    private AdapterView.OnItemClickListener mPicClickListener = new AdapterView.OnItemClickListener() {
        // 事件回调
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            if (position == 0) {
                //新建
                if (adapter.getRealyCount() == 1) {
                    // A lone video with a local record opens the preview (result code 201). A
                    // server-only video with no local file yet is blocked until onSuccess fills in
                    // the video record.
                    if (video != null) {
                        Intent intent = new Intent();
                        intent.setClass(EditSpartaDiaryActivity.this, VideoPreviewActivity.class);
                        intent.putExtra("video", video);
                        intent.putExtra("type", 2);
                        startActivityForResult(intent, 201);
                        return;
                    }else if(photoList.get(0).videoFileName != null && photoList.get(0).videoLocalName == null){
                        showToast("正在下载视频。。。请稍等");
                        return;
                    }
                }
                // Caps the grid at nine items, the same limit passed to AlbumActivity as
                // max_select.
                if(photoList.size() == 9){
                    showToast("不能再添加更多的图片");
                }else{
                    //选择拍照或本地图片
                    onEvent(StatisticKey.EVENT_DIARYNEW_ADDMORE_TOUCH);
                    // Picks the popup's menu arrays from the list state: an empty list or a local
                    // video gets the taskdiary arrays, and a list whose first item has no local
                    // video gets the taskphoto arrays.
                    if(photoList.size() == 0){
                        window = BasePopupWindow.getWindow(EditSpartaDiaryActivity.this, 1,
                                R.array.pop_content_taskdiary,
                                R.array.pop_drawable_taskdiary,
                                R.array.pop_trate_drawable1, null);
                    }else if(photoList.get(0).videoLocalName == null){
                        window = BasePopupWindow.getWindow(EditSpartaDiaryActivity.this, 1,
                                R.array.pop_content_taskphoto,
                                R.array.pop_drawable_taskphoto,
                                R.array.pop_trate_drawable1, null);
                    }else{
                        window = BasePopupWindow.getWindow(EditSpartaDiaryActivity.this, 1,
                                R.array.pop_content_taskdiary,
                                R.array.pop_drawable_taskdiary,
                                R.array.pop_trate_drawable1, null);
                    }
                    window.showAtLocation((View) findViewById(R.id.layout_title_bar),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    hideKeyboard(et_step_content);
                    hideKeyboard(et_step_title);
                }
            } else {
                // Opens the viewer on the whole list at the tapped item. Deletions made there come
                // back as VIEW_PHOTO.
                Intent in = new Intent(EditSpartaDiaryActivity.this,
                        PhotoViewActivity.class);
                in.putExtra("datas", photoList);
                in.putExtra("pos", position-1);
                startActivityForResult(in, VIEW_PHOTO);
            }
        }
    };

    /**
     * 删除图片
     */
    private void delPhotoes(Intent data){
        // Each deleted item is matched against the list by imageUrl when that is non-empty,
        // otherwise by imageExtFileName. Example: deleting A (url u1) from [A, B(local p2)]
        // removes A and records it for server deletion. Deleting B removes it without recording
        // it.
        @SuppressWarnings("unchecked")
        ArrayList<SimpleCommentEntity> delList =  (ArrayList<SimpleCommentEntity>) data.getSerializableExtra("del_datas");
        ILog.d("del size -->" + delList.size());

        ArrayList<SimpleCommentEntity> dataList = getDataList();
        ArrayList<SimpleCommentEntity> deleteDataList = getDeleteDataList();
        for (SimpleCommentEntity entity: delList){
        	 for (SimpleCommentEntity old : dataList) {
        		 if(entity.imageUrl != null && !entity.imageUrl.equals("")){
        			 if(! entity.imageUrl.equals(old.imageUrl)){
        				 continue;
        			 }else{
     					// Breaking right after removal keeps the for-each loop from advancing over
     					// the modified list, and it removes only the first match.
     					dataList.remove(old);
     					ILog.d("del size -->");
     					break;
     				}
        		 }else if (entity.imageExtFileName != null && !entity.imageExtFileName.equals("")) {
	            		if(! entity.imageExtFileName.equals(old.imageExtFileName))
	            		{
	            			continue;
	            		}else{
	            			dataList.remove(old);
	            			ILog.d("del size -->");
	            			break;
	            		}
	            	}
        	 }
        	 // Only server-backed images go into the delete list, which is created lazily. Local
        	 // files are simply dropped.
        	 if(entity.imageUrl != null && !entity.imageUrl.equals("")){
                 if(deleteDataList == null){
                 	deleteDataList = new ArrayList<SimpleCommentEntity>();
                 }
                 deleteDataList.add(entity);        		 
        	 }
            // Runs once per deleted item, writing back both lists each pass.
            setDataList(dataList);
            setDeleteDataList(deleteDataList);
        }
    	
    }
    /***
     * 保存裁切后的图片并加入列表
     */
    private void savePhotoByData(Intent data) {
        Bitmap bitmap = null;
        boolean flag = false;
        Uri originalUri = data.getData();
        // Looks up the file path for the returned content Uri through the MediaStore DATA column.
        // loadInBackground runs synchronously on this thread.
        if (originalUri != null) {
            getContentResolver();
            String[] proj = { MediaStore.Images.Media.DATA };
            Uri originaluri = data.getData();
            CursorLoader loader = new CursorLoader(this, originaluri, proj,
                    null, null, null);
            Cursor cursor = loader.loadInBackground();
            int column_index = cursor.getColumnIndex(proj[0]);
            cursor.moveToFirst();
            mPicPath = cursor.getString(column_index);
            ILog.d("mPicPath111-->"+mPicPath);
        }

        // flag is never set to true, so this block always runs, and its saved file path replaces
        // any path taken from the query above. A missing "data" bitmap ends the method without
        // adding anything.
        if (!flag) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                bitmap = (Bitmap) bundle.get("data");
                if (bitmap == null) {
                    return;
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            }
            RopUtils.saveBitmap(mCurrentPhotoFile.getAbsolutePath(), bitmap,
                    Bitmap.CompressFormat.JPEG);
            mPicPath = mCurrentPhotoFile.getAbsolutePath();
            ILog.d("mPicPath222-->"+mPicPath);
        }
        addToSubmitList();
    }
    
    /**
     * 保存拍摄图片
     */
    private void savePhoto(Intent data) {
        // The camera wrote straight to mCurrentPhotoFile, so the returned intent is not read.
        mPicPath = mCurrentPhotoFile.getAbsolutePath();
        addToSubmitList();
    }

    /**
     * Wraps the current mPicPath as a local-only image (no imageUrl), so the grid loads it from
     * disk.
     */
    private void addToSubmitList() {
        SimpleCommentEntity e = new SimpleCommentEntity();
        e.imageExtFileName = mPicPath;
        addData(e);
    }

    /**
     * Passes the list back through adapter.setData so the extra-cell count and video lookup are
     * recomputed.
     */
    private void addData(SimpleCommentEntity e) {
        photoList.add(e);
        adapter.setData(photoList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Gives the album the count already in the grid, so it can hold the total within max_select.
     */
    public void doPickPhotoFromGallery() {
        Intent in = new Intent(this,AlbumActivity.class);
        in.putExtra("picked_size", adapter.getRealyCount());
        in.putExtra("max_select", 9);
        startActivityForResult(in, PHOTO_PICKED_LOCAL);
    }

    /**
     * Turns each picked ImageItem into a local image entry with its thumbnail path and appends it
     * to the list.
     */
    private void updateGridView(Intent data) {
    	
        @SuppressWarnings("unchecked")
		ArrayList<ImageItem> imgs = (ArrayList<ImageItem>) data
                .getSerializableExtra("img_list");
        ILog.d("updateGridView=" + imgs.size());
        if (imgs != null) {
            ArrayList<SimpleCommentEntity> dataList = getDataList();
            for (ImageItem item : imgs) {
                SimpleCommentEntity e = new SimpleCommentEntity();
                e.imageExtFileName = item.imagePath;
                e.thumbPath = item.thumbnailPath;
                dataList.add(e);
            }
            setDataList(dataList);
        }
        imgs.clear();
    }

    /***
     * 裁切图片
     */
    protected void doCropPhoto(File f) {
        // The cropped result returns as PHOTO_PICKED_WITH_DATA and is handled by savePhotoByData.
        // Any failure to build or start the intent is only printed.
        try {
            Intent intent = RopUtils.getCropImageIntent(Uri.fromFile(f));
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A chosen video replaces all existing media. It becomes the only list entry, the entity's
     * videoOperation is set to 1, and setData then sees videoLocalName and drops the add cell.
     */
    private void updataVideo(Intent data) {
    	video = (Diary_Video) data.getSerializableExtra("diary_video");
    	if(video!=null){
	    	SimpleCommentEntity e = new SimpleCommentEntity();
	    	e.videoImgFileName = video.get_img_thumbnail();
	        e.videoFileName = video.get_server_path();
	        e.videoLocalName = video.get_local_path();
	        e.videoExtFileName = "mp4";
	        e.videoTitle = video.get_video_desc();
	        e.duration = video.get_video_duration();
	        e.waterMarkImageUrl = video.get_video_watermark_url();
	        photoList.clear();
	        entity.videoOperation = 1;
	        addData(e);
    	}
	}
    
    /**
     * Handles the preview's result 1 before the RESULT_OK routing; since RESULT_OK is -1, a single
     * result never takes both paths.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode判断哪儿来的返回
        
        if(resultCode == 1 && requestCode == 201){
        	// The preview returned 1, so the video is removed and the list is cleared, which
        	// brings the add cell back.
        	photoList.clear();
    		video = null;
            // Only the value 0 changes here, to -1. A videoOperation of 1, set by choosing a video
            // in this screen, stays 1.
            if(entity.videoOperation == 0){
            	entity.videoOperation = -1;
            }
        	adapter.setData(photoList);
        	adapter.notifyDataSetChanged();
        }
        if (resultCode == RESULT_OK){
            switch (requestCode) {
            case PHOTO_PICKED_WITH_DATA:// 裁切后
                savePhotoByData(data);
                break;
            case PHOTO_PICKED_WITHOUT_DATA:// 拍照
                savePhoto(data);
                break;
            case CAMERA_WITH_DATA:// 拍照后裁切
                doCropPhoto(mCurrentPhotoFile);
                break;
            case PHOTO_PICKED_LOCAL:// 选择大图
                updateGridView(data);
                break;
            case VIEW_PHOTO:// 预览删除
            	delPhotoes(data);
                break;
            case REQ_VIDEO_LIST:
            	updataVideo(data);
            	break;
            }
        }
    }

    /**
     * Builds a cache file name from the current time in milliseconds, e.g. <cache>/123456.mp4.
     */
    private String getPath(){
		long startTime = System.currentTimeMillis();
		String mVideoFilePath = DataMgr.getVideoCachePath() + File.separator + startTime + ".mp4";
		return mVideoFilePath;
	}
 
    /**
     * Backs the grid with the media list plus an optional leading add cell, and on each setData it
     * finds or downloads the local copy of a video.
     */
    public class GridAdapter extends
    BaseListAdapter<SimpleCommentEntity> {

        public GridAdapter(Context context) {
            super(context);
        }
        /**
         * Number of extra cells ahead of the real items: 1 for the add cell, 0 when the first item
         * is a video.
         */
        private int size = 1;

        /**
         * Real item count, without the add cell.
         */
        public int getRealyCount() {
            return super.getCount();
        }

        @Override
        public int getCount() {
            // Example: three photos give 3 + 1 = 4 cells. One video gives 1 + 0 = 1 cell.
            return super.getCount() + size;
        }

        /**
         * Also sets the activity's video field as a side effect whenever the first item is a
         * video.
         */
        @Override
        public void setData(ArrayList<SimpleCommentEntity> list) {
            if(list.size() == 0){
                size = 1;
            } else if(list.get(0).videoLocalName == null && list.get(0).videoFileName == null){
                size = 1;
            } else {
                if(list.get(0).videoLocalName == null){
                    // A server-only video is first looked up in the local database by server name.
                    // If it is found, its local path is copied into the item.
                    video = CheckInApp.getDaoSession(EditSpartaDiaryActivity.this).getDiary_VideoDao().getEntityByServerName(list.get(0).videoFileName);
                    if(video != null){
                        list.get(0).videoLocalName = video.get_local_path();
                    }else{
                        // If no local record exists, the file downloads into a fresh cache path
                        // under request type 1200, and onSuccess finishes the setup.
                        mBaseApp.mHttpClient.get(EditSpartaDiaryActivity.this, list.get(0).videoFileName, null, new FileResponseHandler(new File(getPath()), EditSpartaDiaryActivity.this, 1200));
                    }
                }else{
                    video = CheckInApp.getDaoSession(EditSpartaDiaryActivity.this).getDiary_VideoDao().getEntityByLocalName(list.get(0).videoLocalName);
                }
                // With a video present there is no add cell, so position 0 shows the video itself.
                size = 0;
            }
            super.setData(list);
        }

        /**
         * Reuses views through ViewHolder, and shifts positions by one because position 0 is
         * reserved.
         */
        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.item_published_grida, parent, false);
                holder = new ViewHolder();

                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                convertView.setTag(holder);

            } else {

                holder = (ViewHolder) convertView.getTag();
            }
            
            // Position 0 shows the video thumbnail, from the local file or from the server
            // thumbnail URL. With no video it shows the add button.
            if (position == 0) {
                if(getRealyCount()>0){
                    if(getItem(0).videoLocalName != null){
                        BaseImageLoader.loadLoaclImage(EditSpartaDiaryActivity.this, holder.image, getItem(0).videoLocalName, 0);
                        return convertView;
                    }else if(getItem(0).videoFileName != null){
                        BaseImageLoader.loadWebImage(EditSpartaDiaryActivity.this, holder.image, 0, getItem(0).videoImgFileName);
                        return convertView;
                    }
                }

                holder.image
                        .setImageResource(R.drawable.btn_create_note_selector);
            } else {

                // Server images load by URL. Items with no URL load from their local path.
                SimpleCommentEntity entity = getItem(position -1);
                
                if(entity.imageUrl != null && !entity.imageUrl.equals("")){
                    BaseImageLoader.setUrlDrawable(holder.image, entity.imageUrl);
                }else{
                	ILog.d("imageExtFileName="+entity.imageExtFileName);
                    BaseImageLoader.loadLoaclImage(EditSpartaDiaryActivity.this, holder.image, entity.imageExtFileName, 0);
                }
            }
            return convertView;
        }

        /**
         * Caches the cell's ImageView in the view tag so recycled cells skip findViewById.
         */
        public class ViewHolder {
            ImageView image;
        }
    }

    /**
     * Hides the keyboard before either action.
     */
    @Override
    public void treatClickEvent(int id) {
        super.treatClickEvent(id);
        hideKeyboard(et_step_content);
        hideKeyboard(et_step_title);
        switch(id){
            case R.id.btn_cancel:
                finish();
                RopUtils.showOutAnim(this);
                break;
               
            case R.id.btn_finish:
                // A step needs at least one image or video. On success the trimmed texts, the list
                // and the delete list are written into the same entity and returned under "edit".
                if (photoList.size() == 0) {
                    showToast("环节最少有一张图片或视频");
                  
                } else {
                    Intent intent = new Intent();
                    entity.processComment=et_step_content.getText().toString().trim();
                    entity.processTitle=et_step_title.getText().toString().trim();
                    entity.photoList=photoList;
                    entity.delPhotoList = deleteDataList;
                    intent.putExtra("edit", entity);
                    setResult(RESULT_OK, intent);
                    RopUtils.showOutAnim(this);
                    finish();
                    RopUtils.showOutAnim(this);
                }
                break;
        }
    }
    
    /**
     * Request type 1200 is the video download started in the adapter's setData. Building a
     * Diary_Video from the downloaded file and the first item's server data sets video, so the
     * next tap on the cell opens the preview instead of showing the waiting toast.
     */
    @Override
    public void onSuccess(Object obj, int reqType) {
        super.onSuccess(obj, reqType);
        if (1200 == reqType) {
            File f = (File) obj;
            if (f.exists()) {
                video = new Diary_Video(0L,mApp.getCoachId(), f.getAbsolutePath(), photoList.get(0).videoFileName, photoList.get(0).videoImgFileName, "", photoList.get(0).waterMarkImageUrl, null, null);
            }
        }
    }
    
    /**
     * Result returns as REQ_VIDEO_LIST and is handled by updataVideo.
     */
    public void toVideoList(){
        Intent video = new Intent(EditSpartaDiaryActivity.this, VideoListActivity.class);
        video.putExtra("type", 0);
        startActivityForResult(video, REQ_VIDEO_LIST);
    }

    /**
     * selId is the position chosen in the TAKE_PHOTO popup: 3 opens the video list, 2 the gallery
     * and 1 the camera. Every branch closes the window.
     */
    @Override
    public void onTreatClick(int popId, int selId) {
        switch(popId){
        case TAKE_PHOTO:
            switch (selId) {
            case 3:// 视频
            	toVideoList();
                window.dismiss();
                break;
            case 2// 图库
                    :
            	doPickPhotoFromGallery();
                window.dismiss();
                break;

            case 1// 拍照
                    :
            	doTakePhoto();
                window.dismiss();
                break;
            // Closes the window through miss() rather than dismiss().
            case 11:
                window.miss();
                break;

            default:
                window.dismiss();
                break;
            }
            break;
        default:
            window.dismiss();
        }
    }
    
    /***
     * 获取照相
     */
    public void doTakePhoto() {
        try {
            // Makes sure the directory exists, then hands the camera a fixed output file. The
            // result returns as PHOTO_PICKED_WITHOUT_DATA. If no camera app is present, the
            // exception is only printed.
            PHOTO_DIR.mkdirs();
            mCurrentPhotoFile = new File(PHOTO_DIR, RopUtils.getPhotoFileName());
            Intent intent = RopUtils.getTakePickIntent(mCurrentPhotoFile);
            startActivityForResult(intent, PHOTO_PICKED_WITHOUT_DATA);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
