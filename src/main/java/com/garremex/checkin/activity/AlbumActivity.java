package com.garremex.checkin.activity;

import android.content.Context;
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
import com.garremex.checkin.album.AlbumHelper;
import com.garremex.checkin.album.ImageBucket;
import com.garremex.checkin.common.RopUtils;

/**
 * 相册列表：选一个相册后进入 ImageGridActivity 多选图片，选好的图片(img_list)原样交回调用方。
 * 透传 picked_size(已选数量) 和 max_select(最多可选数量，0 为不限)。
 */
public class AlbumActivity extends XBaseActivity {

	private static final int REQUEST_PICK_IMAGES = 1;

	private AlbumAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		setOnClickListener(R.id.btn_back);

		AlbumHelper helper = AlbumHelper.getHelper();
		// Must run before getImagesBucketList, which reads what init loads.
		helper.init(getApplicationContext());

		ListView listView = (ListView) findViewById(R.id.album_list);
		adapter = new AlbumAdapter(this);
		listView.setAdapter(adapter);
		adapter.setData(helper.getImagesBucketList());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent in = new Intent(AlbumActivity.this, ImageGridActivity.class);
				in.putExtra(ImageGridActivity.EXTRA_IMAGE_LIST, adapter.getItem(position).imageList);
				// Passed through unchanged. 0 is used when the caller sent nothing.
				in.putExtra("picked_size", getIntent().getIntExtra("picked_size", 0));
				in.putExtra("max_select", getIntent().getIntExtra("max_select", 0));
				startActivityForResult(in, REQUEST_PICK_IMAGES);
				RopUtils.showInAnim(AlbumActivity.this);
			}
		});
	}

	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		if (id == R.id.btn_back) {
			// Back always reports a cancel to the caller.
			setResult(RESULT_CANCELED);
			finish();
			RopUtils.showOutAnim(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel in the grid is not forwarded, so the user stays on the album list.
		if (requestCode == REQUEST_PICK_IMAGES && resultCode == RESULT_OK) {
			// The grid's result intent is handed back as is, so the caller reads img_list from it.
			setResult(RESULT_OK, data);
			finish();
			RopUtils.showOutAnim(this);
		}
	}

	class AlbumAdapter extends BaseListAdapter<ImageBucket> {

		AlbumAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are reused; every field below is set again on each bind.
				convertView = mInflater.inflate(R.layout.item_album, null);
			}
			ImageBucket bucket = getItem(position);
			((TextView) convertView.findViewById(R.id.album_name)).setText(bucket.bucketName);
			((TextView) convertView.findViewById(R.id.album_count)).setText(bucket.imageList.size() + "");
			// The cover is the first image, so every bucket must hold at least one image or get(0)
			// throws.
			BaseImageLoader.loadLoaclImage(mContext, (ImageView) convertView.findViewById(R.id.album_cover),
					bucket.imageList.get(0).imagePath, 0);
			return convertView;
		}
	}
}
