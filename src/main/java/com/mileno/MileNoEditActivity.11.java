package com.mileno;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import com.config.MileNoConfig;

public class MileNoEditActivity extends Activity {

    public ShapeWork shape_work = null;

    private EditText shape_round_size_edit = null;
    private boolean  is_shape_fill = false;

    /**
     * Draws the live preview of a shape. The shape is rasterised into a bitmap with one pixel per
     * board cell, that bitmap is scaled onto the screen, and inverted-colour guides and handle
     * dots are drawn on top. All draw methods share m_paint, so each one sets every paint property
     * it needs.
     */
    protected class workBoard extends View {
        private Paint  m_paint = null;

        private Bitmap shape_bmp = null;
        private Canvas shape_canvas = null;

        private void drawShapeLine(Canvas canvas) {

            // With no step in progress there are no valid points to draw, so nothing is drawn.
            if (shape_work.step() == ShapeWork.WORK_STEP.NONE) {
                return;
            }

            float grid = MileNoConfig.getGridSize();

            m_paint.setStyle(Style.STROKE);
            m_paint.setColor(MileNoColor.getCurColor());
            m_paint.setStrokeWidth(1.0f);
            m_paint.setAntiAlias(false);
            m_paint.setFilterBitmap(false);

            // The shape bitmap is created on first use at the board size and then reused. It is
            // cleared before every draw so the previous preview does not remain.
            if (shape_bmp == null) {
                shape_bmp = Bitmap.createBitmap(PxWorkBoard.getBoardSize(0), PxWorkBoard.getBoardSize(1), Bitmap.Config.ARGB_8888);
                shape_canvas = new Canvas(shape_bmp);
            }

            shape_bmp.eraseColor(0);
            shape_canvas.drawLine(shape_work.ret_point[0].x, shape_work.ret_point[0].y,
                    shape_work.ret_point[1].x, shape_work.ret_point[1].y, m_paint);

            // The end cell is set by hand so the last point of the line is always painted.
            // setPixel throws for coordinates outside the bitmap, so it runs only when the end
            // point is on the board.
            if (shape_work.ret_point[1].x >= 0 && shape_work.ret_point[1].x < shape_bmp.getWidth() &&
                    shape_work.ret_point[1].y >= 0 && shape_work.ret_point[1].y < shape_bmp.getHeight()) {
                shape_bmp.setPixel(shape_work.ret_point[1].x, shape_work.ret_point[1].y, MileNoColor.getCurColor());
            }

            float destLeft = MileNoConfig.work_board_start_screen[0];
            float destTop = MileNoConfig.work_board_start_screen[1];
            float destRight = destLeft + MileNoConfig.getGridSize() * PxWorkBoard.getBoardSize(0);
            float destBottom = destTop + MileNoConfig.getGridSize() * PxWorkBoard.getBoardSize(1);
            Rect src_rect = new Rect(0, 0, shape_bmp.getWidth(), shape_bmp.getHeight());
            // The destination rectangle is the whole board scaled by the grid size. Its edges are
            // truncated to whole pixels, and with bitmap filtering off each cell stays a
            // hard-edged square.
            Rect dest_rect = new Rect((int)destLeft, (int)destTop, (int)destRight, (int)destBottom);
            canvas.drawBitmap(shape_bmp, src_rect, dest_rect, m_paint);

            // Each RGB channel becomes 255 minus its value and alpha is kept, so the guide line
            // shows in the inverse of the current colour and stays visible over a stroke of that
            // same colour.
            ColorMatrix inver_matrix = new ColorMatrix(new float[] { -1, 0, 0, 0, 255,
                    0, -1, 0, 0, 255,
                    0, 0, -1, 0, 255,
                    0, 0, 0, 1, 0 });
            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(inver_matrix);
            m_paint.setColorFilter(colorFilter);

            float left = MileNoConfig.work_board_start_screen[0];
            float top = MileNoConfig.work_board_start_screen[1];

            float right = MileNoConfig.work_board_start_screen[0];
            float bottom = MileNoConfig.work_board_start_screen[1];

            left   += shape_work.ret_point[0].x * grid;
            top    += shape_work.ret_point[0].y * grid;
            right  += shape_work.ret_point[1].x * grid;
            bottom += shape_work.ret_point[1].y * grid;

            // Half a grid step moves each point from the cell's top-left corner to its centre. For
            // example, with grid 20, a start at (100, 50) and cell (3, 2), the point lands at (100
            // + 60 + 10, 50 + 40 + 10) = (170, 100).
            float off = grid * 0.5f;

            left += off;
            top  += off;
            right += off;
            bottom += off;

            Path path = new Path();
            path.moveTo(left, top);
            path.lineTo(right, bottom);
            canvas.drawPath(path, m_paint);
            path.reset();

            // A white dot 1.5 times the handle radius is drawn first so that each inverted handle
            // dot has a light ring around it. The filter is off for the white pass so the white is
            // not inverted to black.
            m_paint.setStrokeWidth(10.0f);
            m_paint.setColorFilter(null);
            m_paint.setStyle(Style.FILL);
            m_paint.setColor(0xffffffff);
            float d = ShapeWork.lattice_point_r * 1.5f;
            canvas.drawCircle(left, top, d, m_paint);
            canvas.drawCircle(right, bottom, d, m_paint);
            m_paint.setColor(MileNoColor.getCurColor());
            m_paint.setColorFilter(colorFilter);
            canvas.drawCircle(left, top, ShapeWork.lattice_point_r, m_paint);
            canvas.drawCircle(right, bottom, ShapeWork.lattice_point_r, m_paint);

            // Clear the filter so the next user of the shared paint does not draw inverted.
            m_paint.setColorFilter(null);
        }

