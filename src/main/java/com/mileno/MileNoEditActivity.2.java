package com.mileno;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.MisaNo.ColorEditor;
import com.MisaNo.PaletteSelectDlg;
import com.MisaNo.RLTop;
import com.MisaNo.VerificationClipboardJSonActivity;
import com.config.ActionPointManager;
import com.config.BackToAct;
import com.config.PinchAction;
import com.config.MileNoConfig;
import com.config.PxUtil;
import com.data.EditList;
import com.data.MileNoWorkClipboard;
import com.frame.project.MileNoFrameActivity;
import com.heatonhead.fingerart.pro.R;
import com.mileno.maintop.MileNoStartActivity;
import com.mileno.maintop.Rating;
import com.mileno.maintop.RefAD;
import com.mileno.maintop.RefIAP;

/**
 * Editor screen for one work held in MileNoWorkClipboard.work_data; onCreate sends the user to
 * VerificationClipboardJSonActivity when that data is null.
 */
public class MileNoEditActivity extends Activity {
	/**
	 * Set in onCreate and never cleared here; the static helpers below dereference it, so they
	 * must only run after an instance has been created.
	 */
	public static MileNoEditActivity static_cls;
	
	static public void saveBmpWithSize(int w, int h)
	{	
		static_cls.saveResizeBmpTaskRun(w, h);
	}
	
	static public void gotoBackActivity()
	{
		static_cls.goBackActivity();
	}
	static public void deletePalette(String pref_name)
	{
		static_cls.deletePaletteNow(pref_name);
	}
	
	public void goBackActivity()
	{
    	if (m_wait_progress_dlg != null)
    	{
    		m_wait_progress_dlg.dismiss();
    		m_wait_progress_dlg = null;
    	}
    	releaseMemory();
    	Rating.IncreaseCount_Save(this);
    		  
	    if (BackToAct.getPrvPage(this) == BackToAct.PAGE.MAIN_TOP_PAGE)
	    {
	    	Intent act_reult = new Intent(this, RLTop.class);
	    	final int ACT_ID = 0x378;
			act_reult.putExtra("ActID", ACT_ID);
			startActivity(act_reult);
			finish();
	    }	
	    else if (BackToAct.getPrvPage(this) == BackToAct.PAGE.PROJECT_ANI_PAGE)
	    {
					Intent act_reult = new Intent(this, MileNoFrameActivity.class);
					startActivity(act_reult);
					finish();
	    }	    
	}
	public void gotoStartActivity()
	{
		releaseMemory();
		Intent act_reult = new Intent(this, MileNoStartActivity.class);
		final int ACT_ID = 0x378;
		act_reult.putExtra("ActID", ACT_ID);
		startActivity(act_reult);
		finish();
	}
    // long click
    private final int[] long_btn_arr = 
    {
    		R.id.pxdotedit_topmenu_scale_up_btn_id,
    };
    private TextView tv_topmenu 	= null;
    private TextView tv_select_x 	= null;
    private TextView tv_select_y 	= null;
    private TextView tv_select_w 	= null;
    private TextView tv_select_h 	= null;

    private workBoard canvas_view = null;
    private PxProgressDlg m_wait_progress_dlg = null;
    
    public enum TASK_ACT {
    	NONE,
    	LOAD,
    	
    	SAVE,
    	DELETE_EXIT,
    	SAVE_EXIT,
    	
    	SAVE_AS_EXIT,
    	SAVE_BMP,
    	SAVE_RESIZE_BMP,
    	SAVE_AND_SHARE_BMP,
    	RESIZE_WORK,
    	RESIZE_CANVAS,
    	CROP_CANVAS,
    	SAVE_PALETTE,
    	DELETE_PALETTE,
    	NO_SAVE_EXIT,
    	LAYER_FROM_GALLERY,
    }        
    private TASK_ACT task_act = TASK_ACT.NONE;
    private boolean _show_work_board_grid_revert = false;
    /**
     * True while any task is running (task_act is not NONE), so touch handlers return early
     * instead of editing during load or save.
     */
    public boolean isNoEditState() { return task_act != TASK_ACT.NONE; }
    
