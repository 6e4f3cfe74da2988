/*
 * Hosts three child activities (home, personal center and more) as the pages of a ViewPager and
 * keeps a three-button radio bar in step with the page shown. onCreate reads the launch extras,
 * assigns viewPager, fills pageViews in initView, sets the adapter and listeners, and then lets
 * setItem pick the starting tab. Tab changes come from the radio group through setClick and from
 * swipes through MyListener. Both paths end in toIndex, toCenter or toMore, which restyle the
 * buttons. The static flag MoreActivity.isBack is copied into isBack when an instance is built,
 * and it decides whether the back button, the back key and the more tab rebuild this activity on
 * the more page instead of acting normally.
 */
package com.branozo.safety.module;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.branozo.safety.android.R;
import com.branozo.safety.base.ActivityList;
import com.branozo.safety.module.center.CenterActivity;
import com.branozo.safety.module.home.HomeActivity;
import com.branozo.safety.module.home.ScanBuyActivity;
import com.branozo.safety.module.more.AboutActivity;
import com.branozo.safety.module.more.FeedbackActivity;
import com.branozo.safety.module.more.HelpActivity;
import com.branozo.safety.module.more.MoreActivity;
import com.branozo.safety.utils.PhoneModel;
import com.branozo.safety.view.PagerView;

import java.util.ArrayList;

public class MainActivity extends ActivityGroup implements View.OnClickListener {

	private static final String TAG = "MainActivity";

	/** 按钮 */
	private RadioButton homeBut, centerBut, moreBut;
	/** 导航选择期 */
	private RadioGroup radioGroup;

	/**
	 * Static so that toHome, openButton and closeButton can reach it. It holds the views of the
	 * most recently created instance and is null until onCreate runs.
	 */
	private static ViewPager viewPager;

	/**
	 * Decor views of the three child activities in page order: index 0 is home, 1 is center and 2
	 * is more. setClick and MyListener rely on this order.
	 */
	private ArrayList<View> pageViews;

	/**
	 * Static so that openButton and closeButton can reach it from other classes. It is only
	 * assigned in initView, so those calls need an instance that has already run onCreate.
	 */
	public static Button btnBack;
	private PhoneModel phoneModel = PhoneModel.getInstance(this);

	private String more;// 存在时跳到更多页面
	private String activity;// 存在时跳到个人中心页面或更多页面
	
	/**
	 * Snapshot of the static flag taken when this instance is constructed. Later changes to
	 * MoreActivity.isBack are not seen by this instance.
	 */
	private boolean isBack = MoreActivity.isBack ;

	/**
	 * Reads the "more" extra, wires the back button, and starts the three child activities under
	 * the local activity manager, keeping their decor views. The third page depends on "more": 1
	 * gives AboutActivity, 2 HelpActivity, 3 FeedbackActivity, and any other number or no extra
	 * gives MoreActivity.
	 */
	void initView() {

		// 获取传参
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String str = bundle.getString("more");
			more = str;
		}

		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		if(!isBack){
			btnBack.setVisibility(View.INVISIBLE);
		}
        
		pageViews = new ArrayList<View>();

		View view01 = getLocalActivityManager().startActivity(
				getString(R.string.menu_index),
				new Intent(this, HomeActivity.class)).getDecorView();

		View view02 = getLocalActivityManager().startActivity(
				getString(R.string.menu_center),
				new Intent(this, CenterActivity.class)).getDecorView();

		Intent intent03 = null;

		if (more != null) {

			// more must hold a decimal integer, because a non-numeric value makes Integer.valueOf
			// throw NumberFormatException.
			switch (Integer.valueOf(more)) {

			case 1:
				intent03 = new Intent(this, AboutActivity.class);
				break;
			case 2:
				intent03 = new Intent(this, HelpActivity.class);
				break;
			case 3:
				intent03 = new Intent(this, FeedbackActivity.class);
				break;
			default:
				intent03 = new Intent(this, MoreActivity.class);
				break;
			}

		} else {

			intent03 = new Intent(this, MoreActivity.class);
		}

		View view03 = getLocalActivityManager().startActivity(
				getString(R.string.menu_more), intent03).getDecorView();

