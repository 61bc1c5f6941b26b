package com.mileno;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import com.config.Def;
import com.config.MileNoConfig;
import com.config.PxUtil;
import com.data.MileNoWorkClipboard;

public class MileNoEditActivity extends Activity
{
    public static MileNoEditActivity static_cls;
    
    protected class workBoard extends View 
    {
        private Paint m_paint = null;
        
        // color picker value
        private Bitmap cube_bmp = null;
        private Bitmap picker_bmp = null;
        
        // bitmap for background of canvas. It used when we put a color
        private Bitmap base_bmp   = null;
        
        // display value and working...(ROI, paste, ...)
        private Bitmap board_bmp  = null;     					// draw this board_bmp to canvas
        private Canvas board_canvas = null;                     // draw something to this board.
        
        private boolean do_update_pick_center_cube = false;
        
        public RefBmp ref_back  = null;
        public RefBmp ref_front = null;
        
        private void drawWorkBoard(Canvas canvas)
        {
            createBaseBmp();
            
            //---------------------------------------------------------------------
            // 1. draw all background, we can display bound of board
            //---------------------------------------------------------------------
            m_paint.setAntiAlias(false);
            m_paint.setFilterBitmap(false);
            m_paint.setStyle(Paint.Style.FILL);
            m_paint.setColor(MileNoConfig.WORKBOARD_BACK_COLOR);
            canvas.drawRect(0, 0, MileNoConfig.screen_size[0], MileNoConfig.screen_size[1], m_paint);
            //------------------------------------------------------------------------


            //----------------------------------------------------
            // 2. draw base board
            //----------------------------------------------------
            float dx        = MileNoConfig.work_board_start_screen[0];
            float dy        = MileNoConfig.work_board_start_screen[1];
            float dw        = MileNoConfig.getGridSize() * PxWorkBoard.getBoardSize(0);
            float dh        = MileNoConfig.getGridSize() * PxWorkBoard.getBoardSize(1);
            
            // The checker base bitmap shows only when no background color is set or in SPOIDE
            // mode; any other background color fills the board area with that plain color.
            if (MileNoConfig.background_color == 0 || MileNoConfig.editor_mode == Def.EDWIN_MODE.SPOIDE)
            {
                if (base_bmp == null)
                {
                    m_paint.setColor(MileNoConfig.WORKBOARD_BACK_GREY_COLOR);
                    canvas.drawRect(dx, dy, dx + dw, dy + dh, m_paint);
                }
                else
                {
                    Rect srcRect  = new Rect(0,0,base_bmp.getWidth(), base_bmp.getHeight());
                    Rect destRect = new Rect((int) dx, (int) dy, (int)(dx+dw), (int)(dy+dh));
                    
                    m_paint.setAntiAlias(false);
                    m_paint.setFilterBitmap(false);
                    canvas.drawBitmap(base_bmp, srcRect, destRect, m_paint);
                }
            }
            else 
            {
                m_paint.setColor(MileNoConfig.background_color);
                canvas.drawRect(dx, dy, dx + dw, dy + dh, m_paint);
            }
            //---------------------------------------------------------    
            
            
            //-------------------------------------------------------------------
            // 3. draw board_bmp to canvas
            //-------------------------------------------------------------------
            Rect srcRect  = new Rect(0,0,board_bmp.getWidth(), board_bmp.getHeight());
            Rect destRect = new Rect((int) dx, (int) dy, (int)(dx+dw), (int)(dy+dh));
            
            m_paint.setAntiAlias(false);
            m_paint.setFilterBitmap(false);
            
            //----------------------------------------------------------------
            // 4. put reference image back
            //----------------------------------------------------------------
            if (ref_back != null && ref_back.ref_bmp != null && ref_back.ref_ptr != null && ref_back.ref_ptr.is_show)
            {
                // The back reference is drawn under board_bmp, so opaque board pixels cover it;
                // alpha is reset to 255 before the board itself is drawn.
                m_paint.setAlpha(ref_back.ref_ptr.opa);
                ref_back.calculateConner();
                ref_back.draw(canvas, m_paint);
            }
            
            
            m_paint.setAlpha(255);
            canvas.drawBitmap(board_bmp, srcRect, destRect, m_paint);


            //----------------------------------------------------------------
            // 5. show reference images
            //----------------------------------------------------------------
            if (ref_front != null && ref_front.ref_bmp != null && ref_front.ref_ptr != null && ref_front.ref_ptr.is_show)
            {
                // The front reference is drawn after the board so it overlays the drawing with its
                // own opacity. m_paint keeps this alpha afterwards until something else sets it.
                m_paint.setAlpha(ref_front.ref_ptr.opa);
                ref_front.calculateConner();
                ref_front.draw(canvas, m_paint);
            }
            //-----------------------------------------------------------------
            
            
        }
        