    private EditList 			edit_list = null;
    private boolean 			_did_backup = false;
    public EditClipBoard 		edit_clip_board = null;
	public EditCustomPalette 	edit_custom_palette = null;
    public SelectRegion 		select_region = null;
    public ShapeWork 			shape_work = null;
    private CheckBox			shape_fill_chekck_box = null;
    private CheckBox			shape_square_check_box = null;
    private EditText			shape_round_size_edit = null;
    private LayerPreView  		layer_preview = null;
    
    private enum EnvState {
    	MakeOnceWorboard,
    	Already,
    }    
    private EnvState _create_environment_state = EnvState.MakeOnceWorboard;
    
    ///////////////////////////////////////////////////////////////////////////////
    private int	pp_page_num = 0;
    private PaletteColorBtn     _palette_btns = null;
    
    private int m_cur_edit_index_palette_idx = -1;
    
    View.OnLongClickListener top_color_button_long_listener = new View.OnLongClickListener() 
    {
        public boolean onLongClick(View v) 
        {
        	PxUtil.log(" TASK_ACT_DRAW ::: Button.OnLongClickListener top_color_button_long_listener:: " + String.valueOf(task_act));
		    // Returning true consumes the long press, so no click handler fires while a task is
		    // running.
		    if (isNoEditState() == true) 
		    {
		    	return true;
		    }	        	
		    int id = v.getId();
		    // The view id doubles as the button index here, so only ids in 0 .. button count - 1
		    // are treated as palette buttons.
		    if (id >= 0 && id < _palette_btns.getButtonCount())
		    {
		    	if (IsEnableToEditThisColorOfPalette() == false)
		    	{
		    		setTryToast(getString(R.string.donot_change_pal_color), true);
		    		return false;
		    	}
		    	else
		    	{
		    		m_cur_edit_index_palette_idx = id;
		    		int color;
		    		// Without a palette the colour is looked up by page and index; with one, the
		    		// flat index is page * button count + index, e.g. page 2 with 8 buttons and
		    		// index 3 gives 19.
		    		if (MileNoWorkClipboard.work_data.palette == null)
		    			color = MileNoWorkClipboard.work_data.getColorFromTrueColorInPalette(pp_page_num, m_cur_edit_index_palette_idx);
		    		else
		    			color = MileNoWorkClipboard.work_data.palette.getColor(
		    					pp_page_num * _palette_btns.getButtonCount() + m_cur_edit_index_palette_idx);	
		    		runColorEditor(ColorEditor.ACT.TOP_PALETTE_COLOR, color, id);		    		
		    	}
		    }
	        return true;      
        }
    };
    // the layer    
    int[] layer_view_chk_ids =
    {
    		R.id.layer_view_check_btn_0,
    		R.id.layer_view_check_btn_1,
    		R.id.layer_view_check_btn_2,
    };
    int[] layer_active_btn_ids =
    {
    		R.id.layer_preview_0,
    		R.id.layer_preview_1,
    		R.id.layer_preview_2,
    };
     
    View.OnClickListener m_layer_checkbtn_listener = new Button.OnClickListener() { 
    	public void onClick(View v) {
			if (isNoEditState()) {
				return;
			}
			final int click_layer = getLayerNumByCheckBtnId(v.getId());
			// Layer 0 is always usable; layers above it only work directly in the pro state.
			if (click_layer > 0) {
				if (MileNoConfig.GetThisProVersion(getBaseContext()) == MileNoConfig.PRO_STATE.YES) {
				} else {
					final CheckBox this_check_btn = (CheckBox) v;
					// Clicking has already toggled the check box, so it is set back until the pro
					// callback runs, which reverts again before applying the change.
					revertCheckBtn(this_check_btn);
					AP_needProversionDlg(getString(R.string.layer_show_hide),
							1,
							new CALLBACK_PROPACK_FEATURE() {
								public void process() {
									revertCheckBtn(this_check_btn);
									checkLayerSee(click_layer);
								} 
							});
					return;
				}
			}
			checkLayerSee(click_layer);
		}
    };
    View.OnClickListener m_layer_imageview_listener = new Button.OnClickListener() { 
    	public void onClick(View v) {
			if (isNoEditState()) {
				return;
			}
			final int click_layer = getLayerNumByViewId(v.getId());
			if (click_layer > 0) {
				if (MileNoConfig.GetThisProVersion(getBaseContext()) == MileNoConfig.PRO_STATE.YES) {
				} else {
					AP_needProversionDlg(getString(R.string.select_layer),
							1,
							new CALLBACK_PROPACK_FEATURE() {
								public void process() {
									selectLayer(click_layer);
								} 
							});
					return;
				}
			}
			selectLayer(click_layer);
		}
    };
    
