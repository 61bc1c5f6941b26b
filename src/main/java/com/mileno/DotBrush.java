/*
 * Holds one global brush in static state: a square alpha mask of 1 to 5 cells whose shape depends
 * on the brush type, a color-stamped copy of it, and two scratch grids of the same size. MakeBrush
 * must run first. It clamps type and size, computes the center cell, allocates all four grids and
 * fills the mask. setColorBrush then bakes a color and opacity into the copy. The point accessors
 * read or write single cells and return 0 or do nothing when the grids are null or the index is
 * past the brush size.
 */
package com.mileno;

import com.config.PxUtil;

public class DotBrush {

    public enum TYPE {
        DOT_RECT(0),
        DOT_CIRCLE(1),
        CIRCLE(2),
        UNKNOWN(-1);

        private final int value;
        private TYPE(int value) {this.value = value;}
    }
    
    private static TYPE _cur_brush_type = TYPE.DOT_RECT;
    private static int _cur_brush_size = 1;
    public final static int BRUSH_SIZE_MIN = 1;
    public final static int BRUSH_SIZE_MAX = 5;
    public final static int BRUSH_CIRCLE_SIZE_MIN = 3;
    private static int _brush_cx = 0 , _brush_cy = 0;

    private static int[][] brush = null;
    /**
     * Each cell is an ARGB value whose alpha comes from the mask scaled by the opacity given to
     * setColorBrush.
     */
    private static int[][] color_brush = null;//store every blending copy record
    private static int[][] last_blended_brush = null;//store every blending record
    private static int[][] old_colors = null;//store colors on editing canvas

    public static DotBrush static_this;

    public DotBrush(){PxUtil.log("DotBrush--created!");}

    /**
     * Each call allocates fresh grids, so earlier color, blend and old-color records are
     * discarded.
     */
    public static void MakeBrush(TYPE t, int s) {
        setBrushType_n_Size(t, s);//	Brush size, range 1 ~ 5
        if (_cur_brush_type==TYPE.DOT_RECT) {
            setDotRect();
        }else if (_cur_brush_type==TYPE.DOT_CIRCLE) {
            setDotCircle();
        }else if (_cur_brush_type==TYPE.CIRCLE) {
            setCircle();
        }
    }
    /**
     * The alpha of c is dropped and replaced by mask × o/255 per cell; mask 150 with o 128 gives
     * alpha 75. The grids are null until MakeBrush has run.
     */
    public static void setColorBrush(int o, int c){
        c &= 0x00FFFFFF;
        for(int y=0;y<_cur_brush_size;++y){
            for(int x=0;x<_cur_brush_size;++x){
                int opa = 0;
                if (o<=0) opa = 0;
                else if (o>=255) opa = brush[y][x];
                else opa = (int)(brush[y][x] * (o/255.0f));
                opa = opa<<24;
                opa |= c;
                color_brush[y][x] = opa;
            }
        }
    }
    public static TYPE curBrushType(){
        if (_cur_brush_type==TYPE.UNKNOWN) _cur_brush_type = TYPE.DOT_RECT;
        return _cur_brush_type;
    }
    /**
     * Sizes above 5 become 5; DOT_RECT may go down to 1, but the two circle types are raised to at
     * least 3 because their tables exist only for sizes 3 to 5.
     */
    private static void setBrushType_n_Size(TYPE t, int s) {
        if (t==TYPE.UNKNOWN) _cur_brush_type = TYPE.DOT_RECT;
        else _cur_brush_type = t;

        _cur_brush_size = s;
        if (_cur_brush_size > BRUSH_SIZE_MAX) {
            _cur_brush_size = BRUSH_SIZE_MAX;
        } else if (_cur_brush_type==TYPE.DOT_RECT) {
            if (_cur_brush_size < BRUSH_SIZE_MIN) _cur_brush_size = BRUSH_SIZE_MIN;
        } else if (_cur_brush_size < BRUSH_CIRCLE_SIZE_MIN) {
            _cur_brush_size = BRUSH_CIRCLE_SIZE_MIN;
        }
        // Center cell: size 5 gives 2, size 4 gives 1 (upper-left of the middle 2×2), and size 1
        // gives 0.
        _brush_cx = _brush_cy = _cur_brush_size/2 - 1;
        if (_cur_brush_size % 2 !=0) ++_brush_cx ;
        if (_cur_brush_size % 2 !=0) ++_brush_cy ;
    }
    public static int curBrushSize() {
        return _cur_brush_size;
    }
    public static int centerX() {
        return _brush_cx;
    }
    public static int centerY() {
        return _brush_cy;
    }
    /**
     * Reads the mask, without color; any cell outside the brush square has opacity 0.
     */
    public static int getBrushOpa(int x, int y) {
        if (y<0 || y>=_cur_brush_size || x<0 || x>=_cur_brush_size) return 0;
        return brush[y][x];
    }
    public static int colorBrushPoint(int x, int y){
        if (color_brush!=null && color_brush.length>y && color_brush.length>=0
            && color_brush[0].length>x && color_brush[0].length>=0) return color_brush[y][x];
        return 0;
    }
    public static int lastBlendedPoint(int x, int y){
        if (last_blended_brush!=null && last_blended_brush.length>y && last_blended_brush.length>=0
             && last_blended_brush[0].length>x && last_blended_brush[0].length>=0) return last_blended_brush[y][x];
        return 0;
    }
    public static void setLastBlendedPoint(int x, int y, int v){
        if (last_blended_brush!=null && last_blended_brush.length>y && last_blended_brush.length>=0
             && last_blended_brush[0].length>x && last_blended_brush[0].length>=0) last_blended_brush[y][x] = v;
    }
    public static void setOldColors(int x, int y, int v){
        if (old_colors!=null && old_colors.length>y && old_colors.length>=0
            && old_colors[0].length>x && old_colors[0].length>=0) old_colors[y][x] = v;
    }
    public static int lastOldColors(int x, int y){
        if (old_colors!=null && old_colors.length>y && old_colors.length>=0
             && old_colors[0].length>x && old_colors[0].length>=0) return old_colors[y][x];
        return 0;
    }

