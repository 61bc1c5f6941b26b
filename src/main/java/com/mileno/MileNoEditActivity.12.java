package com.mileno;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.view.View;
import com.config.Def;
import com.config.MileNoConfig;
import com.config.PxUtil;
import com.data.MileNoWorkClipboard;

public class MileNoEditActivity extends Activity {

	/**
	 * クリップボード関係の作業構造体.
	 */
	public EditClipBoard edit_clip_board = null;
	/**
	 * 範囲選択領域構造体.
	 */
	public SelectRegion select_region = null;

	public ShapeWork shape_work = null;
	private boolean is_shape_fill = false;
	private int shift_x_move = 0;
	private int shift_y_move = 0;
	
	/**
	 * 作業中ボードの描画を行うビュー.
	 */
	protected class workBoard extends View {
		private Paint m_paint = null;

		// 作業データを反映させるbitmap.
		private Bitmap clipbard_rect_bmp = null;

		/**
		 * 図形描画用のビットマップ.
		 */
		private Bitmap shape_bmp = null;
		private Canvas shape_canvas = null;
		
		/**
		 * 三角形の図形を描画する.
		 * @param canvas
		 */
		private void drawShapeTriangle( Canvas canvas ) {
			if ( shape_work.step() == ShapeWork.WORK_STEP.NONE ) {
				return;
			}
			
			float view_grid_size = MileNoConfig.getGridSize();

			if( is_shape_fill ) {
				m_paint.setStyle(Paint.Style.FILL);
				m_paint.setColor(MileNoColor.getCurColor());
			}else{
				m_paint.setStyle(Paint.Style.STROKE);
				m_paint.setColor(MileNoColor.getCurColor());
				m_paint.setStrokeWidth(1);
			}

			
			// Anti-aliasing and filtering are turned off so the shape keeps hard pixel edges and
			// is scaled up without blurring.
			m_paint.setAntiAlias(false);
			m_paint.setFilterBitmap(false);
			
			
			if( shape_bmp == null) {
				// The bitmap is one pixel per board cell and is stretched to screen size when
				// drawn, so the shape is rasterised on the dot grid. It is created only once; if
				// the board size changes, it must be dropped through destroyShapeBmp first.
				shape_bmp = Bitmap.createBitmap( PxWorkBoard.getBoardSize(0), PxWorkBoard.getBoardSize(1), Bitmap.Config.ARGB_8888);
				shape_canvas = new Canvas(shape_bmp);
			}
			// The shape bitmap is reused between frames, so it must be cleared before the shape is
			// redrawn into it.
			shape_bmp.eraseColor(Color.TRANSPARENT);

			if( is_shape_fill ) {
				Path path = new Path();
				path.moveTo( shape_work.ret_point[0].x, shape_work.ret_point[0].y );
				path.lineTo( shape_work.ret_point[1].x, shape_work.ret_point[1].y );
				path.lineTo( shape_work.ret_point[2].x, shape_work.ret_point[2].y );
				path.lineTo( shape_work.ret_point[0].x, shape_work.ret_point[0].y );
				path.setFillType(Path.FillType.EVEN_ODD);
				shape_canvas.drawPath(path, m_paint);
			}else{
				 shape_canvas.drawLine( shape_work.ret_point[0].x, shape_work.ret_point[0].y,
					 	    shape_work.ret_point[1].x, shape_work.ret_point[1].y, m_paint );
				 shape_canvas.drawLine( shape_work.ret_point[0].x, shape_work.ret_point[0].y,
						 	shape_work.ret_point[2].x, shape_work.ret_point[2].y, m_paint );
				 shape_canvas.drawLine( shape_work.ret_point[1].x, shape_work.ret_point[1].y,
							shape_work.ret_point[2].x, shape_work.ret_point[2].y, m_paint );
				

			}

			// The paint is reset to a 1-pixel stroke before the bitmap and outline are drawn,
			// because the fill branch may have left it set to FILL.
			m_paint.setStyle(Paint.Style.STROKE);
			m_paint.setStrokeWidth(1);

			float x = MileNoConfig.work_board_start_screen[0];
			float y = MileNoConfig.work_board_start_screen[1];
			float left = x;
			float top = y;
			float right = left + (MileNoConfig.getGridSize() * PxWorkBoard.getBoardSize(0));
			float bottom = top + (MileNoConfig.getGridSize() * PxWorkBoard.getBoardSize(1));
			
			Rect r0 = new Rect( 0, 0, shape_bmp.getWidth(), shape_bmp.getHeight() );
			Rect r1 = new Rect( (int)left, (int)top, (int)right, (int)bottom );
			canvas.drawBitmap( shape_bmp, r0, r1, m_paint );

			float mv_pnt[][] = new float[3][2];

			
			// This matrix inverts RGB (255 minus each channel) and keeps alpha, so the outline and
			// cursor dots contrast with whatever colour lies under them.
			float color_matrix[] = { -1,0,0,0,255f, // red
					0,-1,0,0,255f, // green
					0,0,-1,0,255f, // blue
					0,0,0,1,0 // alpha
			};
			ColorMatrix matrix = new ColorMatrix(color_matrix);
			m_paint.setColorFilter(new ColorMatrixColorFilter(matrix));
			
			
			// 編集カーソルを描画する.
			{
				for( int idx = 0; idx < mv_pnt.length; idx++ ) {
					mv_pnt[idx][0] = MileNoConfig.work_board_start_screen[0]; 
					mv_pnt[idx][1] = MileNoConfig.work_board_start_screen[1];
					
					// Converts a grid cell coordinate to the screen centre of that cell: board
					// origin plus half a cell plus cell index times cell size. Example: origin
					// 100, grid 8, cell 3 gives 100+4+24 = 128.
					mv_pnt[idx][0] += (view_grid_size * 0.5f) + (view_grid_size * shape_work.ret_point[idx].x);
					mv_pnt[idx][1] += (view_grid_size * 0.5f) + (view_grid_size * shape_work.ret_point[idx].y);

				}
				
				{
					Path path = new Path();
					path.moveTo( mv_pnt[0][0], mv_pnt[0][1] );
					path.lineTo( mv_pnt[1][0], mv_pnt[1][1] );
					path.lineTo( mv_pnt[2][0], mv_pnt[2][1] );
					path.lineTo( mv_pnt[0][0], mv_pnt[0][1] );
					canvas.drawPath( path, m_paint );
					path.reset();
				}

				m_paint.setStyle(Paint.Style.FILL);
				m_paint.setColorFilter(null);
				m_paint.setColor(Color.WHITE);
				m_paint.setStrokeWidth(10);
				// Each vertex is drawn as a white disc 1.5 times the lattice radius, then an
				// inverted-colour disc of the normal radius on top, giving a white ring around
				// each point.
				float clp_r = ShapeWork.lattice_point_r * 1.5f;
				for( int idx = 0; idx < mv_pnt.length; idx++ ) {
					canvas.drawCircle( mv_pnt[idx][0], mv_pnt[idx][1], clp_r, m_paint );
				}
				m_paint.setColor(MileNoColor.getCurColor());
				m_paint.setColorFilter(new ColorMatrixColorFilter(matrix));
				for( int idx = 0; idx < mv_pnt.length; idx++ ) {
					canvas.drawCircle( mv_pnt[idx][0], mv_pnt[idx][1], ShapeWork.lattice_point_r, m_paint );
				}
				m_paint.setColorFilter(null);
			}
		}
		
