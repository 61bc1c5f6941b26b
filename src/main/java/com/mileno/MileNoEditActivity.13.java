package com.mileno;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import com.config.Def;
import com.config.MileNoConfig;
import com.config.PxUtil;
import com.data.EditList;
import com.data.MileNoWorkClipboard;

public class MileNoEditActivity extends Activity {
    private EditList edit_list = null;
    public EditClipBoard edit_clip_board = null;
    public ShapeWork shape_work = null;

protected class workBoard extends View {
    private Paint m_paint = null;
    private Bitmap board_bmp = null;

    public boolean now_finish_flag = false;
    private Bitmap clipbard_rect_bmp = null;

    public void destroyClipbardRectBmp()
    {
        if(clipbard_rect_bmp == null) return;
        clipbard_rect_bmp.recycle();
        clipbard_rect_bmp = null;
    }
    private void drawClipboardTarRect(Canvas canvas)
    {
        // Nothing is drawn until a target exists; both NONE and TAR_NEW_START mean no target
        // rectangle has been set yet.
        if(EditClipBoard.step == EditClipBoard.STEP.NONE) return;
        if(EditClipBoard.step == EditClipBoard.STEP.TAR_NEW_START) return;
        float x1 = MileNoConfig.work_board_start_screen[0];
        float y1 = MileNoConfig.work_board_start_screen[1];
        float x2 = MileNoConfig.work_board_start_screen[0];
        float y2 = MileNoConfig.work_board_start_screen[1];

        float grid_size = MileNoConfig.getGridSize();
        x1 += grid_size*edit_clip_board.tsx;
        y1 += grid_size*edit_clip_board.tsy;
        x2 += grid_size*(edit_clip_board.tex);
        y2 += grid_size*(edit_clip_board.tey);


        // The cached clipboard bitmap is scaled into the target rectangle; the blue outline is
        // drawn even when there is no bitmap.
        if(clipbard_rect_bmp != null && edit_clip_board != null)
        {
            Rect src_bmp_rect = new Rect(0, 0, clipbard_rect_bmp.getWidth(), clipbard_rect_bmp.getHeight());
            Rect dst_bmp_rect = new Rect((int)x1, (int)y1, (int)x2, (int)y2);
            canvas.drawBitmap(clipbard_rect_bmp, src_bmp_rect,dst_bmp_rect, m_paint);
        }
        drawSelectRect(canvas, x1, y1, x2,y2, Color.BLUE, true);
    }

