package com.mileno;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import com.config.ActionPointManager;
import com.config.Def;
import com.config.MileNoConfig;
import com.config.PxUtil;
import com.data.EditList;
import com.data.MileNoWorkClipboard;
import com.data.MileNoWorkInst;
import com.frame.project.CFillColorFaster;
import com.heatonhead.fingerart.pro.R;
import com.evtatia.tools.FileUtil;
import com.evtatia.tools.log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MileNoEditActivity extends Activity {
	
	public static MileNoEditActivity static_cls;
	//------[ define ]-------------------------------------------------
	private enum EnvState {
		MakeOnceWorboard,
		Already
	}
	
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
		LAYER_FROM_GALLERY
	}
	private TASK_ACT task_act = TASK_ACT.NONE;
	//------------------------------------------------------------------
	
	//------[ ITEM FOR STATUS VALUE & DATA ]---------------------------------------------------------------------------------------
	private EditList		edit_list = null;
	public EditCustomPalette edit_custom_palette = null;
	CFillColorFaster 		fill_color_faster = null;
	private int		m_cur_edit_index_palette_idx = -1;
	//------------------------------------------------------------------
	private ActionPointManager		_ap_manager = null;
	//------------------------------------------------------------------
	
	
	//------[ INTERNAL CLASS FOR MODULE ]---------------------------------------------------------------------
	
	/**
	 * proc_bar start(show) / end(dismiss) process..
	 */
	private class BuildDataForWorkTask  extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
	        super.onPreExecute();
	        
	        int msg_id = 0;
	        // Picks the progress message from task_act; an action with no message falls through
	        // and shows the bar with id 0.
	        if ( task_act == TASK_ACT.LOAD ) 
	        	msg_id = R.string.wait_for_data_loading;
	        else if ( task_act == TASK_ACT.SAVE_EXIT || task_act == TASK_ACT.SAVE_AS_EXIT || task_act == TASK_ACT.SAVE_BMP || task_act == TASK_ACT.SAVE_RESIZE_BMP || task_act == TASK_ACT.SAVE_AND_SHARE_BMP ) 
	        	msg_id = R.string.wait_for_data_saving;
	        else if ( task_act == TASK_ACT.DELETE_EXIT )
	        	msg_id = R.string.wait_for_data_delete;
	        else if ( task_act == TASK_ACT.RESIZE_WORK || task_act == TASK_ACT.RESIZE_CANVAS || task_act == TASK_ACT.CROP_CANVAS )
	        	msg_id = R.string.changing_str_id;
	        else if ( task_act == TASK_ACT.SAVE_PALETTE )
	        	msg_id = R.string.save_palette;
	        else if ( task_act == TASK_ACT.DELETE_PALETTE )
	        	msg_id = R.string.delete_user_palette;
	        else {
	        	PxUtil.logError("[NEED] coding!  BuildDataForWorkTask> onPreExecute : "+task_act);
	        }
	        
	        showProgBar(msg_id);
		}
		@Override
		protected void onCancelled() {
	        super.onCancelled();
	        PxUtil.log("BuildDataForWorkTask: "+task_act+" Cancelled!");
		}
		@Override
		protected String doInBackground(String... params) {
			if ( task_act == TASK_ACT.LOAD ) 
				makeWorkInBackground();
			else if ( task_act == TASK_ACT.SAVE_EXIT ) {
				return saveAndExitInBackground();
			}
			else if ( task_act == TASK_ACT.SAVE_AS_EXIT ) {
				// SAVE_AS_EXIT expects the new name as the first parameter.
				return saveAsAndExitInBackground( params[0] );
			}
			else if ( task_act == TASK_ACT.SAVE_BMP ) {
				return saveBmpInBackground();
			}
			else if ( task_act == TASK_ACT.SAVE_RESIZE_BMP ) {
				return saveResizeBmpInBackground();
			}
			else if ( task_act == TASK_ACT.SAVE_AND_SHARE_BMP) {
				return save_n_shareBmpInBackground();
			}
			else if ( task_act == TASK_ACT.RESIZE_WORK ) {
				return resizeImageCurWorkInBackground();
			}
			else if ( task_act == TASK_ACT.RESIZE_CANVAS ) {
				return  resizeCanvasCurWorkInBackground();
			}
			else if ( task_act == TASK_ACT.CROP_CANVAS ) {
				return  cropCanvasCurWorkInBackground();
			}
			else if ( task_act == TASK_ACT.DELETE_EXIT ) {
				return deleteCurWorkInBackground();
			}
			else if ( task_act == TASK_ACT.SAVE_PALETTE ) {
				return savePaletteRunInBackground();
			}
			else if ( task_act == TASK_ACT.DELETE_PALETTE ) {
				return deletePaletteRunInBackground();
			}
			else {
				PxUtil.log("BuildDataForWorkTask> doInBackground : "+task_act);
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
	        super.onPostExecute(result);
	        // Hides the bar shown in onPreExecute before any result dialog is opened.
	        hideProgBar(); // without this statement = can''t dismiss proc progress!!
	        PxUtil.log("BuildDataForWorkTask-onPostExecute> "+task_act+" : "+result);
	        
	        switch ( task_act ) {
	        case SAVE_PALETTE:
	        {
	        	if ( result != null ) {
	        		PxUtil.alertDlg(static_cls, result, getString(R.string.confirm_is_ok_str_id));
	        	} else {
	        		// Action points are only deducted after the task succeeds; on error only the
	        		// message is shown.
	        		_ap_manager.Decrease_ReserveAP_Now(getBaseContext()); // 액션포인트 차감 처리.
					setTryToast(getString(R.string.save_success), true);
	        	}
				
	        }
	        break;
	        case DELETE_PALETTE:
	        {
	        	if ( result != null ) {
	        		PxUtil.alertDlg(MileNoEditActivity.static_cls, result, getString(R.string.confirm_is_ok_str_id));
	        	} else {
	        		_ap_manager.Decrease_ReserveAP_Now(getBaseContext()); // 액션포인트 차감 처리.
					setTryToast(getString(R.string.delete_palette_success), true);
	        	}
	        }
	        break;
	        case RESIZE_WORK:
	        case RESIZE_CANVAS:
	        {
	        	if ( result != null ) {
	        		PxUtil.alertDlg(MileNoEditActivity.static_cls, result, getString(R.string.confirm_is_ok_str_id));
	        	} else {
	        		_ap_manager.Decrease_ReserveAP_Now(getBaseContext()); // 액션포인트 차감 처리.
	        	}
	        }
	        break;
	        default:
	        	if ( result != null ) {
	        		PxUtil.alertDlg(MileNoEditActivity.static_cls, result, getString(R.string.confirm_is_ok_str_id));
				}
	        	break;
	        }
	        
	    	// task_act is reset after each run so the next task starts from NONE.
	    	task_act = TASK_ACT.NONE;
			
		}
	}
	
	//------[ PROTECTED CLASSES ]-----------------------------------------------------------------------------------------------
	
	protected class workBoard extends View {
	
		private Paint	m_paint = null;
		private Bitmap  board_bmp = null;
		
		/**
		 * 블랜딩을 반영해서 픽셀을 변경합니다.
		 * 
		 * @param x
		 * @param y
		 * @param color
		 */
		private void fillPixel(int x, int y, int color ) {
			
			//-------[ 현재 상태 저장 ]--------------------------
			if ( edit_list.add_Unconditionally(x, y, color, PxWorkBoard.getPixel(x, y)) == false ) {
				return;
			}
			// -------[ 변경 작업 ]---------------------------------------------------------------
			if ( !MileNoWorkClipboard.work_data.isIndexColor() ) {
				
				// True-color works blend the new color into the layer, then copy the pixel as seen
				// through all layers into the screen bitmap.
				if ( PxWorkBoard.setBlendPixel(x, y, color) == false ) {
					return;
				}
				
				int _c = PxWorkBoard.getLayerPixelByView(x, y);
				setBoardBmpPixel(x, y, _c);
				
			} else {
				
				if ( PxWorkBoard.setPixelToIndex(x, y, color) == false ) {
					return;
				}
				
				int _c = PxWorkBoard.getLayerPixelByViewByIndex(x, y);
				// Index-color works store a palette index; a negative index means no visible pixel
				// and is drawn as 0 (fully transparent).
				if ( _c >= 0 ) 
					_c = MileNoWorkClipboard.work_data.palette.getColor(_c);
				else
					_c = 0;
				setBoardBmpPixel(x, y, _c);
				
			}
		}
		
		public void drawRefLayer(int selectedRef, int alpha) {}
		
		/**
		 * Spoide 성공
		 * @param spoide_color
		 */
		private void spoideOk( int spoide_color ) {
			
			PxUtil.log("---------[ doSpoide ]-------editor_sub_mode (" + MileNoConfig.editor_sub_mode + ")   spoide_color ("+spoide_color);
			
			if ( MileNoWorkClipboard.work_data.isIndexColor() ) {
				// In index-color mode the picked value is a palette index and must be in 0..255;
				// anything else shows the tip and keeps the current color.
				if ( spoide_color < 0 || spoide_color >= 256 ) {
					showSpoideTip();
				} else {
					// Top_Palette_Color needs a palette slot chosen earlier; without one the mode
					// is reset and nothing is picked.
					if ( MileNoConfig.editor_sub_mode == Def.EDWIN_SUB_MODE.Top_Palette_Color && m_cur_edit_index_palette_idx < 0 ) {
						log.Error("spoideOk: This situation should not be happened! Top_Palette_Color "+MileNoConfig.editor_sub_mode);
						MileNoConfig.editor_sub_mode = Def.EDWIN_SUB_MODE.None;
						selectWork();
						return;
					}
					
					int _color = MileNoWorkClipboard.work_data.palette.getColor(spoide_color);
					MileNoColor.setCurColor( _color );
					changeCurrentColorOpacity(Color.alpha(_color));
					MileNoColor.setRealIndexOfPalette(spoide_color); // 값 셋팅시 팔렛어 인덱스도 지정해줍니다.
					MileNoColor.save( getBaseContext() );
					changeCurrentColorSampleView();
					
					// spoide_color 로 세팅할때, 팔렛어 변경일때 색상 적용처리.
					if ( MileNoConfig.editor_sub_mode == Def.EDWIN_SUB_MODE.Top_Palette_Color ) {
						setIndexPaletteColor(m_cur_edit_index_palette_idx, MileNoColor.getCurColor());
						m_cur_edit_index_palette_idx = -1;
					}
					
					invalidate();
				}
			} else {
				// In true-color mode 0 is fully transparent and is not accepted as a picked color.
				if ( spoide_color == 0 ) { 
					showSpoideTip();
				} else {
					
					if ( MileNoConfig.editor_sub_mode == Def.EDWIN_SUB_MODE.Top_Palette_Color ) {
						
						if ( m_cur_edit_index_palette_idx < 0 ) {
							log.Error("spoideOk: This situation should not be happened! Top_Palette_Color "+MileNoConfig.editor_sub_mode);
							MileNoConfig.editor_sub_mode = Def.EDWIN_SUB_MODE.None;
							selectWork();
							return;
						}
					} else {
						// A color picked outside palette editing is tied to no palette slot, so
						// the slot indices are cleared.
						MileNoColor.setCurColorIdx(-1, -1);
					}
					
					MileNoColor.setCurColor( spoide_color );
					changeCurrentColorOpacity(Color.alpha(spoide_color));
					MileNoColor.save( getBaseContext() );
					changeCurrentColorSampleView();
					
					// spoide_color 로 세팅할때, 팔렛어 변경일때 색상 적용처리.
					if ( MileNoConfig.editor_sub_mode == Def.EDWIN_SUB_MODE.Top_Palette_Color ) {
						setTrueColorPaletteColor(m_cur_edit_index_palette_idx, MileNoColor.getCurColor());
						m_cur_edit_index_palette_idx = -1;
					} else if ( MileNoConfig.editor_sub_mode == Def.EDWIN_SUB_MODE.Right_Palette_Bar  ) { 
						// The right palette bar gets the color forced to full alpha.
						edit_custom_palette.SetCurColor( spoide_color | 0xFF000000);
					}
					
					invalidate();
				}
			}
			
			// Every successful pick ends by going back to plain work mode.
			MileNoConfig.editor_sub_mode = Def.EDWIN_SUB_MODE.None;
			selectWork();
		}
		
		/**
		 * 주어진 사이즈로 현재 작업중인 작업물을 PNG (ARGB) 이미지 파일로 저장합니다.
		 * 
		 * @param out_width
		 * @param out_height
		 * @param save_full_path
		 * @param transparent_color
		 * @return null = success, String = fail.
		 */
		public  String saveToPng(int out_width, int out_height, String save_full_path, int transparent_color ) {
			
			if ( board_bmp == null ) 
				return getString(R.string.no_board_bmp);
			
			
			String _tmp_error_msg = null;
			
			Canvas 	_canvas = null;
			Paint 	_paint = null;
			
			Bitmap _board_bmp = null;
			
			try {
				// Building the output bitmap can fail when memory runs out, and that case gets its
				// own message asking for a smaller size.
				_board_bmp = Bitmap.createBitmap(out_width, out_height, Bitmap.Config.ARGB_8888);
			} catch ( Exception e ) {
				return getString(R.string.save_failed_null);
			} catch ( OutOfMemoryError e2) {
				return getString(R.string.save_failed_smaller_size);
			}
			_paint = new Paint();
			_paint.setAntiAlias(false);
			// Filtering and anti-aliasing stay off so scaled pixels keep hard edges.
			_paint.setFilterBitmap(false);
			_canvas = new Canvas(_board_bmp);
			// Paints transparent_color first, so transparent board pixels come out in that color
			// in the saved image.
			_canvas.drawColor(transparent_color);
			_canvas.drawBitmap(board_bmp, 
								new Rect(0,0, board_bmp.getWidth(),board_bmp.getHeight()), 
												new Rect(0,0, _board_bmp.getWidth(),_board_bmp.getHeight()), 
											_paint);
			
			{
				String store_dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PixelArtPaintPro/png";
				File _fp = new File(store_dir);
				if (_fp.exists() == false) {
					_fp.mkdirs();
				}

				String file1 = store_dir + "/" + save_full_path;
				
				/**
				 * 갤러리에의 sdcard 데이터가 저장되는 시간차를 해결하기 위한 tmp save 처리
				 */
				//----[ try save with bmp role ]-----------------------
				File _file = new File(file1 + ".tmp");
				FileOutputStream fos;
				try {
					fos = new FileOutputStream(_file);
					// PNG is lossless, so the quality value 0 is ignored.
					_board_bmp.compress(Bitmap.CompressFormat.PNG, 0, fos);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					_board_bmp.recycle();
					return getString(R.string.save_png_fail_str_id);
				}
				
				//---[ Close fstream with crash ]----------------------------
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					_board_bmp.recycle();
					return getString(R.string.save_png_fail_str_id);
				}
				
				// The scaled bitmap is released on every path once it is no longer needed.
				_board_bmp.recycle();
				
				/**
				 * 갤러리 반영을 위해 파일명 변경..
				 */
				File _file_final = new File(file1);
				// If the rename fails, the .tmp file is left where it is and an error is returned.
				if ( _file.renameTo(_file_final) == false ) {
					return getString(R.string.save_png_fail_str_id);
				}
				
				//-----[ 갤러리 등록 ]-------------------------------------------------
				FileUtil.refreshGallery(MileNoEditActivity.this, _file_final);
			}
			
			// Still null at this point, which means success.
			return _tmp_error_msg;
		}
		
		/**
		 * 현재 보드 비트맵을 그대로 PNG 파일로 저장하고 갤러리에 등록합니다.
		 * 
		 * @param file_name
		 * @return
		 */
		public  boolean saveToPng(String file_name) {
			if ( board_bmp == null ) {
				return false;
			}
			
			String file0 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PixelArtPaintPro/png";
			File _fp = new File(file0);
			if (_fp.exists() == false) {
				_fp.mkdirs();
			}
			
			String file1 = file0 + "/" + file_name;
			File _file = new File(file1);

			FileOutputStream fos;
			try {
				fos = new FileOutputStream(_file);
				// Writes the board at its own size with no background, so transparency stays as it
				// is.
				board_bmp.compress(Bitmap.CompressFormat.PNG, 0, fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				PxUtil.logError("bitmap save fail.... " + e.toString());
				return false;
			}
			//---[ Close fstream with crash ]-----
			try {
				fos.flush();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
				PxUtil.logError("filestream fail.... " + e.toString());
				return false;
			}
			
			//-----[ 갤러리 등록 ]-------------------------------------------------
			PxUtil.log("[INFO] refreshGallery-1> " + file1);
			FileUtil.refreshGallery(MileNoEditActivity.this, _file);
			
			
			return true;
			
		}
		
		/**
		 * 주어진 크기의 이미지 가운데에 작업물을 비율에 맞게 그려 PNG 파일로 저장합니다. 배경은 흰색입니다.
		 * 
		 * @param store_dir
		 * @param file_name
		 * @param transparent_color
		 * @param limit_width
		 * @param limit_height
		 * @return
		 */
		public boolean saveToPngForShare(String store_dir, String file_name, int transparent_color, int limit_width, int limit_height) {
			if ( board_bmp == null ) {
				return false;
			}
			
			int myWidth = board_bmp.getWidth();
			int myHeight = board_bmp.getHeight();
			
			if ( myWidth < 1 || myHeight < 1 ) {
				PxUtil.logError("saveToPngForShare.. zero size...");
				return false;
			}
			
			float _out_width = (float)limit_width;
			float _out_height = (float) limit_height;
			
			float 	_picture_width = 0;
			float	_picture_height = 0;
			
			float my_ratio = (float)myWidth / (float)myHeight;
			float limit_ratio = _out_width / _out_height;
			// Fit the whole board inside limit_width x limit_height keeping its aspect ratio: a
			// 100x50 board into 300x300 gives ratio 2.0 >= 1.0, so the picture is 300x150.
			if ( my_ratio >= limit_ratio ) {
				_picture_width = _out_width;
				_picture_height = _picture_width / my_ratio;
			} else {
				_picture_height = _out_height;
				_picture_width = _picture_height * my_ratio; 
			}
			
			// A very wide or tall board can scale below one pixel on the short side, which would
			// give an empty destination rect.
			if ( _picture_width < 1 || _picture_height < 1 ) {
				PxUtil.logError("Oops! It's very small size!");
				return false;
			}
			
			PxUtil.log("saveToPngForShare:"+file_name+" > "+_picture_width+", "+_picture_height+ ", color("+transparent_color);
			
			
			Bitmap _board_bmp = null;

			_board_bmp = Bitmap.createBitmap((int)limit_width, (int)limit_height,Bitmap.Config.ARGB_8888);
			//---[ 브러시 준비 ]------------------------------------------
			
			m_paint.setStyle(Paint.Style.FILL);
			m_paint.setAntiAlias(false);
			m_paint.setFilterBitmap(false);

			//---[ 캔버스에서 그리기 ]--------------------------------------
			Canvas _canvas = new Canvas(_board_bmp);
			_canvas.drawColor(Color.WHITE);
			Rect _dst = new Rect();
			// Center the scaled picture; with 300x150 in 300x300 the destination is left 0, top
			// 75, right 300, bottom 225, leaving white bands above and below.
			_dst.left 	= (_board_bmp.getWidth() - (int)_picture_width) / 2;
			_dst.top 	= (_board_bmp.getHeight() - (int)_picture_height) / 2;
			_dst.right = _dst.left + (int)_picture_width;
			_dst.bottom = _dst.top + (int)_picture_height;
			_canvas.drawBitmap(board_bmp, new Rect(0,0,board_bmp.getWidth(), board_bmp.getHeight()), _dst, m_paint);
			//-----[ 파일생성 ]---------------------------------------------
			
			File _fp = new File(store_dir);
			if (_fp.exists() == false) {
				_fp.mkdirs();
			}

			String file1 = store_dir + "/" + file_name;

			FileOutputStream fos;
			try {
				fos = new FileOutputStream(new File(file1));
				_board_bmp.compress(Bitmap.CompressFormat.PNG, 0, fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				PxUtil.logError("bitmap save fail.... " + e.toString());
				_board_bmp.recycle();
				return false;
			}
			//---[ Close fstream with crash ]-----
			try {
				fos.flush();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
				PxUtil.logError("filestream fail.... " + e.toString());
				_board_bmp.recycle();
				return false;
			}
	
			_board_bmp.recycle();
			
			return true;
		}
		
		/**
		 * 주어진 x,y 부터 시작한 동일 색상 위치에 전체적으로 fill칩니다. fill_proc 은 따로 생성된 DLL 형태로 결과물만 구함.
		 * @param defSX
		 * @param defSY
		 */
		private void paintBucket(float defSX, float defSY) {
			
			float gird_size = MileNoConfig.getGridSize();
			int px = 0;
			int py = 0;

			// 그리드 크기가 사실상 0이면 화면 좌표를 그대로 픽셀 좌표로 사용
			if (gird_size < 1.1754944e-38F) {
				px = (int) (defSX - MileNoConfig.work_board_start_screen[0]);
				py = (int) (defSY - MileNoConfig.work_board_start_screen[1]);
			} else {
				// Screen point to board pixel: with the board starting at x 40 and grid size 8, a
				// touch at x 100 gives (100 - 40) / 8 = 7.
				px = (int) ((defSX - MileNoConfig.work_board_start_screen[0]) / gird_size);
				py = (int) ((defSY - MileNoConfig.work_board_start_screen[1]) / gird_size);
			}

			// Touches outside the board are ignored before getPixel, which is only called with
			// in-range coordinates here.
			if (px < 0 || px >= PxWorkBoard.getBoardSize(0)) {
				return;
			}

			if (py < 0 || py >= PxWorkBoard.getBoardSize(1)) {
				return;
			}
			
			int _cur_pixel = PxWorkBoard.getPixel(px, py);
			
			//---[ Log Data ...]-------------------------------------------
			showProgBar(R.string.filling_color_text);
			// The undo record is opened before the fill starts, so the pixels the fill task
			// changes are stored under this layer and start point.
			edit_list.newBegin(PxWorkBoard.GetCurrentLayerIndex(), px, py, _cur_pixel, false);

			fill_color_faster = new CFillColorFaster(
					PxWorkBoard.getBoardSize(0), PxWorkBoard.getBoardSize(1), px, py, _cur_pixel);
			// The progress bar shown above is left open here; the fill itself runs in runFillTask.
			runFillTask();
		
		}
		
		public class RefBmp {
			private Rect 	m_src_rect;
			private Rect 	m_tar_rect;
			public	int 	type = -1;
			public	Bitmap  ref_bmp = null;
			public  float	apply_f = 1.0f;
			public  MileNoWorkInst.RefLayer ref_ptr = null;
			
			
			public  RefBmp(int in_type) {
				type = in_type;
			}
			
			public  void draw(Canvas canvas, Paint _paint) {
				canvas.drawBitmap(ref_bmp, m_src_rect, m_tar_rect,_paint);
			}
			
			public   void releaseBmitmap() {
				if ( ref_bmp != null && ref_bmp.isRecycled() == false  ) {
					ref_bmp.recycle();
					ref_bmp = null;
				}
			}
			
			public  void calculateF() {
				
				if ( ref_bmp == null )
					return;
				
				// Scale that fits the reference bitmap inside the board: the smaller of the two
				// axis ratios, e.g. board 64x32 and reference 128x128 give 0.5 and 0.25, so 0.25.
				float _f1 = (float)board_bmp.getWidth() / (float)ref_bmp.getWidth();
				float _f2 = (float)board_bmp.getHeight() / (float)ref_bmp.getHeight();
				
				if ( _f1 <= _f2 )
					apply_f = _f1;
				else
					apply_f = _f2;
			}
			
			/**
			 * Needs calculateF to have run first, because apply_f is used in the size.
			 */
			public  void calculateConner() {
				
				if ( ref_bmp == null )
					return;
				
				
				// 좌우, 하단 가득차 있는 상태에서 적용할 bmp 사이즈만큼 보드 중앙에 위치 시켜본다.
				float _pad = 0;
				float _all_width = MileNoConfig.getGridSize() * PxWorkBoard.getBoardSize(0);
				float _all_height = MileNoConfig.getGridSize() * PxWorkBoard.getBoardSize(1);
				float _bmp_width = (float)MileNoConfig.getGridSize() * ref_bmp.getWidth() * apply_f;
				float _bmp_height = (float)MileNoConfig.getGridSize() * ref_bmp.getHeight() * apply_f;
				
				// Padding that centers the scaled reference on the board in screen space; it is
				// negative when the reference is larger than the board.
				_pad = _all_width * 0.5f - _bmp_width * 0.5f;
				float _sx = MileNoConfig.work_board_start_screen[0]+ _pad;
				_pad = _all_height * 0.5f - _bmp_height * 0.5f; 
				float _sy = MileNoConfig.work_board_start_screen[1]+ _pad;
				
				m_tar_rect = new Rect((int)_sx,(int)_sy, (int)(_sx+_bmp_width),(int)(_sy+_bmp_height));
				m_src_rect = new Rect(0,0,ref_bmp.getWidth(), ref_bmp.getHeight());
			}
		}
		
	}
	
}
