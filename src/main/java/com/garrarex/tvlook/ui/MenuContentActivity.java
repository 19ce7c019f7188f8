/*
 * Builds a landscape screen, driven by D-pad and touch, with a left column of menu buttons and a
 * content area of eight thumbnail slots shown one page at a time. The intent extra "activity"
 * picks one MenuContentAdapter, and that adapter is handed this activity. The public RefreshMenu
 * and RefreshContent methods rebuild the menu column and the pages from the lists passed in, and
 * clicks on thumbnails and the top button go back to the adapter. Menu entries have the form
 * "x|title" and content entries "name|picurl|tag". Paging lives in videoCurrentPage (counted from
 * 1) and videoPageCount, which the previous and next buttons, horizontal flings and D-pad right on
 * the last slot change, and showPage always draws the result.
 */
package com.garrarex.tvlook.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;
import com.garrarex.tvlook.R;
import com.garrarex.tvlook.global.MyPreference;
import com.garrarex.tvlook.localvideo.LocalVideoAdapter;
import com.garrarex.tvlook.phoneunit.PhonecallAdapter;
import com.garrarex.tvlook.realvideo.RealVideoAdapter;
import com.garrarex.tvlook.realvideo.RealVideoAdapter2;
import com.garrarex.tvlook.remote.RemoteVideoAdapter;
import com.garrarex.tvlook.warehouse.WarehouseAdapter;
import com.garrarex.utils.DensityUtil;
import com.garrarex.utils.MessageInfoThread;
import com.garrarex.utils.ScreenAdjust;
import com.garrarex.utils.xUtilsImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuContentActivity  extends  Activity {
	/**
	 * Tag, the full menu string, of the menu button last clicked or auto-selected. It keeps that
	 * button orange when focus moves away, and RefreshMenu uses it to reselect the same menu after
	 * a rebuild.
	 */
	private String menuClickedTag = "";//记录当前选中的menu

	private TextView userinfo, local, piazza, nativeVideo,
			message;
	private Handler handler;

	private HashMap<String, ImageButton> btnMap = new HashMap<String, ImageButton>(); // 只用于从网络获得图片的时候得到
	private Button recordBtn;
	private Button prePageBtn;
	private Button nextPageBtn;
	private TextView pageInfo;

	/**
	 * Set together with menuClickedTag to the menu whose content was last requested.
	 */
	private String menu = "";

	/**
	 * Number of eight-item pages in lst; it stays 0 until RefreshContent runs.
	 */
	private int videoPageCount = 0;
	/**
	 * Page on screen, counted from 1 once content has arrived; handlers change it first and then
	 * check it against 1..videoPageCount.
	 */
	private int videoCurrentPage = 0;

	private int currentCategory = 0;
	private long exitTime = 0;
	private List<String> lst;

	private GestureDetector gestureDetector;

	private List<Button> menuBtnList = new ArrayList<Button>();

	/**
	 * Fling directions for doResult; RIGHT means the finger moved right, which turns to the
	 * previous page.
	 */
	final int RIGHT = 0;
	final int LEFT = 1;
	/**
	 * Thumbnail buttons of the current page by slot index; an entry is replaced only when its slot
	 * gets a new button.
	 */
	private ImageButton[] btns = new ImageButton[8];
	MenuContentAdapter adapter = null;

	/**
	 * View id of the focused thumbnail, or -1 once one loses focus; onKeyDown compares it with the
	 * id of slot 7.
	 */
	private int focus = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Makes sure a stored user name exists before anything reads it; refreshUserInfo treats
		// "123456" the same as an empty name.
		if (MyPreference.getInstance(getApplication()).getUserName() == null) {
			MyPreference.getInstance(getApplication()).setUserName("123456");

		}

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menucontent2);

		// 手机只支持横屏显示
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		gestureDetector = new GestureDetector(this, onGestureListener);

		// The screen size is handed to ScreenAdjust in dp before any widget below is redrawn or
		// sized through it.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ScreenAdjust.setDisplayWidthAndHeight(
				DensityUtil.px2dip(this, dm.widthPixels),
				DensityUtil.px2dip(this, dm.heightPixels));

		ScreenAdjust.reDrawRelativeLayoutWidget(findViewById(R.id.buttonRecord));
		ScreenAdjust.reDrawRelativeLayoutWidget(findViewById(R.id.scrollview));
		ScreenAdjust.reDrawRelativeLayoutWidget(findViewById(R.id.buttonPre));

		ScreenAdjust.reDrawRelativeLayoutWidget(findViewById(R.id.imageViewLayout1));
		ScreenAdjust.reDrawRelativeLayoutWidget(findViewById(R.id.imageViewLayout2));
		ScreenAdjust.reDrawRelativeLayoutWidget(findViewById(R.id.imageViewLayout3));
		ScreenAdjust.reDrawRelativeLayoutWidget(findViewById(R.id.imageViewLayout4));
		ScreenAdjust.reDrawRelativeLayoutWidget(findViewById(R.id.imageViewLayout5));
		ScreenAdjust.reDrawRelativeLayoutWidget(findViewById(R.id.imageViewLayout6));
		ScreenAdjust.reDrawRelativeLayoutWidget(findViewById(R.id.imageViewLayout7));
		ScreenAdjust.reDrawRelativeLayoutWidget(findViewById(R.id.imageViewLayout8));

		ScreenAdjust.reDrawRelativeLayoutWidget(findViewById(R.id.buttonNext));
		ScreenAdjust.reDrawRelativeLayoutWidget(findViewById(R.id.pageinfoId));
		ScreenAdjust.reDrawRelativeLayoutWidget(findViewById(R.id.main_logo));

		MessageInfoThread.setbShouldClear(false);

		recordBtn = (Button) findViewById(R.id.buttonRecord);

		prePageBtn = (Button) findViewById(R.id.buttonPre);
		prePageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				videoCurrentPage--;
				if (videoCurrentPage >= 1) // should>0
					showPage();
			}
		});

		nextPageBtn = (Button) findViewById(R.id.buttonNext);
		nextPageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Next page; showPage runs only while the new number is within videoPageCount.
				videoCurrentPage++;
				if (videoCurrentPage <= videoPageCount) {
					showPage();
				}
			}
		});

		pageInfo = (TextView) findViewById(R.id.pageinfoId);
		pageInfo.setTextSize(ScreenAdjust.getRealWdp(9));

		// Each value of the "activity" extra selects one adapter, and all later menu, content and
		// button actions go through it.
		String activity = getIntent().getStringExtra("activity");
		if (activity.equals("remote"))
			adapter = new RemoteVideoAdapter();
		else if (activity.equals("local"))
			adapter = new LocalVideoAdapter();
		else if (activity.equals("realvideo"))
			adapter = new RealVideoAdapter();
		else if (activity.equals("realPublic"))
			adapter = new RealVideoAdapter2();
		else if (activity.equals("guangchang"))
			adapter = new WarehouseAdapter();
		else if (activity.equals("phonecall"))
			adapter = new PhonecallAdapter();

		Map<String, Object> kv = new HashMap<String, Object>();
		kv.put("activity", activity);
		// Records which adapter variant was opened as a TCAgent event.
		TCAgent.onEvent(this, "MENUCONTENTACTIVITY", "activity", kv);

		// Asks the adapter for the menu list; onResume repeats this call, so the menu is rebuilt
		// each time the screen comes back.
		adapter.getMenuList(this);

		recordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.ClickFunBtn(menuClickedTag, MenuContentActivity.this);
			}
		});

		if (adapter.getFunBtnTxt().equals("realvideo")) {
			recordBtn.setBackgroundResource(R.drawable.real_config);// 当前画面右上角的第一个按钮,录像or视频配置
			recordBtn.setClickable(false);// 暂时不可用（在 setOnClickListener 之后，否则又变为可点击）
		}

	}

	/**
	 * Rebuilds the menu column from scratch, turning each entry into a button whose tag is the
	 * whole string. The first build selects the first entry and requests its content. Later builds
	 * reselect the entry equal to menuClickedTag and request its content again, so the content
	 * reloads after every rebuild.
	 */
	public void RefreshMenu(List<String> menuList) {
		LinearLayout layoutMenu = (LinearLayout) findViewById(R.id.linearLayout_menu);
		layoutMenu.removeAllViews(); 
		menuBtnList.clear();

		int index = 0;
		for (String name : menuList) {

			// The title is everything after the first "|": "a|Movies" gives "Movies". With no "|",
			// indexOf returns -1 and the whole name is used.
			final String title = name
					.substring(name.indexOf("|") + 1, name.length());

			Button btn = new Button(this);
			btn.setText(title);
			btn.setTag(name);
			btn.setBackgroundColor(0x00ffffff);// default background color
			btn.setTextSize(ScreenAdjust.getRealWdp(9));
			btn.setTextColor(0xffffffff);
			btn.getPaint().setFakeBoldText(true);

			btn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {

					// A focused button turns yellow with black text. When it loses focus it goes
					// back to orange if it is the clicked menu, otherwise to transparent with
					// white text.
					if (hasFocus) {
						clearAllBtnSelectState();
						v.setBackgroundColor(0xffffff00);
						((Button) v).setTextColor(0xff000000);
					} else {
						if (menuClickedTag.equals(v.getTag())) {
							v.setBackgroundColor(0xffff6633);
							((Button) v).setTextColor(0xff000000);
						} else {
							v.setBackgroundColor(0x0);
							((Button) v).setTextColor(0xffffffff);
						}

					}
				}
			});

			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking records the new menu, resets both page counters and hides the page
					// label until RefreshContent supplies new data.
					menuClickedTag = (String) v.getTag();
					clearAllBtnSelectState();

					v.setBackgroundColor(0xffff6633);
					((Button) v).setTextColor(0xff000000);

					videoCurrentPage = 0;// 切换menu需要重新初始化videopage
					videoPageCount = 0;

					pageInfo.setVisibility(View.INVISIBLE);

					menu = (String) v.getTag();
					adapter.getContentWithMenu((String) v.getTag(),
							MenuContentActivity.this);

				}
			});

			layoutMenu.addView(btn);
			menuBtnList.add(btn);

			// Layout params exist only once the button is in the LinearLayout, so the margin and
			// height are set after addView.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn.getLayoutParams();
			params.topMargin = DensityUtil.dip2px(this,
					ScreenAdjust.getRealHdp(.5f));
			params.height = DensityUtil.dip2px(this,
					ScreenAdjust.getRealHdp(20));

			btn.setPadding(0, 0, 0, 0);
			btn.setLayoutParams(params);

			// With no menu chosen yet, the first entry becomes the selected menu and its content
			// is requested directly, because focus alone does not bring the content up.
			if (menuClickedTag == "" && index == 0) {
				btn.setBackgroundColor(0xffff6633);
				btn.setTextColor(0xff000000);

				btn.requestFocus();// 进入时默认选中第一个menu,焦点不一定能正常跳到listview，所以在下面直接getcontentmenu

				menu = name;
				adapter.getContentWithMenu(name, this);
				menuClickedTag = name;

			} else {
				// When a menu was already chosen, only the button whose tag matches is reselected
				// and its content reloaded.
				if (btn.getTag().equals(menuClickedTag)) {
					btn.setBackgroundColor(0xffff6633);
					btn.setTextColor(0xff000000);

					btn.requestFocus();// 进入时默认选中第一个menu,焦点不一定能正常跳到listview，所以在下面直接getcontentmenu
					menu = name;

					adapter.getContentWithMenu(name, this);
					menuClickedTag = name;
				}
			}
			index++;
		}

	}

	// 模拟手机返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and Menu is swallowed. D-pad right is not marked as handled,
		// so after the page check it still reaches the default handling.
		boolean bProcess = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			finish();
			bProcess = true;
		} else if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {

			// D-pad right on the last slot (index 7) turns to the next page; past the last page
			// the counter is stepped back and nothing is redrawn.
			if (btns[7] != null && btns[7].getId() == focus) {
				videoCurrentPage++;
				if (videoCurrentPage <= videoPageCount) {
					showPage();

				} else
					videoCurrentPage--;
			}

		} else if ((keyCode == KeyEvent.KEYCODE_MENU)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			bProcess = true;
		}

		if (bProcess) {
			return bProcess;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Clears the highlight from every menu button except the clicked one, which keeps its orange
	 * background.
	 */
	private void clearAllBtnSelectState() {
		for (Button button : menuBtnList) {
			if (!menuClickedTag.equals(button.getTag())) {
				button.setBackgroundColor(0x0);// 设置为透明
				button.setTextColor(0xffffffff);
			}
		}
	}

	/**
	 * Gives a text view the same yellow-when-focused, transparent-otherwise look as the menu
	 * buttons; it does nothing if the id is not found.
	 */
	private void setTextViewFocusChange(int id) {

		TextView tv = (TextView) findViewById(id);
		if (tv != null) {
			tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {

					if (hasFocus) {
						v.setBackgroundColor(0xffffff00);
						((TextView) v).setTextColor(0xff000000);
					} else {
						v.setBackgroundColor(0x0);
						((TextView) v).setTextColor(0xffffffff);
					}
				}
			});
		}
	}

	/**
	 * Shows "name,欢迎您" for a stored name. For "123456" or an empty name it stores "123456" again
	 * and shows the login prompt instead.
	 */
	public void refreshUserInfo() {
		String sUserInfo = ",欢迎您";
		if ((!"123456".equals(MyPreference.getInstance(getApplication()).getUserName()))
				&& (!"".equals(MyPreference.getInstance(getApplication()).getUserName())))
			sUserInfo = MyPreference.getInstance(getApplication()).getUserName()
					+ sUserInfo;
		else {
			MyPreference.getInstance(getApplication()).setUserName("123456");
			sUserInfo = "游客,请登录";
		}
		userinfo.setText(sUserInfo);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view takes go to the gesture detector, which turns horizontal
		// flings into page changes.
		return gestureDetector.onTouchEvent(event);
	}

	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		// velocityX 水平方向速度 velocityY 垂直速度 下正 上负
		// 故作如下判断-
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {

			// Only the sign of the horizontal distance counts. For example, start x 300 and end x
			// 120 give -180, which is LEFT and the next page. The vertical distance and the
			// velocities are not used.
			float x = e2.getX() - e1.getX();
			float y = e2.getY() - e1.getY();

			if (x > 0) {
				doResult(RIGHT);
			} else if (x < 0) {
				doResult(LEFT);
			}
			return true;
		}
	};

	/**
	 * Steps the page and undoes the step when it leaves 1..videoPageCount: on page 1, RIGHT makes
	 * 0, fails the check and goes back to 1.
	 */
	public void doResult(int action) {
		// 切换时
		switch (action) {
		case RIGHT: {
			videoCurrentPage--;// 自减，使实际页数从1开始
			if (videoCurrentPage >= 1) // should>0
				showPage();
			else
				videoCurrentPage++;
		}
			break;
		case LEFT: {
			videoCurrentPage++;
			if (videoCurrentPage <= videoPageCount) {
				showPage();
			} else
				videoCurrentPage--;
		}
		default:
			break;
		}

	}

	/**
	 * Builds one slot: a wrapper layout of 78×74 dp holding a 74×70 dp image button placed 2 dp
	 * from its top-left, plus a caption below. The focus listener colors the parent rather than
	 * the button, so the wrapper's spare 2 dp on each side shows as a yellow frame.
	 */
	private ImageButton loadBtnImage(int index, LinearLayout layout,
			String imageUrl, String text, String tag) {

		layout.setOrientation(LinearLayout.VERTICAL);
		ImageButton btn = new ImageButton(this);
		btnMap.put(imageUrl, btn);
		btn.setTag(tag);

		// 缩略图获得焦点时显示的选中框
		btn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					// Keeps the focused thumbnail's id for the D-pad check in onKeyDown.
					focus = v.getId();
					((View) v.getParent())
							.setBackgroundColor(0xffffff00);
				} else {
					focus = -1;
					((View) v.getParent()).setBackgroundColor(0x00);
				}
			}

		});

		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The tag is the third field of the content entry and is what the adapter
				// receives.
				if (adapter != null)
					adapter.ClickContent((String) v.getTag(),
							MenuContentActivity.this);// tag为虚拟地址
			}

		});

		LinearLayout.LayoutParams paramSelected = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(this, 78),
				DensityUtil.dip2px(this, 74));

		LinearLayout newLayoutForSelectBorder = new LinearLayout(this);
		newLayoutForSelectBorder.setLayoutParams(paramSelected);
		ScreenAdjust.reDrawLinerLayoutWidget(newLayoutForSelectBorder);

		LinearLayout.LayoutParams paramBtn = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(this, 74),
				DensityUtil.dip2px(this, 70));
		paramBtn.setMargins(DensityUtil.dip2px(this, 2),
				DensityUtil.dip2px(this, 2), 0, 0);

		btn.setLayoutParams(paramBtn);
		ScreenAdjust.reDrawLinerLayoutWidget(btn);
		
		// xUtilsImageLoader loads the picture from imageUrl into the button.
		xUtilsImageLoader bitmaputils = new xUtilsImageLoader(this);
		bitmaputils.display(btn, imageUrl);
	

		newLayoutForSelectBorder.addView(btn);
		layout.addView(newLayoutForSelectBorder);

		TextView textView = new TextView(this);
		textView.setText(text);
		textView.setTextColor(Color.BLACK);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(ScreenAdjust.getRealWdp(8.6f));// 17>9.3;14>6.6
		layout.addView(textView);

		return btn;
	}

	/**
	 * Removes all views from one slot layout, if it exists, then requests garbage collection.
	 */
	private void ClearLayout(int nLayoutId) {
		LinearLayout layout = (LinearLayout) findViewById(nLayoutId);
		if (layout != null)
			layout.removeAllViews();

		System.gc();
	}

	// show the toast msg
	public void showMsg(String arg) {
		Toast.makeText(getApplicationContext(), arg, Toast.LENGTH_SHORT).show();
	}

	// 第一次进来的时候刷新contentpanel，包括大类和分类切换
	public void RefreshContent(List<String> contentList) {

		// Stores the list, rounds its size up to whole pages of eight and shows page 1. For
		// example, 17 entries give 17/8 = 2 with remainder 1, so 3 pages; 16 give exactly 2; an
		// empty list gives 0.
		lst = contentList;
		videoPageCount = lst.size() / 8;
		if (lst.size() % 8 != 0) // warning when videoPageCount=0 if(0,8], if
									// videoPageCount=0 don't display
			videoPageCount += 1;

		// 第一页开始显示
		videoCurrentPage = 1;

		showPage();

	}

	private void showPage() {

		// All eight slots are emptied first, so slots beyond the end of a short last page stay
		// blank.
		ClearLayout(R.id.imageViewLayout1);
		ClearLayout(R.id.imageViewLayout2);
		ClearLayout(R.id.imageViewLayout3);
		ClearLayout(R.id.imageViewLayout4);
		ClearLayout(R.id.imageViewLayout5);
		ClearLayout(R.id.imageViewLayout6);
		ClearLayout(R.id.imageViewLayout7);
		ClearLayout(R.id.imageViewLayout8);

		// Next shows only while pages remain after this one; previous shows only after page 1.
		if (videoPageCount > videoCurrentPage)
			nextPageBtn.setVisibility(View.VISIBLE);
		else
			nextPageBtn.setVisibility(View.INVISIBLE);

		if (videoCurrentPage > 1)
			prePageBtn.setVisibility(View.VISIBLE);
		else
			prePageBtn.setVisibility(View.INVISIBLE);

		if (lst.size() != 0) {
			pageInfo.setText("共" + lst.size() + "个视频  "
					+ videoCurrentPage + "/" + videoPageCount + "页");
			pageInfo.setVisibility(View.VISIBLE);
		} else {
			showMsg("没有视频哦。。。");
		}

		// 因为contentlist中可能多于8个，当前页从(videoCurrentPage-1)*8+i开始算起
		if (lst != null) {
			// 一页中8个
			for (int i = 0; i < 8; i++) {
				// 下标不越界,对应contentlist的长度
				if (((videoCurrentPage - 1) * 8 + i) >= lst.size())
					break;

				int imageId = 0;
				if (i == 0) {
					imageId = R.id.imageViewLayout1;
				} else if (i == 1) {
					imageId = R.id.imageViewLayout2;
				} else if (i == 2) {
					imageId = R.id.imageViewLayout3;
				} else if (i == 3) {
					imageId = R.id.imageViewLayout4;
				} else if (i == 4) {
					imageId = R.id.imageViewLayout5;
				} else if (i == 5) {
					imageId = R.id.imageViewLayout6;
				} else if (i == 6) {
					imageId = R.id.imageViewLayout7;
				} else if (i == 7) {
					imageId = R.id.imageViewLayout8;
				}

				LinearLayout layout = (LinearLayout) findViewById(imageId);
				// Entry index is (page-1)*8 + slot: page 2, slot 3 reads entry 11. The loop stops
				// at the first index past the end of the list.
				String info = lst.get((videoCurrentPage - 1) * 8 + i);
				ImageButton btn = null;
				if (layout != null && info != null) {
					// An entry is drawn only if splitting on "|" gives exactly three parts (name,
					// picture URL, tag); otherwise its slot stays empty.
					String[] sarray = info.split("\\|");
					if (sarray.length == 3) {
						String name = sarray[0];
						String picurl = sarray[1];
						String id = sarray[2];

						btn = loadBtnImage(i, layout, picurl, name, id);
						// The fixed ids 90000..90007 let the focus links and the onKeyDown check
						// find a slot by its index.
						btn.setId(90000 + i);
						btns[i] = btn;
						// Slots 3 and 4 are linked by hand in both directions, so D-pad right and
						// left move between them.
						if (i == 4) {
							btns[3].setNextFocusRightId(btn.getId());
							btn.setNextFocusLeftId(btns[3].getId());
						}

					}
				}

				// From page 2 on, D-pad left on the first slot moves to the previous-page button.
				if ((btn != null & videoCurrentPage > 1) && i == 0) {// 只有第一个可以向左~~~
					btn.setNextFocusLeftId(R.id.buttonPre);
				}

			}
		}
	}

	@Override
	protected void onResume() {

		// Fetching the menu again rebuilds it and, through menuClickedTag, reloads the same menu's
		// content, which refills the slots emptied in onPause.
		if (adapter != null)
			adapter.getMenuList(this);

		TCAgent.onResume(this);

		super.onResume();

	}

	@Override
	protected void onPause() {
		// Thumbnails are dropped when the screen leaves the foreground; onResume rebuilds them.
		ClearLayout(R.id.imageViewLayout1);
		ClearLayout(R.id.imageViewLayout2);
		ClearLayout(R.id.imageViewLayout3);
		ClearLayout(R.id.imageViewLayout4);
		ClearLayout(R.id.imageViewLayout5);
		ClearLayout(R.id.imageViewLayout6);
		ClearLayout(R.id.imageViewLayout7);
		ClearLayout(R.id.imageViewLayout8);
		System.gc();
		super.onPause();
		TCAgent.onPause(this);
	}

}
