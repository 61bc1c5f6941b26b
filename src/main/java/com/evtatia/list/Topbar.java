package com.evtatia.list;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtatia.tools.log;

/**
 * 	탑바 팝업창 기본 클래스
 */
public class Topbar {

	public enum Type{
		Normal, Image
	}
	
	public Type cur_type = Type.Normal;
	public int theme = android.R.style.Theme;
	
	public int button_image_id = 0;
	public String title = "";
	public int title_color = Color.BLACK;
	public int subbutton_image_id = 0;
	
	Button button = null;
	Button subbutton = null;
	TextView tv_title = null;
	
	/**
	 * 이전 버튼 설정 등록
	 * @param btn 버튼 객체 참조
	 */
	public void SetButton(Button btn){
		button = btn;
	}
	
	/**
	 * 보조 버튼 설정 등록
	 * @param subbtn 버튼 객체 참조
	 */
	public void SetSubButton(Button subbtn){
		subbutton = subbtn;
	}
	
	/**
	 * 제목 텍스트 뷰 설정 등록
	 * @param v 텍스트 뷰 객체 참조
	 */
	public void SetTitleTextView(TextView v){
		tv_title = v;
	}
	
	/**
	 * 탑바 팝업창 갱신
	 */
	public void Update(){
		if(button != null)
		{
			// An image id of 0 or less means no button. It is hidden with INVISIBLE, so it still
			// keeps its space in the layout.
			if(button_image_id > 0){
				button.setBackgroundResource(button_image_id);
				// The cast needs the button's parent to be a RelativeLayout. Null params only log
				// a warning and leave the size unchanged.
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) button.getLayoutParams();
				if(p == null){
					log.Warnning("Where is RelativeLayout?");
				}else{
					// WRAP_CONTENT is -2 in every LayoutParams class, so the LinearLayout constant
					// also fits RelativeLayout params.
					p.width = LinearLayout.LayoutParams.WRAP_CONTENT;
					p.height = LinearLayout.LayoutParams.WRAP_CONTENT;
					button.setLayoutParams(p);
				}
				button.setVisibility(View.VISIBLE);
			}
			else{
				button.setVisibility(View.INVISIBLE);
			}
		}
		
		if(subbutton != null)
		{	
			if(subbutton_image_id > 0){
				subbutton.setBackgroundResource(subbutton_image_id);
				subbutton.setVisibility(View.VISIBLE);
			}
			else{
				subbutton.setVisibility(View.INVISIBLE);
			}
		}
		
		// Update must run after the views are registered, because views that are still null are
		// skipped.
		if(tv_title != null)
		{
			tv_title.setText(title);
			tv_title.setTextColor(title_color);
		}
	}
}
