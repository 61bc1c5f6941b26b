package com.mileno;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import com.config.Def;
import com.config.PinchAction;
import com.config.MileNoConfig;
import com.config.PxUtil;
import com.data.EditList;
import com.frame.project.CFillColorFaster;
import com.heatonhead.fingerart.pro.R;
import com.mileno.maintop.RefIAP;

public class MileNoEditActivity extends Activity {
	static public MileNoEditActivity static_cls = null;
	
	////////////////////////////////////////////////////////////////////////
	//
	// 保有するライブラリオブジェクト
	//
	////////////////////////////////////////////////////////////////////////

	private EditList edit_list = null;
	public EditClipBoard edit_clip_board = null;
	public SelectRegion select_region = null;
	public ShapeWork shape_work = null;
	private LayerPreView layer_preview = null;

	
	// =======================================================
	// 
	//		フィル
	//
	// =======================================================

	CFillColorFaster fill_color_faster = null;
	
	
	// 課金の認証が終わるのを待ってから、プロ版の状態を反映する
	private class InappWaitForCertification extends AsyncTask<String, String, MileNoConfig.PRO_STATE> {
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			PxUtil.log("InappWaitForCertification--onPreExecute");
			MileNoEditActivity.this.showProgBar(R.string.wait_for_certification);
		}
		@Override
		protected void onCancelled(){
			super.onCancelled();
			PxUtil.log("InappWaitForCertification--onCancelled");
			MileNoEditActivity.this.hideProgBar();
		}
		@Override
		protected MileNoConfig.PRO_STATE doInBackground(String... params) {
			// Spins without sleeping until the purchase check finishes, so this background thread
			// stays busy the whole time; the pro state is read only after RefIAP reports it is no
			// longer processing.
			while(RefIAP.IsProcessing()) {}
			return MileNoConfig.GetThisProVersion(MileNoEditActivity.this.getBaseContext());
		}
		@Override
		protected void onPostExecute(MileNoConfig.PRO_STATE state) {
			super.onPostExecute(state);
			PxUtil.log("InappWaitForCertification--onPostExecute result: " + state);
			MileNoEditActivity.this.hideProgBar();
			// YES applies the pro state, NO asks for the pro version because the data needs it,
			// and any other result offers only to exit.
			switch (state) {
			case YES:
				MileNoEditActivity.this.refreshAppState(state);
				break;
			case NO:
				needProversionDlg(getString(R.string.pro_data_but_inapp));
				break;
			default:
				MileNoEditActivity.this.showExitBecauseofCertificationDlg();
				break;
			}
		}
	}
	
	interface CALLBACK_PROPACK_FEATURE {
		void process();
	}
	
	private class FillTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result!=null)
			{
				PxUtil.log("result = " + result);
			}
			
		}
		@Override
		protected void onCancelled(){
			super.onCancelled();
		}
		@Override
		protected String doInBackground(String... params) {
	        //heavy processing
			while(true)
			{
				// The loop reads fill_color_faster through static_cls on every pass; setting it to
				// null from elsewhere ends the loop without touching the board.
				if(MileNoEditActivity.static_cls.fill_color_faster==null)break;		// タスク中にやられたらキャンセルする

				// runFrame returns true once the fill is complete; until then the loop keeps
				// calling it on this background thread.
				boolean ret=MileNoEditActivity.static_cls.fill_color_faster.runFrame();
	        	if(ret==true)
	        	{
	        		PxUtil.log("!!!!!!!!  run fill frame is finished Fast Aync !!!!!!!!!");
	        		
	        		
	        		// メインスレッドのrunし直す
	        		Runnable runnable = new Runnable() {
	        	        @Override
	        	        public void run() {
	        	        	MileNoEditActivity.static_cls.fillNowFaster();
	        	        	
	        	    		// The preview is refreshed after fillNowFaster, so it shows the
	        	    		// finished fill of the current layer.
	        	    		layer_preview.refreshLayer(PxWorkBoard.GetCurrentLayerIndex());
	        	        }
	        	    };
	        	    MileNoEditActivity.this.runOnUiThread(runnable);

					break;	// 最後までやった
	        	}
			}
			
			//result
			return null;
		}
    }
    

	protected class workBoard extends View {
		
		// -----------------------------------------------
		// 
		//			メンバ変数
		//
		// -----------------------------------------------
		
		private Paint m_paint = null;

		private Bitmap cube_bmp=null;						// 1ドット描画用矩形
		private Bitmap picker_bmp=null;
		private Bitmap base_bmp=null;
		private Bitmap board_bmp=null;
		private Canvas board_canvas=null;
		
		
		// -----------------------------------------------
		// 
		//			コンストラクタ
		//
		// -----------------------------------------------
		
		public workBoard(Context context) {
			super(context);
			
			// ****************************************
			// 描画関連
			// ****************************************
			
			// ペイントツール作成
			m_paint = new Paint();
			m_paint.setAntiAlias(false);
			// Without filtering, scaled-up dots keep hard edges instead of blurring into each
			// other.
			m_paint.setFilterBitmap(false);				// 拡大の時にぼけないようにするため
		}

		
		// 参照レイヤBitmapを作る・捨てるにはこのオブジェクトを通して行う
		
		public RefBmp ref_back=null;
		public RefBmp ref_front = null;
		
		// 新しい参照画像のためのref_bmpを作る
		public RefBmp createRefBmp(int ref_mode)
		{
			// Mode 0 replaces the back reference; any other value replaces the front one.
			if(ref_mode == 0)
			{
				// 既にあるなら、一旦Recycleした上でnullにする
				if(ref_back!=null)
				{
					if(ref_back.ref_bmp!=null)
					{
						if(!ref_back.ref_bmp.isRecycled())
							ref_back.ref_bmp.recycle();
					}
					// The old back reference is dropped before a new one is made, so a recycled
					// bitmap is never left reachable through ref_back.
					ref_back=null;
				}
				
				ref_back=new RefBmp(0);
				return ref_back;
			}
			else
			{
				// 既にあるなら、一旦Recycleする
				if(ref_front!=null)
				{
					// The front bitmap is recycled but ref_front is not set to null here; it is
					// overwritten by the assignment below.
					if(ref_front.ref_bmp!=null)
					{
						if(!ref_front.ref_bmp.isRecycled())
							ref_front.ref_bmp.recycle();
					}
				}
				
				ref_front=new RefBmp(1);
				return ref_front;
			}
		}
		
		/**
		 * Recycles both reference bitmaps but keeps the RefBmp objects, so ref_back and ref_front
		 * still point at recycled bitmaps afterwards.
		 */
		public void releaseRefBmp()
		{
			if(ref_back!=null)
			{
				if(ref_back.ref_bmp!=null)
				{
					if(!ref_back.ref_bmp.isRecycled())
						ref_back.ref_bmp.recycle();
				}
			}
			if(ref_front!=null)
			{
				if(ref_front.ref_bmp!=null)
				{
					if(!ref_front.ref_bmp.isRecycled())
						ref_front.ref_bmp.recycle();
				}
			}
		}
		
		
		public boolean now_finish_flag=false;
		
		
		// -----------------------------------------------
		// 
		//			タッチイベント
		//
		// -----------------------------------------------

		private boolean do_update_pick_center_cube=false;
		
		@Override
		public boolean onTouchEvent(MotionEvent me) {
			
			// While editing is blocked, every touch is consumed and ignored.
			if(MileNoEditActivity.this.isNoEditState())return true;

			
			if (MileNoConfig.editor_mode == Def.EDWIN_MODE.WORK || MileNoConfig.editor_mode == Def.EDWIN_MODE.ERASE){
				return editTouchRun(me);
			}
			else if(MileNoConfig.editor_mode == Def.EDWIN_MODE.FILL_COLOR){
				return doFillColor(me);
			}
			else if(MileNoConfig.editor_mode == Def.EDWIN_MODE.COLOR_PICKER){
				return colorPickerTouchRun(me);
			}
			else if(MileNoConfig.editor_mode == Def.EDWIN_MODE.SPOIDE){
				return doSpoide(me);
			}
			else if(MileNoConfig.editor_mode == Def.EDWIN_MODE.MOVE){
				return moveTouchRun(me);
			}
			else if(MileNoConfig.editor_mode == Def.EDWIN_MODE.CROP){
				return cropRun(me);
			}
			else if(MileNoConfig.editor_mode == Def.EDWIN_MODE.SET_CLIP_SRC_RECT){
				return copyClipboardSrcRun(me);
			}
			else if(MileNoConfig.editor_mode == Def.EDWIN_MODE.SET_CLIP_TAR_RECT){
				return copyClipboardTarRun(me);
			}
			else if(MileNoConfig.editor_mode == Def.EDWIN_MODE.SHAPE){
				return shapeRun(me);
			}
			else{
				// An unknown mode is only logged, and the touch is still reported as handled.
				PxUtil.logError("[NEED] coding: What is mode? " + MileNoConfig.editor_mode);
			}			

			return true;
		}
		
		boolean moveTouchRun(MotionEvent me)
		{
			// Masking removes the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
			// match for any finger.
			int cmd = me.getAction() & MotionEvent.ACTION_MASK;
			
			switch (cmd) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN: {
				// In move mode even a single finger starts pinch tracking, and every current
				// pointer is recorded as a start point.
				PinchAction.act = PinchAction.ACT.PINCH;
				for (int i = 0; i < me.getPointerCount(); i++) {
					PinchAction.inputStart(me.getPointerId(i), me.getX(i), me.getY(i));
				}
			} break;
			
			case MotionEvent.ACTION_MOVE: {
				if (PinchAction.act == PinchAction.ACT.PINCH) {
					int num = 0;
					for (int i = 0; i < me.getPointerCount(); i++) {
						final float x = me.getX(i);
						final float y = me.getY(i);
						// Pointers that were not recorded at the start give -1 and are skipped;
						// num counts only the tracked ones.
						final int idx = PinchAction.searchInStart(me.getPointerId(i));
						if (idx >= 0) {
							PinchAction.setCoord(idx, x, y);
							num++;
						}
					}
					if (num > 0) {
						PinchAction.pinchAction(num);
					}
				} 
				else if (PinchAction.act == PinchAction.ACT.PINCH_DRAG) {
					int num = 0;
					for (int i = 0; i < me.getPointerCount(); i++) {
						final float x = me.getX(i);
						final float y = me.getY(i);
						final int idx = PinchAction.searchInStart(me.getPointerId(i));
						if (idx >= 0) {
							PinchAction.setCoord(idx, x, y);
							num++;
						}
					}
					if (num > 0) {    // ２つのPointerがある事を確認しなくても良い
						
						PinchAction.dragAction(num);
						workBoardScroll();
					}
				} else if (PinchAction.act == PinchAction.ACT.PINCH_ZOOM) {
					int num = 0;
					for (int i = 0; i < me.getPointerCount(); i++) {
						final float x = me.getX(i);
						final float y = me.getY(i);
						final int idx = PinchAction.searchInStart(me.getPointerId(i));
						if (idx >= 0) {
							PinchAction.setCoord(idx, x, y);
							num++;
						}
					}
					if (num > 0) {
						PinchAction.zoomAction();
						// Zoom steps happen only when the change passes 4.0 in either direction; a
						// negative value zooms out and a positive one zooms in by one step.
						if(Math.abs(PinchAction.result_value) > 4.0f)
						{
							if(PinchAction.result_value < 0)
							{
								editViewScale(false, 1.0f);	// 小さくした
							}
							else
							{
								editViewScale(true, 1.0f);
							}
						}
					}
					// This break leaves only the switch on the action, so invalidate still runs.
					break;
				}
			}
				break;
			
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP: {
				PinchAction.resetAll();
			}
				break;
			}
			
			invalidate(); 							// 画面リフレッシュをリクエスト
			
			return true;
		}
		
		public boolean editTouchRun(MotionEvent me)
		{
			int cmd = me.getAction() & MotionEvent.ACTION_MASK;
			switch (cmd){
			case MotionEvent.ACTION_DOWN: 
				// A new first touch clears any gesture state left over, so moves draw pixels until
				// a second finger arrives.
				PinchAction.act = PinchAction.ACT.NONE;
				DotLineArray.startPosition(me.getX(), me.getY());
				break;
			case MotionEvent.ACTION_UP: {
				// A pixel is set on lift only when no pinch took place, so ending a zoom or scroll
				// does not paint a dot.
				if (PinchAction.act == PinchAction.ACT.NONE) {
					setPixel(me.getX(), me.getY());
				}
				// The edit is closed on every final lift, including after a pinch, and the layer
				// preview is refreshed afterwards.
				edit_list.endEdit();
				PxUtil.log("=========  MotionEvent.ACTION_POINTER_UP ============= c");
				PinchAction.resetAll();
				layer_preview.refreshLayer(PxWorkBoard.GetCurrentLayerIndex());
			} break;
			case MotionEvent.ACTION_POINTER_DOWN: {
				// When a second finger lands during drawing, the strokes made by the first finger
				// are undone so the gesture is not left as paint.
				if (PinchAction.act == PinchAction.ACT.NONE) {
					undo_and_removeRun();
				}
				PinchAction.act = PinchAction.ACT.PINCH;
				for (int i = 0; i < me.getPointerCount(); i++) {
					PinchAction.inputStart(me.getPointerId(i), me.getX(i), me.getY(i));
				}
			} break;
			case MotionEvent.ACTION_MOVE: {
				if (PinchAction.act == PinchAction.ACT.NONE) {
					// One-finger drags paint along the path started at ACTION_DOWN.
					setDragPixel(me.getX(), me.getY());
				}
				else if (PinchAction.act == PinchAction.ACT.PINCH) {
					int num = 0;
					for (int i = 0; i < me.getPointerCount(); i++) {
						final float x = me.getX(i);
						final float y = me.getY(i);
						final int idx = PinchAction.searchInStart(me.getPointerId(i));
						if (idx >= 0) {
							PinchAction.setCoord(idx, x, y);
							num++;
						}
					}
					if (num > 0) {
						PinchAction.pinchAction(num);
					}
				} 
				else if (PinchAction.act == PinchAction.ACT.PINCH_DRAG) {
					int num = 0;
					for (int i = 0; i < me.getPointerCount(); i++) {
						final float x = me.getX(i);
						final float y = me.getY(i);
						final int idx = PinchAction.searchInStart(me.getPointerId(i));
						if (idx >= 0) {
							PinchAction.setCoord(idx, x, y);
							num++;
						}
					}
					if (num > 0) {    // ２つのPointerがある事を確認しなくても良い
						
						PinchAction.dragAction(num);
						workBoardScroll();
					}
				} else if (PinchAction.act == PinchAction.ACT.PINCH_ZOOM) {
					int num = 0;
					for (int i = 0; i < me.getPointerCount(); i++) {
						final float x = me.getX(i);
						final float y = me.getY(i);
						final int idx = PinchAction.searchInStart(me.getPointerId(i));
						if (idx >= 0) {
							PinchAction.setCoord(idx, x, y);
							num++;
						}
					}
					if (num > 0) {
						PinchAction.zoomAction();
						if(Math.abs(PinchAction.result_value) > 4.0f)
						{
							if(PinchAction.result_value < 0)
							{
								editViewScale(false, 1.0f);	// 小さくした
							}
							else
							{
								editViewScale(true, 1.0f);
							}
						}
					}
					break;
				}
			} break;
			// Lifting one of several fingers ends the whole gesture; later moves by the remaining
			// finger match none of the pinch states and are ignored.
			case MotionEvent.ACTION_POINTER_UP: {
				PxUtil.log("=========  MotionEvent.ACTION_POINTER_UP ============= c");
				PinchAction.resetAll();
				layer_preview.refreshLayer(PxWorkBoard.GetCurrentLayerIndex());
			} break;
			default:
				break;
			}
			
			invalidate(); 							// 画面リフレッシュをリクエスト
			
			return true;
		}
		
		boolean colorPickerTouchRun(MotionEvent me)
		{
			int cmd = me.getAction() & MotionEvent.ACTION_MASK;

			switch (cmd){
			case MotionEvent.ACTION_DOWN:
				// The color is read on press and on every move, so the picker follows the finger.
				getColorForColorPicker(me.getX(), me.getY());
				break;
			case MotionEvent.ACTION_UP: 
				break;					
				
			case MotionEvent.ACTION_MOVE:
				getColorForColorPicker(me.getX(), me.getY());
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				break;
			}
			
			
			invalidate(); 							// 画面リフレッシュをリクエスト
			
			return true;
		}
		
		boolean doSpoide(MotionEvent me)
		{
			int cmd = me.getAction() & MotionEvent.ACTION_MASK;

			switch (cmd){
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP: 
			case MotionEvent.ACTION_POINTER_UP:
				// The color is taken where the finger lifts, not where it pressed.
				spoideOk(getColorFromBoard(me.getX(), me.getY()));
				break;					
				
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_MOVE:
				break;
			}
			
			return true;
		}
		
		private void showSpoideTip()
		{
			setTryToast(getString(R.string.spoide_tip), true);
		}
		
		
		boolean doFillColor(MotionEvent me)
		{
			// spoideと同じ手順で、選択したピクセルを元に塗りつぶしルーチンを実行する
			
			int cmd = me.getAction() & MotionEvent.ACTION_MASK;

			switch (cmd){
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP: 
			case MotionEvent.ACTION_POINTER_UP:
				// As with the spoide, the fill starts where the finger lifts; the tool then
				// returns to work mode.
				paintBucket(me.getX(), me.getY());
				
				selectWork();
				
				break;					
				
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_MOVE:
				break;
			}
			
			return true;
		}
		
		boolean cropRun(MotionEvent me)
		{
			int px,py;
			
			int cmd = me.getAction() & MotionEvent.ACTION_MASK;

			switch (cmd)
			{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				// Screen coordinates are turned into image pixel coordinates before they reach the
				// region.
				px=getImagePixelCoordX(me.getX());
				py=getImagePixelCoordY(me.getY());
				// The board is redrawn only when the region reports a change.
				if(select_region.setBeginPoint(px,py))invalidate();
				break;
			case MotionEvent.ACTION_UP: 
			case MotionEvent.ACTION_POINTER_UP:
				px=getImagePixelCoordX(me.getX());
				py=getImagePixelCoordY(me.getY());
				// The position and size text are updated only after the region accepts the end
				// point.
				if(select_region.setEndPoint(px,py))
				{
					showSelectTextXY(select_region.sx,select_region.sy);
					showSelectTextWH(select_region.w,select_region.h);
					invalidate();		// 表示内容に変更があったので、更新
				}	
				break;					
				
			case MotionEvent.ACTION_MOVE:
				px=getImagePixelCoordX(me.getX());
				py=getImagePixelCoordY(me.getY());
				if(select_region.setDragPoint(px,py))invalidate();
				break;
			}
			
			return true;
		}
		
		boolean copyClipboardSrcRun(MotionEvent me)
		{
			int px,py;
			
			int cmd = me.getAction() & MotionEvent.ACTION_MASK;

			switch (cmd)
			{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				px=getImagePixelCoordX(me.getX());
				py=getImagePixelCoordY(me.getY());
				// Same begin, drag and end sequence as cropping, but the rectangle goes to the
				// clipboard as its source.
				if(edit_clip_board.setBeginPoint(px,py))invalidate();
				break;
			case MotionEvent.ACTION_UP: 
			case MotionEvent.ACTION_POINTER_UP:
				px=getImagePixelCoordX(me.getX());
				py=getImagePixelCoordY(me.getY());
				if(edit_clip_board.setEndPoint(px,py))
				{
					showSelectTextXY(edit_clip_board.sx,edit_clip_board.sy);
					showSelectTextWH(edit_clip_board.w,edit_clip_board.h);
					invalidate();		// 表示内容に変更があったので、更新
				}	
				break;					
				
			case MotionEvent.ACTION_MOVE:
				px=getImagePixelCoordX(me.getX());
				py=getImagePixelCoordY(me.getY());
				if(edit_clip_board.setDragPoint(px,py))invalidate();
				break;
			}
			
			return true;
		}
		
		// -----------------------------------
		// 图形模式
		// -----------------------------------
		
		private Bitmap clipbard_rect_bmp=null;		
		
		private Bitmap shape_bmp=null;
		private Canvas shape_canvas=null;
		
		void destroyShapeBmp()
		{
			// イメージが無いならパス
			if(shape_bmp==null)return;
			
			// イメージを開放
			shape_bmp.recycle();
			shape_bmp=null;
		}
		
		/**
		 * Returns 0 when there is no shape bitmap or the point lies outside it, so callers can
		 * pass any coordinates.
		 */
		int getShapeBmpPixel(int x,int y)
		{
			// イメージが無いならパス
			if(shape_bmp==null)return 0;
			
			if(x<0 || x>=shape_bmp.getWidth() || y<0 || y>=shape_bmp.getHeight())return 0;
			
			return shape_bmp.getPixel(x,y);
		}
		
		boolean shapeRun(MotionEvent me)
		{
			int px,py;
			
			int cmd = me.getAction() & MotionEvent.ACTION_MASK;

			switch (cmd)
			{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				px=getImagePixelCoordX(me.getX());
				py=getImagePixelCoordY(me.getY());
				// Shape calls get both image pixel and raw screen coordinates.
				if(shape_work.setWork(px, py, me.getX(), me.getY()))invalidate();
				break;
			case MotionEvent.ACTION_UP: 
			case MotionEvent.ACTION_POINTER_UP:
				px=getImagePixelCoordX(me.getX());
				py=getImagePixelCoordY(me.getY());
				if(shape_work.popWork(px, py, me.getX(), me.getY()))invalidate();
				break;					
				
			case MotionEvent.ACTION_MOVE:
				px=getImagePixelCoordX(me.getX());
				py=getImagePixelCoordY(me.getY());
				if(shape_work.dragWork(px, py, me.getX(), me.getY()))invalidate();
				break;
			}
			
			return true;
		}
		
	
	}
}
