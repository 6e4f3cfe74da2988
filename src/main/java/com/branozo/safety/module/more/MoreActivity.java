/*
 * Builds the More screen from seven CornerListViews of one row each, every row with a title string
 * and an icon. A tap on each list triggers its own action: going back to MainActivity with a
 * "more" extra, opening the website, checking for updates, writing an SMS, dialing a number or
 * asking to quit. getDataSource1 must run before the adapters are built in onCreate, because it
 * creates the lists they wrap. The update check runs on a worker thread and hands its result to
 * AutoUpdata on the UI thread. The back key opens the same quit dialog as the last list.
 */
package com.branozo.safety.module.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.branozo.safety.android.R;
import com.branozo.safety.base.ActivityList;
import com.branozo.safety.base.AutoUpdata;
import com.branozo.safety.module.MainActivity;
import com.branozo.safety.utils.ConnectUtil;
import com.branozo.safety.utils.FileUtil;
import com.branozo.safety.view.CornerListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MoreActivity extends Activity implements OnClickListener {

	/**
	 * Key under which FileUtil holds the server base address; mUpdate appends URL_PRM to the value
	 * it returns.
	 */
	private static final String URL_REQ = "URL_request";
	private static final String URL_PRM = "index?system=android";

	private CornerListView mListView;
	private CornerListView mListView2;
	private CornerListView mListView3;
	private CornerListView mListView4;
	private CornerListView mListView5;
	private CornerListView mListView6;
	private CornerListView mListView7 = null;

	/**
	 * Row data for the seven lists. getDataSource1 fills each one with exactly one map, and each
	 * is wrapped by one SimpleAdapter.
	 */
	ArrayList<HashMap<String, Object>> map_list1;
	ArrayList<HashMap<String, Object>> map_list2;
	ArrayList<HashMap<String, Object>> map_list3;
	ArrayList<HashMap<String, Object>> map_list4;
	ArrayList<HashMap<String, Object>> map_list5;
	ArrayList<HashMap<String, Object>> map_list6;
	ArrayList<HashMap<String, Object>> map_list7 = null;

	/**
	 * Shared ConnectUtil instance that mUpdate's worker thread uses.
	 */
	private ConnectUtil cutil = ConnectUtil.getInstance();
	/**
	 * Set to true by toMain just before it opens MainActivity. It is public and static, so other
	 * classes can read it without an instance, and nothing in this class resets it.
	 */
	public static boolean isBack = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityList.addList(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);

		getDataSource1();

		// SimpleAdapter copies each map's "item" string into item_title, and its "image" value, an
		// Integer drawable id, into the item_img view of simple_list_item.
		SimpleAdapter adapter1 = new SimpleAdapter(this, map_list1,
				R.layout.simple_list_item, new String[] { "item", "image" },
				new int[] { R.id.item_title, R.id.item_img });
		mListView = (CornerListView) findViewById(R.id.list1);
		mListView.setAdapter(adapter1);
		// Every list gets its own instance of one listener type. Each list has only position 0, so
		// the listener tells them apart by the parent's view id rather than by position.
		mListView.setOnItemClickListener(new OnItemListSelectedListener());

		SimpleAdapter adapter = new SimpleAdapter(this, map_list2,
				R.layout.simple_list_item, new String[] { "item", "image" },
				new int[] { R.id.item_title, R.id.item_img });
		mListView2 = (CornerListView) findViewById(R.id.list2);
		mListView2.setAdapter(adapter);
		mListView2.setOnItemClickListener(new OnItemListSelectedListener());

		SimpleAdapter adapter3 = new SimpleAdapter(this, map_list3,
				R.layout.simple_list_item, new String[] { "item", "image" },
				new int[] { R.id.item_title, R.id.item_img });
		mListView3 = (CornerListView) findViewById(R.id.list3);
		mListView3.setAdapter(adapter3);
		mListView3.setOnItemClickListener(new OnItemListSelectedListener());

		SimpleAdapter adapter4 = new SimpleAdapter(this, map_list4,
				R.layout.simple_list_item, new String[] { "item", "image" },
				new int[] { R.id.item_title, R.id.item_img });
		mListView4 = (CornerListView) findViewById(R.id.list4);
		mListView4.setAdapter(adapter4);
		mListView4.setOnItemClickListener(new OnItemListSelectedListener());

		SimpleAdapter adapter5 = new SimpleAdapter(this, map_list5,
				R.layout.simple_list_item, new String[] { "item", "image" },
				new int[] { R.id.item_title, R.id.item_img });
		mListView5 = (CornerListView) findViewById(R.id.list5);
		mListView5.setAdapter(adapter5);
		mListView5.setOnItemClickListener(new OnItemListSelectedListener());

		SimpleAdapter adapter6 = new SimpleAdapter(this, map_list6,
				R.layout.simple_list_item, new String[] { "item", "image" },
				new int[] { R.id.item_title, R.id.item_img });
		mListView6 = (CornerListView) findViewById(R.id.list6);
		mListView6.setAdapter(adapter6);
		mListView6.setOnItemClickListener(new OnItemListSelectedListener());

		SimpleAdapter adapter7 = new SimpleAdapter(this, map_list7,
				R.layout.simple_list_item, new String[] { "item", "image" },
				new int[] { R.id.item_title, R.id.item_img });
		mListView7 = (CornerListView) findViewById(R.id.list7);
		mListView7.setAdapter(adapter7);
		mListView7.setOnItemClickListener(new OnItemListSelectedListener());

	}

	/**
	 * Builds all seven lists anew, so calling it again replaces the rows rather than adding to
	 * them.
	 */
	public void getDataSource1() {
		map_list1 = new ArrayList<HashMap<String, Object>>();
		map_list2 = new ArrayList<HashMap<String, Object>>();
		map_list3 = new ArrayList<HashMap<String, Object>>();
		map_list4 = new ArrayList<HashMap<String, Object>>();
		map_list5 = new ArrayList<HashMap<String, Object>>();
		map_list6 = new ArrayList<HashMap<String, Object>>();
		map_list7 = new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> map1 = new HashMap<String, Object>();
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		HashMap<String, Object> map4 = new HashMap<String, Object>();
		HashMap<String, Object> map5 = new HashMap<String, Object>();
		HashMap<String, Object> map6 = new HashMap<String, Object>();
		HashMap<String, Object> map7 = new HashMap<String, Object>();

		map1.put("item", getString(R.string.more_abouus));
		map1.put("image", R.drawable.abous);

		map2.put("item", getString(R.string.more_help));
		map2.put("image", R.drawable.help);

		map3.put("item", getString(R.string.more_website));
		map3.put("image", R.drawable.website);

		map4.put("item", getString(R.string.more_update));
		map4.put("image", R.drawable.update);

		map5.put("item", getString(R.string.more_recommend));
		map5.put("image", R.drawable.recommend);

		map6.put("item", getString(R.string.more_tel));
		map6.put("image", R.drawable.phone);

		map7.put("item", getString(R.string.more_exit));
		map7.put("image", R.drawable.more_exit);

		map_list1.add(map1);
		map_list2.add(map2);
		map_list3.add(map3);
		map_list4.add(map4);
		map_list5.add(map5);
		map_list6.add(map6);
		map_list7.add(map7);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back event, repeats included, opens the quit dialog instead of leaving the screen;
		// unlike AboutActivity, repeats are not filtered here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			openQuitDialog();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	class OnItemListSelectedListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// list1 and list2 go back to MainActivity with "more" set to "1" and "2". The website,
			// SMS and hotline rows read their targets from string resources.
			switch (parent.getId()) {
			case R.id.list1:
				toMain("1");
				break;

			case R.id.list2:
				toMain("2");
				break;

			case R.id.list3:
				// ACTION_VIEW on the parsed website string lets the system pick an app to handle
				// it; startActivity throws ActivityNotFoundException if no app can.
				Uri uri = Uri.parse(getString(R.string.center_website));
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
				break;

			case R.id.list4:
				mUpdate();
				break;

			case R.id.list5:
				sendSoft(getString(R.string.sms));
				break;

			case R.id.list6:
				hotline(getString(R.string.center_tel));
				break;

			case R.id.list7:
				openQuitDialog();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sets isBack and calls the static MainActivity.openButton before starting MainActivity, then
	 * finishes; the "more" extra carries the caller's value unchanged.
	 */
	private void toMain(String more) {
		isBack = true;
		MainActivity.openButton();
		Intent i = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("more", more);
		i.putExtras(bundle);
		i.setClass(this, MainActivity.class);
		startActivity(i);
		finish();
	}

	private void openQuitDialog() {
		AlertDialog isExit = new AlertDialog.Builder(MoreActivity.this)
		// 设置对话框图标
				.setIcon(android.R.drawable.ic_menu_close_clear_cancel)
				// 设置对话框标题
				.setTitle(R.string.title_quit)
				.setMessage(R.string.msg_quit)
				// 确定按钮及其动作
				.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// clearActivity runs first and System.exit(0) then ends the
								// process. A successful exit never returns, so the finish in the
								// finally block runs only if either of these throws.
								try {
									// 退出操作
									ActivityList.clearActivity();
									System.exit(0);
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									finish();
								}
							} })
				// 取消按钮及其动作
				.setNegativeButton(R.string.btn_cancel,
						new DialogInterface.OnClickListener() {
							// Cancel adds nothing; the dialog closes itself when a button is
							// pressed.
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	/**
	 * 发信息
	 * 
	 * @param downloadURL
	 */
	public void sendSoft(String downloadURL) {
		// Opens a messaging app through the MMS/SMS directory type, with downloadURL filled in as
		// the body through the "sms_body" extra and no recipient set.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("sms_body", downloadURL);
		intent.setType("vnd.android-dir/mms-sms");
		startActivity(intent);
	}

	/**
	 * 打开拨号界面
	 * 
	 * @param tel
	 */
	public void hotline(String tel) {
		// ACTION_DIAL only opens the dialer with the number filled in, needs no call permission,
		// and leaves the user to place the call.
		Uri uri = Uri.parse("tel:" + tel);
		Intent it = new Intent(Intent.ACTION_DIAL, uri);
		startActivity(it);
	}

	private void mUpdate() {
		// The check runs off the main thread; its answer is acted on back on it.
		new Thread() {
			public void run() {
				// A null or empty map counts as failure below. Otherwise the values under
				// "version", "downurl", "force" and "updateContent" are read from it.
				final Map<String, String> map = cutil.getUpdateInfo(FileUtil
						.getString(URL_REQ) + URL_PRM, false);
				runOnUiThread(new Runnable() {
					public void run() {
						if (map != null && !map.isEmpty()) {
							AutoUpdata up = new AutoUpdata(MoreActivity.this);
							// All four values reach update as strings, so "force" arrives as text
							// rather than as a boolean; the last argument is the constant 1.
							up.update(map.get("version"), map.get("downurl"),
									map.get("force"), map.get("updateContent"),1);
						} else {
							Toast.makeText(MoreActivity.this, getString(R.string.msg_is_error_version), Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
			}
		}.start();
	}
}
