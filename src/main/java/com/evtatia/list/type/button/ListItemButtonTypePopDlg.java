/*
 * Shows a full-screen, untitled dialog with a top bar above a list of button rows, and forwards
 * its events to one static CALLBACK. startDlg stores the Topbar in the static base_pop before
 * constructing, because the constructor reads its theme and type. After that, createItemList wires
 * the top bar views into the Topbar and builds the list from list_data through ButtonItemList.
 * Since callback, base_pop and activity are static, each startDlg call replaces them for all
 * instances.
 */
package com.evtatia.list.type.button;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtatia.R;
import com.evtatia.list.ListItemInst;
import com.evtatia.list.Topbar;

import java.util.ArrayList;

/**
 * <pre>
 *     ListItemButtonTypePopDlg
 *     팝업 다이얼로그를 구성하며 ButtonItemList를 중심으로한 리스트 팝업창
 *         [topbar]	-	[ button ]
 *         		   -	[sub button ]
 *         		   -	[ title ]
 *         
 *         [ button items	]
 *         [	 :			]
 *     
 * </pre>
 */
public class ListItemButtonTypePopDlg extends Dialog implements View.OnClickListener {
	
	public interface CALLBACK{
		public void clickedButton(int idx);
		public void clickItem(int idx);
		public void backBtn();
		public void subBtn();
		public void OnCancel();
	}
	
	public static CALLBACK callback = null;
	
	private static Activity activity = null;
	
	public ArrayList<ListItemInst> list_data = null;	
	public ListView list_view = null;
	public ButtonItemList nlist = null;
	
	public int dlg_background_drawable = 0;
	public int dlg_background_color = Color.WHITE;
	
	public static Topbar base_pop = null;
	public ListItemButtonTypePopDlg(Activity act, Context context) {
		super(context, base_pop.theme);
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// requestWindowFeature must come before setContentView, which is why it precedes the
		// layout choice below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Normal picks the plain layout and any other type, Image, picks the image layout. Both
		// layouts need jlib_list_popup_dlg_id and jlib_list_popup_dlg_view, which createItemList
		// uses without null checks.
		if(base_pop.cur_type == Topbar.Type.Normal){
			setContentView(R.layout.jlib_list_pop_dlg);
		}else{
			setContentView(R.layout.jlib_list_img_pop_dlg);
		}
		
		// Starts empty; callers fill it before createItemList, which hands this same list to the
		// adapter.
		list_data = new ArrayList<ListItemInst>();
		nlist = new ButtonItemList();
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
    	
    	//백버튼 이벤트
		if(v.getId() == R.id.jlib_list_popup_dlg_top_bar_btn_00_id){
    		if(callback != null){
    			// 뒤로 가기 버튼이 눌렸을 때
    			callback.backBtn();
    		}
    	}
    	else if(v.getId() == R.id.jlib_list_popup_dlg_top_bar_btn_01_id){
    		if(callback != null)
    		{// 우측 서브 버튼이 눌렸을 때
    			callback.subBtn();
    		}
    	}
	}
	
	/**
	 * ListItemButtonTypePopDlg 과 관련한 외부 객체의 
	 * 이벤트 시점을 처리하기 위해 CALLBACK 형태로 이벤트 사용
	 * @param act Activity 핸들
	 * @param context 다이얼로그 컨텍스트
	 * @param a_pop topbar 메인 객체
	 * @param back_callback topbar 이벤트 관련 callback
	 * @return 생성된 다이얼로그
	 */
	public static ListItemButtonTypePopDlg startDlg(Activity act, Context context, Topbar a_pop, CALLBACK back_callback) {
        
		base_pop = a_pop;
		ListItemButtonTypePopDlg dlg = new ListItemButtonTypePopDlg(act, context);
        callback = back_callback;		
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(callback != null){
					callback.OnCancel();
				}
			}
		});
		// Outside touches do not cancel, so OnCancel is reached only by other cancellation such as
		// the back key.
		dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        
        return dlg;
    }	
	
	/**
	 * 리스트 아이템 생성 관련
	 */
	public void createItemList(final ListItemButtonTypePopDlg dlg){
				
        Button btn = null;
        TextView text = null;
		LinearLayout lv = null;
		
		lv = (LinearLayout)findViewById(R.id.jlib_list_popup_dlg_id);
		if(dlg_background_drawable == 0){
			lv.setBackgroundColor(dlg_background_color);
		}
		else{
			lv.setBackgroundResource(dlg_background_drawable);
		}
		
		btn = (Button)findViewById(R.id.jlib_list_popup_dlg_top_bar_btn_00_id);
		if(btn != null){
			btn.setOnClickListener(this);
			// Handing each found view to base_pop lets Topbar.Update below style it; a missing
			// view leaves the Topbar's earlier reference in place.
			base_pop.SetButton(btn);		
		}
		
		btn = (Button)findViewById(R.id.jlib_list_popup_dlg_top_bar_btn_01_id);
		if(btn != null){
			btn.setOnClickListener(this);
			base_pop.SetSubButton(btn);
		}
		
		text = (TextView)findViewById(R.id.jlib_list_popup_dlg_top_bar_text);
		if(text != null){
			base_pop.SetTitleTextView(text);
		}
		
		// update base_pop
		base_pop.Update();
		
		// setListView comes before createListView so ButtonItemList uses this dialog's ListView
		// instead of searching the activity for res_id.
		nlist.setDataListItem(list_data);
		list_view = (ListView)findViewById(R.id.jlib_list_popup_dlg_view);
		nlist.setListView(list_view);
		list_view = nlist.createListView(activity, R.id.jlib_list_popup_dlg_view);
		// Setting this after createListView still works because ButtonItemList reads callback only
		// when a click happens.
		nlist.callback = new ButtonItemList.CALLBACK() {
			@Override
			public void onClick(int position_idx) {
				if(callback != null){
					callback.clickItem(position_idx);
				}		
			}
			@Override
			public void onButton(int position_idx) {
				if(callback != null){
					callback.clickedButton(position_idx);
				}		
			}
		};
	}
	
}
