/*
 * Grid adapter for Diary_Video items, built on BaseListAdapter, which supplies mListData,
 * mInflater, mContext and getItem. Each cell loads a thumbnail from the video's local path and
 * shows its description. In selectable mode a cell also shows a selected or unselected marker. The
 * type set through the constructor or setType chooses the mode and takes effect at the next bind.
 */
package com.garremex.checkin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridatra.base.BaseImageLoader;
import com.pridatra.base.BaseListAdapter;
import com.pridatra.common.ILog;
import com.garremex.checkin.R;
import com.garremex.db.Diary_Video;

import java.util.ArrayList;

public class VideoThumbnailListAdapter extends BaseListAdapter<Diary_Video>  {
	
	/**
	 * In mode 0 the marker image is cleared; in mode 1 it reflects isSelected.
	 */
	final int TYPE_SELECT_UNENABLED = 0;
	final int TYPE_SELECT_ENABLED = 1;
	private int type;

	public VideoThumbnailListAdapter(Context context, int type) {
		super(context);
		this.type = type;
	}

	public void setType(int t){
		this.type= t;
	}

	
	
	public void addData(Diary_Video d) {
		// The list is created on first use so adding before any data was set still works; each add
		// refreshes the grid right away.
		if (mListData == null) {
			mListData = new ArrayList<Diary_Video>();
		}
		mListData.add(d);
		this.notifyDataSetChanged();
	}


	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.item_video_grid, null);
			holder.iv_thumbnail = (ImageView) convertView.findViewById(R.id.image);
			holder.iv_selector = (ImageView) convertView.findViewById(R.id.isselected);
			holder.tv_desc = (TextView)convertView.findViewById(R.id.txt_desc);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Diary_Video item = getItem(pos);
		ILog.d("pos="+pos+" path="+item.get_local_path());
		BaseImageLoader.loadLoaclImage(mContext, holder.iv_thumbnail, item.get_local_path(), 0);
		// A null description becomes empty text, so a recycled cell never keeps the previous
		// item's description.
		if(item.get_video_desc()!=null){
			holder.tv_desc.setText(item.get_video_desc());
		}else{
			holder.tv_desc.setText("");
		}
		ILog.d("item.isSelected-->"+item.isSelected);
		if(type==TYPE_SELECT_ENABLED){
			if (item.isSelected) {

				holder.iv_selector.setImageResource(com.garremex.checkin.R.drawable.photo_selected);

			} else {

				holder.iv_selector.setImageResource(com.garremex.checkin.R.drawable.photo_unselect);

			}
		}else{
			// Resource 0 clears the marker image in non-selectable mode.
			holder.iv_selector.setImageResource(0);
		}

		return convertView;
	}

	class Holder {
		private ImageView iv_thumbnail;
		private ImageView iv_selector;
		private TextView tv_desc ;
	}

}
