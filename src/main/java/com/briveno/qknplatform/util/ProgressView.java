/*
 * Builds a download progress overlay in code and shows it over an Activity through its
 * WindowManager. The constructor builds the whole view tree at once: a transparent full-screen
 * RelativeLayout holding a centred vertical panel with an asset background, a title, a horizontal
 * progress bar and a row showing the percentage and "n/100". addProgressView attaches the tree,
 * setProgress updates the bar and both labels, and removeView detaches it. The context must be an
 * Activity, because adding and removing cast it to one.
 */
package com.briveno.qknplatform.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * 进度条View
 * 
 */
public class ProgressView {

	private Context mContext;

	/**
	 * Public root of the overlay; it is the view added to and removed from the window.
	 */
	public RelativeLayout contentView;

	private LinearLayout dialogView;

	private ProgressBar progressBar;

	private TextView tvProportion;

	private TextView tvCurrentPro;

	public ProgressView(Context context) {

		this.mContext = context;
		// Builds the views here, so setProgress can be called before addProgressView.
		initView();
	}

	private void initView() {

		// Any failure while building is only printed, which can leave later fields null.
		try
		{
			// 保持背景为透明
			contentView = new RelativeLayout(mContext);
			contentView.setBackgroundColor(Color.TRANSPARENT);
			contentView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

			dialogView = new LinearLayout(mContext);
			dialogView.setOrientation(LinearLayout.VERTICAL);

			// getImageFromAssetsFile returns null if the asset cannot be opened, and the panel
			// background is then built from that null bitmap.
			Bitmap bg = getImageFromAssetsFile("images/download_bg.png");
			dialogView.setBackgroundDrawable(new BitmapDrawable(bg));

			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			param.addRule(RelativeLayout.CENTER_IN_PARENT);
			dialogView.setPadding(10, 20, 10, 20);
			dialogView.setLayoutParams(param);

			// 标题
			TextView title = new TextView(mContext);
			title.setText("正在下载切克闹");
			title.setTextColor(Color.GRAY);
			title.setTextSize(16);
			dialogView.addView(title);

			// 进度条样式,这里进度条样式是水平样式
			progressBar = new ProgressBar(mContext, null,
					android.R.attr.progressBarStyleHorizontal);
			// Progress is on a 0–100 scale, matching the "%" and "/100" labels.
			progressBar.setMax(100);
			// Sizes here and in the paddings are raw pixels, not dp, so the panel looks smaller on
			// denser screens.
			LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams(350, 15);
			progressBarParams.topMargin = 10;
			dialogView.addView(progressBar, progressBarParams);

			// 进度显示内容
			LinearLayout llProportion = new LinearLayout(mContext);
			tvCurrentPro = new TextView(mContext);
			tvCurrentPro.setTextSize(14);
			tvCurrentPro.setTextColor(Color.GRAY);
			tvCurrentPro.setText("0%");

			tvProportion = new TextView(mContext);
			tvProportion.setTextSize(14);
			tvProportion.setTextColor(Color.GRAY);
			tvProportion.setText("0/100");

			// The weight of 1 lets the percentage label take the spare width, pushing the "n/100"
			// label to the right edge.
			LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);

			LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			llProportion.addView(tvCurrentPro, param1);

			llProportion.addView(tvProportion, param2);

			dialogView.addView(llProportion);
			contentView.addView(dialogView);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 设置进度条进度
	 * 
	 * @param progress
	 */
	public void setProgress(int progress) {
		// The bar clamps to its max of 100, but the labels show the raw value; 42 gives "42%" and
		// "42/100".
		progressBar.setProgress(progress);
		tvCurrentPro.setText(progress + "%");
		tvProportion.setText(progress + "/100");
	}

	/**
	 * 添加进度条视图
	 */
	public void addProgressView() {
		// The window is full screen and translucent, and FLAG_NOT_FOCUSABLE keeps key input going
		// to the Activity beneath it.
		WindowManager.LayoutParams params =new WindowManager.LayoutParams(
				WindowManager.LayoutParams.FILL_PARENT
				,WindowManager.LayoutParams.FILL_PARENT
				,5
				,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				,PixelFormat.TRANSLUCENT);
		contentView.setFocusable(true);
		((Activity) mContext).getWindow().getWindowManager().addView(
				contentView, params);
	}

	/**
	 * 删除进度条视图
	 */
	public void removeView() {
		// Removes only while the panel is shown, which skips removal when the overlay was never
		// added.
		if (dialogView.isShown()) {
			((Activity) mContext).getWindow().getWindowManager().removeView(
					contentView);
		}
	}
	
	/**
	 * Returns null when the asset cannot be opened or decoded.
	 */
	private Bitmap getImageFromAssetsFile(String fileName)
	{		
	  Bitmap image = null;	  
	  AssetManager am = mContext.getResources().getAssets();	  
	  try
	  {		   
	   InputStream is = am.open(fileName);		   
	   image = BitmapFactory.decodeStream(is);		   
	   is.close();		  
	  }
	  catch (IOException e)		{		 
		  e.printStackTrace();		  
	  }	  
	  return image;	 
	}

}
