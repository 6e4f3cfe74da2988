/*
 * Shows one of two paged lists, scan history or prize records, with a load-more footer,
 * multi-select delete and taps that open a detail page in CenterWebActivity. Each page is
 * requested by posting a map with start and type to a GetHistoryThread worker's handler after
 * polling until that handler exists. Pages come back to this activity's handler as a JsonBean, and
 * getDataSource turns them into display rows in map_list. The fields ishistory, map_list, start,
 * totalPage and isdel carry the mode, rows, paging and delete state between the click handlers,
 * the worker replies and the delete thread.
 */
package com.branozo.safety.module.center;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.branozo.safety.android.R;
import com.branozo.safety.base.ActivityList;
import com.branozo.safety.bean.JsonBean;
import com.branozo.safety.module.MainActivity;
import com.branozo.safety.module.StartActivity;
import com.branozo.safety.utils.ConnectUtil;
import com.branozo.safety.utils.FileUtil;
import com.branozo.safety.utils.PhoneModel;
import com.branozo.safety.utils.thread.GetHistoryThread;
import com.branozo.safety.view.CornerListView;
import com.branozo.safety.view.HistoryAdapter;
import com.branozo.safety.view.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryActivity extends Activity implements View.OnClickListener {

	/**
	 * Static, so it belongs to the class rather than to one screen; true while row checkboxes are
	 * shown, and reset whenever a listing reloads.
	 */
	public static boolean isdel = false;
	private CornerListView mListView = null;
	private RadioButton btnHome,btnMore,btnCenter;
	private Button btnBack,btnDel,btnHistory,btnWinning;
	private HistoryAdapter adapter;
	/**
	 * Rows shown by the adapter, each holding an "item" label plus the keys needed to open or
	 * delete that record; null means the next reply starts a new listing.
	 */
	ArrayList<HashMap<String, String>> map_list = null;
	/**
	 * Row holders taken from HistoryAdapter.holders after each refresh, looked up by position to
	 * toggle checkboxes.
	 */
	private HashMap<Integer, ViewHolder> vh;
	/**
	 * ishistory picks the scan-history mode over the prize mode, isCheck marks a reply as a first
	 * page, and isload makes that first page reset the footer.
	 */
	private boolean ishistory,isCheck,isload = false;
	private ProgressDialog progressDialog;
	//支持应用程序访问电子设备的信息类
	private PhoneModel phoneModel = PhoneModel.getInstance(this);
	private GetHistoryThread infoThread = new GetHistoryThread(this);
	private View mLoadMoreView,mLoadingView,mFootView;
	private TextView mLoadMoreTextView;
	public JsonBean bean;
	private int mLoadMoreState = ILoadMoreViewState.LMVS_NORMAL;
	/**
	 * Page number last requested or reported; compared with totalPage to decide whether more pages
	 * exist.
	 */
	private int start=1;
	private long totalPage=1;

	public Handler getHandler(){
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// An "ishistory" extra of "false" opens the prize list, while any other value or no extra
		// opens the scan history; nothing is requested without a network connection.
		if (phoneModel.isNetworkAvailable()) {
			String isHistory = null;
			if (getIntent().getExtras() != null) {
				isHistory = getIntent().getExtras().getString("ishistory");
			}
			if (isHistory != null && isHistory.equals("false")) {
				winningInfo();
			}else{
				loadData();
			}
		}
		ActivityList.addList(this);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.history);
		mListView = (CornerListView) findViewById(R.id.list);
		btnHome = (RadioButton) findViewById(R.id.btn_home);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnDel = (Button) findViewById(R.id.btn_del);
		btnHistory = (Button) findViewById(R.id.btn_history);
		btnWinning = (Button) findViewById(R.id.btn_winning);
		btnMore = (RadioButton) findViewById(R.id.btn_more);
		btnCenter= (RadioButton) findViewById(R.id.btn_center);
		btnHome.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		btnCenter.setOnClickListener(this);
		btnDel.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnHistory.setOnClickListener(this);
		btnWinning.setOnClickListener(this);
		if (!phoneModel.isNetworkAvailable()) {
			phoneModel.networkAlertDialog(this);
		}
	}

	/**
	 * Only info_succeeded messages are acted on: their obj is taken as the page, the progress
	 * dialog closes and a non-null bean is rendered.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case R.id.info_succeeded:
				bean =  (JsonBean) msg.obj;
				closeDialog();
				if(bean != null){
					getDataSource(bean.getList());
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Calls start() on the current worker, so a caller must hand in a thread that has not been
	 * started yet, as the history tab and delete handlers do by creating one first.
	 */
	private void loadData() {
		infoThread.start();
		initDialog();
		ishistory = true;
		isload = true;
		Map<String,Object> map = new HashMap<String, Object>();
		// Each call starts a fresh listing, so it asks for the first page.
		start = 1;
		map.put("start", start);
		map.put("type", "1");
		// The message can only be posted once getHandler returns non-null, so this polls every 10
		// ms until it does.
		while (infoThread.getHandler() == null) {
			try {
				GetHistoryThread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Message message = infoThread.getHandler().obtainMessage(R.id.get_info, map);
		message.sendToTarget();
	}

	/**
	 * Builds or extends map_list from one page: a null map_list means page one, so totalPage and
	 * start are read from the bean and a new adapter is set, while a later page is appended and
	 * the existing adapter notified.
	 */
	public void getDataSource(List<Map<String,Object>> list){
		String item;
		if(map_list == null){
			isCheck = true;
			map_list = new ArrayList<HashMap<String, String>>();
			totalPage = bean.getTotalPage();
			start = bean.getStart();
		}else{
			isCheck = false;
		}
		if(list != null && !list.isEmpty()){
			for (Map<String,Object> map : list) {
				HashMap<String, String> msgMap = new HashMap<String, String>();
				if(ishistory){
					String name;
					// When the name is empty by ConnectUtil.isNull the org name is shown instead,
					// and names over 12 characters are cut, e.g. a 15-character name keeps its
					// first 12.
					if(!ConnectUtil.isNull((String) map.get("name"))){
						name = (String) map.get("name");
					}else{
						name = (String) map.get("orgName");
					}
					if(name != null && name.length() > 12){
						name = name.substring(0,12);
					}
					// The label joins the scan time and the name on two lines; code is kept for
					// opening the detail and id with tableName for deleting.
					item = "扫描时间："+ map.get("createtime") + "\n"+"信息名称："+ name;
					msgMap.put("code",(String) map.get("code"));
					msgMap.put("id", String.valueOf(map.get("id")));
					msgMap.put("tableName",(String) map.get("tableName"));
				}else{
					String state;
					// Only status "F" is labelled as handled, and any other value, including a
					// missing one, as not handled.
					if ("F".equals(map.get("status")))
						state = "已处理";
					else
						state = "未处理";
					item = "中奖等级：" + map.get("gradeName") + "\n"+ "中奖时间："+ map.get("zhongJiangDate") + "\n"+"处理状态："+state;
					msgMap.put("gradeName", (String) map.get("gradeName"));
					msgMap.put("id", String.valueOf(map.get("giftId")));
					msgMap.put("luckNo", (String) map.get("luckNo"));
					msgMap.put("gradeName", (String) map.get("gradeName"));
					msgMap.put("luckDate", (String) map.get("zhongJiangDate"));
					msgMap.put("drawid", String.valueOf(map.get("drawId")));
					msgMap.put("memberId", (String) map.get("userId"));
					msgMap.put("lotteryid", (String) map.get("id"));
					msgMap.put("status", (String) map.get("status"));
					// Per row in prize mode, this swaps the tab backgrounds so the prize tab looks
					// selected.
					btnWinning.setBackgroundResource(R.drawable.tap_sel);
					btnHistory.setBackgroundResource(R.drawable.zjtap);
				}
				msgMap.put("item", item);
				map_list.add(msgMap);
			}
		}else{
			// An empty or missing page shows a toast but still runs the footer and adapter steps
			// below.
			Toast.makeText(this,R.string.history_not_msg,Toast.LENGTH_SHORT).show();
		}
		
		// Worked example with totalPage 3: page 1 shows the footer as "查看更多", a tap requests start
		// 2, and after page 3 arrives 3 > 3 is false so the footer switches to END and its text is
		// hidden.
		if (totalPage > start) {
			if(isCheck){
				if(mFootView==null){
					// The footer is inflated and added once, then reused for later listings.
					mFootView=LayoutInflater.from(this).inflate(R.layout.loadmore, null);
					mLoadMoreView=mFootView.findViewById(R.id.load_more_view);
					mLoadMoreTextView=(TextView) mFootView.findViewById(R.id.load_more_tv);
					mLoadingView=mFootView.findViewById(R.id.loading_layout);
					mListView.addFooterView(mFootView);
				}
				// isload is set by loadData and winningInfo, so the first page of a new listing
				// always resets the footer to its normal state.
				if(isload){
					updateLoadMoreViewState(ILoadMoreViewState.LMVS_NORMAL);
					isload = false;
				}else{
					updateLoadMoreViewState(mLoadMoreState);
				}
				// Clicks on the footer reach onClick under the load_more_view id.
				mLoadMoreView.setOnClickListener(this);
			}else{
				updateLoadMoreViewState(ILoadMoreViewState.LMVS_NORMAL);
			}
		} else{
			if (mFootView != null) {
				updateLoadMoreViewState(ILoadMoreViewState.LMVS_END);
			}
		}

		// A fresh adapter is needed when map_list was replaced, since the old one still refers to
		// the previous list.
		if(isCheck){
			adapter = new HistoryAdapter(HistoryActivity.this,map_list,R.layout.simple_list_item2,new String[]{"item"}, new int[]{R.id.item_title});
			mListView.setAdapter(adapter);
			mListView.setOnItemClickListener(new OnItemListSelectedListener());
		}else{
			adapter.notifyDataSetChanged();
		}
		vh = HistoryAdapter.holders;
	}

	class OnItemListSelectedListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			// Scan rows open the info page by their code, and prize rows open the lottery page
			// built from the row's stored fields.
			if (ishistory) {
				Map<String, String> map = map_list.get(position);
				infoHandle("QRCODE",map.get("code"));
			} else {
				Map<String, String> map = map_list.get(position);
				infoHandle(map);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Back is consumed here so it can leave delete mode first, as back() does, instead of
		// closing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		Intent mIntent;
		Intent hIntent;
		Bundle bundle;
		switch (v.getId()) {
		case R.id.btn_more:
			mIntent = new Intent();
			bundle = new Bundle();
			mIntent.setClass(HistoryActivity.this,MainActivity.class);
			bundle.putString("activity", "2");
			mIntent.putExtras(bundle);
			startActivity(mIntent);
			this.finish();
			break;
		case R.id.btn_center:
			toCenter();
			break;
		case R.id.btn_home:
			hIntent = new Intent();
			hIntent.setClass(HistoryActivity.this,MainActivity.class);
			startActivity(hIntent);
			this.finish();
			break;
		case R.id.btn_back:
			back();
			break;
		case R.id.btn_del:
			del();
			break;
		case R.id.btn_history:
			// Clearing map_list makes the next reply count as page one, and a new worker is needed
			// because loadData starts it.
			map_list=null;
			infoThread = new GetHistoryThread(this);
			btnHistory.setBackgroundResource(R.drawable.tap_sel);
			btnWinning.setBackgroundResource(R.drawable.zjtap);
			isdel = false;
			loadData();
			break;
		case R.id.btn_winning:
			isdel = false;
			winningInfo();
			break;
		case R.id.load_more_view:
			// Only acts in the NORMAL state, so repeated taps while a page is loading or after the
			// last page send nothing.
			if (mLoadMoreState == ILoadMoreViewState.LMVS_NORMAL) {
				updateLoadMoreViewState(ILoadMoreViewState.LMVS_LOADING);
				// Each load-more tap starts a new worker and then advances start by one through
				// updateInfo.
				infoThread = new GetHistoryThread(this);
				infoThread.start();
				updateInfo();
			}
			break;
		default:
			break;
		}
	}


	private void back(){
		// Outside delete mode, or with no rows, back goes home; otherwise it only hides the
		// checkboxes, restores the padding and leaves delete mode.
		if (!isdel || vh==null || vh.isEmpty()) {
			toHome();
		} else {
			int i, w = vh.size();
			btnDel.setText(R.string.history_delr);
			for (i = 0; i < w; i++) {
				vh.get(i).cb.setVisibility(View.GONE);
				vh.get(i).tv.setPadding(6, 0, 0, 0);
			}
			isdel = false;
		}
	}

	/**
	 * A first press shows a checkbox on each row; a second press sends the selected rows to
	 * ConnectUtil.delHistory.
	 */
	private void del(){
		if(vh==null || vh.isEmpty())return;
		int i,w = vh.size();
		if (!isdel) {
			Toast.makeText(HistoryActivity.this,R.string.history_del_msg,Toast.LENGTH_SHORT).show();
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			int dpi = metric.densityDpi;
			for (i = 0; i < w; i++) {
				vh.get(i).cb.setVisibility(View.VISIBLE);
				// Rows get more left padding on screens of 320 dpi or more so the label clears the
				// checkbox: 56 instead of 38.
				if (dpi >= 320) {
					vh.get(i).tv.setPadding(56, 0, 0, 0);
				} else {
					vh.get(i).tv.setPadding(38, 0, 0, 0);
				}
			}
			isdel = true;
			btnDel.setText(R.string.history_del);
		} else {
			String data = null,dataType="1";
			// Scan rows are sent as id;tableName pairs joined by "=", e.g. ids 5 and 9 from tables
			// a and b give "5;a=9;b" with type "1".
			if (ishistory) {
				Map<String,String> map;
				for (i = 0; i < w; i++) {
					if (HistoryAdapter.isSelected.get(i)) {
						map = map_list.get(i);
						if(data == null){
							data  = map.get("id") + ";" + map.get("tableName");
						}else{
							data += "=" + map.get("id") + ";" + map.get("tableName");
						}
					}
				}
				dataType = "1";
			} else {
				Map<String,String> map;
				String isState;
				for (i = 0; i < w; i++) {
					if (HistoryAdapter.isSelected.get(i)) {
						map = map_list.get(i);
						isState = map.get("status");
						// Only prize rows with status "F" or no status may be deleted; one other
						// selected row cancels the whole request with a toast. Accepted ids are
						// joined by commas, e.g. "12,15", with type "2".
						if(isState == null || isState.equals("F")){
							if(data == null){
								data  = map.get("lotteryid");
							}else{
								data += "," + map.get("lotteryid");
							}	
						}else{
							Toast.makeText(HistoryActivity.this,R.string.history_not_del,Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
				dataType = "2";
			}
			// With nothing selected no request is made and delete mode stays on.
			if (data == null) return;
			final String list = data, type = dataType;
			// The request runs off the main thread; its answer is acted on back on it.
			new Thread() {
				public void run() {
					final boolean state = new ConnectUtil().delHistory(list, type);
					runOnUiThread(new Runnable() {
						public void run() {
							if(state){
								Toast.makeText(HistoryActivity.this,R.string.history_del_ok,Toast.LENGTH_SHORT).show();
								// After a successful delete the current listing is reloaded from
								// page one with a new worker, leaving delete mode.
								map_list=null;
								infoThread = new GetHistoryThread(HistoryActivity.this);
								isdel = false;
								btnDel.setText(R.string.history_delr);
								if(ishistory){
									loadData();
								}else{
									winningInfo();
								}
							}else{
								Toast.makeText(HistoryActivity.this,R.string.history_del_no,Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}.start();
		}
	}

	private void toHome(){
		Intent hIntent = new Intent();
		hIntent.setClass(HistoryActivity.this,MainActivity.class);
		startActivity(hIntent);
		HistoryActivity.this.finish();
	}

	private void toCenter(){
		Intent gIntent = new Intent();
		Bundle bundle = new Bundle();
		gIntent.setClass(HistoryActivity.this,MainActivity.class);
		bundle.putString("activity", "1");
		gIntent.putExtras(bundle);
		startActivity(gIntent);
		HistoryActivity.this.finish();
	}

	private void infoHandle(Map<String, String> map) {
		// The detail URL is the stored URL_request base plus the lottery query built from the row,
		// and the activity finishes after opening it.
		final String uri = "lottery?opt=items&";
		String url = FileUtil.getString("URL_request") + uri
						+ "id=" + map.get("id") + "&lotteryid="+ map.get("lotteryid") + "&imei="+ StartActivity.imei
						+ "&luckNo=" + map.get("luckNo") + "&system=android"
						+ "&gradeName=" + map.get("gradeName") + "&luckDate="
						+ map.get("luckDate") + "&drawid=" + map.get("drawid")
						+ "&status=" + map.get("status") + "&memberId="
						+ map.get("memberId") + "&hid=1";
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		intent.setClass(HistoryActivity.this,CenterWebActivity.class);
		bundle.putString("url", url);
		bundle.putString("ishome", "2");
		// Passes the current mode on so the web page can report which list it came from.
		bundle.putString("ishistory", ishistory+"");
		intent.putExtras(bundle);
		startActivity(intent);
		HistoryActivity.this.finish();
	}

	private void infoHandle(String codeType,String code) {
		// Opens the info page for a scanned code, with the longitude parameter sent empty.
		final String uri = "info?";
		String url = FileUtil.getString("URL_request") + uri
				+"code=" + code + "&type=2" 
				+"&imei=" + StartActivity.imei
				+"&codeType=" + codeType 
				+"&system=android"
				+"&longitude=";
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		intent.setClass(HistoryActivity.this,CenterWebActivity.class);
		bundle.putString("url", url);
		bundle.putString("ishome", "2");
		intent.putExtras(bundle);
		startActivity(intent);
		HistoryActivity.this.finish();
	}

	private void closeDialog(){
		if ((progressDialog != null) && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Dismisses any dialog still showing before opening a new cancelable one, so only one is shown
	 * at a time.
	 */
	private void initDialog(){
		if ((progressDialog != null) && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = ProgressDialog.show(this, null,getString(R.string.handle_msg));
		progressDialog.setCancelable(true);
	}

	/**
	 * States for the load-more footer, stored in mLoadMoreState by updateLoadMoreViewState.
	 */
	public interface ILoadMoreViewState {
		int LMVS_NORMAL = 0;
		int LMVS_LOADING = 1;
		int LMVS_OVER = 2;
		int LMVS_END = 3;
	}

	/**
	 * Works on the footer views inflated in getDataSource, and records the state so onClick can
	 * tell whether a tap may load more.
	 */
	private void updateLoadMoreViewState(int state) {
		switch (state) {
		case ILoadMoreViewState.LMVS_NORMAL:
			mLoadingView.setVisibility(View.GONE);
			mLoadMoreTextView.setVisibility(View.VISIBLE);
			mLoadMoreTextView.setText("查看更多");
			break;
		case ILoadMoreViewState.LMVS_LOADING:
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadMoreTextView.setVisibility(View.GONE);
			break;
		case ILoadMoreViewState.LMVS_OVER:
			mLoadingView.setVisibility(View.GONE);
			mLoadMoreTextView.setVisibility(View.VISIBLE);
			mLoadMoreTextView.setText("数据加载完毕！");
			break;
		case ILoadMoreViewState.LMVS_END:
			mLoadingView.setVisibility(View.GONE);
			mLoadMoreTextView.setVisibility(View.GONE);
			mLoadMoreTextView.setText("");
			break;
		default:
			break;
		}
		mLoadMoreState = state;
	}
	
	/**
	 * Requests the next page: start moves up by one from the last requested or reported page, and
	 * type follows the current mode, "1" for scans and "2" for prizes.
	 */
	private void updateInfo(){
		Map<String,Object>  map = new HashMap<String, Object>();
		start+=1;
		map.put("start", start);
		if(ishistory){
			map.put("type", "1");
		}else{
			map.put("type", "2");
		}
		while (infoThread.getHandler() == null) {
			try {
				GetHistoryThread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Message message = infoThread.getHandler().obtainMessage(R.id.get_info, map);
		message.sendToTarget();
	}

	/**
	 * Switches to prize mode from page one; bean is created if absent so the start can be set and
	 * read back for the request.
	 */
	private void winningInfo() {
		initDialog();
		if(bean == null){
			bean = new JsonBean();
		}
		bean.setStart(1);
		ishistory = false;
		isload = true;
		map_list=null;
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("start", bean.getStart());
		map.put("type", "2");
		// The worker is started only while it is still NEW, so this reuses a running worker and
		// avoids starting one twice.
		while (infoThread.getHandler() == null) {
			try {
				// a thread may only be started once
				if (infoThread.getState() == Thread.State.NEW) {
					infoThread.start();
				}
				GetHistoryThread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Message message =infoThread.getHandler().obtainMessage(R.id.get_info,map);
		message.sendToTarget();
	}
}
