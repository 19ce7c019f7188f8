/*
 * Publishes a video, or a comment video on an existing one, from values passed in the starting
 * intent. onCreate reads the extras and pre-fills the name and description fields. It then either
 * hides the category choice (a comment) or starts LoadCategoryThread. That thread fills
 * categoryList in the background and posts message 200, so MyHandler builds the radio buttons on
 * the UI thread through refreshRadioGroup. The complete button URL-encodes the two text fields and
 * sends them with the chosen category id to PublishVideoFun.add. For a comment it also notifies
 * the original creator through MessageFun, then closes the screen.
 */
package com.garrarex.tvlook.warehouse;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;
import com.garrarex.tvlook.R;
import com.garrarex.tvlook.global.MyPreference;
import com.garrarex.utils.DensityUtil;
import com.garrarex.utils.NetworkTool;
import com.garrarex.utils.ScreenAdjust;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频发布界面
 */
public class RecordPublishActivity extends Activity {

	/**
	 * Written by LoadCategoryThread on a worker thread and read by refreshRadioGroup only after
	 * message 200 reaches the UI thread.
	 */
	private List<CategoryBean> categoryList = new ArrayList<CategoryBean>();
	private ImageView btn;
	private EditText name, description;
	private RadioGroup m_RadioGroup;
	private String imagUrl = "", videoMsg, rawName, rawCreator;
	private String videoUrl;
	/**
	 * category is the id of the checked category and stays 0 until the radio group is built;
	 * commentto is the id of the video being commented on, 0 for a plain publish.
	 */
	private int category = 0, commentto = 0;
	private MyHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recordshare);

		// 获得当前屏幕的大小
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// ScreenAdjust gets the screen size in dip, converted from pixels, before any
		// reDrawLinerLayoutWidget or getRealWdp call that scales against it.
		ScreenAdjust.setDisplayWidthAndHeight(
				DensityUtil.px2dip(this, dm.widthPixels),
				DensityUtil.px2dip(this, dm.heightPixels));

		// 调整元素大小
		ScreenAdjust.reDrawLinerLayoutWidget(findViewById(R.id.videopic));
		ScreenAdjust.reDrawLinerLayoutWidget(findViewById(R.id.completeBtn));
		ScreenAdjust.reDrawLinerLayoutWidget(findViewById(R.id.description));
		ScreenAdjust.reDrawLinerLayoutWidget(findViewById(R.id.categorySelect));

		ScreenAdjust.reDrawLinerLayoutWidget(findViewById(R.id.shareinfo));
		ScreenAdjust.reDrawLinerLayoutWidget(findViewById(R.id.lable1));
		ScreenAdjust.reDrawLinerLayoutWidget(findViewById(R.id.lable2));
		ScreenAdjust.reDrawLinerLayoutWidget(findViewById(R.id.lable3));
		ScreenAdjust.reDrawLinerLayoutWidget(findViewById(R.id.videoname));
		ScreenAdjust.reDrawLinerLayoutWidget(findViewById(R.id.completeBtn));
		ScreenAdjust.reDrawLinerLayoutWidget(findViewById(R.id.videoname));

		// 获得传递过来的参数
		imagUrl = getIntent().getStringExtra("imgurl");
		videoMsg = getIntent().getStringExtra("msg");
		rawName = getIntent().getStringExtra("rawName");
		videoUrl = getIntent().getStringExtra("videourl");
		rawCreator = getIntent().getStringExtra("creator");
		// A missing extra gives 0, which the rest of the class treats as a new publish rather than
		// a comment.
		commentto = getIntent().getIntExtra("commentto", 0);

		handler = new MyHandler();
		btn = (ImageView) findViewById(R.id.completeBtn);
		name = (EditText) findViewById(R.id.videoname);
		description = (EditText) findViewById(R.id.description);
		description.setText(videoMsg);
		name.setText(videoMsg);

		TextView shareinfo = (TextView) findViewById(R.id.shareinfo);
		shareinfo.setTextSize(ScreenAdjust.getRealWdp(12));

		setTextSize(R.id.lable1);
		setTextSize(R.id.lable2);
		setTextSize(R.id.lable3);
		m_RadioGroup = (RadioGroup) findViewById(R.id.categorySelect);

		// Comments get no category choice, so category stays 0 and is sent to the server as 0.
		if (commentto == 0) {
			// 载入最新的分类
			LoadCategoryThread loadcateTh = new LoadCategoryThread();
			new Thread(loadcateTh).start();
		} else {
			m_RadioGroup.setVisibility(View.INVISIBLE);
			findViewById(R.id.lable2).setVisibility(View.INVISIBLE);
		}

		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				try {
					String usr = MyPreference.getInstance(
							RecordPublishActivity.this.getApplication())
							.getUserName();
					// An empty stored user name is replaced by the guest label, so both the
					// publish call and the notification carry a non-empty author.
					if ("".equals(usr))
						usr = "游客";
					// UTF-8 URL encoding makes the text fit a query string, e.g. "my clip" becomes
					// "my+clip"; the image and video URLs are passed unencoded.
					String nameUrlEncode = URLEncoder.encode(name.getText()
							.toString(), "utf-8");
					String descriptionUrlEncode = URLEncoder.encode(
							description.getText().toString(), "utf-8");
					PublishVideoFun.add(nameUrlEncode, imagUrl, videoUrl,
							category, commentto, 0, 0, usr,
							descriptionUrlEncode);
					showMsg("视频发布完成");
					// Only a comment video triggers a notification to rawCreator, quoting the
					// original title rawName.
					if (commentto != 0) {
						MessageFun.addMessage(commentto, "对你发布的视频《"
								+ rawName + "》发表了评论。", usr, rawCreator);
					}
					finish();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
		btn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((ImageView) v).setImageResource(R.drawable.goready);
				} else {
					((ImageView) v).setImageResource(R.drawable.goprepare);
				}
			}
		});

		// The focus listener is registered first, so this initial focus already swaps in the
		// focused button image.
		btn.requestFocus();
	}

	private void setTextSize(int id) {
		TextView view = (TextView) findViewById(id);
		view.setTextSize(ScreenAdjust.getRealWdp(12));
	}

	/**
	 * One Toast is reused, so a new message replaces the visible text instead of queuing another
	 * toast.
	 */
	Toast mToast = null;

	public void showMsg(String arg) {
		if (mToast == null)
			mToast = Toast.makeText(getApplicationContext(), arg,
					Toast.LENGTH_SHORT);
		mToast.setText(arg);
		mToast.setDuration(800);
		mToast.show();
	}

	/**
	 * 载入最新的分类
	 * 
	 */
	private void refreshRadioGroup() {

		// Adds one button per category with its id as the tag. The first button is checked and its
		// id copied into category directly, e.g. categories [{3,"news"},{7,"music"}] leave
		// category = 3 without any user action.
		RadioGroup group = m_RadioGroup;
		int index = 0;
		for (final CategoryBean category : categoryList) {
			RadioButton tempButton = new RadioButton(this);
			tempButton.setTag(category.id);
			tempButton.setTextSize(ScreenAdjust.getRealWdp(9));
			tempButton.setPadding(80, 0, 0, 0);
			tempButton.setText(category.name);
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					100, 10);
			tempButton.setLayoutParams(layout);
			ScreenAdjust.reDrawLinerLayoutWidget(tempButton);

			tempButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus)
						v.setBackgroundColor(Color.YELLOW);
					else
						v.setBackgroundColor(Color.TRANSPARENT);

				}
			});
			group.addView(tempButton, LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			if (index == 0) {
				tempButton.setSelected(true);
				tempButton.setChecked(true);
				this.category = category.id;
			}
			++index;
		}
		// The listener is attached after the first button is checked, so only user changes pass
		// through it; it reads the category id back from the checked button's tag.
		m_RadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton tempButton = (RadioButton) findViewById(checkedId);
				category = (Integer) tempButton.getTag();
			}
		});
	}

	// 多线程 读取分类
	class LoadCategoryThread implements Runnable {

		@Override
		public void run() {
			// The list is cleared before refilling, so a repeated load does not append duplicates.
			categoryList.clear();
			try {
				String verjson = NetworkTool
						.getContent("http://tvlook.example/warehouse/getcategory_wp.php");
				JSONArray array = new JSONArray(verjson);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					// The id arrives as a JSON string; a non-numeric value throws, lands in the
					// catch below, and no message is sent, leaving the group empty.
					int id = Integer.parseInt(obj.getString("id"));
					String name = obj.getString("name");
					CategoryBean bean = new CategoryBean();
					bean.id = id;
					bean.name = name;
					categoryList.add(bean);
				}
				Message msg = new Message();
				// 200 is the code MyHandler turns into refreshRadioGroup on the UI thread.
				msg.what = 200;
				handler.sendMessage(msg);
			} catch (Exception e) {
				// Network and parse failures are only logged; category then stays 0 when
				// publishing.
				Log.e("tvlook", e.toString());
			}
		}

	}

	/**
	 * Created in onCreate on the main thread, so handleMessage and refreshRadioGroup run on that
	 * thread.
	 */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200: {
				refreshRadioGroup();
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// TCAgent's pause and resume calls follow the activity lifecycle so its session tracking
		// matches the time this screen is visible.
		TCAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		TCAgent.onResume(this);
		super.onResume();
	}
}