    /**
     * Every touch phase moves the target center to the touched image pixel. Only UP refreshes the
     * position and size text, and redraws happen only when setTarCenterPoint reports a change. The
     * method always consumes the event.
     */
    boolean copyClipboardTarRun(MotionEvent event)
    {
        int mask = event.getAction() & MotionEvent.ACTION_MASK;

        switch(mask)
        {
            case MotionEvent.ACTION_DOWN:
            {

                int index_x = getImagePixelCoordX(event.getX());
                int index_y = getImagePixelCoordY(event.getY());
                if(edit_clip_board.setTarCenterPoint(index_x, index_y))
                {
                    invalidate();
                }
            }
            break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                // getX() with no pointer index reads the first pointer, so a second finger moves
                // the target to the first finger's position.
                int index_x = getImagePixelCoordX(event.getX());
                int index_y = getImagePixelCoordY(event.getY());
                if(edit_clip_board.setTarCenterPoint(index_x, index_y))
                {
                    invalidate();
                }

            }
            break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            {

                int index_x = getImagePixelCoordX(event.getX());
                int index_y = getImagePixelCoordY(event.getY());


                if(edit_clip_board.setTarCenterPoint(index_x, index_y))
                {
                    showSelectTextXY(edit_clip_board.tsx, edit_clip_board.tsy);
                    showSelectTextWH(edit_clip_board.tw, edit_clip_board.th);

                    invalidate();
                }
            }
            break;


            case MotionEvent.ACTION_MOVE: {
                int index_x = getImagePixelCoordX(event.getX());
                int index_y = getImagePixelCoordY(event.getY());
                if(edit_clip_board.setTarCenterPoint(index_x, index_y))
                {
                    invalidate();
                }
            }
            break;
            default:
            break;
        }
        return true;
    }
    @Override
    public void onDraw(Canvas canvas) {
        // After finishing starts, drawing is suppressed entirely.
        if(now_finish_flag) return;

        if(PxWorkBoard.workBoardPtr() == null)
        {
            PxUtil.log("workBoard.onDraw> workboard is null");
            return;
        }
        if(MileNoConfig.editor_mode == Def.EDWIN_MODE.COLOR_PICKER)
        {
            canvas.drawColor(0xFF444444); // ARGB
            drawColorPicker(canvas);
            drawUserPickPoint(canvas);
            drawPickCube(canvas);
        }
        else
        {

            drawWorkBoard(canvas);
            drawWorkBoardGrid(canvas);
            drawWorkBoardMirror(canvas);
            if(MileNoConfig.editor_mode == Def.EDWIN_MODE.WORK || MileNoConfig.editor_mode == Def.EDWIN_MODE.ERASE)
            {
                previewNow(canvas);
            }
            else if(MileNoConfig.editor_mode == Def.EDWIN_MODE.CROP)
            {
                drawCropRect(canvas);
            }
            else if(MileNoConfig.editor_mode == Def.EDWIN_MODE.SET_CLIP_SRC_RECT)
            {
                drawClipboardRect(canvas);
            }
            else if(MileNoConfig.editor_mode == Def.EDWIN_MODE.SET_CLIP_TAR_RECT)
            {
                drawClipboardTarRect(canvas);
            }
            else if(MileNoConfig.editor_mode == Def.EDWIN_MODE.SHAPE)
            {
                if(shape_work.workShape() == ShapeWork.SHAPE.LINE)
                {
                    drawShapeLine(canvas);
                }
                else if(shape_work.workShape() == ShapeWork.SHAPE.RECTANGLE)
                {
                    drawShapeRect(canvas);
                }
                else if(shape_work.workShape() == ShapeWork.SHAPE.CIRCLE)
                {
                    drawShapeCircle(canvas);
                }
                else if(shape_work.workShape() == ShapeWork.SHAPE.TRIANGLE)
                {
                    drawShapeTriangle(canvas);
                }
                else if(shape_work.workShape() == ShapeWork.SHAPE.POLYGON)
                {
                    drawShapePolygon(canvas);
                }

            }
            else if(MileNoConfig.editor_mode == Def.EDWIN_MODE.SHIFT)
            {
                drawShift(canvas);
            }


        }
    }

    /**
     * Maps a screen X coordinate to an image column by removing the board's screen origin and
     * dividing by the grid size. Example: origin 100, grid 8, touch at 125 gives (125-100)/8 =
     * 3.125, truncated to column 3.
     */
    private int getImagePixelCoordX(float x)
    {
        int out;
        float grid_size = MileNoConfig.getGridSize();
        // a grid size of (almost) zero is treated as one screen pixel per image pixel
        if(grid_size < Float.MIN_NORMAL)
        {
            out = (int)(x-MileNoConfig.work_board_start_screen[0]);
        }
        else
        {
            // The int cast truncates toward zero, so a touch up to one grid cell left of the
            // origin still yields column 0 rather than -1; only touches further left give negative
            // columns.
            out = (int)((float)(x-MileNoConfig.work_board_start_screen[0])/grid_size);
        }

        return out;
    }
    private int getImagePixelCoordY(float y)
    {
        int out;
        float grid_size = MileNoConfig.getGridSize();
        if(grid_size < Float.MIN_NORMAL)
        {
            out = (int)(y-MileNoConfig.work_board_start_screen[1]);
        }
        else
        {
            out = (int)((float)(y-MileNoConfig.work_board_start_screen[1])/grid_size);
        }
        return out;
    }