        public void syncWithBoard()
        {
            if (board_bmp == null)
            {
                // board_bmp holds one pixel per board cell and is scaled up when drawn. It is only
                // created once, so a later change of board size is not picked up here.
                board_bmp = Bitmap.createBitmap(PxWorkBoard.getBoardSize(0), PxWorkBoard.getBoardSize(1), Bitmap.Config.ARGB_8888);
                board_canvas = new Canvas(board_bmp);
                
                PxUtil.log("################## syncWithBoard ##################");
            }
            
            PxUtil.log("=========  syncWithBoardOnlyMainBmp =============");
            syncWithBoardOnlyMainBmp();
        }
        
        public void syncWithBoardOnlyMainBmp()
        {
            if (!MileNoWorkClipboard.work_data.isIndexColor())
            {
                for (int y = 0 ; y < PxWorkBoard.getBoardSize(1); y ++)
                    for (int x = 0 ; x < PxWorkBoard.getBoardSize(0); x ++)
                        board_bmp.setPixel(x,y,PxWorkBoard.getLayerPixelByView(x,y));
            }
            else
            {
                for (int y = 0 ; y < PxWorkBoard.getBoardSize(1); y ++)
                {
                    for (int x = 0 ; x < PxWorkBoard.getBoardSize(0); x ++)
                    {
                        int color = 0;
                        int color_idx = PxWorkBoard.getLayerPixelByViewByIndex(x,y);
                        // Palette indices outside the palette, including negative ones, become
                        // color 0 rather than raising an index error.
                        if (color_idx >= 0 && color_idx < MileNoWorkClipboard.work_data.palette.m_palette.length)
                            color = MileNoWorkClipboard.work_data.palette.m_palette[color_idx].c;
                            
                        board_bmp.setPixel(x, y, color);
                    }
                }
            }
        }

        public void syncJustCurrentLayerOnlyMainBmp()
        {
            if (!MileNoWorkClipboard.work_data.isIndexColor())
            {
                for (int y = 0 ; y < PxWorkBoard.getBoardSize(1); y ++)
                    for (int x = 0 ; x < PxWorkBoard.getBoardSize(0); x ++)
                        board_bmp.setPixel(x,y,PxWorkBoard.getLayerPixelJustCurrentLayer(x,y));
            }
            else 
            {
                for (int y = 0 ; y < PxWorkBoard.getBoardSize(1); y ++)
                {
                    for (int x = 0 ; x < PxWorkBoard.getBoardSize(0); x ++)
                    {
                        int color = 0;
                        int color_idx = PxWorkBoard.getLayerPixelJustCurrentLayerByIndex(x,y);
                        // The same index guard as the full view: unknown indices become color 0.
                        if (color_idx >= 0 && color_idx < MileNoWorkClipboard.work_data.palette.m_palette.length)
                            color = MileNoWorkClipboard.work_data.palette.m_palette[color_idx].c;
                            
                        board_bmp.setPixel(x, y, color);
                    }
                }
            }

        }
        