    private String 	m_try_save_title 	= null;
    private String 	m_try_save_uid 		= null;
	private View _shape_layout = null;
	private int shift_x_move = 0;
	private int shift_y_move = 0;
	private int shift_unit_size = 1;
	private int frame_target_layer_number = -1;
	private int frame_target_frame_number = -1;
	private ActionPointManager _ap_manager = null;
	
	/**
	 * Despite the name, every step here runs on the UI thread because it creates and updates
	 * views.
	 */
	private void makeWorkInBackground()
	{		
		this.runOnUiThread(new Runnable()
		{
	    	  public void run()
	    	  {
					createWorkBoard();
					makeTopColorButtons();
					refreshCurrentColor();
					setBackgroundColorSampleView(MileNoWorkClipboard.work_data.background_color);
		      	   	loadRefImage();	      	   	
	    	  }
	    });		
	}
	
	public int getActionBarHeight() {
	    int actionBarHeight = 0;
	    TypedValue tv = new TypedValue();
	    if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
	        actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
	    return actionBarHeight;
	}

	public int getStatusBarHeight() {
	    int statusBarHeight = 0;
	    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	    if (resourceId > 0)
	        statusBarHeight = this.getResources().getDimensionPixelSize(resourceId);
	    return statusBarHeight;
	}