    /**
     * Records the erase in the undo list before changing any pixels. The first touch opens a new
     * edit on the current layer; later touches are appended, and a repeat of the same position is
     * ignored so a stationary finger does not stack entries.
     */
    private void erasePixel(int pos_x, int pos_y)
    {
        if(!edit_list.isEdittingNow())
        {
            edit_list.newBeginErase(PxWorkBoard.GetCurrentLayerIndex(), pos_x, pos_y, 0, MileNoConfig.show_work_horizontal_mirror);
        }
        else
        {
            if(edit_list.isSameWork(pos_x, pos_y, 0)) return;
            edit_list.addErase(pos_x, pos_y, 0, MileNoConfig.show_work_horizontal_mirror);
        }

        // If the brush cannot be applied, nothing is repainted and the mirror half is skipped,
        // although the position has already been recorded above.
        if(!PxWorkBoard.setEraseBrush(pos_x, pos_y)) return;

        for(int y=0; y<DotEraser.GetCurSize();y++)
        {
            for(int x=0; x<DotEraser.GetCurSize();x++)
            {
                int blended = DotEraser.lastBlendedPoint(x, y);
                int old_color = DotEraser.lastOldColors(x,y);
                // Brush cell (x, y) maps to the image so that the brush center lands on pos.
                // Example: size 3, center 1, pos_x 10 gives columns 9, 10 and 11.
                int x_index = pos_x+x-DotEraser.centerX();
                int y_index = pos_y+y-DotEraser.centerY();
                edit_list.add(x_index,y_index, blended, old_color);
            }
        }
        setBoardBmpBrush(pos_x, pos_y, DotEraser.GetCurSize(), DotEraser.centerX(), DotEraser.centerY());

        if(MileNoConfig.show_work_horizontal_mirror)
        {
            int mirror_x = PxWorkBoard.ConvertPixelToMirror(0, pos_x);
            // At the mirror axis the mirrored column equals the original, so a second stroke would
            // repaint the same pixels and duplicate the undo entries.
            if(pos_x != mirror_x)
            {
                if(!PxWorkBoard.setMirrorEraseBrush(mirror_x, pos_y)) return;
                for(int y=0; y<DotEraser.GetCurSize();y++)
                {
                    for(int x=0; x<DotEraser.GetCurSize();x++)
                    {
                        int blended = DotEraser.lastBlendedPoint(x, y);
                        int old_color = DotEraser.lastOldColors(x,y);
                        // The brush is flipped horizontally around the mirrored position: X runs
                        // backwards from mirror_x+centerX, while Y keeps the same direction as the
                        // original stroke.
                        int mirror_x_index = mirror_x-x+DotEraser.centerX();
                        int y_index = pos_y+y-DotEraser.centerY();
                        edit_list.add(mirror_x_index,y_index, blended, old_color);
                    }
                }
                setBoardMirrorBmpBrush(mirror_x, pos_y, DotEraser.GetCurSize(), DotEraser.centerX(), DotEraser.centerY());
            }
        }
    }
    /**
     * This is the same flow as erasePixel, but the value stored in the undo list depends on the
     * image type. Direct-color work stores the current ARGB color, and indexed work stores the
     * palette index, so isSameWork must be compared against the same kind of value.
     */
    private void drawPixel(int pos_x, int pos_y)
    {
        if(!edit_list.isEdittingNow())
        {
            if(!MileNoWorkClipboard.work_data.isIndexColor())
                edit_list.newBegin(PxWorkBoard.GetCurrentLayerIndex(), pos_x, pos_y, MileNoColor.getCurColor(), MileNoConfig.show_work_horizontal_mirror);
            else
            {
                int palette_idx = MileNoColor.getRealIndexOfPalette();
                edit_list.newBegin(PxWorkBoard.GetCurrentLayerIndex(), pos_x, pos_y, palette_idx, MileNoConfig.show_work_horizontal_mirror);
            }
        }
        else
        {
            if(!MileNoWorkClipboard.work_data.isIndexColor())
            {
                if(edit_list.isSameWork(pos_x, pos_y, MileNoColor.getCurColor())) return;
                edit_list.addEdit(pos_x, pos_y, MileNoColor.getCurColor(), MileNoConfig.show_work_horizontal_mirror);
            }
            else
            {
                if(edit_list.isSameWork(pos_x, pos_y, MileNoColor.getRealIndexOfPalette())) return;
                edit_list.addEdit(pos_x, pos_y, MileNoColor.getRealIndexOfPalette(), MileNoConfig.show_work_horizontal_mirror);
            }
        }

        // The brush loop below reads DotBrush's last blended and old colors, so it is valid only
        // after setDotBrush has succeeded for this position.
        if(!PxWorkBoard.setDotBrush(pos_x, pos_y)) return;



        for(int y=0; y<DotBrush.curBrushSize();y++)
        {
            for(int x=0; x<DotBrush.curBrushSize();x++)
            {
                int blended = DotBrush.lastBlendedPoint(x, y);
                int old_color = DotBrush.lastOldColors(x,y);
                int x_index = (int)pos_x+x-DotBrush.centerX();
                int y_index = (int)pos_y+y-DotBrush.centerY();
                edit_list.add(x_index,y_index, blended, old_color);
            }
        }
        setBoardBmpBrush(pos_x, pos_y, DotBrush.curBrushSize(), DotBrush.centerX(), DotBrush.centerY());
        if(MileNoConfig.show_work_horizontal_mirror)
        {
            int mirror_x = PxWorkBoard.ConvertPixelToMirror(0, pos_x);
            if(pos_x != mirror_x)
            {
                if(!PxWorkBoard.setMirrorDotBrush(mirror_x, pos_y)) return;
                for(int y=0; y<DotBrush.curBrushSize();y++)
                {
                    for(int x=0; x<DotBrush.curBrushSize();x++)
                    {
                        int blended = DotBrush.lastBlendedPoint(x, y);
                        int old_color = DotBrush.lastOldColors(x,y);
                        int mirror_x_index = (int)mirror_x-x+DotBrush.centerX();
                        int y_index = (int)pos_y+y-DotBrush.centerY();
                        edit_list.add(mirror_x_index,y_index, blended, old_color);
                    }
                }
                setBoardMirrorBmpBrush(mirror_x, pos_y, DotBrush.curBrushSize(), DotBrush.centerX(), DotBrush.centerY());
            }
        }
    }

