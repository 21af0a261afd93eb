/*
 * Test screen that stacks six full-width buttons in a vertical layout, giving each one of the
 * ad-style constants as its view id. Any tap reaches onClick, which calls GameADAPI's showFullAd
 * with this activity and a null second argument, so every button makes the same call whatever its
 * id.
 */
package com.garsario.fullad;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garsario.fullad.api.GameADAPI;

public class MainActivity extends Activity implements OnClickListener{
	
	//小广告
	private static final int FOUR_SMALL_AD = 1;
	
	/**
	 * The constants chain from FOUR_SMALL_AD = 1, giving ONE_AD 2, TWO_AD_HORIZONTAL 3,
	 * TWO_AD_VERTICAL 4, THREE_AD_ONE 5 and THREE_AD_TWO 6; they must stay distinct because
	 * onClick tells the buttons apart by them.
	 */
	private static final int ONE_AD = FOUR_SMALL_AD+1;
	private static final int TWO_AD_HORIZONTAL = ONE_AD+1;
	private static final int TWO_AD_VERTICAL = TWO_AD_HORIZONTAL+1;
	private static final int THREE_AD_ONE = TWO_AD_VERTICAL+1;

	private static final int THREE_AD_TWO = THREE_AD_ONE +1;
	
	
	private Activity mContext = null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext must be set before initView, which builds every view with it.
		this.mContext = MainActivity.this;
		initView();
	}
	
	
	private void initView(){
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(layoutParams);
		
		Button oneBtn = addButton("一个广告" , ONE_AD);
		
		Button twoHBtn = addButton("两个横排广告" , TWO_AD_HORIZONTAL);
		
		Button twoVBtn = addButton("两个竖排广告" , TWO_AD_VERTICAL);
		
		Button threeBtn1 = addButton("三个广告样式1" , THREE_AD_ONE);
		
		Button threeBtn2 = addButton("三个广告样式2" , THREE_AD_TWO);
		
		Button fourBtn = addButton("四个小广告" , FOUR_SMALL_AD);
		
		layout.addView(oneBtn);
		layout.addView(twoHBtn);
		layout.addView(twoVBtn);
		layout.addView(threeBtn1);
		layout.addView(threeBtn2);
		layout.addView(fourBtn);
		
		setContentView(layout  );
	}
	
	/**
	 * Builds a button but does not attach it; the caller adds it to the layout, so the order of
	 * addView calls decides what is shown top to bottom.
	 */
	private Button addButton(String name , int id){
		
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		Button button = new Button(mContext);
		button.setText(name);
		button.setId(id);
		button.setOnClickListener(this);
		button.setLayoutParams(buttonParams);
		
		return button;
	}
	
	

	@Override
	public void onClick(View v) {
		
		// An id with no matching case falls through and does nothing.
		switch (v.getId()) {
		case ONE_AD:
			GameADAPI.getInstance().showFullAd(mContext, null);
			break;
		case TWO_AD_HORIZONTAL:
			GameADAPI.getInstance().showFullAd(mContext, null);
			break;
		case TWO_AD_VERTICAL:
			GameADAPI.getInstance().showFullAd(mContext, null);
			break;
		case THREE_AD_ONE:
			GameADAPI.getInstance().showFullAd(mContext, null);
			break;
		case THREE_AD_TWO:
			GameADAPI.getInstance().showFullAd(mContext, null);
			break;
		case FOUR_SMALL_AD:
			GameADAPI.getInstance().showFullAd(mContext, null);
			break;
		}
		
	}

}
