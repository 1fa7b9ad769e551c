/*
 * Lets the user pick phone contacts from the device's contact list. It reads Phone rows from the
 * contacts provider ordered by sort_key, keeps only numbers whose last 11 characters start with
 * '1', drops repeated numbers, and groups Contact objects in mMap under an uppercase initial or
 * '#'. Numbers passed in the "list" extra are marked status 2 and cannot be toggled. A tap toggles
 * between status 0 and 1, and atom keeps the count that enables the finish button. Finish returns
 * adapter.getSelectedItem() as the "list" extra with RESULT_OK.
 */
package com.garremex.checkin.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pridatra.common.ILog;
import com.pridatra.view.pinnedview.PinnedHeaderListView;
import com.garremex.checkin.R;
import com.garremex.checkin.model.trainee.BaseMemberEntity;
import com.garremex.checkin.view.contact.Contact;
import com.garremex.checkin.view.contact.SideBar;
import com.garremex.checkin.view.contact.SortGroupMemberAdapter;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
public class ContactActivity extends XBaseActivity {

	private TextView mNoContactTv;

	private ArrayList<String> mListPhone;

	/**
	 * Keyed by the first character of the sort name, either A–Z or '#'. Each value holds its
	 * contacts in cursor order.
	 */
	private HashMap<Character, ArrayList<Contact>> mMap;

	/**
	 * Number of contacts currently toggled to selected. updateFinishBtn enables finish only while
	 * this is above zero.
	 */
	private int atom;

	/**
	 * Null when the caller sends no "list" extra; addToMap checks for this before using it.
	 */
	private ArrayList<String> oldList;

	private TextView mFinishBtn;
	
	private PinnedHeaderListView sortListView; // 列表
	
	private SideBar sideBar;

