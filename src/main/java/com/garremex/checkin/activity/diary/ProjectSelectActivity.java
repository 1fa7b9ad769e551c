/*
 * Lets the coach pick sports projects from a grid of the coach's projects and returns the picks to
 * the caller. Earlier picks come in as select_project and are tracked by sportId in selectedIds,
 * which the adapter reads to highlight cells. max_select caps how many can be picked, with 0
 * meaning no cap. has_limit of 1 adds a leading "no limit" cell. The right button returns the
 * picked projects as sportList; the left button only closes.
 */
package com.garremex.checkin.activity.diary;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garremex.checkin.R;
import com.garremex.checkin.activity.XBaseActivity;
import com.garremex.db.Project;

import java.util.ArrayList;
import java.util.HashSet;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 多项打卡页面
 * 
 */
public class ProjectSelectActivity extends XBaseActivity implements AdapterView.OnItemClickListener {

	private GridView projectGrid;

	LayoutInflater inflater;

	private ArrayList<Project> projects;

	ProjectAdapter projectAdapter;
	HashSet<Integer> selectedIds = new HashSet<Integer>();

	private int maxSelect;
	int hasLimit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_sport);
		// -1 is MATCH_PARENT, so the window fills the screen.
		getWindow().setLayout(-1, -1);
		getWindow().setWindowAnimations(R.style.translate_move_up_out_down_in);
		initViews();
	}

	@SuppressWarnings("unchecked")
	private void initViews() {
		setOnClickListener(R.id.btn_left);
		setOnClickListener(R.id.btn_right);
		projectGrid = (GridView) findViewById(R.id.gVSportChoice);

		inflater = LayoutInflater.from(this);
		projects = (ArrayList<Project>) DbManager.getInstance().getProjectDao().findByCoachId(mApp.getCoachId());

		if (projectAdapter == null) {
			projectAdapter = new ProjectAdapter(this, this);
		}
		projectAdapter.setData(projects);
		projectGrid.setAdapter(projectAdapter);
		projectGrid.setOnItemClickListener(this);

		ArrayList<Project> lastSelected = (ArrayList<Project>) getIntent().getSerializableExtra("select_project");
		maxSelect = getIntent().getIntExtra("max_select", 0);
		hasLimit = getIntent().getIntExtra("has_limit", 0);
		if (lastSelected != null && lastSelected.size() > 0) {
			for (int i = 0; i < lastSelected.size(); i++) {
				// Earlier picks are matched by sportId only.
				selectedIds.add(lastSelected.get(i).sportId);
			}
			projectAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The "no limit" cell clears every pick.
		if (position == 0 && hasLimit == 1) {
			selectedIds.clear();
		} else {
			// Skips the extra leading cell: with hasLimit 1, position 3 is items[2].
			int realPosition = position - hasLimit;
			int projectId = projectAdapter.items.get(realPosition).getSportId();
			if (selectedIds.contains(projectId)) {
				selectedIds.remove(projectId);
			} else {
				// With maxSelect 3 and three already picked, a fourth pick is refused with a
				// toast; removing a pick always works.
				if (selectedIds.size() >= maxSelect && maxSelect != 0) {
					showToast("最多选择" + maxSelect + "个项目");
					return;
				}
				selectedIds.add(projectId);
			}
		}
		projectAdapter.notifyDataSetChanged();
	}

	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);

		switch (id) {
		case R.id.btn_right:
			Intent intent = new Intent();
			intent.putExtra("sportList", getSelectedProjects());
			setResult(RESULT_OK, intent);
			// 返回结果后继续关闭页面
		case R.id.btn_left:
			finish();
			break;
		}
	}

	/**
	 * Results follow the grid order of projects, not the order in which they were tapped.
	 */
	public ArrayList<Project> getSelectedProjects() {
		ArrayList<Project> result = new ArrayList<Project>();
		for (Project ps : projects) {
			if (selectedIds.contains(ps.getSportId())) {
				result.add(ps);
			}
		}
		return result;
	}

	/**
	 * 项目网格，hasLimit为1时第一格为“不限”，选中的项目高亮
	 */
	static class ProjectAdapter extends BaseAdapter {
		private final ProjectSelectActivity activity;
		ArrayList<Project> items = new ArrayList<Project>();

		ProjectAdapter(ProjectSelectActivity activity, android.content.Context context) {
			this.activity = activity;
		}

		void setData(ArrayList<Project> projects) {
			items = projects;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// hasLimit is 0 or 1 and adds the leading cell to the count.
			return items.size() + activity.hasLimit;
		}

		@Override
		public Object getItem(int position) {
			return position < activity.hasLimit ? null : items.get(position - activity.hasLimit);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = activity.inflater.inflate(R.layout.project_select_item, parent, false);
			}
			TextView name = (TextView) convertView.findViewById(R.id.project_name);
			if (position < activity.hasLimit) {
				name.setText("不限");
				// "No limit" is highlighted exactly when nothing is picked.
				name.setSelected(activity.selectedIds.isEmpty());
			} else {
				Project project = items.get(position - activity.hasLimit);
				name.setText(project.getName());
				name.setSelected(activity.selectedIds.contains(project.getSportId()));
			}
			return convertView;
		}
	}
}
