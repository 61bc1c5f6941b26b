package com.mileno;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import com.config.MileNoConfig;
import com.config.PxUtil;
import com.data.EditList;
import com.data.MileNoWorkClipboard;
import com.heatonhead.fingerart.pro.R;
import com.evtatia.tools.FileUtil;
import com.evtatia.tools.ImagePostToSNS;
import com.mileno.maintop.RefUtility;

public class MileNoEditActivity extends Activity 
{
	public static MileNoEditActivity static_cls=null;
	
	interface CALLBACK_PROPACK_FEATURE
	{
		void process();
	};

	private TASK_ACT task_act = TASK_ACT.NONE;
	public enum TASK_ACT
	{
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

	public void ShowNoSaveAlertDlg()
	{
		String mesg = getString(R.string.not_save_exit_info_str_id);
		String ok_str = getString(R.string.confirm_is_ok_str_id);
		String cancel_str = getString(R.string.confirm_cancel_str_id);

		PxUtil.alertDlg(this, mesg
				, ok_str, cancel_str
				, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog,
							int which)
					{
						// NO_SAVE_EXIT is set before anything is torn down, so code that reads
						// task_act during exit sees that the work was dropped on purpose.
						task_act = TASK_ACT.NO_SAVE_EXIT;
						dialog.dismiss();
						
						// The work board and the clipboard copy of the work are both cleared
						// before leaving, so the discarded work does not come back on the next
						// open.
						PxWorkBoard.resetAll();
						MileNoWorkClipboard.dropCurrentWork(getApplicationContext());
						MileNoEditActivity.gotoBackActivity();
					}
				}
				, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog,
							int which)
					{
						dialog.dismiss();
					}
				});
	}

	/**
	 * Saves the picture at the share sizes off the UI thread, then posts it; nothing happens
	 * without storage permission.
	 */
	public void postResizeBmpTask()
	{
		if (PxUtil.IsStoragePermissionGranted(this)==false)
		{
			return;
		}
		
		// ImagePostToSNS keeps its activity and context in static fields, so they must be set
		// before the background task uses them.
		ImagePostToSNS.activity = this;
		ImagePostToSNS.context = this;
		
		task_act = TASK_ACT.SAVE_AND_SHARE_BMP;
		
		new BuildDataForWorkTask().execute(null,null,null);		
	}

	private String save_n_shareBmpInBackground()
	{
		final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PixelArtPaintPro/share";
		// Earlier share files are removed first so the share folder only holds this run's images.
		PxUtil.log("[INFO] Files or folders are deleted : " + FileUtil.deleteFiles(path,false));
		// task_act is cleared here so later steps and failures leave no pending action behind.
		task_act = TASK_ACT.NONE;
		
		if (FileUtil.createNoMediaFile(path)==false)
		{
			return getString(R.string.fail_notice_str_id);
		}
		
		// Both share paths are emptied first, so a size that fails to save leaves no stale path
		// from an earlier share.
		ImagePostToSNS.SetPath(ImagePostToSNS.ShareType.Instargram, "");
		ImagePostToSNS.SetPath(ImagePostToSNS.ShareType.Twitter, "");
		
		int success_save_cnt=0;
		
		int w = ImagePostToSNS.GetWidth(ImagePostToSNS.ShareType.Instargram);
		int h = ImagePostToSNS.GetHeight(ImagePostToSNS.ShareType.Instargram);
		
		// The time prefix gives each share file a new name.
		String file_name = System.currentTimeMillis()+"Instagram_last.png";
		if (this.canvas_view.saveToPngForShare(path, file_name, MileNoConfig.background_color, w, h))
		{
			ImagePostToSNS.SetPath(ImagePostToSNS.ShareType.Instargram, path + "/" + file_name );
			success_save_cnt++;
		}
		else
		{
			PxUtil.log("Save instaram size bmp fail..");
		}

		w = ImagePostToSNS.GetWidth(ImagePostToSNS.ShareType.Twitter);
		h = ImagePostToSNS.GetHeight(ImagePostToSNS.ShareType.Twitter);
		
		file_name = System.currentTimeMillis()+"twitter_last.png";
		if (this.canvas_view.saveToPngForShare(path, file_name, MileNoConfig.background_color, w, h))
		{
			ImagePostToSNS.SetPath(ImagePostToSNS.ShareType.Twitter, path + "/" + file_name );
			success_save_cnt++;
		}
		else
		{
			PxUtil.log("Save Twitter size bmp fail..");
		}
		
		// Posting goes ahead if at least one of the two sizes was saved; it fails only when both
		// fail.
		if (success_save_cnt>0)
		{
			RefUtility.PostToSNS(MileNoEditActivity.static_cls, this.getApplicationContext());
			return null;
		}
		else
		{
			return getString(R.string.fail_notice_str_id);
		}
	}
	
	public void ShowExportToDlg()
	{
		if (PxUtil.IsStoragePermissionGranted(this)==false)
		{
			return;
		}
		
		// Pro users choose the export size in SaveBmpDlg; other users get a yes/no prompt that
		// saves at the work's own size to the path shown.
		if (MileNoConfig.GetThisProVersion(this)==MileNoConfig.PRO_STATE.YES)
		{
			SaveBmpDlg.title = getString(R.string.export_image_title);
			SaveBmpDlg.act = SaveBmpDlg.ACT.RESIZE_TO_PNG;
			SaveBmpDlg.size[0]=MileNoWorkClipboard.work_data.getSize(0);
			SaveBmpDlg.size[1]=MileNoWorkClipboard.work_data.getSize(1);
			
			SaveBmpDlg savebmpdlg = new SaveBmpDlg(MileNoEditActivity.this, MileNoEditActivity.this);
			savebmpdlg.show();
		}
		else
		{		
			String question = getString(R.string.save_png_question_str_id)
					        + "\nPixelArtPaintPro/png/" + MileNoWorkClipboard.work_data.title_name + ".png";
			PxUtil.alertDlg(MileNoEditActivity.static_cls, question
					, getString(R.string.confirm_is_ok_str_id), getString(R.string.confirm_cancel_str_id)
					, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							MileNoEditActivity.this.saveBmpTask();
						}
					}
					, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
		}
	}

	private void saveBmpTask()
	{
		task_act = TASK_ACT.SAVE_BMP;
		new BuildDataForWorkTask().execute(null,null,null);
	}
	
	private String saveBmpInBackground()
	{
		String err = this.canvas_view.saveToPng(MileNoWorkClipboard.work_data.getSize(0)
				, MileNoWorkClipboard.work_data.getSize(1)
				, MileNoWorkClipboard.work_data.title_name + ".png"
				, MileNoConfig.background_color);
		
		// A null or empty string from saveToPng means success; anything else is the error text to
		// show.
		if (err != null && err.length()!=0)
		{
			task_act = TASK_ACT.NONE;
			
			return err;
		}

		task_act = TASK_ACT.NONE;
		
		return getString(R.string.save_png_success_str_id);
	}
	
	/**
	 * Shared by PNG resize, work resize, canvas resize and crop. Only one task should run at a
	 * time, or one task's sizes overwrite another's.
	 */
	private int[] resize_bmp_size = {0,0};
	private void saveResizeBmpTaskRun(int w,int h)
	{
		task_act = TASK_ACT.SAVE_RESIZE_BMP;
		
		resize_bmp_size[0]=w;
		resize_bmp_size[1]=h;
		
		new BuildDataForWorkTask().execute(null,null,null);
	}
	
	private String saveResizeBmpInBackground()
	{

		String err = this.canvas_view.saveToPng(resize_bmp_size[0],resize_bmp_size[1]
				, MileNoWorkClipboard.work_data.title_name + ".png"
				, MileNoConfig.background_color);
		if (err != null && err.length()!=0)
		{			
			task_act = TASK_ACT.NONE;			
			return err;
		}
		
		task_act = TASK_ACT.NONE;
		
		return getString(R.string.save_png_success_str_id);
	}

	
	//---------------------------------------------------
	//                  Resize work
	//---------------------------------------------------
	
	public void tryToResizeWorkDlg()
	{
        // Without the pro version the dialog opens only through the callback passed to
        // AP_needProversionDlg.
        if (MileNoConfig.GetThisProVersion(this)!=MileNoConfig.PRO_STATE.YES)
        {
        	AP_needProversionDlg(getString(R.string.pro_resize_image),1,new CALLBACK_PROPACK_FEATURE()
        			{
				public void process()
				{
					showSaveBmgDlg();
				}
        			});
        	
			return;
        }
        
        showSaveBmgDlg();
	}
	
	private void showSaveBmgDlg()
	{
		SaveBmpDlg.title = getString(R.string.image_resize_title);
		SaveBmpDlg.act = SaveBmpDlg.ACT.RESIZE_TO_WORK;
		SaveBmpDlg.size[0]=MileNoWorkClipboard.work_data.getSize(0);
		SaveBmpDlg.size[1]=MileNoWorkClipboard.work_data.getSize(1);
		
		SaveBmpDlg savebmpdlg = new SaveBmpDlg(MileNoEditActivity.this, MileNoEditActivity.this);
		savebmpdlg.show();
	}	
	
	public void resizeWorkTask(int w, int h)
	{		
		PxUtil.log("resizeWork : "+w+", "+h);
		task_act = TASK_ACT.RESIZE_WORK;
		resize_bmp_size[0]=w;
		resize_bmp_size[1]=h;

		new BuildDataForWorkTask().execute(null,null,null);//AsyncTask
	}
	
	private String resizeImageCurWorkInBackground()
	{
		PxWorkBoard.ImageResult r = PxWorkBoard.resizeImage(resize_bmp_size[0], resize_bmp_size[1]);
		
		switch (r)
        {
            case SUCCESS:
            {
            	// The undo history is cleared after a resize because its entries refer to the old
            	// size.
            	edit_list.resetAll();

				// Board and view changes must run on the UI thread; this method runs in the
				// background task.
				MileNoEditActivity.this.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						MileNoEditActivity.this.setResizedWorkBoard();
						MileNoEditActivity.this.centerToObject();
					}
				});

                return null;
            }
            case SMALL_SIZE:
                return getString(R.string.small_select_region);
            case SAME_REGION:
				return getString(R.string.input_diff_value);
            default:
        	{
				return getString(R.string.fail_notice_str_id);
			}
		}
	}
	
	
	//---------------------------------------------------
	//                 Resize canvas
	//---------------------------------------------------
	private int resize_canvas_arrange_type=4; 
	
	public void tryToResizeCanvas()
	{
        if (MileNoConfig.GetThisProVersion(this)!=MileNoConfig.PRO_STATE.YES)
        {
        	AP_needProversionDlg(getString(R.string.pro_resize_canvas), 1, new CALLBACK_PROPACK_FEATURE()
        			{
				public void process()
				{
					showResizeCanvasDlg();
				}
        			});
        	
			return;
        }
        showResizeCanvasDlg();
		
	}
	
	private void showResizeCanvasDlg()
	{
		ResizeCanvasDlg.act = ResizeCanvasDlg.ACT.RESIZE_TO_CANVAS;
		ResizeCanvasDlg.size[0]=MileNoWorkClipboard.work_data.getSize(0);
		ResizeCanvasDlg.size[1]=MileNoWorkClipboard.work_data.getSize(1);
		
		
		ResizeCanvasDlg resizecanvasdlg = new ResizeCanvasDlg(MileNoEditActivity.this, MileNoEditActivity.this);
		resizecanvasdlg.show();
	}
	
	public void saveWorkCanvasResizeTask(int w, int h, int arrange_type)
	{
		PxUtil.log("saveWorkCanvasResizeTask : "+w+", "+h+" :: " + arrange_type);
		task_act = TASK_ACT.RESIZE_CANVAS;
		resize_bmp_size[0]=w;
		resize_bmp_size[1]=h;
		resize_canvas_arrange_type=arrange_type;
		
		new BuildDataForWorkTask().execute(null,null,null);		
	}

	private String resizeCanvasCurWorkInBackground()
	{		
		PxWorkBoard.ImageResult r = PxWorkBoard.resizeCanvas(resize_bmp_size[0], resize_bmp_size[1], resize_canvas_arrange_type);
		switch (r)
        {
            case SUCCESS:
            {
            	edit_list.resetAll();

				MileNoEditActivity.this.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						MileNoEditActivity.this.setResizedWorkBoard();
						MileNoEditActivity.this.centerToObject();
					}
				});
                return null;
            }
            case SMALL_SIZE:
                return getString(R.string.small_select_region);
            case SAME_REGION:
				return getString(R.string.input_diff_value);
            default:
        	{
				return getString(R.string.fail_notice_str_id);
			}
		}
	}
	
	
	//---------------------------------------------------
	//                 Crop canvas
	//---------------------------------------------------
	private int resize_bmp_left=0;
	private int resize_bmp_top=0;
	private void curWorkCanvasCropTask(int x, int y, int w, int h)
	{
		task_act = TASK_ACT.CROP_CANVAS;
		
		resize_bmp_left=x;
		resize_bmp_top=y;
		
		resize_bmp_size[0]=w;
		resize_bmp_size[1]=h;
		
		new BuildDataForWorkTask().execute(null,null,null);
	}
	
	private String cropCanvasCurWorkInBackground()
	{
		PxWorkBoard.ImageResult r = PxWorkBoard.cropCanvas(resize_bmp_left,resize_bmp_top,resize_bmp_size[0], resize_bmp_size[1]);
		
		switch (r)
        {
            case SUCCESS:
            {
            	edit_list.resetAll();

				MileNoEditActivity.this.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// After a crop the selection box is hidden before the board is reset to
						// the new size.
						MileNoEditActivity.this.showRectSetBox(false);
						MileNoEditActivity.this.selectWork();
						MileNoEditActivity.this.setResizedWorkBoard();
						MileNoEditActivity.this.centerToObject();
					}
				});

                return null;
            }
            // Crop failures reset task_act here; resize failures leave it unchanged.
            case SMALL_SIZE:
        	{
        		task_act = TASK_ACT.NONE;
				return getString(R.string.small_select_region);
			}
            case SAME_REGION:
			{
				task_act = TASK_ACT.NONE;
				return getString(R.string.input_diff_value);
			}
            default:
        	{
        		task_act = TASK_ACT.NONE;
				return getString(R.string.fail_notice_str_id);
			}
		}
	}
	
	
	private void backToTop()
	{
        SaveAndToTopInEdit ad = new SaveAndToTopInEdit(this);
        ad.show();
  		
	}
	
	
	// ---------------------------------
	//                 Color brush
	
	private View v_color_sample = null;
	private void setBackgroundColorSampleView(int color)
	{
		MileNoConfig.background_color = color;
		
		View cs = findViewById(R.id.pxdotedit_background_color_id);
		if (cs!=null)
		{
			cs.setBackgroundColor(MileNoConfig.background_color);
		}
		else
		{
			PxUtil.logError("Where is 'pxdotedit_background_color_id' ???"+color);
		}
	}
	
	
	private workBoard canvas_view = null;
	
	private EditList edit_list = null;
	
	//---------------------------------------------------
	// Palette & Color Set
	
	private void refreshCurrentColor()
	{
		// In index-color mode the current color must come from the palette. An out-of-range index,
		// or a palette entry that is black, falls back to index 0.
		if (MileNoWorkClipboard.work_data.isIndexColor())
		{
			int idx = MileNoColor.getRealIndexOfPalette();
			if (idx >= 0 && idx < MileNoWorkClipboard.work_data.palette.m_palette.length)
			{
				int c = MileNoWorkClipboard.work_data.palette.getColor(idx);
				if (c != Color.BLACK)
				{
					MileNoColor.setCurColor(c);
				}
				else
				{
					MileNoColor.setCurColorIdx(0,0);
				}
			}
			else
			{
				MileNoColor.setCurColorIdx(0,0);
			}
		}
		else
		{
			// In true-color mode a non-black current color is set again so the brush and sample
			// view pick it up; black resets the selection to (0,-1).
			if (MileNoColor.getCurColor() != Color.BLACK)
			{
				MileNoColor.setCurColor(MileNoColor.getCurColor());
			}
			else
			{
				MileNoColor.setCurColorIdx(0,-1);
			}
		}
		changeCurrentColorSampleView();
	}
	
	private void changeCurrentColorSampleView()
	{
		// The sample view is looked up once and cached; this assumes the layout with
		// pxdotedit_color_sample_id is already set.
		if (v_color_sample == null)
		{
			v_color_sample = findViewById(R.id.pxdotedit_color_sample_id);
		}
		v_color_sample.setBackgroundColor(MileNoColor.getCurColor());

		DotBrush.setColorBrush(MileNoConfig.getCurrentColorOpacity(), MileNoColor.getCurColor());
	}
			
	
	// fills the first 24 slots with one ramp, the next 8 with another and clears the rest
	private void colorPageSet(int c0,int c1,int c2,int c3,int c4,int c5,int c6,int c7, int c8)
	{
		// With MAX 32 the first setColor covers slots 0 to 23 from c0..c5, the second covers 8
		// slots from 24 on from c3..c8, and the third clears from 32 on.
		int MAX = 32;
		int mid = (MAX-8);
		PxUtil.log("MAX : "+MAX+",  mid : "+mid);
		MileNoColor.setColor(0,mid,c0,c1,c2,c3,c4,c5);
		MileNoColor.setColor(mid,MAX-mid,c3,c4,c5,c6,c7,c8);
		MileNoColor.setColor(MAX,MAX,0,0,0,0,0,0);
		syncTopColorButtonsByMileNoColor();
	}
	public void refreshColorBtns()
	{
		// Each refresh starts again at the first palette page.
		pp_page_num = 0;
		
		if (MileNoWorkClipboard.work_data.isIndexColor()==false)
		{
			applyTrueColorTopButtonSet();
		}
		else
		{
			applyIndexColorTopButtonSet();
		}
		refreshCurrentColor();
	}
	
	
	private int pp_page_num=0;
	private int[] pp_page_start_color = {
			Color.argb(255, 0,0,0),
			Color.argb(255, 0,0,0),
			Color.argb(255, 255,0,0),
			Color.argb(255, 0,0,0),
			Color.argb(255, 0,255,0),
			Color.argb(255, 0,0,0),
			Color.argb(255, 0,0,255),
	};
	private PaletteColorBtn _palette_btns = null;
	
	/**
	 * Buttons are cleared before the page changes, and the selection is restored afterwards
	 * against the new pp_page_num.
	 */
	private void goPrvPallete()
	{
		_palette_btns.allReset();
		
		if (MileNoWorkClipboard.work_data.isIndexColor()) indexColorPrvPalette();
		else trueColorPrvPallete();

		_palette_btns.tryRepiarSelect(pp_page_num);
	}
	private void goNextPallete()
	{
		_palette_btns.allReset();
		
		if (MileNoWorkClipboard.work_data.isIndexColor()) indexColorNextPalette();
		else trueColorNextPallete();

		_palette_btns.tryRepiarSelect(pp_page_num);
	}
	private void indexColorPrvPalette()
	{
		// A palette that fits on one page has nothing to page through, so pp_page_num stays as it
		// is.
		if (MileNoWorkClipboard.work_data.palette.m_palette.length <= _palette_btns.getButtonCount())
		{
			return;
		}
		
		// The page count rounds up: with a 40-color palette and 32 buttons, 40/32 = 1 plus 1 for
		// the remainder 8 gives 2 pages.
		int page_cnt = MileNoWorkClipboard.work_data.palette.m_palette.length / _palette_btns.getButtonCount();
		if ((MileNoWorkClipboard.work_data.palette.m_palette.length % _palette_btns.getButtonCount()) > 0)		
		{
			page_cnt+=1;
		}
		
		// Stepping back wraps around: adding page_cnt before subtracting 1 keeps the value
		// non-negative, so with 3 pages, page 0 goes to (0+3-1)%3 = 2 instead of -1.
		pp_page_num = ((pp_page_num+page_cnt)-1) % page_cnt;
		
		applyIndexColorTopButtonSet();
	}
	private void indexColorNextPalette()
	{
		if (MileNoWorkClipboard.work_data.palette.m_palette.length <= _palette_btns.getButtonCount())
		{
			return;
		}

		int page_cnt = MileNoWorkClipboard.work_data.palette.m_palette.length / _palette_btns.getButtonCount();
		if ((MileNoWorkClipboard.work_data.palette.m_palette.length % _palette_btns.getButtonCount()) > 0)
		{
			page_cnt+=1;
		}
		
		pp_page_num = (pp_page_num+1) % page_cnt;
		
		applyIndexColorTopButtonSet();
	}
	
	private void applyIndexColorTopButtonSet()
	{
		if (_palette_btns == null)
		{
			PxUtil.logWarning("[CHECK THIS] I want to know really when this situation is happened!>>> m_color_btns==null");
			return;
		}
		
		for (int i = 0; i<_palette_btns.getButtonCount(); i++)
		{				
			// Page p shows palette entries from p*buttonCount on, so with 32 buttons page 1 starts
			// at index 32.
			int palette_idx = (pp_page_num*_palette_btns.getButtonCount()) + i; 
			
			// the last page may hold fewer colors than there are buttons
			if (palette_idx >= MileNoWorkClipboard.work_data.palette.m_palette.length)
			{
				break;
			}
			
			int c = MileNoWorkClipboard.work_data.palette.m_palette[palette_idx].c;						
			PaletteColorBtn.Btn pc = _palette_btns.getBtn(i);
			
			if (pc==null || pc.btn==null)
			{
				PxUtil.log("applyIndexColorTopButtonSet > button is null : #"+i);
				continue;
			}
			
			
			MileNoColor.setPaletteColor(i, c);
			pc.btn.setBackgroundColor(c);
		}
	}
	
	
	private void trueColorPrvPallete()
	{	
		// True-color paging has one page more than pp_page_start_color holds; with its 7 entries,
		// pages run 0 to 7 and page 0 is the user palette.
		int page_cnt = pp_page_start_color.length + 1;
		// Same wrap-around as the index palette: from page 0 this moves to the last page,
		// page_cnt-1.
		pp_page_num = ((pp_page_num+page_cnt)-1) % page_cnt;
		// A page the work has already used is drawn from the work's own set; otherwise page 0
		// falls back to MileNoConfig.user_palette and other pages to setPaletteForPro().
		if (MileNoWorkClipboard.work_data.m_true_color_palette_set != null
				&& MileNoWorkClipboard.work_data.m_true_color_palette_set.isPageUsed(pp_page_num))
		{
			applyTrueColorTopButtonSet();
		}
		else
		{
			if (pp_page_num == 0)
			{
				if (MileNoConfig.user_palette != null)
				{
					// This reads user_palette[i] for every i below getMaxColor(), so user_palette
					// must hold at least that many entries.
					for (int i = 0; i < MileNoColor.getMaxColor(); i++)
					{
						MileNoColor.setPaletteColor(i,MileNoConfig.user_palette[i]);
						PaletteColorBtn.Btn pc = _palette_btns.getBtn(i);

						if (pc==null || pc.btn==null)
						{
							PxUtil.log("trueColorPrvPallete > button is null : #"+i);
							continue;
						}

						pc.btn.setBackgroundColor(MileNoColor.getPaletteColor(i));
					}
				}
			}
			else
			{
				setPaletteForPro();
			}
		}
	}
	
	
	private void trueColorNextPallete()
	{
		int page_cnt = pp_page_start_color.length + 1;
		pp_page_num = (pp_page_num+1) % page_cnt;
		if (MileNoWorkClipboard.work_data.m_true_color_palette_set != null
				&& MileNoWorkClipboard.work_data.m_true_color_palette_set.isPageUsed(pp_page_num))
		{
			applyTrueColorTopButtonSet();
		}
		else
		{
			if (pp_page_num == 0)
			{
				if (MileNoConfig.user_palette!= null)
				{
					for (int i = 0; i < MileNoColor.getMaxColor(); i++)
					{
						MileNoColor.setPaletteColor(i,MileNoConfig.user_palette[i]);
						PaletteColorBtn.Btn pc = _palette_btns.getBtn(i);

						if (pc==null || pc.btn==null)
						{
							PxUtil.log("trueColorNextPallete > button is null : #"+i);
							continue;
						}

						pc.btn.setBackgroundColor(MileNoColor.getPaletteColor(i));
					}				
				}
			}
			else
			{
				setPaletteForPro();
			}
		}	
	}
}
