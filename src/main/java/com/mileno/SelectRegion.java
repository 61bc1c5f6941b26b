/*
 * Tracks a rectangular selection dragged between a begin point and an end point, with an optional
 * clamp to fixed bounds. SetTypeUnlimit or SetTypeLimit resets the state. The caller then calls
 * setBeginPoint, setDragPoint and setEndPoint in that order, and step records which of these ran
 * last. w and h are only computed in setEndPoint, so IsEnableRegion reflects the last completed
 * selection.
 */
package com.mileno;

import com.config.PxUtil;

public class SelectRegion {

    public SelectRegion()
    {
        PxUtil.log("SelectRegion--created!");
    }

    public enum STEP {
        NONE,
        NEW_START,
        BEGIN_POINT,
        DRAG_POINT,
        END_POINT,
    };

    public STEP step = STEP.NONE;

    public int w = 0;
    public int h = 0;

    public int sx = 0;
    public int sy = 0;
    public int ex = 0;
    public int ey = 0;

    enum TYPE {
        UNLIMIT,
        LIMIT,
    };
    TYPE type = TYPE.UNLIMIT;
    public void SetTypeUnlimit()
    {
        type = TYPE.UNLIMIT;
        step = STEP.NEW_START;

        w = h = 0;
        sx = sy = 0;
        ex = ey = 0;

    }
    public void SetTypeLimit(int min_x, int min_y, int max_x, int max_y)
    {
        type = TYPE.LIMIT;
        step = STEP.NEW_START;

        this.min_x = min_x;
        this.min_y = min_y;
        this.max_x = max_x;
        this.max_y = max_y;

        w = h = 0;
        // In limit mode the corners start at the minimum corner rather than at 0,0.
        this.sx = this.ex = this.min_x;
        this.sy = this.ey = this.min_y;

    }

    public int min_x;
    public int min_y;
    public int max_x;
    public int max_y;

    public boolean setBeginPoint(int x, int y)
    {
        step = STEP.BEGIN_POINT;
        sx = x;
        sy = y;
        controlLimitMin();

        ex = sx;
        ey = sy;
        return true;
    }

    public boolean setDragPoint(int x, int y)
    {
        step = STEP.DRAG_POINT;
        // Returns false when the point has not moved since the last call. Drag points are stored
        // without clamping.
        if((ex == x) && (ey == y)) return false;

        ex = x;
        ey = y;
        return true;
    }

    public boolean setEndPoint(int x, int y)
    {
        ex = x;
        ey = y;

        // The corners are swapped so that sx <= ex and sy <= ey. For example, a begin point of
        // (50,10) and an end point of (20,40) become sx=20, ex=50, sy=10, ey=40, which gives w=30
        // and h=30.
        if(sx > ex) {
            int t = sx; sx = ex; ex = t;
        }
        if(sy > ey) {
            int t = sy; sy = ey; ey = t;
        }

        // Clamping runs after the swap, so it acts on the normalized corners. With bounds 0..100
        // and corners 20..130, ex becomes 100 and w becomes 80.
        controlLimitMin();
        controlLimitMax();

        w = ex - sx;
        h = ey - sy;

        step = STEP.END_POINT;

        return true;
    }

    private void controlLimitMax() {
        if(type != TYPE.LIMIT) return;

        if(ex > max_x) ex = max_x;
        if(ey > max_y) ey = max_y;
    }
    private void controlLimitMin() {
        if(type != TYPE.LIMIT) return;

        // Only the start corner is clamped to both ends of the range. controlLimitMax only lowers
        // the end corner.
        if(sx < min_x) sx = min_x;
        else if(sx > max_x) sx = max_x;
        if(sy < min_y) sy = min_y;
        else if(sy > max_y) sy = max_y;
    }

    public boolean IsEnableRegion() {
        if((w > 0) && (h > 0)) return true;
        return false;
    }
    /**
     * Uses >=, so with minimums of 0 an empty selection still counts as enabled. This differs from
     * the no-argument overload, which requires positive sizes.
     */
    public boolean IsEnableRegion(int min_w, int min_h) {
        if((w >= min_w) && (h >= min_h)) return true;
        return false;
    }

}
