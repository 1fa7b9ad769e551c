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

public class CampaignTemplateActivity extends XBaseActivity implements AdapterView.OnItemClickListener {

   private GridView gridView;

    private TemplateAdapter adapter;

    LayoutInflater inflater;


    int selectedIndex = -1;


    ArrayList<TemplateItem> templates = new ArrayList<TemplateItem>();


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        selectedIndex = -1;
        adapter.notifyDataSetChanged();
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

		loadTemplates();
		adapter = new TemplateAdapter(this, this);
		adapter.setItems(templates);
		gridView = (GridView) findViewById(R.id.template_gird);
		gridView.setOnItemClickListener(this);
		gridView.setAdapter(adapter);
		setOnClickListener(R.id.back_button);

	}

	private void loadTemplates() {
        templates.add(new TemplateItem(this, 2131492895, R.drawable.template_oredr5, "该模板可用于招生推广", "招生模板"));
        templates.add(new TemplateItem(this, 2131492896, R.drawable.template_oredr4, "该模板可用于活动报名", "活动模板"));
        templates.add(new TemplateItem(this, 2131492897, R.drawable.template_oredr6, "支持在线支付", "招生特别版"));
	}

	public void treatClickEvent(int viewId) {
		switch (viewId) {
		case R.id.back_button:
			finish();
            RopUtils.showOutAnim(this);

			break;
		}
	}

    boolean clickEnabled = true;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
       selectedIndex = position;
        adapter.notifyDataSetChanged();
        if(clickEnabled){
            clickEnabled = false;
            handler.sendEmptyMessageDelayed(0,300);
        }
    }

    private Handler handler = new TemplateSelectHandler(this);
}
