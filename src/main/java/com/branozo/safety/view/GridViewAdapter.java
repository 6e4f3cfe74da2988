/*
 * Supplies the six fixed tiles of the center screen's grid and routes each tap. The constructor
 * fills listItem once through init. getView inflates a tile, shows the item's name and icon, and
 * reuses the icon's drawable resource id as the view id so the click listener can switch on it.
 * Five tiles open a page under the configured URL_request base in CenterWebActivity through
 * toView, which checks the network first. The feedback tile starts FeedbackActivity and finishes
 * the center activity.
 */
package com.branozo.safety.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branozo.safety.android.R;
import com.branozo.safety.bean.ViewItem;
import com.branozo.safety.module.center.CenterActivity;
import com.branozo.safety.module.center.CenterWebActivity;
import com.branozo.safety.module.more.FeedbackActivity;
import com.branozo.safety.utils.FileUtil;
import com.branozo.safety.utils.PhoneModel;

import java.util.ArrayList;
import java.util.List;

/**
 * @外部网页 GridView的适配器
 * */
public class GridViewAdapter extends BaseAdapter {
	private CenterActivity context;
	LayoutInflater inFlater;
	private PhoneModel phoneModel; // 手机型号
	/**
	 * The order in which init adds items fixes each tile's grid position.
	 */
	private List<ViewItem> listItem = new ArrayList<ViewItem>();

	public GridViewAdapter(CenterActivity context) {
		inFlater = LayoutInflater.from(context);
		this.context = context;
		this.phoneModel = PhoneModel.getInstance(this.context);
		init();
	}

	private void init() {
		// 创建成员
		ViewItem vi1 = new ViewItem();
		vi1.setName("会员中心");
		vi1.setImgName(R.drawable.u_1);

		ViewItem vi2 = new ViewItem();
		vi2.setName("积分兑换");
		vi2.setImgName(R.drawable.u_2);

		ViewItem vi3 = new ViewItem();
		vi3.setName("二维码名片");
		vi3.setImgName(R.drawable.s_4);
		
		ViewItem vi4 = new ViewItem();
		vi4.setName("防伪知识");
		vi4.setImgName(R.drawable.s_5);
		
		ViewItem vi5 = new ViewItem();
		vi5.setName("意见反馈");
		vi5.setImgName(R.drawable.u_8);
		
		ViewItem vi6 = new ViewItem();
		vi6.setName("快递查询");
		vi6.setImgName(R.drawable.s_6);

		// 把成员放入列表中
		listItem.add(vi1);
		listItem.add(vi2);
		listItem.add(vi3);
		listItem.add(vi4);
		listItem.add(vi5);
		listItem.add(vi6);
	}


	public int getCount() {
		return listItem.size();
	}


	public Object getItem(int position) {
		// Returns the position itself rather than the ViewItem, so callers of getItem get an
		// Integer.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a fresh tile and attaches a new listener.
		View gv = inFlater.inflate(R.layout.gv_item, null);
		
		final TextView tv = (TextView) gv.findViewById(R.id.gv_item_appname);
		
		ImageView iv = (ImageView) gv.findViewById(R.id.gv_item_icon);
		// 在节点上设置文字和图标
		tv.setText(listItem.get(position).getName());
		// 设置图标
		iv.setImageResource(listItem.get(position).getImgName());
		// Each tile's id becomes its drawable id, so the six icons must stay distinct resources
		// for the switch below to tell the tiles apart.
		iv.setId(listItem.get(position).getImgName());
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An id matching none of the cases does nothing.
				switch (v.getId()) {
				case R.drawable.u_1://会员登录
					toView(FileUtil.getString("URL_request")
							+ "user?opt=login");
					break;
				case R.drawable.u_2://积分兑换
					toView(FileUtil.getString("URL_request")
							+ "member?opt=info");
					break;
				case R.drawable.s_4://二维码名片
					toView(FileUtil.getString("URL_request")
							+ "elecCard?opt=toCreate");
					break;
				case R.drawable.s_5://防伪知识
					toView(FileUtil.getString("URL_request")
							+ "brandMsg?opt=items&typeId="
							+ 3);
					break;
				case R.drawable.u_8://意见反馈
					Intent sIntent = new Intent();
					sIntent.setClass(context, FeedbackActivity.class);
					// 清除目标Activity之上的Activity
					sIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(sIntent);
					// Finishing here removes the center screen, so going back from feedback does
					// not return to it.
					context.finish();
					break;
				case R.drawable.s_6://快递查询
					toView(FileUtil.getString("URL_request")
							+ "outsideAPI?opt=toQueryExpressDelivery");
					break;
				}
			}
		});
		return gv;
	}

	/**
	 * 跳转其他功能界面
	 * @param url
	 *            网址
	 * */
	private void toView(String url) {
		// Without a network, only the alert dialog is shown and no page is opened.
		if (!phoneModel.isNetworkAvailable()) {
			phoneModel.networkAlertDialog(context);
		} else {
			Bundle bundle = new Bundle();
			Intent intent = new Intent();
			intent.setClass(this.context, CenterWebActivity.class);
			// The full address travels to CenterWebActivity under the key "url".
			bundle.putString("url", url);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}

}