    /**
     * Every mask cell is fully opaque; the blend and old-color grids keep Java's default zeros.
     */
    private static void setDotRect() {
        brush = new int[_cur_brush_size][_cur_brush_size];
        color_brush = new int[_cur_brush_size][_cur_brush_size];
        last_blended_brush = new int[_cur_brush_size][_cur_brush_size];
        old_colors = new int[_cur_brush_size][_cur_brush_size];
        for (int y=0;y<_cur_brush_size;++y) {
            for (int x=0;x<_cur_brush_size;++x) {
                brush[y][x] = 255;
                color_brush[y][x] = 0;
            }
        }
    }

    /**
     * Binary masks with zero corners; size 3 forms a plus shape.
     */
    private static int[][] dot_circle_brush_3 = {{0, 255, 0}, {255, 255, 255}, {0, 255, 0}};
    private static int[][] dot_circle_brush_4 = {{0, 255, 255, 0}, {255, 255, 255, 255}, {255, 255, 255, 255},
            {0, 255, 255, 0}};
    private static int[][] dot_circle_brush_5 = {{0, 255, 255, 255, 0}, {255, 255, 255, 255, 255},
            {255, 255, 255, 255, 255}, {255, 255, 255, 255, 255}, {0, 255, 255, 255, 0}};

    /**
     * Size is always 3 to 5 here because the clamp raises circle types to 3, so b is set; cells
     * are copied, so writes to brush leave the tables unchanged.
     */
    private static void setDotCircle() {
        brush = new int[_cur_brush_size][_cur_brush_size];
        color_brush = new int[_cur_brush_size][_cur_brush_size];
        last_blended_brush = new int[_cur_brush_size][_cur_brush_size];
        old_colors = new int[_cur_brush_size][_cur_brush_size];
        int[][] b = null;
        if (_cur_brush_size==3) b = dot_circle_brush_3;
        else if (_cur_brush_size==4) b = dot_circle_brush_4;
        else if (_cur_brush_size==5) b = dot_circle_brush_5;

        for (int i=0;i<b.length;++i) {
            for (int j=0;j<b[0].length;++j) {
                brush[i][j] = b[i][j];
                color_brush[i][j] = 0;
            }
        }
    }

    /**
     * Graded alpha, highest at the center and lowest at the corners, giving a soft edge.
     */
    private static int[][] circle_brush_3 = {{50, 150, 50}, {150, 255, 150}, {50, 150, 50}};
    private static int[][] circle_brush_4 = {{50, 150, 150, 50}, {150, 255, 255, 150}, {150, 255, 255, 150},
            {50, 150, 150, 50}};
    private static int[][] circle_brush_5 = {{0, 160, 180, 160, 0}, {160, 235, 255, 235, 160},
            {180, 255, 255, 255, 180}, {160, 235, 255, 235, 160}, {0, 160, 180, 160, 0}};

    /**
     * Same allocation and copy as setDotCircle, using the graded tables.
     */
    private static void setCircle() {
        brush = new int[_cur_brush_size][_cur_brush_size];
        color_brush = new int[_cur_brush_size][_cur_brush_size];
        last_blended_brush = new int[_cur_brush_size][_cur_brush_size];
        old_colors = new int[_cur_brush_size][_cur_brush_size];
        int[][] b = null;
        if (_cur_brush_size==3) b = circle_brush_3;
        else if (_cur_brush_size==4) b = circle_brush_4;
        else if (_cur_brush_size==5) b = circle_brush_5;

        for (int i=0;i<b.length;++i) {
            for (int j=0;j<b[0].length;++j) {
                brush[i][j] = b[i][j];
                color_brush[i][j] = 0;
            }
        }
    }

}