	private SortGroupMemberAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_list);

		oldList = getIntent().getStringArrayListExtra("list");

		initViews();
	}

	private void initViews() {
		mNoContactTv = (TextView) findViewById(R.id.no_contact_tv);
		mFinishBtn = (TextView) findViewById(R.id.btn_finish);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		setOnClickListener(R.id.btn_finish);
		setOnClickListener(R.id.btn_back);

		// 设置右侧[A-Z]快速导航条触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPosByChar(s.charAt(0));
				sortListView.setSelection(position);
			}
		});

		// 列表点击触摸监听
		sortListView = (PinnedHeaderListView) findViewById(R.id.list_contact);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A null result, or a contact already added (status 2), leaves both the selection
				// and atom unchanged.
				Contact contact = adapter.getItemAt(position);

				// status: 0 = not selected, 1 = selected, 2 = already added
				if (contact != null && contact.status != 2) {
					if(contact.status == 1){
						contact.status = 0;
						atom--;
					}else{
						contact.status = 1;
						atom++;
					}
					adapter.notifyDataSetChanged();
					updateFinishBtn();
				}
			}
		});

		loadAllPhoneList();
	}

	void updateFinishBtn() {
		if (atom > 0) {
			findViewById(R.id.btn_finish).setEnabled(true);
		} else {
			findViewById(R.id.btn_finish).setEnabled(false);
		}
	}

	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.btn_finish) {
			// When getSelectedItem returns null no result is set, so the caller receives
			// Activity's default RESULT_CANCELED.
			ArrayList<BaseMemberEntity> list = adapter.getSelectedItem();
			if (list != null) {
				Intent in = new Intent();
				in.putExtra("list", list);
				setResult(RESULT_OK, in);
			}
			finish();
		}
	}

	private void loadAllPhoneList() {
		mListPhone = new ArrayList<String>();
		mMap = new HashMap<Character, ArrayList<Contact>>();

		// Only Phone.CONTENT_URI is queried. The map is filled in full before the adapter is
		// built, so the adapter sees every group.
		getPhoneList(Phone.CONTENT_URI);
		ILog.d("contact sim");

		adapter = new SortGroupMemberAdapter(this, mMap);
		sortListView.setAdapter(adapter);
	}

	/**
	 * Expects a string of letters only, because the caller strips everything else. For example,
	 * "zhangsan" gives "Z" and an empty string gives "#".
	 */
	private String getSortKey(String sortKeyString) {
		String key = "";
		if (sortKeyString.equals(""))
			key = "#";
		else {
			key = sortKeyString.substring(0, 1).toUpperCase();
			if (!key.matches("[A-Z]")) {
				key = "#";
			}
		}
		return key;
	}

	private void getPhoneList(Uri uri) {
		ContentResolver resolver = getContentResolver();
		Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null,
				"sort_key");
		if (phoneCursor != null) {
			ILog.d("contact count=" + phoneCursor.getCount());
			// Visibility follows the raw row count, taken before any number is filtered out.
			if (phoneCursor.getCount() == 0) {
				sideBar.setVisibility(View.GONE);
				sortListView.setVisibility(View.GONE);
				mFinishBtn.setVisibility(View.GONE);
				mNoContactTv.setVisibility(View.VISIBLE);
			} else {
				sideBar.setVisibility(View.VISIBLE);
				sortListView.setVisibility(View.VISIBLE);
				mFinishBtn.setVisibility(View.VISIBLE);
				mNoContactTv.setVisibility(View.GONE);
			}
			// 依次读出手机联系人
			while (phoneCursor.moveToNext()) {
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				if (phoneNumber != null) {
					// After spaces are removed, numbers shorter than 11 characters are skipped and
					// longer ones are cut to their last 11. For example, a 14-character number
					// with a "+86" prefix keeps only its final 11 characters.
					phoneNumber = phoneNumber.replace(" ", "");

					if (phoneNumber.length() < 11)
						continue;

					phoneNumber = phoneNumber.substring(phoneNumber.length() - 11, phoneNumber.length());

					// Only numbers whose 11-character tail begins with '1' are kept.
					if (phoneNumber.charAt(0) != '1') {
						continue;
					}

					String contactName = phoneCursor
							.getString(PHONES_DISPLAY_NAME_INDEX);

					if (contactName == null || contactName.equals(""))
						contactName = "未知";

					String sortKey = phoneCursor.getString(SORT_NAME_INDEX);
					// The sort key is reduced to ASCII letters, so a key with no letters becomes
					// empty and lands under '#'.
					String sortName = (sortKey == null ? "" : sortKey).replaceAll("[^a-zA-Z]", "");

					sortName = getSortKey(sortName);

					addToMap(contactName, phoneNumber, sortName);
				}
			}
			phoneCursor.close();
		}
	}
	
	private void addToMap(String contactName,String phoneNumber, String sortName){
		// Contacts are deduplicated by number. Because the cursor is ordered by sort_key, the
		// first row in that order wins, and later rows with the same number are dropped even if
		// their names differ.
		if (!mListPhone.contains(phoneNumber)) {
			Contact contact = new Contact(contactName, phoneNumber, sortName);
			if (oldList != null) {
				if (oldList.contains(phoneNumber)) {
					contact.status = 2;
				}
			}
			mListPhone.add(phoneNumber);
			// getSortKey always returns exactly one character, so charAt(0) always has a character
			// to read.
			ArrayList<Contact> mList = mMap.get(sortName.charAt(0));
			if (null == mList) {
				mList = new ArrayList<Contact>();
				mMap.put(sortName.charAt(0), mList);
			}
			mList.add(contact);
		}
	}

	/**
	 * The order of these columns must match the index constants below, because the cursor is read
	 * by position.
	 */
	private final static String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER, Phone.SORT_KEY_PRIMARY,
			Phone.CONTACT_ID };

	private final int PHONES_DISPLAY_NAME_INDEX = 0;
	private final int PHONES_NUMBER_INDEX = 1;
	private final int SORT_NAME_INDEX = 2;
}