		pageViews.add(view01);
		pageViews.add(view02);
		pageViews.add(view03);

	}

	public static void openButton() {

		btnBack.setVisibility(View.VISIBLE);

	}

	public static void closeButton() {

		btnBack.setVisibility(View.INVISIBLE);

	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 获取传参
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			activity = bundle.getString("activity");			
		}

		setContentView(R.layout.main);
		// viewPager has to be assigned before initView and setAdapter run, since setClick and
		// toHome go through it.
		viewPager = (ViewPager) findViewById(R.id.pager);

		initView();

		viewPager.setAdapter(new PagerView(pageViews));

	    

		viewPager.clearAnimation();
		viewPager.setOnPageChangeListener(new MyListener());

		radioGroup = (RadioGroup) findViewById(R.id.main_radio);

		homeBut = (RadioButton) findViewById(R.id.radio_home);
		centerBut = (RadioButton) findViewById(R.id.radio_center);
		moreBut = (RadioButton) findViewById(R.id.radio_more);

		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// Passing false means that tapping the more tab while isBack is set
						// restarts the activity instead of just switching pages.
						setClick(checkedId,false);

					}
				});

		// Runs after the listeners are set and after the "activity" extra was read in onCreate,
		// since it switches pages through setClick.
		setItem();

		if (bundle != null) {
			String str = bundle.getString("netWork");
			// The network warning shows only when the launcher passed a "netWork" extra and no
			// network is available.
			if (str != null && !phoneModel.isNetworkAvailable() ) {
				phoneModel.networkAlertDialog(this);
			}
		}
	}

	/**
	 * Picks the starting tab. Activity "1" opens center, while activity "2" or any "more" extra
	 * opens more with index true, which skips the restart branch. For example, restartOnMore
	 * passes "2", so the new instance calls toMore and shows page 2. With neither extra, the home
	 * tab is styled.
	 */
	private void setItem() {

		if(activity != null && activity.equals("1")){		
           setClick(R.id.radio_center,false);
		}else if(activity != null && activity.equals("2")){
			setClick(R.id.radio_more,true);
		}

		if (more != null) {

			setClick(R.id.radio_more,true);

		} else if (activity == null) {

			// 初始默认选中第一项
			toIndex();

		}
	}

	/**
	 * 到首页
	 */
	private void toIndex() {

		// A background of 0 removes the highlight from the other two buttons. Home then gets the
		// selected icon and the highlight, and the other buttons get their plain icons. toCenter
		// and toMore repeat this pattern for their own button.
		centerBut.setBackgroundResource(0);
		moreBut.setBackgroundResource(0);

		homeBut.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.sel_menu_home, 0, 0);
		homeBut.setBackgroundResource(R.drawable.but_select);

		centerBut.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.nav_menu_center, 0, 0);

		moreBut.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.nav_menu_more, 0, 0);

	}

	/**
	 * 到个人中心
	 */
	private void toCenter() {

		homeBut.setBackgroundResource(0);
		moreBut.setBackgroundResource(0);

		centerBut.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.sel_menu_center, 0, 0);
		centerBut.setBackgroundResource(R.drawable.but_select);

		homeBut.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.nav_menu_home, 0, 0);
		moreBut.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.nav_menu_more, 0, 0);

	}

	/**
	 * 到更多页面
	 */
	private void toMore() {

		homeBut.setBackgroundResource(0);
		centerBut.setBackgroundResource(0);

		moreBut.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.sel_menu_more, 0, 0);
		moreBut.setBackgroundResource(R.drawable.but_select);

		homeBut.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.nav_menu_home, 0, 0);
		centerBut.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.nav_menu_center, 0, 0);

	}

	// 选择按钮转换事件
	public void setClick(int id, boolean index) {

		// An index of true forces a plain switch to the more page. With false and isBack set, the
		// activity is rebuilt on the more page, the back button is hidden and the static flag is
		// cleared. Unknown ids do nothing.
		switch (id) {
		case R.id.radio_home:

			viewPager.setCurrentItem(0); // 选择第一项
			toIndex();
			break;

		case R.id.radio_center:
		
			toCenter();
			viewPager.setCurrentItem(1);
			break;

		case R.id.radio_more:
			
			if (isBack && !index) {

				restartOnMore();
				btnBack.setVisibility(View.INVISIBLE);
				MoreActivity.isBack = false;

			} else {
				toMore();
				viewPager.setCurrentItem(2);
			}
			break;

		default:
			break;
		}

	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_back:

			// Runs three checks in order. If isBack is set, the activity restarts on more. If the
			// home WebView can go back, it switches to home and steps back. If neither happened
			// and the WebView exists, it clears the cache and leaves for ScanBuyActivity.
			WebView webView = HomeActivity.webView;
                       
			boolean toback =false;
			
			boolean tomore =false;
			
			if (isBack) {
				tomore = true;
				restartOnMore();				
				btnBack.setVisibility(View.INVISIBLE);
				MoreActivity.isBack = false;				
			}
			if (webView != null && webView.canGoBack()) {
				toIndex();
				viewPager.setCurrentItem(0);
				webView.goBack();
				toback = true;
			}

			// tomore and toback make sure a restart or a WebView step back never also opens
			// ScanBuyActivity.
			if(!tomore && webView != null && !toback && !webView.canGoBack()){			
			    webView.clearCache(true);
			    toScanBuy();			
			}
			
			break;
		}

	}
	
	/**
	 * Starts a fresh MainActivity with activity "2" and finishes this one. Callers then clear
	 * MoreActivity.isBack, which the new instance copies when it is constructed.
	 */
	private void restartOnMore() {

		Intent mIntent = new Intent();
		Bundle bundle = new Bundle();
		mIntent.setClass(this, MainActivity.class);
		bundle.putString("activity", "2");
		mIntent.putExtras(bundle);
		startActivity(mIntent);
		this.finish();
	}
	
	/**
	 * Works on the static viewPager, so it moves the pager of the most recently created instance.
	 */
	public static void toHome() {

		viewPager.setCurrentItem(0);
	}

	/**
	 * Restyles the radio buttons after a swipe, and also after any setCurrentItem that changes the
	 * page. Positions follow the pageViews order.
	 */
	class MyListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				toIndex();
				break;
			case 1:
				toCenter();
				break;
			case 2:

				toMore();
				break;
			}
		}
	}

	/**
	 * Opens ScanBuyActivity and finishes this activity, so this screen is not kept behind it.
	 */
	public void toScanBuy() {

		Intent sIntent = new Intent();
		sIntent.setClass(this, ScanBuyActivity.class);
		startActivity(sIntent);
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean b = false;

		// Only the back key is handled here. It reports the key as consumed only in the restart
		// case, and b stays false when the quit dialog is shown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
						
			if (isBack) {
				restartOnMore();
				btnBack.setVisibility(View.INVISIBLE);
				MoreActivity.isBack = false;
				b = true;
			}else{
				openQuitDialog();
			}

		} else {
			b = super.onKeyDown(keyCode, event);
		}

		return b;
	}

	/**
	 * Asks before quitting. On confirm it empties the "cache" and "UserInfo" preferences, then
	 * finishes, clears ActivityList and ends the process.
	 */
	private void openQuitDialog() {

		AlertDialog.Builder quitDialog = new AlertDialog.Builder(this);
		quitDialog
				.setIcon(android.R.drawable.ic_menu_close_clear_cancel)
				.setTitle(R.string.title_quit)
				.setMessage(R.string.msg_quit)
				.setPositiveButton(R.string.btn_ok,
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								try {

									SharedPreferences cachePrefs = getSharedPreferences(
											"cache", Context.MODE_PRIVATE);

									SharedPreferences.Editor editor = cachePrefs
											.edit();

									SharedPreferences UserInfo = getSharedPreferences(
											"UserInfo", Context.MODE_PRIVATE);

									SharedPreferences.Editor ueditor = UserInfo
											.edit();

									ueditor.clear();
									editor.clear();

									// commit writes synchronously, so the cleared preferences are
									// stored before System.exit runs below.
									ueditor.commit();
									editor.commit();								

								} catch (Exception e) {
									Log.e(TAG, "error info: " + e.getMessage());
								} finally {

									// Sits in finally, so the app still closes when clearing the
									// preferences throws.
									MainActivity.this.finish();
									ActivityList.clearActivity();
									System.exit(0);
								}

							}
						})
				.setNegativeButton(R.string.btn_cancel,
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Nothing to do
							}
						}).show();
	}

}