        /**
         * Previews a rectangle spanning ret_point[0] to ret_point[3], either filled or outlined
         * according to is_shape_fill. Corners 0 and 3 are used as opposite corners of the shape.
         */
        private void drawShapeRect(Canvas canvas) {
            if (shape_work.step() == ShapeWork.WORK_STEP.NONE) {
                return;
            }

            float grid = MileNoConfig.getGridSize();

            float left = shape_work.ret_point[0].x;
            float top = shape_work.ret_point[0].y;
            float right = shape_work.ret_point[3].x;
            float bottom = shape_work.ret_point[3].y;

            if (is_shape_fill) {
                m_paint.setStyle(Style.FILL);
                m_paint.setColor(MileNoColor.getCurColor());
                // A fill covers up to, but not including, the right and bottom edges. Adding 1
                // makes the filled area include the last cell. For example, corners 2 and 5 give
                // cells 2 through 5 filled.
                right += 1;
                bottom += 1;
            }
            else {
                m_paint.setStyle(Style.STROKE);
                m_paint.setColor(MileNoColor.getCurColor());
                m_paint.setStrokeWidth(1.0f);
            }

            m_paint.setAntiAlias(false);
            m_paint.setFilterBitmap(false);

            if (shape_bmp == null) {
                shape_bmp = Bitmap.createBitmap(PxWorkBoard.getBoardSize(0), PxWorkBoard.getBoardSize(1), Bitmap.Config.ARGB_8888);
                shape_canvas = new Canvas(shape_bmp);
            }

            shape_bmp.eraseColor(0);

            int round_size = 0;
            // The float drawRoundRect overload only exists from API 21 on, so older devices get -1
            // and fall through to drawRect. An empty field leaves 0, which also draws a plain
            // rectangle.
            if(Build.VERSION.SDK_INT>=21) {
                String round_size_str = shape_round_size_edit.getText().toString();
                if (round_size_str != null && round_size_str.length() > 0) {
                    // Throws NumberFormatException if the field holds text that is not an integer.
                    round_size = Integer.parseInt(round_size_str);
                }
            }
            else {
                round_size = -1;
            }

            if(Build.VERSION.SDK_INT>=21 && round_size > 0) {
                // The same round_size is used for both corner radii, measured in board cells
                // because this canvas is at board resolution.
                shape_canvas.drawRoundRect(left, top, right, bottom, (float) round_size, (float) round_size, m_paint);
            }
            else {
                shape_canvas.drawRect(left, top, right, bottom, m_paint);
            }

            // Draw stroke for selection
            m_paint.setStyle(Style.STROKE);
            m_paint.setColor(MileNoColor.getCurColor());
            m_paint.setStrokeWidth(1.0f);

            float destLeft = MileNoConfig.work_board_start_screen[0];
            float destTop = MileNoConfig.work_board_start_screen[1];
            float destRight = destLeft + MileNoConfig.getGridSize() * PxWorkBoard.getBoardSize(0);
            float destBottom = destTop + MileNoConfig.getGridSize() * PxWorkBoard.getBoardSize(1);
            Rect src_rect = new Rect(0, 0, shape_bmp.getWidth(), shape_bmp.getHeight());
            Rect dest_rect = new Rect((int)destLeft, (int)destTop, (int)destRight, (int)destBottom);
            canvas.drawBitmap(shape_bmp, src_rect, dest_rect, m_paint);

            ColorMatrix inver_matrix = new ColorMatrix(new float[] { -1, 0, 0, 0, 255,
                    0, -1, 0, 0, 255,
                    0, 0, -1, 0, 255,
                    0, 0, 0, 1, 0 });
            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(inver_matrix);
            m_paint.setColorFilter(colorFilter);

            float off = grid * 0.5f;
            float[] work_area_left = new float[] {
                    MileNoConfig.work_board_start_screen[0],
                    MileNoConfig.work_board_start_screen[0],
                    MileNoConfig.work_board_start_screen[0],
                    MileNoConfig.work_board_start_screen[0]
            };

            float[] work_area_top = new float[] {
                    MileNoConfig.work_board_start_screen[1],
                    MileNoConfig.work_board_start_screen[1],
                    MileNoConfig.work_board_start_screen[1],
                    MileNoConfig.work_board_start_screen[1]
            };

            for(int i = 0 ; i < 4; i++) {
                work_area_left[i] += off;
                work_area_top[i] += off;

                work_area_left[i] += shape_work.ret_point[i].x * grid;
                work_area_top[i] += shape_work.ret_point[i].y * grid;
            }

            // Outline through the corner points 0, 1, 3, 2
            Path lpath = new Path();
            lpath.moveTo(work_area_left[0], work_area_top[0]);
            lpath.lineTo(work_area_left[1], work_area_top[1]);
            lpath.lineTo(work_area_left[3], work_area_top[3]);
            lpath.lineTo(work_area_left[2], work_area_top[2]);
            lpath.lineTo(work_area_left[0], work_area_top[0]);
            canvas.drawPath(lpath, m_paint);
            lpath.reset();

            m_paint.setStyle(Style.FILL);
            m_paint.setColorFilter(null);
            m_paint.setColor(0xffffffff);
            float d = ShapeWork.lattice_point_r * 1.5f;
            m_paint.setStrokeWidth(10.0f);

            for(int i = 0 ; i < 4; i++) {
                canvas.drawCircle(work_area_left[i], work_area_top[i], d, m_paint);
            }

            m_paint.setColor(MileNoColor.getCurColor());
            m_paint.setColorFilter(colorFilter);

            for(int i = 0 ; i < 4; i++) {
                canvas.drawCircle(work_area_left[i], work_area_top[i], ShapeWork.lattice_point_r, m_paint);
            }

            // Reset the shared paint's filter before returning.
            m_paint.setColorFilter(null);
        }