    /**
     * Converts a screen touch point to image coordinates in the same way as getImagePixelCoordX/Y,
     * then erases in ERASE mode or draws in every other mode.
     */
    private void setPixel(float pos_x, float pos_y)
    {
        int out_x = 0;
        int out_y = 0;
        float grid_size = MileNoConfig.getGridSize();
        if(grid_size < Float.MIN_NORMAL)
        {
            out_x = (int)(pos_x-MileNoConfig.work_board_start_screen[0]);
            out_y = (int)(pos_y-MileNoConfig.work_board_start_screen[1]);
        }
        else
        {
            out_x = (int)((float)(pos_x-MileNoConfig.work_board_start_screen[0])/grid_size);
            out_y = (int)((float)(pos_y-MileNoConfig.work_board_start_screen[1])/grid_size);
        }

        if(MileNoConfig.editor_mode == Def.EDWIN_MODE.ERASE)
        {
            erasePixel(out_x,out_y);
        }
        else
        {
            drawPixel(out_x,out_y);
        }


    }

    /**
     * Draws or erases every image pixel along the segment from the previous touch position to this
     * one, so a fast drag leaves no gaps. When no segment can be computed, it falls back to a
     * single pixel.
     */
    private void setDragPixel(float pos_x, float pos_y)
    {

        DotLineArray.finishPosition(pos_x, pos_y);
        if(!DotLineArray.calculateNow())
        {
            setPixel(pos_x, pos_y);
            return;
        }
        int i=0;
        // The sentinel start values are never compared on the first point, because the duplicate
        // check below is guarded by i != 0.
        int prev_x = -111110;
        int prev_y = -111110;
        float grid_size = MileNoConfig.getGridSize();
        for(;i<DotLineArray.check_count; i++)
        {
            float fx = DotLineArray.getXIndex(i);
            float fy = DotLineArray.getYIndex(i);
            int x = 0;
            int y = 0;
            if (grid_size < Float.MIN_NORMAL) {
                x = (int) (fx - MileNoConfig.work_board_start_screen[0]);
                y = (int) (fy - MileNoConfig.work_board_start_screen[1]);
            } else {
                x = (int) ((float) (fx - MileNoConfig.work_board_start_screen[0]) / grid_size);
                y = (int) ((float) (fy - MileNoConfig.work_board_start_screen[1]) / grid_size);
            }

            // skip consecutive points that fall on the same image pixel
            if(i != 0 && prev_x == x && prev_y == y) continue;

            if(MileNoConfig.editor_mode == Def.EDWIN_MODE.ERASE)
            {
                erasePixel(x,y);
            }
            else
            {
                drawPixel(x,y);
            }
            prev_x = x;
            prev_y = y;
        }
        // Runs only after the whole segment is processed; the early single-pixel return above does
        // not reach it.
        DotLineArray.finishForNextWork();
    }


