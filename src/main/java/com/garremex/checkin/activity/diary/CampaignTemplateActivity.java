/*
 * Shows three fixed campaign templates in a grid. Tapping a cell highlights it, and 300 ms later
 * TemplateSelectHandler opens EnrollInfoActivity, passing "pay" = true only for the third
 * template. The clickEnabled flag lets only one delayed message be pending at a time, and the
 * handler uses the latest selectedIndex when it fires. Returning from the editor clears the
 * highlight, and a RESULT_OK on request 100 closes this screen as well.
 */
package com.garremex.checkin.activity.diary;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garremex.checkin.R;
import com.garremex.checkin.activity.XBaseActivity;
import com.garremex.checkin.common.RopUtils;

import java.util.ArrayList;
import android.os.Message;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class CampaignTemplateActivity extends XBaseActivity implements AdapterView.OnItemClickListener {

   private GridView gridView;

    private TemplateAdapter adapter;

    /**
     * Used by TemplateAdapter to inflate grid cells, so it must be set before the grid asks for
     * views.
     */
    LayoutInflater inflater;


    /**
     * Position of the highlighted template, or -1 for none; both the adapter and the handler read
     * it.
     */
    int selectedIndex = -1;


    ArrayList<TemplateItem> templates = new ArrayList<TemplateItem>();


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Clears the highlight for every returned result, so coming back from the editor shows no
        // selection.
        super.onActivityResult(requestCode, resultCode, data);
        selectedIndex = -1;
        adapter.notifyDataSetChanged();
        // A completed editor (RESULT_OK on request 100) also closes the template list.
        if(requestCode == 100 && RESULT_OK == resultCode){
            finish();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campaign_template);
		initView();
	}

	private void initView() {
		inflater = LayoutInflater.from(this);

		// Filled before setItems. List order fixes the indices, so the third entry at index 2 is
		// the one that gets "pay" = true.
		loadTemplates();
		adapter = new TemplateAdapter(this, this);
		adapter.setItems(templates);
		gridView = (GridView) findViewById(R.id.template_gird);
		gridView.setOnItemClickListener(this);
		gridView.setAdapter(adapter);
		setOnClickListener(R.id.back_button);

	}

	private void loadTemplates() {
        templates.add(new TemplateItem(this, R.color.template_enroll_bg, R.drawable.template_oredr5, "该模板可用于招生推广", "招生模板"));
        templates.add(new TemplateItem(this, R.color.template_event_bg, R.drawable.template_oredr4, "该模板可用于活动报名", "活动模板"));
        templates.add(new TemplateItem(this, R.color.template_pay_bg, R.drawable.template_oredr6, "支持在线支付", "招生特别版"));
	}

	public void treatClickEvent(int viewId) {
		switch (viewId) {
		case R.id.back_button:
			finish();
            RopUtils.showOutAnim(this);

			break;
		}
	}

    /**
     * Cleared on the first tap and restored when the handler runs, so rapid taps queue only one
     * message.
     */
    boolean clickEnabled = true;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
       // The highlight always follows the latest tap. For example, tapping cell 0 and then cell 2
       // within 300 ms sends one message, which opens the editor with pay = true.
       selectedIndex = position;
        adapter.notifyDataSetChanged();
        if(clickEnabled){
            clickEnabled = false;
            handler.sendEmptyMessageDelayed(0,300);
        }
    }

    private Handler handler = new TemplateSelectHandler(this);

    /**
     * 选中模板后进入活动编辑，第三个模板（招生特别版）支持在线支付
     */
    static class TemplateSelectHandler extends Handler {
        private final CampaignTemplateActivity activity;

        TemplateSelectHandler(CampaignTemplateActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Clicks are re-enabled first, so they keep working even when this message is dropped
            // below.
            activity.clickEnabled = true;
            // Skips opening the editor if the screen is closing or if onActivityResult has already
            // cleared the selection.
            if (activity.isFinishing() || activity.selectedIndex < 0) {
                return;
            }
            Intent intent = new Intent(activity, EnrollInfoActivity.class);
            intent.putExtra("pay", activity.selectedIndex == 2);
            activity.startActivityForResult(intent, 100);
            RopUtils.showInAnim(activity);
        }
    }

    /**
     * 活动模板：背景色、示意图、说明和名称
     */
    static class TemplateItem {
        final int color;
        final int imageRes;
        final String desc;
        final String name;

        TemplateItem(Context context, int colorRes, int imageRes, String desc, String name) {
            // The colour is resolved to an ARGB value once here, so getView can pass it straight
            // to setBackgroundColor.
            this.color = context.getResources().getColor(colorRes);
            this.imageRes = imageRes;
            this.desc = desc;
            this.name = name;
        }
    }

    /**
     * 活动模板网格，选中项高亮
     */
    static class TemplateAdapter extends BaseAdapter {
        private final CampaignTemplateActivity activity;
        private ArrayList<TemplateItem> items = new ArrayList<TemplateItem>();

        TemplateAdapter(CampaignTemplateActivity activity, android.content.Context context) {
            this.activity = activity;
        }

        void setItems(ArrayList<TemplateItem> items) {
            // Keeps the caller's list itself, not a copy, and redraws the grid.
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public TemplateItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflating against parent without attaching gives the cell the grid's layout
                // params; recycled cells skip this step.
                convertView = activity.inflater.inflate(R.layout.campaign_template_item, parent, false);
            }
            TemplateItem item = items.get(position);
            convertView.setBackgroundColor(item.color);
            ((ImageView) convertView.findViewById(R.id.template_image)).setImageResource(item.imageRes);
            ((TextView) convertView.findViewById(R.id.template_name)).setText(item.name);
            ((TextView) convertView.findViewById(R.id.template_desc)).setText(item.desc);
            // Sets the selected state on every cell, so a recycled view that was once highlighted
            // is reset when it shows another template.
            convertView.setSelected(position == activity.selectedIndex);
            return convertView;
        }
    }
}
