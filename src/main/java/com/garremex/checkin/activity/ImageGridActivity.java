/*
 * Shows a grid of images handed in through the intent and lets the user toggle their selection up
 * to a limit, then returns the newly chosen items as the activity result. Selection state lives in
 * each ImageItem's isSelected flag, which the adapter reads when drawing each cell. The item click
 * listener keeps three things in step: that flag, the running total shown in the count view, and
 * mSelectedList, which is what the done button sends back.
 */
package com.garremex.checkin.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridatra.base.BaseImageLoader;
import com.garremex.checkin.R;
import com.pridatra.base.BaseListAdapter;
import com.garremex.checkin.album.AlbumHelper;
import com.garremex.checkin.album.ImageItem;
import com.garremex.checkin.common.RopUtils;

import java.util.ArrayList;

/**
 * 多选图片
 * 
 */
@SuppressLint("NewApi")
public class ImageGridActivity extends XBaseActivity {
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	TextView bt;
	TextView count;
	ArrayList<ImageItem> dataList;
	ArrayList<ImageItem> mSelectedList;
	GridView gridView;
	ImageGridAdapter adapter;
	AlbumHelper helper;
	private int maxSelect;
	private int selectTotal = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		setOnClickListener(R.id.btn_back);
		
		// selectTotal starts at the number of images already picked elsewhere, so earlier picks
		// count toward the limit; maxSelect falls back to 0 when the extra is absent, which the
		// click check treats as no limit.
		selectTotal = getIntent().getIntExtra("picked_size", 0);
		maxSelect = getIntent().getIntExtra("max_select", 0);
		
		helper = new AlbumHelper().getHelper();
		helper.init(getApplicationContext());
		
		// dataList must be set before initView, because the adapter is given this list and both
		// getView and the click listener index into it by position.
		dataList = (ArrayList<ImageItem>) getIntent().getSerializableExtra(
				EXTRA_IMAGE_LIST);
		mSelectedList = new ArrayList<ImageItem>();

		initView();
		bt = (TextView) findViewById(R.id.bt);
		count = (TextView)findViewById(R.id.count);
		count.setText(selectTotal + "");
		// Only items chosen on this screen go back under "img_list"; if none were chosen the
		// result is RESULT_CANCELED, even when picked_size was above zero.
		bt.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (mSelectedList.size() > 0) {
					Intent in = new Intent();
					in.putExtra("img_list", mSelectedList);
					setResult(RESULT_OK,in);
				} else {
					setResult(RESULT_CANCELED);
				}
				finish();
			}

		});
	}

	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		switch (id) {
		case R.id.btn_back:
			setResult(RESULT_CANCELED);
			finish();
			RopUtils.showOutAnim(this);
			break;
		}
	}

	void updateCountTxt(int count) {
		bt.setText("完成(" + count + ")");
	}

  private void initView() {
    gridView = (GridView) findViewById(R.id.gridview);
    // A ColorDrawable of 0 is fully transparent, so a pressed cell shows no highlight and only the
    // check mark marks selection.
    gridView.setSelector(new ColorDrawable(0));
    adapter = new ImageGridAdapter(this);
    gridView.setAdapter(adapter);
    gridView.setOnItemClickListener(mListItemClick);
    adapter.setData(dataList);
  }

  AdapterView.OnItemClickListener mListItemClick = new AdapterView.OnItemClickListener() {

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
      ImageItem item = dataList.get(position);
      // A tap goes through when it deselects, when there is no limit, or while under the limit;
      // for example, with maxSelect 9 and selectTotal 9 a new pick is refused with a toast, but
      // deselecting is allowed and drops the total to 8.
      if (item.isSelected || maxSelect == 0 || (selectTotal < maxSelect)) {
        item.isSelected = !item.isSelected;
        if (item.isSelected) {
          selectTotal++;
          mSelectedList.add(item);
        } else if (!item.isSelected) {
          selectTotal--;
          mSelectedList.remove(item);
        }
        count.setText(selectTotal + "");
        // Redraws the grid so the tapped cell's check image follows its new isSelected value.
        adapter.notifyDataSetChanged();
      } else {
        showToast("最多选择9张图片");
      }
    }
  };

	public class ImageGridAdapter extends BaseListAdapter<ImageItem> {
		public ImageGridAdapter(Context act) {
			super(act);
		}

		class Holder {
			private ImageView iv;
			private ImageView selected;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.item_image_grid, null);
				holder.iv = (ImageView) convertView.findViewById(R.id.image);
				holder.selected = (ImageView) convertView.findViewById(R.id.isselected);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// Reads the activity's dataList rather than the adapter's own data, which works only
			// because initView passed that same list to setData.
			final ImageItem item = dataList.get(position);
			Log.d("getView", "item.thumbnailPath=" + item.thumbnailPath);
			// The image is loaded from imagePath; the thumbnail path is only logged.
			BaseImageLoader.loadLoaclImage(mContext, holder.iv, item.imagePath,0);

			if (item.isSelected) {
				holder.selected.setImageResource(R.drawable.photo_selected);
			} else {
				holder.selected.setImageResource(R.drawable.photo_unselect);
			}

			return convertView;
		}
	}

}