    public boolean setBoardBmpPixel(int x, int y, int color)
    {
        if(x < 0 || x >= board_bmp.getWidth()) return false;
        if(y < 0 || y >= board_bmp.getHeight()) return false;
        board_bmp.setPixel(x,y,color);
        return true;
    }

    /**
     * Refreshes only the brush footprint in the on-screen bitmap from the layer data instead of
     * redrawing the whole board. Cells outside the bitmap are skipped, so brushes at the edges are
     * clipped.
     */
    public void setBoardBmpBrush(int start_x, int start_y, int brush_size, int center_x, int center_y)
    {
        for(int y=0; y<brush_size; y++)
        {
            for(int x=0; x<brush_size; x++)
            {
                int x_index = start_x+x-center_x;
                int y_index = start_y+y-center_y;
                if(x_index < 0 || x_index >= board_bmp.getWidth()) continue;
                if(y_index < 0 || y_index >= board_bmp.getHeight()) continue;
                if(!MileNoWorkClipboard.work_data.isIndexColor())
                {
                    int c = PxWorkBoard.getLayerPixelByView(x_index, y_index);
                    board_bmp.setPixel(x_index, y_index, c);
                }
                else
                {
                    int index = PxWorkBoard.getLayerPixelByViewByIndex(x_index, y_index);
                    int c = 0;
                    // A negative palette index leaves the pixel fully transparent (color 0).
                    if(index >= 0) c = MileNoWorkClipboard.work_data.palette.getColor(index);
                    board_bmp.setPixel(x_index, y_index, c);
                }
            }
        }
    }
    public void setBoardMirrorBmpBrush(int mirror_start_x, int start_y, int brush_size, int center_x, int center_y)
    {
        for(int y=0; y<brush_size; y++)
        {
            for(int x=0; x<brush_size; x++)
            {
                // This mirrors the X offsets used in erasePixel and drawPixel, so the refreshed
                // area matches the pixels that were changed.
                int x_index = mirror_start_x-x+center_x;
                int y_index = start_y+y-center_y;
                if(x_index < 0 || x_index >= board_bmp.getWidth()) continue;
                if(y_index < 0 || y_index >= board_bmp.getHeight()) continue;
                if(!MileNoWorkClipboard.work_data.isIndexColor())
                {
                    int c = PxWorkBoard.getLayerPixelByView(x_index, y_index);
                    board_bmp.setPixel(x_index, y_index, c);
                }
                else
                {
                    int index = PxWorkBoard.getLayerPixelByViewByIndex(x_index, y_index);
                    int c = 0;
                    if(index >= 0) c = MileNoWorkClipboard.work_data.palette.getColor(index);
                    board_bmp.setPixel(x_index, y_index, c);
                }
            }
        }
    }