        /**
         * Previews an ellipse inside the box from ret_point[0] to ret_point[3]. The guide outline
         * and handles are drawn the same way as for the rectangle.
         */
        private void drawShapeCircle(Canvas canvas) {
            if (shape_work.step() == ShapeWork.WORK_STEP.NONE) {
                return;
            }

            float grid = MileNoConfig.getGridSize();

            if (is_shape_fill) {
                m_paint.setStyle(Style.FILL);
                m_paint.setColor(MileNoColor.getCurColor());
            }
            else {
                m_paint.setStyle(Style.STROKE);
                m_paint.setColor(MileNoColor.getCurColor());
                m_paint.setStrokeWidth(1.0f);
            }

            m_paint.setAntiAlias(false);
            m_paint.setFilterBitmap(false);

            if (shape_bmp == null) {
                shape_bmp = Bitmap.createBitmap(PxWorkBoard.getBoardSize(0), PxWorkBoard.getBoardSize(1), Bitmap.Config.ARGB_8888);
                shape_canvas = new Canvas(shape_bmp);
            }

            shape_bmp.eraseColor(0);
            // The float drawOval overload needs API 21. Older devices get a circle whose radius
            // comes from the width alone, so a non-square selection is drawn as a circle there.
            if(Build.VERSION.SDK_INT>=21) {
                shape_canvas.drawOval(shape_work.ret_point[0].x,
                        shape_work.ret_point[0].y,
                        shape_work.ret_point[3].x,
                        shape_work.ret_point[3].y, m_paint);
            }
            else {

                float cr = shape_work.rectWith() * 0.5f + 1;
                shape_work.rectHeight();
                float x = shape_work.centerOfCircleX();
                float y = shape_work.centerOfCircleY();
                shape_canvas.drawCircle(x, y, cr, m_paint);
            }

            // Draw stroke for selection
            m_paint.setStyle(Style.STROKE);
            m_paint.setColor(MileNoColor.getCurColor());
            m_paint.setStrokeWidth(1.0f);

            float destLeft = MileNoConfig.work_board_start_screen[0];
            float destTop = MileNoConfig.work_board_start_screen[1];
            float destRight = destLeft + MileNoConfig.getGridSize() * PxWorkBoard.getBoardSize(0);
            float destBottom = destTop + MileNoConfig.getGridSize() * PxWorkBoard.getBoardSize(1);
            Rect src_rect = new Rect(0, 0, shape_bmp.getWidth(), shape_bmp.getHeight());
            Rect dest_rect = new Rect((int)destLeft, (int)destTop, (int)destRight, (int)destBottom);
            canvas.drawBitmap(shape_bmp, src_rect, dest_rect, m_paint);

            ColorMatrix inver_matrix = new ColorMatrix(new float[] { -1, 0, 0, 0, 255,
                    0, -1, 0, 0, 255,
                    0, 0, -1, 0, 255,
                    0, 0, 0, 1, 0 });
            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(inver_matrix);
            m_paint.setColorFilter(colorFilter);

            float off = grid * 0.5f;
            float[] work_area_left = new float[] {
                    MileNoConfig.work_board_start_screen[0],
                    MileNoConfig.work_board_start_screen[0],
                    MileNoConfig.work_board_start_screen[0],
                    MileNoConfig.work_board_start_screen[0]
            };

            float[] work_area_top = new float[] {
                    MileNoConfig.work_board_start_screen[1],
                    MileNoConfig.work_board_start_screen[1],
                    MileNoConfig.work_board_start_screen[1],
                    MileNoConfig.work_board_start_screen[1]
            };

            for(int i = 0 ; i < 4; i++) {
                work_area_left[i] += off;
                work_area_top[i] += off;

                work_area_left[i] += shape_work.ret_point[i].x * grid;
                work_area_top[i] += shape_work.ret_point[i].y * grid;
            }

            Path lpath = new Path();
            lpath.moveTo(work_area_left[0], work_area_top[0]);
            lpath.lineTo(work_area_left[1], work_area_top[1]);
            lpath.lineTo(work_area_left[3], work_area_top[3]);
            lpath.lineTo(work_area_left[2], work_area_top[2]);
            lpath.lineTo(work_area_left[0], work_area_top[0]);
            canvas.drawPath(lpath, m_paint);
            lpath.reset();

            m_paint.setStyle(Style.FILL);
            m_paint.setColorFilter(null);
            m_paint.setColor(0xffffffff);
            m_paint.setStrokeWidth(10.0f);

            float d = ShapeWork.lattice_point_r * 1.5f;
            for(int i = 0 ; i < 4; i++) {
                canvas.drawCircle(work_area_left[i], work_area_top[i], d, m_paint);
            }

            m_paint.setColor(MileNoColor.getCurColor());
            m_paint.setColorFilter(colorFilter);

            for(int i = 0 ; i < 4; i++) {
                canvas.drawCircle(work_area_left[i], work_area_top[i], ShapeWork.lattice_point_r, m_paint);
            }

            // Reset the shared paint's filter before returning.
            m_paint.setColorFilter(null);
        }

    }
}