		private void drawShapePolygon( Canvas canvas ) {
			PxUtil.log("TATET : " + shape_work.step().toString() + " / " + shape_work.getLastWorkedIdx() );
			if ( shape_work.step() == ShapeWork.WORK_STEP.NONE ) {
				return;
			}
			
			float view_grid_size = MileNoConfig.getGridSize();

			// Fill is used only once the polygon is closed; an open polygon is always drawn as a
			// stroke.
			if( is_shape_fill && shape_work.isClosePolygon() ) {
				m_paint.setStyle(Paint.Style.FILL);
				m_paint.setColor(MileNoColor.getCurColor());
			}else{
				m_paint.setStyle(Paint.Style.STROKE);
				m_paint.setColor(MileNoColor.getCurColor());
				m_paint.setStrokeWidth(1);
			}

			
			m_paint.setAntiAlias(false);
			m_paint.setFilterBitmap(false);
			
			
			if( shape_bmp == null) {
				shape_bmp = Bitmap.createBitmap( PxWorkBoard.getBoardSize(0), PxWorkBoard.getBoardSize(1), Bitmap.Config.ARGB_8888);
				shape_canvas = new Canvas(shape_bmp);
			}
			shape_bmp.eraseColor(Color.TRANSPARENT);


			// getLastWorkedIdx is the index of the last placed vertex, so the vertex count is one
			// more. Nothing is drawn into the bitmap until at least two vertices exist.
			int skipLength = shape_work.getLastWorkedIdx(); 
			if( skipLength > 0 ) {
				skipLength++;
				if( is_shape_fill && shape_work.isClosePolygon() ) {
					Path path = new Path();
					path.moveTo( shape_work.ret_point[0].x, shape_work.ret_point[0].y );
					for( int pathIdx = 1; pathIdx < skipLength; pathIdx++ ) {
						path.lineTo( shape_work.ret_point[pathIdx].x, shape_work.ret_point[pathIdx].y );
					}
					path.lineTo( shape_work.ret_point[0].x, shape_work.ret_point[0].y );
					path.setFillType(Path.FillType.EVEN_ODD);
					shape_canvas.drawPath(path, m_paint);
				}else{
					for( int pathIdx = 0; pathIdx < skipLength; ) {
						int idx0 = pathIdx;
						int idx1 = pathIdx + 1;
						
						// After the last vertex, a closed polygon wraps back to vertex 0 to draw
						// its closing edge; an open one stops here.
						if( idx1 >= skipLength ) {
							if( shape_work.isClosePolygon() ) {
								idx1 = 0;
							}else{
								break;
							}
						}
						shape_canvas.drawLine( shape_work.ret_point[idx0].x, shape_work.ret_point[idx0].y,
								    shape_work.ret_point[idx1].x, shape_work.ret_point[idx1].y, m_paint );

						pathIdx++;
					}
					
				}
			}
			
			m_paint.setStyle(Paint.Style.STROKE);
			m_paint.setStrokeWidth(1);

			float x = MileNoConfig.work_board_start_screen[0];
			float y = MileNoConfig.work_board_start_screen[1];
			float left = x;
			float top = y;
			float right = left + (MileNoConfig.getGridSize() * PxWorkBoard.getBoardSize(0));
			float bottom = top + (MileNoConfig.getGridSize() * PxWorkBoard.getBoardSize(1));
			
			Rect r0 = new Rect( 0, 0, shape_bmp.getWidth(), shape_bmp.getHeight() );
			Rect r1 = new Rect( (int)left, (int)top, (int)right, (int)bottom );
			canvas.drawBitmap( shape_bmp, r0, r1, m_paint );

			float color_matrix[] = { -1,0,0,0,255f, // red
					0,-1,0,0,255f, // green
					0,0,-1,0,255f, // blue
					0,0,0,1,0 // alpha
			};
			ColorMatrix matrix = new ColorMatrix(color_matrix);
			m_paint.setColorFilter(new ColorMatrixColorFilter(matrix));
			
			// 編集カーソルを描画する.
			float mv_pnt[][] = new float[shape_work.ret_point.length][2];
			{
				for( int idx = 0; idx < mv_pnt.length; idx++ ) {
					mv_pnt[idx][0] = MileNoConfig.work_board_start_screen[0]; 
					mv_pnt[idx][1] = MileNoConfig.work_board_start_screen[1];
					
					mv_pnt[idx][0] += (view_grid_size * 0.5f) + (view_grid_size * shape_work.ret_point[idx].x);
					mv_pnt[idx][1] += (view_grid_size * 0.5f) + (view_grid_size * shape_work.ret_point[idx].y);

				}
				
				{
					Path path = new Path();
					if( skipLength > 0 ) {
						path.moveTo( mv_pnt[0][0], mv_pnt[0][1] );
						for( int mv = 1; mv < skipLength; mv++ ) {
							if( mv == skipLength-1 ) {
								m_paint.setColorFilter(null);
							}
							path.lineTo( mv_pnt[mv][0], mv_pnt[mv][1] );
						}
						if( shape_work.isClosePolygon() ) {
							path.lineTo( mv_pnt[0][0], mv_pnt[0][1] );
						}
					}
					// This replaces the colour filter cleared inside the loop, so the whole path
					// is always stroked with the inverted colour.
					m_paint.setColorFilter(new ColorMatrixColorFilter(matrix));
					
					canvas.drawPath( path, m_paint );
					path.reset();
				}

				m_paint.setStyle(Paint.Style.FILL);
				m_paint.setColorFilter(null);
				m_paint.setColor(Color.WHITE);
				m_paint.setStrokeWidth(10);
				
				{
					float clp_r = ShapeWork.lattice_point_r * 1.5f;
					
					if( shape_work.getLastWorkedIdx() >= 0 ){
						final int len = shape_work.getLastWorkedIdx()+1;
						for( int idx = 0; idx < len; idx++ ) {
							// The most recently placed vertex is drawn 1.5 times larger so the
							// user can see which point is active.
							if( idx == len-1 ) {
								canvas.drawCircle( mv_pnt[idx][0], mv_pnt[idx][1], clp_r * 1.5f, m_paint );
							}else{
								canvas.drawCircle( mv_pnt[idx][0], mv_pnt[idx][1], clp_r, m_paint );
							}
						}
					}
				}
				m_paint.setColor(MileNoColor.getCurColor());
				m_paint.setColorFilter(new ColorMatrixColorFilter(matrix));
				if( shape_work.getLastWorkedIdx() >= 0 ){
					final int len = shape_work.getLastWorkedIdx()+1;
					for( int idx = 0; idx < len; idx++ ) {
						if( idx == len-1 ) {
							canvas.drawCircle( mv_pnt[idx][0], mv_pnt[idx][1], ShapeWork.lattice_point_r * 1.5f, m_paint );
						}else{
							canvas.drawCircle( mv_pnt[idx][0], mv_pnt[idx][1], ShapeWork.lattice_point_r, m_paint );
						}
					}
				}
				m_paint.setColorFilter(null);
			}
		}
		