	public void setStatusBarColor(View statusBar,int color){
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        Window w = getWindow();
	        // Translucent status draws content under the bar, so the placeholder view is resized
	        // to the status bar height to fill that gap.
	        w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        int actionBarHeight = getActionBarHeight();
	        int statusBarHeight = getStatusBarHeight();
	        statusBar.getLayoutParams().height = statusBarHeight;
	        statusBar.setBackgroundColor(color);
	    }
	}

	public void showMainToolBar(boolean show, int text_id)
	{
		if (show)
		{
			findViewById(R.id.pxdotedit_topmenu_layout_id).setVisibility(View.VISIBLE);
			findViewById(R.id.pxdotedit_colormenu_layout_id).setVisibility(View.VISIBLE);
			findViewById(R.id.top_text_line_layout).setVisibility(View.INVISIBLE);
		}
		else
		{
			findViewById(R.id.pxdotedit_topmenu_layout_id).setVisibility(View.INVISIBLE);
			findViewById(R.id.pxdotedit_colormenu_layout_id).setVisibility(View.INVISIBLE);
			findViewById(R.id.top_text_line_layout).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.top_text_line_test_id)).setText(text_id);
		}
	}

	public void showMiddleToolbar(boolean show)
	{
		if (show)
			findViewById(R.id.pxedit_middle_window).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.pxedit_middle_window).setVisibility(View.INVISIBLE);
	}

	public int tryGetStatusBarHeight() {
	    int statusBarHeight = 0;
	    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	    if (resourceId > 0)
	        statusBarHeight = getResources().getDimensionPixelSize(resourceId);
	    return statusBarHeight;
	}

	private void statusBarSetting()
	{
		// Lollipop and later colour the bar directly; KitKat needs the placeholder view; older
		// versions only tint the placeholder if the layout has one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(0xFF404040);
        }
		else
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			final int col = 0xFF404040;
			setStatusBarColor(findViewById(R.id.statusBarBackground_editor), col);
        }
		else
		{
			View bdv = findViewById(R.id.statusBarBackground_editor);
			if (bdv != null)
				bdv.setBackgroundColor(0xFF505050);
		}  
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.px_dot_edit_layout_banner);
        statusBarSetting();
        
        // Must be set before anything that can reach the static helpers.
        static_cls = this;
        
        _did_backup = false;
        
      	MileNoWorkClipboard.m_context = getApplicationContext();
      	this.canvas_view = null;
        PinchAction.createNow();
        
        shape_work = new ShapeWork();        
        shape_work.resetAll();
        PinchAction.resetAll();
        {
        	int i;
        	Button b;
        	for (i = 0; i < btn_arr.length; ++i)
        	{
        		b = (Button)findViewById(btn_arr[i]);
        		b.setOnClickListener(mClickListener);
        	}
        	for (i = 0; i < long_btn_arr.length; ++i)
        	{
        		b = (Button)findViewById(long_btn_arr[i]);
        		b.setOnLongClickListener(mLongClickListener);
        	}
        }
        //////////////////////////////////////////////////////////////////////
        if (MileNoWorkClipboard.work_data == null)
        {
        	PxUtil.logError("[THINKING] MileNoEditActivity-onCreate-------------------MileNoWorkClipboard.work_data == null");
        	VerificationClipboardJSonActivity.RE_COUNT++;
    		goVerificationJSonActivity();
        	return;
        }
        VerificationClipboardJSonActivity.RE_COUNT = 0;
        // Only true-colour works get a custom palette; index-colour works keep edit_custom_palette
        // null, and backgroundSave checks for that.
        if (MileNoWorkClipboard.work_data.isIndexColor() == false)
        {        	
        	createCustomPalette();
     		edit_custom_palette.loadData(this, MileNoWorkClipboard.work_data.pref_key);
        }
		showCustomPalette(MileNoConfig.show_custom_palette); 
        
		setOpacity();
        
		MileNoColor.load(this);
        this.edit_list = new EditList();
    	this.select_region = new SelectRegion();
        // The clipboard instance is shared between activity instances through the static field, so
        // copied content outlives this activity.
        this.edit_clip_board = EditClipBoard.static_this;
        if (this.edit_clip_board == null)
        {
        	this.edit_clip_board = new EditClipBoard();
        	EditClipBoard.static_this = this.edit_clip_board;
        }
        //////////////////////////////////////////////////////////////////////
        tv_topmenu = (TextView)findViewById(R.id.pxdotedit_topmenu_text);
        tv_select_x = (TextView)findViewById(R.id.select_x_id);
        tv_select_y = (TextView)findViewById(R.id.select_y_id);
        tv_select_w = (TextView)findViewById(R.id.select_width_id);
        tv_select_h = (TextView)findViewById(R.id.select_height_id);
                
		_show_work_board_grid_revert = false;
		this.showRectSetBox(false);
		this.showShapeWindow(false);
		showMainToolBar(true,0);
		showMiddleToolbar(true);
		
		resetAllView();
		// disabled for index color works
		((Button)findViewById(R.id.pxdotedit_open_color_picker_btn_id)).setEnabled(!MileNoWorkClipboard.work_data.isIndexColor());
		((Button)findViewById(R.id.pxdotedit_toggle_custom_palette_btn_id)).setEnabled(!MileNoWorkClipboard.work_data.isIndexColor());

		Button color_prv_btn = (Button)findViewById(R.id.pxdotedit_color_prv_btn_id);
		Button color_next_btn = (Button)findViewById(R.id.pxdotedit_color_next_btn_id);
		// For index-colour works the page buttons are disabled only when the palette has exactly
		// 16 entries.
		if (MileNoWorkClipboard.work_data.isIndexColor() == false ||
			MileNoWorkClipboard.work_data.palette.m_palette.length != 16)
		{
			color_prv_btn.setEnabled(true);
			color_next_btn.setEnabled(true);
		}
		else
		{
			color_prv_btn.setEnabled(false);
			color_next_btn.setEnabled(false);
		}
				
		if (MileNoWorkClipboard.work_data.isIndexColor())
			allOpacityToolbarInvisible();
		else
			toggleOpacityCheckButton(((CheckBox) findViewById(R.id.opa_check_btn_id)).isChecked());
		hideShapeBarVisible();
		
		shape_fill_chekck_box = (CheckBox)findViewById(R.id.filled_shape_check);
		if (shape_fill_chekck_box != null)
			shape_fill_chekck_box.setOnClickListener(mClickListener);
		shape_square_check_box = (CheckBox)findViewById(R.id.square_shape_check);
		if (shape_square_check_box != null)
			shape_square_check_box.setOnClickListener(mClickListener);
		
		shape_round_size_edit = (EditText)findViewById(R.id.shape_conner_round_r_edit);
		
	 	////////////////////////// LAYER //////////////////////////
		layer_preview = new LayerPreView(getApplicationContext());
		layer_preview.setLayer(0, 	(ImageView)findViewById(R.id.layer_preview_0), 	(CheckBox)findViewById(R.id.layer_view_check_btn_0));
		layer_preview.setLayer(1, 	(ImageView)findViewById(R.id.layer_preview_1), 	(CheckBox)findViewById(R.id.layer_view_check_btn_1));
		layer_preview.setLayer(2, 	(ImageView)findViewById(R.id.layer_preview_2), 	(CheckBox)findViewById(R.id.layer_view_check_btn_2));				
		layer_preview.setCheckBox(0, (CheckBox)findViewById(R.id.layer_view_check_btn_0), 	R.id.layer_view_check_btn_0);
		layer_preview.setCheckBox(1, (CheckBox)findViewById(R.id.layer_view_check_btn_1), 	R.id.layer_view_check_btn_1);
		layer_preview.setCheckBox(2, (CheckBox)findViewById(R.id.layer_view_check_btn_2), 	R.id.layer_view_check_btn_2);
		
		initLayerRadioBtn();				
		calcaulateShapeCheckR();		
		
		setActionPointManager();
	      
		// Pro-flagged data opened without a confirmed pro state asks for the pro version; an
		// undecided state waits for certification in the background.
		if (MileNoWorkClipboard.work_data.is_pro == true)	
		{
			switch (MileNoConfig.GetThisProVersion(this))
			{
				case YES:
					refreshAppState(MileNoConfig.PRO_STATE.YES);
					break;
				case NO:	
					needProversionDlg(getString(R.string.pro_data_but_inapp));   
					break;
				default:
					new InappWaitForCertification().execute(null,null,null);
					break;
			}
		}
		else
		{
			switch (MileNoConfig.GetThisProVersion(this))
			{
				case YES:
					refreshAppState(MileNoConfig.PRO_STATE.YES);
					break;
				case NO:
					refreshAppState(MileNoConfig.PRO_STATE.NO);
					break;
				default:
					PxUtil.log("This image is free, but unknown user...");
					showPaletteForNewCanvas();
					break;
			}						
		}				        
    }    

	private void goVerificationJSonActivity()
	{
		hideProgBar();
		Intent act_reult = new Intent(this, VerificationClipboardJSonActivity.class);
		final int ACT_ID = 0x378;
		act_reult.putExtra("ActID", ACT_ID);
		startActivity(act_reult);
		finish();
	}
    
	private void refreshAppState(MileNoConfig.PRO_STATE is_pro)
	{    	
		PxUtil.log("[Edit-refreshAppState]");    	
		switch (is_pro)
		{
			case NO : 				
				RefAD.CreateBanner(this);
				RefAD.CreateRewardedVideo(this);
				break;
			case YES :
				RefAD.DestoryRewardedVideo(this);
				break;
			default:
				break;
		}
		
		showPaletteForNewCanvas();
	}
	
	private void showPaletteForNewCanvas()
	{
		if (PaletteSelectDlg.is_open_now == true)
		{
			PaletteSelectDlg.is_open_now = false;
			openSelectPaletteDlg(false);
		}	    		
	}
    
	/**
	 * Touch radii scale with screen width, e.g. 1080 px gives a select radius of 81 and a lattice
	 * point radius of 13.5. onResume recomputes them.
	 */
	void calcaulateShapeCheckR() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (shape_work != null)
			ShapeWork.setSelecR(dm.widthPixels * 0.075f);
		ShapeWork.setLatticePointR(dm.widthPixels * 0.0125f);
	}
    
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		PxUtil.log("---------------onWindowFocusChanged: hasFocus("+hasFocus+") _create_environment_state(" + _create_environment_state);
		if (hasFocus == false)
			return;
		// The work board build is held back while the palette dialog is open, so it runs on a
		// later focus gain.
		if (PaletteSelectDlg.is_open_now == true)
		{
			PxUtil.log("---------------onWindowFocusChanged: hasFocus("+hasFocus+")  We need showPaletteForNewCanvas!!!, _create_environment_state(" + _create_environment_state);
			return;
		}
		// The board is built only on the first focus gain; later focus changes skip this step.
		if (_create_environment_state == EnvState.MakeOnceWorboard)
		{
	    	_create_environment_state = EnvState.Already;
	        
	        this.task_act = TASK_ACT.LOAD;
	        
	        new BuildDataForWorkTask().execute(null,null,null);
		}
	}
	
	@Override
	public void onResume() {
		RefAD.ResumeRewardedVideo(this);
		super.onResume();
		calcaulateShapeCheckR();
		// Allows a new backup after each resume, so the next pause or stop saves again.
		_did_backup = false;
		
		PxUtil.log("try>>>>>>>>> MileNoEditActivity-onResume--> _did_backup reset!");
	}
	@Override
	protected void onPause() {
		RefAD.PauseRewardedVideo(this);
		super.onPause();
		PxUtil.log("try>>>>>>>>> MileNoEditActivity-OnPause-->");
		// onPause and onStop both call this; _did_backup makes the second call do nothing.
		backgroundSave();
	}
	@Override
	protected void onStop() {
		super.onStop();
		PxUtil.log("try>>>>>>>>> MileNoEditActivity-onStop-->");
		backgroundSave();
	}
	@Override
	protected void onDestroy() {
		RefAD.DestoryRewardedVideo(this);
		RefAD.DestoryBanner();
		hideProgBar();
		super.onDestroy();			
	}
    void backgroundSave()  {
    	
    	if (_did_backup == true)
		{
			PxUtil.log("backgroundSave---already saved...  so do nothing!");
    		return;
		}
		
		MileNoWorkClipboard.SaveResult work_board_result = 
        		MileNoWorkClipboard.saveWorkBoardNow(getApplicationContext());
		// The custom palette is saved only after a Succeeded board save, for true-colour works
		// that have one.
		if ((work_board_result == MileNoWorkClipboard.SaveResult.Succeeded)
				&& MileNoWorkClipboard.work_data.isIndexColor() == false
				&& edit_custom_palette != null)
		{			
			edit_custom_palette.saveData(getApplicationContext(), MileNoWorkClipboard.work_data.pref_key);
		}		
		// Any result except Failed counts as backed up, so a non-Failed, non-Succeeded result is
		// not retried until the next resume.
		if (work_board_result != MileNoWorkClipboard.SaveResult.Failed)
			_did_backup = true;			
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		PxUtil.log("[Edit-onActivityResult]" + requestCode + ", resultCode : " + resultCode + ":: R.OK-1");
		switch (requestCode)
		{
			// Request code 2099 is the gallery result; every other code goes to the in-app
			// purchase handler.
			case 2099:
				receiveResultForGallery(requestCode, resultCode, data);
				break;			
			default:
				RefIAP.ActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	/**
	 * Action run after the user gets the pro feature from the pro-version dialog.
	 */
	interface CALLBACK_PROPACK_FEATURE {
		void process();
	}
}