    private void drawWorkBoardMirror(Canvas canvas)
    {
        if(!MileNoConfig.show_work_horizontal_mirror) return;
        // The mirror line is not drawn when the board is shown less than 10 screen pixels tall.
        if(MileNoConfig.getWorkBoardSize(1) < 10.f) return;
        float start_x = 0;
        float start_y = 0;
        float end_x = 0;
        float end_y = 0;


        // The axis sits at half the board width in image pixels, scaled to screen. Example: board
        // 32 wide, grid 8, origin 40 gives 40+16*8 = 168.
        start_x = MileNoConfig.work_board_start_screen[0]+(float)PxWorkBoard.getBoardSize(0) * 0.5f * MileNoConfig.getGridSize();
        start_y = MileNoConfig.work_board_start_screen[1];
        // The line overhangs the board by 7 pixels at the top and 7 at the bottom (14 in total).
        start_y -= 7;

        end_x = start_x;
        end_y = start_y + 14 + MileNoConfig.getWorkBoardSize(1);

        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setColor(MileNoConfig.work_board_mirror_out_color);
        // A wider stroke in the outer color is drawn first, then the narrower inner one on top,
        // which leaves a 1-pixel outline on each side.
        m_paint.setStrokeWidth(MileNoConfig.work_borad_mirror_stroke_width+2);
        canvas.drawLine(start_x, start_y, end_x, end_y, m_paint);
        m_paint.setColor(MileNoConfig.work_board_mirror_in_color);
        m_paint.setStrokeWidth(MileNoConfig.work_borad_mirror_stroke_width);
        canvas.drawLine(start_x, start_y, end_x, end_y, m_paint);
    }
    private void drawWorkBoardGrid(Canvas canvas)
    {
        if(!MileNoConfig.show_work_board_grid) return;
        // Uses ChangeEnoughGridSize rather than getGridSize to get the spacing for the lines.
        float grid_size = MileNoConfig.ChangeEnoughGridSize();
        if(grid_size < Float.MIN_NORMAL)
        {
            PxUtil.log("grid size is very small value > " + grid_size);
            return;
        }


        float start_x = 0;
        float start_y = 0;
        float end_x = 0;
        float end_y = 0;

        // clip the grid to the visible screen area
        start_x = MileNoConfig.work_board_start_screen[0];
        end_x = start_x + MileNoConfig.getWorkBoardSize(0);

        if(start_x < 0) start_x = 0;
        if(end_x > MileNoConfig.screen_size[0]) end_x = MileNoConfig.screen_size[0];

        start_y = MileNoConfig.work_board_start_screen[1];
        end_y = start_y + MileNoConfig.getWorkBoardSize(1);


        if(start_y < 0) start_y = 0.f;
        if(end_y > MileNoConfig.screen_size[1]) end_y = MileNoConfig.screen_size[1];


        // Indices come from the clipped bounds, so only lines inside the visible range are added
        // to the path. The loops include the end index, so the closing border line is drawn too.
        int start_x_index = (int)((float)(start_x-MileNoConfig.work_board_start_screen[0]) / grid_size);
        int start_y_index = (int)((float)(start_y-MileNoConfig.work_board_start_screen[1]) / grid_size);
        int end_x_index = (int)((float)(end_x-MileNoConfig.work_board_start_screen[0]) / grid_size);
        int end_y_index = (int)((float)(end_y-MileNoConfig.work_board_start_screen[1]) / grid_size);


        Path colorPath = new Path();

        for(int inx=start_x_index; inx <= end_x_index;inx++)
        {
            float screen_x = (float)(inx) * grid_size + MileNoConfig.work_board_start_screen[0];
            colorPath.moveTo(screen_x, start_y);
            colorPath.lineTo(screen_x, end_y);
        }
        for(int inx=start_y_index; inx <= end_y_index;inx++)
        {
            float screen_y = (float)(inx) * grid_size + MileNoConfig.work_board_start_screen[1];
            colorPath.moveTo(start_x, screen_y);
            colorPath.lineTo(end_x, screen_y);
        }


        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setColor(MileNoConfig.work_board_grid_color);
        m_paint.setStrokeWidth(1);
        canvas.drawPath(colorPath,m_paint);
        // The path is rebuilt on every draw, and reset frees its segments immediately.
        colorPath.reset();

    }



}

}