		private void drawSelectRect( Canvas canvas, float sx, float sy, float ex, float ey, int color,
			boolean is_erase_area ) {
			Path path = new Path();
			path.moveTo(sx, sy);
			path.lineTo(ex, sy);

			path.moveTo(ex, sy);
			path.lineTo(ex, ey);

			path.moveTo(ex, ey);
			path.lineTo(sx, ey);

			path.moveTo(sx, ey);
			path.lineTo(sx, sy);

			m_paint.setStyle(Paint.Style.STROKE);
			m_paint.setColor(color);
			m_paint.setStrokeWidth(10);
			canvas.drawPath(path, m_paint);
			path.reset();

			// 選択領域以外を半透明の黒で塗る
			if (is_erase_area && Build.VERSION.SDK_INT >= 17
				&& canvas.isHardwareAccelerated()) {
				canvas.clipRect( sx, sy, ex, ey, Region.Op.DIFFERENCE );
				canvas.drawColor(0x66000000);
			}
		}

		private void drawCropRect(Canvas canvas) {
			float left = MileNoConfig.work_board_start_screen[0]
					+ (select_region.sx * MileNoConfig.getGridSize());
			float top = MileNoConfig.work_board_start_screen[1]
					+ (select_region.sy * MileNoConfig.getGridSize());
			float right = MileNoConfig.work_board_start_screen[0]
					+ (select_region.ex * MileNoConfig.getGridSize());
			float bottom = MileNoConfig.work_board_start_screen[1]
					+ (select_region.ey * MileNoConfig.getGridSize());

			// Grid coordinates are converted to screen coordinates the same way as in
			// drawClipboardRect: board origin plus cell index times grid size.
			drawSelectRect(canvas, left, top, right, bottom, 0xffff00ff, true);
		}