        private void createBaseBmp()
        {
            // Built once and cached, so later size changes do not rebuild it.
            if (base_bmp != null)
                return ;
            
            PxUtil.log("createBaseBmp------------------------------------------------");
            // The guide grid is forced to 2x2 pixels per cell because the two 1 pixel squares
            // drawn below assume exactly that cell size.
            MileNoConfig.guide_grid_size[0] = 2;
            MileNoConfig.guide_grid_size[1] = 2;
            
            // For example, a 32x32 board gives a 64x64 base bitmap that is scaled onto the board
            // area, the same as board_bmp.
            int base_bmp_w = (int)(PxWorkBoard.getBoardSize(0) * MileNoConfig.guide_grid_size[0]);
            int base_bmp_h = (int)(PxWorkBoard.getBoardSize(1) * MileNoConfig.guide_grid_size[1]);
            
            base_bmp = Bitmap.createBitmap(base_bmp_w, base_bmp_h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(base_bmp);
                
            int back_color  = MileNoConfig.WORKBOARD_BACK_COLOR;
            int grid_color   = MileNoConfig.WORKBOARD_BACKGRID_COLOR;
            
            //---------------------------
            // init base bmp
            //---------------------------
            m_paint.setStyle(Paint.Style.FILL);
            
            // first clear back
            m_paint.setColor(back_color);
            
            canvas.drawRect(0,0,base_bmp_w, base_bmp_h, m_paint);
            
            // Each 2x2 cell gets grid_color in its top right and bottom left pixel over
            // back_color, which gives a checker pattern.
            for (int y = 0 ; y < PxWorkBoard.getBoardSize(1); y ++)
            {
                for (int x = 0 ; x < PxWorkBoard.getBoardSize(0); x ++)
                {
                    float drawx = x * MileNoConfig.guide_grid_size[0];
                    float drawy = y * MileNoConfig.guide_grid_size[1];
                    
                    {
                        m_paint.setColor(grid_color);
                        
                        // top right
                        canvas.drawRect(drawx + 1, drawy  , drawx + 2, drawy + 1, m_paint);
                        // bottom left
                        canvas.drawRect(drawx  , drawy + 1, drawx + 1, drawy + 2, m_paint);
                    }
                }
            }
        }
        
        private void previewNow(Canvas canvas)
        {
            if (!MileNoConfig.show_preview)
            {
                return ;
            }
            
            float preview_width  = PxWorkBoard.getBoardSize(0) *  MileNoConfig.preview_scale * MileNoConfig.preview_apply_scale;
            float preview_height = PxWorkBoard.getBoardSize(1) *  MileNoConfig.preview_scale * MileNoConfig.preview_apply_scale;
        
            // The preview size is first computed in dp from the board size and both scales, then
            // converted to screen pixels.
            preview_width  = PxUtil.dpToPixel(static_cls, preview_width);
            preview_height = PxUtil.dpToPixel(static_cls, preview_height);
            
            // 1. adjust start x
            float start_x = 0;
            if (MileNoConfig.preview_position_type == Def.PREVIEW_TYPE.RIGHT_BOTTOM)
                start_x = MileNoConfig.work_view[0] - preview_width - 5 - 1;
            
            // 2. show preview                                                
            Rect srcRect  = new Rect(0,0,board_bmp.getWidth(), board_bmp.getHeight());
            Rect destRect = new Rect((int) start_x, (int) 0, (int)(start_x + preview_width), (int)(0 + preview_height));
                    
            
            // 2-1. make it
            m_paint.setStyle(Paint.Style.FILL);
            
            // A background color of 0 counts as unset, the same as in drawWorkBoard.
            if (MileNoConfig.background_color != 0)
                m_paint.setColor(MileNoConfig.background_color);
            else
                m_paint.setColor(MileNoConfig.PREVIEW_BASE_COLOR);
            
            canvas.drawRect(destRect, m_paint);
            
            // 2-2. draw bmp
            m_paint.setAntiAlias(false);
            m_paint.setFilterBitmap(false);
            
            canvas.drawBitmap(board_bmp, srcRect, destRect, m_paint);
            
            // 2-3. draw bound
            m_paint.setStyle(Paint.Style.STROKE);
            m_paint.setColor(MileNoConfig.PREVIEW_BASE_BOUND_COLOR);
            m_paint.setStrokeWidth(1);
            canvas.drawRect(destRect, m_paint);
        }
        
        //-----------------------------------------------------------------------
        // 1. Color Picker
        //-----------------------------------------------------------------------
        double bearing(double x1, double y1, double x2, double y2)
        {
            // atan2 takes (x1 - x2) as its y argument and (y2 - y1) as its x argument, so 0
            // degrees points to the negative y side of the second point; the result is in
            // -180..180 before conversion.
            double bearing = Math.atan2( ( x1 - x2),( y2 - y1 ) );

            bearing = Math.toDegrees(bearing);

            // convert to compass bearing by tranposing 
            bearing = ( 360 - bearing ) % 360;

            return (bearing);
        }
        
        private void getColorForColorPicker(float tx, float ty)
        {
            // update the hue from the round picker, then pick from the cube picker.
            updateColorForRoundPicker(tx, ty);
            // When the touch is off the cube and the last cube position gives no color either, the
            // plain hue chosen on the ring becomes the selected color.
            if (!updateColorForCubePicker(tx, ty))
                ColorPicker.SetCurrentSelectedColor(ColorPicker.colors[ColorPicker.current_ridx], true);
        }
        
        private boolean updateColorForRoundPicker(float tx, float ty)
        {
            // check if it insides picker round area with touch point
            float distX     = tx - ColorPicker.color_picker_center[0];
            float distY     = ty - ColorPicker.color_picker_center[1];
            float distance  = (float) Math.sqrt(distX * distX + distY * distY);
            
            // The 2 pixel margin widens the accepted ring on both sides, so touches slightly
            // outside the outer edge or slightly inside the inner edge still count as ring hits.
            if (distance - 2 >= ColorPicker.color_picker_main_outer_r ||
                distance + 2 <= ColorPicker.color_picker_main_inner_r)
            {
                // not inside area
                return false;
            }
            
            // get bearing angle
            double angle    = (float) bearing(-tx, ty, -ColorPicker.color_picker_center[0], ColorPicker.color_picker_center[1]);
            
            // angle to color index
            int newRidx     = (int) angle + 270;
            // Folds the index into 0..359 so it can index ColorPicker.colors, which
            // createColorPicker fills for exactly 360 angles; the loop also covers results below
            // zero.
            while (newRidx < 0 || newRidx >= 360)
            {
                if (newRidx < 0)
                    newRidx += 360;
                else 
                    newRidx -= 360;
            }
            
            // check position
            ColorPicker.user_pick_position[0] = (int) tx;
            ColorPicker.user_pick_position[1] = (int) ty;
            
            if (ColorPicker.current_ridx == newRidx)
            {
                // it makes same value. no changes
                return true;
            }
            
            ColorPicker.current_ridx        = newRidx;
            ColorPicker.setCubePickerColor(ColorPicker.colors[ColorPicker.current_ridx]);
            do_update_pick_center_cube = true;
            
            return true;
        }
        
        private boolean updateColorForCubePicker(float tx, float ty)
        {
            // 1. find color 
            // 2. otherwise use the last picked position of the cube
            if (!ColorPicker.getCubePickerColor(tx, ty))
            {
                // Falls back to the last cube position so a hue change on the ring still yields a
                // shaded color at the same cube spot; the -19999 check in drawPickCube suggests a
                // value below that marks "no position yet".
                if (!ColorPicker.getCubePickerColor(ColorPicker.cube_select_picked_position[0], ColorPicker.cube_select_picked_position[1]))
                    return false;
            }
            else 
            {
                // save this position to pick value.
                ColorPicker.cube_select_picked_position[0] = tx;
                ColorPicker.cube_select_picked_position[1] = ty;
            }
            
            ColorPicker.SetCurrentSelectedColor(ColorPicker.cube_get_color, true);
        
            return true;
        }
        
        public void createColorPicker()
        {
            if (picker_bmp != null)
                return ;
            
            float  outer_r      = ColorPicker.color_picker_main_outer_r;
            float  inner_r      = ColorPicker.color_picker_main_inner_r;
            
            // Truncating outer_r to an int for the bitmap size can cut the last pixel column or
            // row when outer_r is fractional.
            int dia = (int)outer_r;
            picker_bmp = Bitmap.createBitmap(dia * 2, dia * 2, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(picker_bmp);
            
            int r = 0,g = 0,b = 0;
            float ratio ; 
            
            m_paint.setStyle(Paint.Style.FILL);
            for (int angle = 0; angle < 360; angle++) {
            	
            	// Each 60 degree sector ramps one channel linearly; e.g. angle 30 gives ratio 0.5,
            	// so r = 127, g = 255, b = 0. The ratio is always below 1, so the clamp on the
            	// next line never fires.
            	ratio = (angle%60)/60.0f;        	
            	if (ratio > 1.0f) ratio = 1.0f;	
            	if ((angle >= 0) && (angle < 60)) {r=(int)(255*(1-ratio));g=255;b=0;}
            	else if ((angle >= 60) && (angle < 120)) { b=(int)(255*ratio);r=0;g=255;}
            	else if ((angle >= 120) && (angle < 180)) {g=(int)(255*(1-ratio));r=0;b=255;}
            	else if ((angle >= 180) && (angle < 240)) {r=(int)(255*ratio);g=0;b=255;}
            	else if ((angle >= 240) && (angle < 300)) {b=(int)(255*(1-ratio));r=255;g=0;}
            	else if ((angle  >= 300) && (angle < 360)) {g=(int)(255*ratio);r=255;b=0;}
            	
            	// This table doubles as the hue lookup for updateColorForRoundPicker, so it has to
            	// be filled before any ring touch is handled.
            	ColorPicker.colors[angle] = Color.argb(255, r, g, b);
            	
            	m_paint.setColor(Color.argb(255, r, g, b));
            	m_paint.setAntiAlias(false);
            	canvas.drawArc(new RectF(0, 0, outer_r * 2, outer_r * 2), angle, 1, true, m_paint);
            	
            }
            
            m_paint.setColor(Color.DKGRAY);
            
            // Fills the inner disc in dark grey over the hue wedges, so only the ring between
            // inner_r and outer_r shows hue.
            canvas                                                 .                                                    drawArc(new RectF(
                    outer_r - inner_r, 
                    outer_r - inner_r, 
                    outer_r + inner_r, 
                    outer_r + inner_r), 0, 360, true, m_paint);
        }
        
        public void destroyColorPicker()
        {
            if (picker_bmp == null)
                return ;
            
            picker_bmp.recycle();
            picker_bmp = null;
        }
        
        private void drawColorPicker(Canvas canvas)
        {
            if (picker_bmp == null)
                return ;
            
            float center_x = ColorPicker.color_picker_center[0];
            float center_y = ColorPicker.color_picker_center[1];
            float outer_r  = ColorPicker.color_picker_main_outer_r;
            float inner_r  = ColorPicker.color_picker_main_inner_r;
            
            m_paint.setStyle(Paint.Style.FILL);
            
            // The cached wheel bitmap is drawn with its top left at center minus outer_r so its
            // center lines up with color_picker_center.
            canvas.drawBitmap(picker_bmp, center_x - outer_r, center_y - outer_r, null);
            
            // current color swatch at the top left corner of the picker
            m_paint.setColor(ColorPicker.GetCurrentSelectedColor());
            // The swatch is a square of side outer_r - inner_r in the corner of the picker bitmap.
            canvas.drawRect(center_x - outer_r, 
                    center_y - outer_r, 
                    center_x - outer_r + outer_r - inner_r, 
                    center_y - outer_r + outer_r - inner_r, 
                    m_paint);
        }
        
        private void drawUserPickPoint(Canvas canvas)
        {
            // Position (0, 0) counts as "no pick yet", so a real touch exactly at the screen
            // origin is not shown.
            if (ColorPicker.user_pick_position[0] == 0 
                && ColorPicker.user_pick_position[1] == 0)
            {
                return ;
            }
            
            m_paint.setColor(Color.WHITE);
            m_paint.setStyle(Paint.Style.STROKE);
            m_paint.setStrokeWidth(3);
            
            float dist_x = ColorPicker.user_pick_position[0] - ColorPicker.color_picker_center[0];
            float dist_y = ColorPicker.user_pick_position[1] - ColorPicker.color_picker_center[1];
            float dist = (float) Math.sqrt(dist_x * dist_x + dist_y * dist_y);
            
            // middle of the ring between inner and outer radius
            float radius = ColorPicker.color_picker_main_inner_r 
                           + (ColorPicker.color_picker_main_outer_r - ColorPicker.color_picker_main_inner_r) * 0.5f;
            // The marker is projected onto the middle of the ring along the touch direction; dist
            // is never 0 for a stored pick because such touches fail the ring test.
            float pos_x = ColorPicker.color_picker_center[0] + dist_x / dist * radius;
            float pos_y = ColorPicker.color_picker_center[1] + dist_y / dist * radius;
                
            canvas.drawCircle(pos_x, pos_y, 0.1f * ColorPicker.color_picker_main_inner_r, m_paint);
        }
        
        public void createPickCube()
        {
            if (cube_bmp != null)
            {
                // imposible. do nothing
                return ;
            }
        
            // create cube_bmp
            cube_bmp = Bitmap.createBitmap((int) ColorPicker.cube_axis_length * 2, (int) ColorPicker.cube_axis_length * 2, Bitmap.Config.ARGB_8888);
            
            updatePickCube();
        }
        
        public void destroyPickCube()
        {
            if (cube_bmp == null)
            {
                // impossible, do nothing
                return ;
            }
            
            cube_bmp.recycle();
            cube_bmp = null;
        }
        
        private boolean updatePickCube()
        {
            if (cube_bmp == null)
                return false;
        
            
            // make color value into bmp.
            int len = (int) ColorPicker.cube_axis_length * 2;
            
            for (int y = 0 ; y < len; y ++)
                for (int x = 0 ; x < len; x ++)
                {
                    // Cube pixels are sampled in screen coordinates around the picker center, so
                    // pixels that getCubePickerColor rejects keep their last value and stay
                    // transparent on first fill.
                    if (ColorPicker.getCubePickerColor(x + ColorPicker.color_picker_center[0] - ColorPicker.cube_axis_length, 
                            y + ColorPicker.color_picker_center[1] - ColorPicker.cube_axis_length))
                        cube_bmp.setPixel(x, y, ColorPicker.cube_get_color);
                }
          return true ;
        }
        
        private void drawPickCube(Canvas canvas)
        {
            if (cube_bmp == null)
            {
                PxUtil.logError ("[IMPOSSIBLE] It's impossible!");
                return ;
            }
            
            // update changed cube.
            if (do_update_pick_center_cube)
            {
                do_update_pick_center_cube = false;
                updatePickCube();
            }
            
            int len = (int) ColorPicker.cube_axis_length;
            
            canvas.drawBitmap(cube_bmp, 
                              ColorPicker.color_picker_center[0] - len, 
                              ColorPicker.color_picker_center[1] - len, 
                              null);
            
            // draw pick position point .
            if (ColorPicker.cube_select_picked_position[0] < -19999)
                return ;
            
            m_paint.setColor(Color.WHITE);
            m_paint.setStyle(Paint.Style.STROKE);
            m_paint.setStrokeWidth(3);
            
            canvas.drawCircle(ColorPicker.cube_select_picked_position[0], 
                    ColorPicker.cube_select_picked_position[1], 
                    0.1f * ColorPicker.color_picker_main_inner_r, m_paint);
        }
        //-----------------------------------------------------------------------------
        
        private int getColorFromBoard(float tx, float ty)
        {
        	int pos_x = 0, pos_y = 0;
        	
            float grid_size = MileNoConfig.getGridSize();
        	
        	// With a near-zero grid size the offset is used directly as a cell position to avoid
        	// dividing by zero.
        	if (grid_size < Float.MIN_NORMAL)
            {
                // impossible to pick at boardd
                PxUtil.logError("grid size is very small value > " + grid_size);
                pos_x = (int) (tx - MileNoConfig.work_board_start_screen[0]);
                pos_y = (int) (ty - MileNoConfig.work_board_start_screen[1]);
            }
            else 
            {
                pos_x = (int) ( (tx - MileNoConfig.work_board_start_screen[0]) / grid_size);
                pos_y = (int) ( (ty - MileNoConfig.work_board_start_screen[1]) / grid_size);
            }
        	
        	
        	
        	int result = 0;
        	if (!MileNoWorkClipboard.work_data.isIndexColor())
        	{
        	    // The returned value is an ARGB color for normal boards but a palette index for
        	    // indexed boards; callers must tell them apart.
        	    result = PxWorkBoard.getLayerPixelByView(pos_x, pos_y);
        	}
        	else 
        	{
        	    result = PxWorkBoard.getLayerPixelByViewByIndex(pos_x, pos_y);
        	}
        	
        	return result;
        }
    }

}
