/*
 * Shows the stored user's messages in a list. Constructing MyAdapter starts a LoadMessageThread,
 * whose result returns through MyHandler and replaces the adapter's list. Tapping an item marks it
 * read on the server and locally, and opens VideoInfoActivity when the message links a video. The
 * delete-all and mark-all-read buttons send a command through ThreadFunction, then call onCreate
 * again on the UI thread, which rebuilds the adapter and so reloads the list. Every network action
 * is skipped when no user name is stored or it equals a fixed value.
 */
package com.garrarex.tvlook.warehouse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.garrarex.tvlook.R;
import com.garrarex.tvlook.global.MyPreference;
import com.garrarex.utils.ThreadFunction;
import com.garrarex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterActivity extends Activity {
	private Button add;
	private Button button;
	private TextView text;
	private ListView listview;
	public MyAdapter adapter;
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may update the
	 * adapter directly.
	 */
	private Handler handler = new MyHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagecenter);
		listview = (ListView) findViewById(R.id.listview);
		// The adapter starts loading in its constructor, so handler must already exist; the field
		// initializer guarantees that.
		adapter = new MyAdapter(this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				adapter.click(arg1, arg2);
			}
		});
		
		Button delAll=(Button)(findViewById(R.id.dellall));
		Button setHadRead=(Button)(findViewById(R.id.sethadread));
		
		delAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String name = MyPreference.getInstance(getApplication())
						.getUserName();
				// Same guard as in the adapter constructor: no request is sent without a usable
				// user name.
				if (name == null || "123456".equals(name))
					return;
				String url = "http://appserver.example/warehouse/messagefun.php?cmd=delall&receiver="
						+ name;
				ThreadFunction thread = new ThreadFunction();
				thread.url = url;
				thread.act = new ThreadFunction.DoAfterRun() {

					@Override
					public void Do() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Re-running onCreate re-inflates the layout and builds a new
								// adapter, whose constructor fetches the updated list.
								onCreate(null);
							}
						});
					}

				};
				new Thread(thread).start();
			}
		});
		setHadRead.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String name = MyPreference.getInstance(getApplication())
						.getUserName();
				if (name == null || "123456".equals(name))
					return;
				String url = "http://appserver.example/warehouse/messagefun.php?cmd=hadreadall&receiver="
						+ name;
				ThreadFunction thread = new ThreadFunction();
				thread.url = url;
				thread.act = new ThreadFunction.DoAfterRun() {
					@Override
					public void Do() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								onCreate(null);
							}
						});
					}
				};
				new Thread(thread).start();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Any what value other than 1 or 0 is ignored.
			switch (msg.what) {
			case 1:

				@SuppressWarnings("unchecked")
				List<MessageInfoBean> list = (List<MessageInfoBean>) msg.obj;
				adapter.refreshData(list);

				break;
			case 0:
				Utils.showMsg(MessageCenterActivity.this, "获取消息失败");
				break;
			}
			super.handleMessage(msg);
		}
	}

	private class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;

		/**
		 * Starts empty, so getCount is 0 until the load returns. refreshData replaces it as a
		 * whole.
		 */
		public List<MessageInfoBean> list;

		public MyAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.list = new ArrayList<MessageInfoBean>();

			LoadMessageThread thread = new LoadMessageThread();
			// If the guard below returns, this thread is never started and the list stays empty,
			// with no error shown.
			thread.url = "";
			String name = MyPreference.getInstance(getApplication())
					.getUserName();
			
			if (name == null || "123456".equals(name))
				return;
			
			thread.handler = handler;
			thread.url = "http://appserver.example/warehouse/messagefun.php?cmd=getmessage&receiver="
					+ name;
			new Thread(thread).start();
		}

		/**
		 * Updates the bean and un-bolds the visible row directly, so the read state shows at once
		 * without a redraw. getView bolds only rows whose bRead is 0, which keeps recycled rows
		 * consistent.
		 */
		public void click(View v, int position) {
			MessageInfoBean msg = this.list.get(position);
			MessageFun.hadRead(msg.getId());
			msg.setbRead(1);
			this.list.set(position, msg);
			TextView msgTag = (TextView) v.findViewById(R.id.msg);
			if (msgTag != null) {
				msgTag.getPaint().setFakeBoldText(false);
			}
			// Only positive video ids link to a video, and the id travels as the "id" extra.
			if (msg.getVideoId() > 0) {
				Intent intent = new Intent(MessageCenterActivity.this,
						VideoInfoActivity.class);
				intent.putExtra("id", msg.getVideoId());
				startActivity(intent);
			}
		}

		public int getCount() {
			return this.list.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when one is given. The text view's tag holds the video id, and bold
		 * text marks a message as unread.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.vlist, null);
			}
			TextView msg = (TextView) convertView.findViewById(R.id.msg);

			msg.setText(makeText(list.get(position)));
			MessageInfoBean msgInfo = list.get(position);

			if (msgInfo != null) {
				msg.setTag(msgInfo.getVideoId());
				msg.getPaint().setFakeBoldText(msgInfo.getbRead() == 0);

			}

			return convertView;
		}

		/**
		 * Stores the given list reference without copying it, then tells the list view to redraw.
		 */
		public void refreshData(List<MessageInfoBean> lst) {
			this.list = lst;
			adapter.notifyDataSetChanged();
		}

		/**
		 * A null entry shows a fixed error text. Otherwise sender and time share the first line
		 * and content follows. A hint line is added only when the video id is positive.
		 */
		private String makeText(MessageInfoBean msg) {

			if (msg == null) {
				return "消息信息错误";
			}

			String strMsg = "发送者:" + msg.getSender() + "    ";
			strMsg = strMsg + "时间：" + msg.getAddtime() + "\n";
			strMsg = strMsg + "内容:" + msg.getMsg() + "\n";
			if (msg.getVideoId() > 0) {
				strMsg = strMsg + "点击查看关联视频。";
			}
			return strMsg;
		}
	}

}