		private void makeShiftClipboardBmp() {
			final int worksize_x = PxWorkBoard.getBoardSize(0);
			final int worksize_y = PxWorkBoard.getBoardSize(1);
			
			if (clipbard_rect_bmp == null) {
				clipbard_rect_bmp = Bitmap.createBitmap(worksize_x, worksize_y, Bitmap.Config.ARGB_8888);
			}
			
			clipbard_rect_bmp.eraseColor(Color.TRANSPARENT);

			{
				// A negative shift is folded into 0..size-1 first, so later arithmetic sees only
				// non-negative values. Example: width 16, shift -3 becomes (-3+16)%16 = 13. A
				// shift of -size or less still stays negative here.
				if( shift_x_move < 0 ) {
					shift_x_move = (shift_x_move+worksize_x)%worksize_x;
				}
				if( shift_y_move < 0 ) {
					shift_y_move = (shift_y_move+worksize_y)%worksize_y;
				}
				
				for (int x = 0; x < worksize_x; x++) {
					
					// Reads the source pixel shift_x_move columns to the left, wrapping around the
					// board edge; adding worksize_x twice keeps the operand non-negative so %
					// never yields a negative index. Example: width 16, shift 3, x 0 gives
					// (16-3+16+0)%16 = 13.
					final int px = (worksize_x - shift_x_move + worksize_x + x)%worksize_x;
					for (int y = 0; y < worksize_y; y++) {
						final int py = (worksize_y - shift_y_move + worksize_y + y)%worksize_y;
						
						// Layers are composited in index order, later layers overwriting earlier
						// ones at the same pixel. Only layers marked in selected_layer_for_action
						// are shifted; the rest are copied unshifted so the preview shows them in
						// place.
						for (int layer = 0; layer < MileNoConfig.selected_layer_for_action.length; layer++) {
							int pix = 0x0;
							if( MileNoConfig.selected_layer_for_action[layer] ) {
								pix = PxWorkBoard.getLayerPixel(layer, px, py);
							}else{
								pix = PxWorkBoard.getLayerPixel(layer, x, y);
							}
							if ( MileNoWorkClipboard.work_data.isIndexColor() == false ) {
								// In direct-color mode a zero pixel is treated as empty and not
								// written, leaving what the lower layers put there.
								if (pix!=0x0) {
									clipbard_rect_bmp.setPixel(x, y, pix);
								}
							} else {
								// In index-color mode a negative index marks an empty pixel and is
								// skipped, so the lower layer's colour stays visible.
								if( pix < 0 ) {
									continue;
								}
								pix = MileNoWorkClipboard.work_data.palette.getColor(pix);
								clipbard_rect_bmp.setPixel(x, y, pix );
							}
						}
					}
				}
			}
		}

