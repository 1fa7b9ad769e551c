package com.garremex.checkin.activity;

/**
 * 其他版本的页面：完善俱乐部资料（俱乐部页“我的俱乐部”按钮）。
 * 本树中没有它的代码，只保留打开它的入口所需的页面本身。
 */
public class ClubPerfectActivity extends XBaseActivity {
}
