/*
 * Builds the row view for one comment in code. A horizontal, right-gravity container with a white
 * frame holds a vertical text column (content, video time, masked author) followed by a fixed-size
 * box showing the floor number. Every view gets base-size layout params first and is then passed
 * to ScreenAdjust.reDrawLinerLayoutWidget. Text sizes go through ScreenAdjust.getRealWdp, so the
 * numbers written here are base values rather than final pixels.
 */
package com.garrarex.tvlook.warehouse;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrarex.tvlook.R;
import com.garrarex.utils.ScreenAdjust;
import com.garrarex.utils.Utils;

/**
 * 
 * @see 评论布局
 */
public class CommentLayoutGen {

	ImageButton img = null;
	/**
	 * These fields are overwritten by every genlayout call, so a shared instance reflects only the
	 * last comment built.
	 */
	Activity _activity = null ;
	Context _context = null;
	CommentData _comment ;
	
	/**
	 * The seq value becomes the floor label, so seq 3 shows "3楼". A new view tree is built on
	 * every call and returned without being attached to any parent.
	 */
	LinearLayout genlayout(CommentData comment, Activity act ,Context context , int seq,String rawName ){
		_activity = act;
		_context = context ;		
		_comment = comment;
		LinearLayout   newL = new LinearLayout(context);
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		newL.setLayoutParams(layout);
		// Each view's layout params are set before it is handed to reDrawLinerLayoutWidget, and
		// every view below keeps that same order.
		ScreenAdjust.reDrawLinerLayoutWidget(newL);
		newL.setOrientation(LinearLayout.HORIZONTAL);
		newL.setBackgroundResource(R.drawable.kuang_white);
		newL.setGravity(Gravity.RIGHT);
		
		LinearLayout   seqLayout = new LinearLayout(context);
		LinearLayout.LayoutParams layout1 = new LinearLayout.LayoutParams(100, 50);
		seqLayout.setLayoutParams(layout1);
		ScreenAdjust.reDrawLinerLayoutWidget(seqLayout);
		
		TextView seqTxt = new TextView(context);
		seqTxt.setText(seq+"楼");
		LinearLayout.LayoutParams layout2 = new LinearLayout.LayoutParams(100, 50);
		seqTxt.setLayoutParams(layout2);
		ScreenAdjust.reDrawLinerLayoutWidget(seqTxt);
		seqTxt.setTextSize(ScreenAdjust.getRealWdp(24));
		
		seqLayout.addView(seqTxt);
		
		
		LinearLayout  commentTextLayout = new LinearLayout(context);
		LinearLayout.LayoutParams layout3 = new LinearLayout.LayoutParams(400, LinearLayout.LayoutParams.WRAP_CONTENT);
		commentTextLayout.setLayoutParams(layout3);
		ScreenAdjust.reDrawLinerLayoutWidget(commentTextLayout);
		commentTextLayout.setOrientation(LinearLayout.VERTICAL);
		
		
		TextView tvTime = new TextView(context);
		tvTime.setText("视频时间："+comment.getTime());
		LinearLayout.LayoutParams layout4 = new LinearLayout.LayoutParams(300, 20);
		tvTime.setLayoutParams(layout4);
		ScreenAdjust.reDrawLinerLayoutWidget(tvTime);
		tvTime.setTextSize(ScreenAdjust.getRealWdp(9));
		
		TextView tvCreator = new TextView(context);
		// The author is passed through Utils.hidePhone before display instead of being shown raw.
		tvCreator.setText("回复人："+Utils.hidePhone(comment.getAuthor()));
		LinearLayout.LayoutParams layout5 = new LinearLayout.LayoutParams(300, 20);
		tvCreator.setLayoutParams(layout5);
		ScreenAdjust.reDrawLinerLayoutWidget(tvCreator);
		tvCreator.setTextSize(ScreenAdjust.getRealWdp(9));
		
		TextView tvDes = new TextView(context);
		tvDes.setText(comment.getContent());
		LinearLayout.LayoutParams layout6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		tvDes.setLayoutParams(layout6);
		tvDes.setTextSize(ScreenAdjust.getRealWdp(14));
		ScreenAdjust.reDrawLinerLayoutWidget(tvDes);
		
		// The order of addView sets the display order: content, then time, then author. The number
		// box is added after the text column, so it sits to the column's right.
		commentTextLayout.addView(tvDes);
		commentTextLayout.addView(tvTime);
		
		commentTextLayout.addView(tvCreator);
		newL.addView(commentTextLayout);
		newL.addView(seqLayout);
		return newL;
	}	
}