		/**
		 * レイヤーをまとめたシフト用のクリップボートを作成する.
		 */
		private void setShiftClipbardBmp() {
			// The shift bitmap must be board-sized, so any clipboard-sized bitmap left from before
			// is dropped first.
			destroyClipbardRectBmp();
			this.makeShiftClipboardBmp();
		}

		private void drawShift( Canvas canvas ) {
			// The shift preview needs the bitmap from makeShiftClipboardBmp; without it nothing is
			// drawn.
			if( clipbard_rect_bmp == null ) {
				return;
			}
			{
				m_paint.setAntiAlias(false);
				m_paint.setFilterBitmap(false);
				{
					// 作業エリア以外をグレーにするための描画領域情報.
					m_paint.setStyle(Paint.Style.FILL);
					// The whole screen is filled with the background colour first so the area
					// outside the board hides the earlier frame.
					m_paint.setColor(MileNoConfig.WORKBOARD_BACK_COLOR);
					canvas.drawRect(0.0f, 0.0f,
							MileNoConfig.screen_size[0], MileNoConfig.screen_size[1], m_paint);
				}
				float l = MileNoConfig.work_board_start_screen[0];
				float t = MileNoConfig.work_board_start_screen[1];
				float r = l + (MileNoConfig.getGridSize() * PxWorkBoard.getBoardSize(0));
				float b = t + (MileNoConfig.getGridSize() * PxWorkBoard.getBoardSize(1));
				{
					// 背景色が設定されている場合は描画を行う.
					if( MileNoConfig.background_color != 0
						&& MileNoConfig.editor_mode != Def.EDWIN_MODE.SPOIDE ) {
						m_paint.setColor(MileNoConfig.background_color);
						canvas.drawRect(l, t, r, b, m_paint);
					}else{
						if( this.clipbard_rect_bmp == null ) {
							m_paint.setColor(MileNoConfig.WORKBOARD_BACK_GREY_COLOR);
							canvas.drawRect(l, t, r, b, m_paint);
						}else{
							Rect r0 = new Rect(0, 0, this.clipbard_rect_bmp.getWidth(), this.clipbard_rect_bmp.getHeight() );
							Rect r1 = new Rect( (int)l, (int)t, (int)r, (int)b );
							m_paint.setAntiAlias(false);
							m_paint.setFilterBitmap(false);
							canvas.drawBitmap( this.clipbard_rect_bmp, r0, r1, m_paint );
						}
					}
				}

				{
					Rect r0 = new Rect(0, 0, clipbard_rect_bmp.getWidth(), clipbard_rect_bmp.getHeight() );
					Rect r1 = new Rect( (int)l, (int)t, (int)r, (int)b );
					m_paint.setAntiAlias(false);
					m_paint.setFilterBitmap(false);
					canvas.drawBitmap( clipbard_rect_bmp, r0, r1, m_paint );
					
				}
			}
		}
		/**
		 * クリップボートの囲みを描画する.
		 * @param canvas
		 */
		private void drawClipboardRect(Canvas canvas) {
			// No frame is drawn before a clipboard region has been started.
			if( EditClipBoard.step == EditClipBoard.STEP.NONE
				|| EditClipBoard.step == EditClipBoard.STEP.NEW_START ) {
				return;
			}
			{
				float l = MileNoConfig.work_board_start_screen[0]
						+ (edit_clip_board.sx * MileNoConfig.getGridSize());
				float t = MileNoConfig.work_board_start_screen[1]
						+ (edit_clip_board.sy * MileNoConfig.getGridSize());
				float r = MileNoConfig.work_board_start_screen[0]
						+ (edit_clip_board.ex * MileNoConfig.getGridSize());
				float b = MileNoConfig.work_board_start_screen[1]
						+ (edit_clip_board.ey * MileNoConfig.getGridSize());

				drawSelectRect(canvas, l, t, r, b, 0xffff0000, true);
			}
		}
		
		private void makeClipboardBmp() {
			if ( edit_clip_board == null
					|| edit_clip_board.data == null ) {
				return;
			}
			
			// The clipboard bitmap is sized to the clipboard, not the board, so setClipbardBmp
			// frees the old one first. Otherwise a bitmap of an earlier size would be reused.
			destroyShapeBmp();
			if (clipbard_rect_bmp == null) {
				clipbard_rect_bmp = Bitmap.createBitmap(edit_clip_board.w,
						edit_clip_board.h, Bitmap.Config.ARGB_8888);
			}
			clipbard_rect_bmp.eraseColor(Color.TRANSPARENT);
			for (int y = 0; y < edit_clip_board.h; y++) {
				for (int x = 0; x < edit_clip_board.w; x++) {
					int pix = edit_clip_board.getClipboardPixel(x, y);
					clipbard_rect_bmp.setPixel(x, y, pix );
				}
			}
		}

		/**
		 * 作業クリップボードのデータを元に、ビットマップデータを作成する.
		 */
		private void setClipbardBmp() {
			destroyClipbardRectBmp();
			this.makeClipboardBmp();
		}
	}
}
