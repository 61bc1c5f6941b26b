/*
 * Tracks the points of one shape being drawn by touch on a grid board: a line, triangle,
 * rectangle, circle or free polygon. All shapes share a fixed pool of twenty points, each stored
 * as a grid cell plus the pixel center of that cell. setTo picks the shape and clears the pool,
 * and touch events then arrive through setWork, dragWork and popWork, which route to a per-shape
 * work method. The first event after a reset seeds every point the shape needs at the touched
 * cell, selects one point to follow the finger, and moves the step from NONE to ADJUST. Later
 * events pick the nearest point within the static selection radius, move it and re-align its
 * neighbours, and a pop event releases the selection.
 */
package com.mileno;

import com.config.MileNoConfig;

public class ShapeWork {

    /**
     * Indices into _work_center for its x and y values.
     */
    public final int X = 0;
    public final int Y = 1;
    /**
     * Slots of the four corners in the pool for rectangles and circles. They also serve as switch
     * case labels, which works because they are final fields with constant initializers.
     */
    public final int RECT_LT = 0;
    public final int RECT_RT = 1;
    public final int RECT_LB = 2;
    public final int RECT_RB = 3;

    /**
     * Filled on a shape's first event with references to the same ShapePoint objects as the pool,
     * so later moves show through it. Its length is the shape's point count, or the whole pool for
     * polygons.
     */
    public ShapePoint[] ret_point;

    public static final float LATTICE_POINT_R = 10f;
    public static final float MIN_SELECT_R = 60f;
    /**
     * Pixel radius within which a touch picks an existing point. It is static, so all instances
     * share one value, and setSecR keeps it at no less than MIN_SELECT_R.
     */
    private static float _select_r = MIN_SELECT_R;
    /**
     * Static grid-point radius, capped at 40 by setLatticePointR.
     */
    public static float lattice_point_r;
    /**
     * Fixed pool of twenty points, each knowing its own slot. A shape uses a leading run of it,
     * and is_worked marks which entries hold a point.
     */
    private ShapePoint[] _shape_points = null;
    /**
     * Count of points placed so far, which is also the slot addPoint fills next. The work methods
     * set it directly when they seed a shape.
     */
    private int _add_point_idx = 0;
    private SHAPE _cur_shape = SHAPE.POLYGON;
    /**
     * Sticky finish flag: once checkPointFinish or addPoint sets it, only resetAll clears it.
     */
    private boolean _potint_finish = false;
    /**
     * The point that touches currently move. It is null between gestures, and then the next touch
     * searches for one.
     */
    private ShapePoint _selected_point = null;
    private WORK_STEP _step = WORK_STEP.NONE;
    /**
     * Square mode survives resetAll and setTo. It forces equal width and height for rectangles and
     * circles, and an equilateral shape for triangles.
     */
    private boolean _is_square = false;
    /**
     * True from a shape's first event until the next pop. While it is set, triangle moves are
     * forced equilateral even without square mode.
     */
    private boolean _is_create_drag = false;

    /**
     * Center in grid cells. It is set directly on the first triangle or polygon event and
     * recomputed as the average of the placed points before later moves.
     */
    private int[] _work_center = {0, 0};
    /**
     * Set for every shape except the polygon as soon as it is seeded. A polygon becomes closed
     * when its first point is picked again or the pool fills, and after that no vertices are
     * added.
     */
    private boolean _is_closed_polygon = false;

    public int curAddedPoint() {
        return _add_point_idx;
    }

    public SHAPE workShape() {
        return _cur_shape;
    }

    public boolean isFinishPoint() {
        return _potint_finish;
    }

    /**
     * Always twenty, the pool size, not the number of points in use.
     */
    public int totalShapePoint() {
        return _shape_points.length;
    }

    public WORK_STEP step() {
        return _step;
    }

    public boolean isSquare() {
        return _is_square;
    }

    public boolean isClosePolygon() {
        return _is_closed_polygon;
    }

    /**
     * Midpoint of the left-top and right-top columns in cells, truncated by integer division: LT.x
     * 2 and RT.x 7 give 4.
     */
    public int centerOfCircleX() {
        return (_shape_points[RECT_LT].x + _shape_points[RECT_RT].x) / 2;
    }

    /**
     * Midpoint of the left-top and left-bottom rows, truncated the same way.
     */
    public int centerOfCircleY() {
        return (_shape_points[RECT_LT].y + _shape_points[RECT_LB].y) / 2;
    }

    /**
     * Width in cells as an absolute difference, so it is positive whichever corner lies further
     * right.
     */
    public int rectWith() {
        return Math.abs(_shape_points[RECT_LT].x - _shape_points[RECT_RT].x);
    }

    public int rectHeight() {
        return Math.abs(_shape_points[RECT_LT].y - _shape_points[RECT_LB].y);
    }

    /**
     * 초기화
     */
    public ShapeWork() {
        // Points are created once here and reused. Each idx equals its slot, which the drag code
        // relies on to find the corners it must align.
        _shape_points = new ShapePoint[20];
        for (int i = 0; i < _shape_points.length; i++) {
            _shape_points[i] = new ShapePoint(i);
        }
        // resetAll needs the points to exist, so it runs only after the pool is filled.
        resetAll();
    }

    /**
     * 모든걸 초기화
     */
    public void resetAll() {
        // Shape type, square mode and work center are not touched here, so they carry across a
        // reset.
        _add_point_idx = 0;
        _potint_finish = false;
        _selected_point = null;
        // Back to NONE, so the next touch event seeds a fresh shape.
        _step = WORK_STEP.NONE;
        _is_create_drag = false;
        _is_closed_polygon = false;
        // Only is_worked is cleared. Old coordinates stay in the points, but every check that
        // reads is_worked treats them as empty.
        for (int i = 0; i < _shape_points.length; i++) {
            _shape_points[i].reset();
        }
    }


    /**
     * 선택 반지름 설정
     */
    public static void setSelecR(float r) {
        // Values under MIN_SELECT_R are raised to it: 40 becomes 60, and 75 stays 75.
        _select_r = r;
        if (_select_r < MIN_SELECT_R) {
            _select_r = MIN_SELECT_R;
        }
    }

    /**
     * 그리드 점 반지름 설정
     */
    public static void setLatticePointR(float r) {
        // Values above 40 are lowered to 40; there is no lower bound.
        lattice_point_r = r;
        if (lattice_point_r > 40f) {
            lattice_point_r = 40f;
        }
    }

    /**
     * 완성된 형태인지 검사
     */
    public boolean isPerfectState() {
        if (_cur_shape == SHAPE.LINE) {
            if (_shape_points[0].is_worked && _shape_points[1].is_worked) {
                return true;
            }
        } else if (_cur_shape == SHAPE.RECTANGLE) {
            for (int i = 0; i < 4; i++) {
                if (!_shape_points[i].is_worked) {
                    return false;
                }
            }
            return true;
        } else if (_cur_shape == SHAPE.CIRCLE) {
            for (int i = 0; i < 4; i++) {
                if (!_shape_points[i].is_worked) {
                    return false;
                }
            }
            return true;
        } else if (_cur_shape == SHAPE.TRIANGLE) {
            for (int i = 0; i < 3; i++) {
                if (!_shape_points[i].is_worked) {
                    return false;
                }
            }
            return true;
        } else if (_cur_shape == SHAPE.POLYGON) {
            // A polygon counts as complete once slots 0 to 2 are placed in an unbroken run, that
            // is, at least three vertices.
            if (getLastWorkedIdx() >= 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return 마지막으로 워크한 점의 인덱스 반환
     */
    public int getLastWorkedIdx() {
        // Scans from slot 0 and stops at the first unplaced point. It reports the end of the
        // leading run, not the highest placed slot: placed slots 0, 1 and 3 give 1, and an empty
        // pool gives -1.
        for (int i = 0; i < _shape_points.length; i++) {
            if (!_shape_points[i].is_worked) {
                return (i - 1);
            }
        }
        // Every slot is placed, so the result is the last index, 19.
        return (_shape_points.length - 1);
    }

    /**
     * 특정 인덱스의 점 반환
     */
    public ShapePoint getPoint(int nPointIdx) {
        // Out-of-range indices return null rather than throwing.
        if (nPointIdx >= 0 && nPointIdx < _shape_points.length) {
            return _shape_points[nPointIdx];
        }
        return null;
    }

    /**
     * 도형 작업 점 추가
     * b1 : 그리기 종료 이면 true, 아니면 false
     */
    public boolean addPoint(int x, int y) {
        // A full pool finishes the shape before anything is written, so this never writes past the
        // last slot.
        if (_add_point_idx >= _shape_points.length) {
            _potint_finish = true;
        }

        if (_potint_finish) {
            return true;
        }

        // Stores the point at the next free slot and advances the counter before asking whether
        // the shape now has enough points.
        _shape_points[_add_point_idx].setTo(x, y);
        ++_add_point_idx;
        return checkPointFinish();
    }

    /**
     * 점 설정
     */
    private boolean setPoint(int nPointIdx, int x, int y) {
        // Returns false for out-of-range indices. The work methods ignore the result because they
        // only pass valid slots.
        if (nPointIdx >= 0 && nPointIdx < _shape_points.length) {
            _shape_points[nPointIdx].setTo(x, y);
            return true;
        }
        return false;
    }

    /**
     * 사각 형태에서 정사각형 타입으로 설정
     */
    public void setToSquare(boolean b1) {
        // 사각 형태 or 원 일때만 동작
        _is_square = b1;
        // Turning square mode off changes no points. Turning it on reshapes the current corners at
        // once with LT as guide, and makeToSquare does nothing for shapes other than rectangle and
        // circle.
        if (_is_square) {
            makeToSquare(RECT_LT);
        }
    }

    /**
     * 도형 설정
     */
    public void setTo(SHAPE e_shape) {
        // Resets first, so the previous shape's points are cleared before the new type applies.
        resetAll();
        _cur_shape = e_shape;
    }

    /**
     * 도형 작업 종료 상태인지 확인
     */
    public boolean checkPointFinish() {
        // Compares the placed count with the shape's point count. Polygons, and any type not
        // listed, finish only when all twenty slots are used. The flag is never cleared here, so a
        // finished shape stays finished.
        if (_cur_shape == SHAPE.LINE) {
            if (_add_point_idx >= 2) {
                _potint_finish = true;
            }
        } else if (_cur_shape == SHAPE.TRIANGLE) {
            if (_add_point_idx >= 3) {
                _potint_finish = true;
            }
        } else if (_cur_shape == SHAPE.RECTANGLE) {
            if (_add_point_idx >= 4) {
                _potint_finish = true;
            }
        } else if (_cur_shape == SHAPE.CIRCLE) {
            if (_add_point_idx >= 4) {
                _potint_finish = true;
            }
        } else {
            if (_add_point_idx >= _shape_points.length) {
                _potint_finish = true;
            }
        }

        return _potint_finish;
    }

    /**
     * @return 작업중인 도형의 중심좌표 반환
     */
    public int setCurShapeCenter(boolean bIsX) {
        // Returns the stored center, x for true and y for false. It only reads the center and
        // never writes it.
        if (bIsX) {
            return _work_center[X];
        }
        return _work_center[Y];
    }

    /**
     * 작업중인 Shape의 center 좌표 지정
     */
    public void setShapeCenter(int nX, int nY) {
        _work_center[X] = nX;
        _work_center[Y] = nY;
    }

    /**
     * 작업중인 Shape의 center 좌표 추출
     */
    private boolean getShapeCenter() {
        // Averages only the leading run of placed points, stopping at the first gap. With none
        // placed it returns false and leaves the center unchanged.
        int nCnt = 0;
        float fX = 0f;
        float fY = 0f;
        for (int i = 0; i < _shape_points.length; i++) {
            if (_shape_points[i].is_worked) {
                ++nCnt;
                fX += _shape_points[i].x;
                fY += _shape_points[i].y;
            } else {
                break;
            }
        }

        if (nCnt <= 0) {
            return false;
        }

        // Example: points (0,0), (4,0) and (2,3) sum to (6,3), and dividing by 3 gives (2,1); the
        // cast truncates any fraction.
        _work_center[X] = (int) (fX / (float) nCnt);
        _work_center[Y] = (int) (fY / (float) nCnt);
        return true;
    }

    /**
     * 지정 좌표에서 선택 반지름 안에 있는 가장 가까운 포인트 객체를 추출
     */
    private ShapePoint searchNearestPoint(float fX, float fY) {
        // Keeps the closest placed point whose pixel center lies within the selection radius. The
        // initial zero distance never matters, because the first in-range point replaces it while
        // the match is still null.
        ShapePoint p_matchPoint = null;
        double dMinimumDistance = 0f;
        for (int i = 0; i < _shape_points.length; i++) {
            if (!_shape_points[i].is_worked) {
                continue;
            }

            // Distances are measured in pixels, between the touch and each point's cell center,
            // not in cells.
            float fX_pow = (_shape_points[i].click_x - fX);
            float fY_pow = (_shape_points[i].click_y - fY);
            double dDist = Math.sqrt((fX_pow * fX_pow) + (fY_pow * fY_pow));
            // The strict comparison keeps the lower slot when two distances are equal.
            if (p_matchPoint == null || dMinimumDistance > dDist) {
                if (dDist <= _select_r) {
                    p_matchPoint = _shape_points[i];
                    dMinimumDistance = dDist;
                }
            }
        }
        return p_matchPoint;
    }

    /**
     * 가로세로 길이가 같은 사각도형 형태로 변경
     */
    private void makeToSquare(int nGuideIdxPoint) {
        // Other shapes are left unchanged.
        if ((_cur_shape != SHAPE.CIRCLE) && (_cur_shape != SHAPE.RECTANGLE)) {
            return;
        }

        int nGuideMoveX = _shape_points[nGuideIdxPoint].x;
        int nGuideMoveY = _shape_points[nGuideIdxPoint].y;
        // The guide corner and the corner beside it on the same row stay fixed and give the side
        // length. The other row is moved that many cells away: toward smaller y if the guide has
        // the larger y, otherwise toward larger y. Example with guide LT at (2,2), RT.x 6 and LB.y
        // 9: the side is 4 and LT.y is smaller, so LB becomes (2,6) and RB becomes (6,6).
        if (nGuideIdxPoint == RECT_LT) {
            int nDist = Math.abs((_shape_points[RECT_RT].x - nGuideMoveX));
            int nDy = (nGuideMoveY > _shape_points[RECT_LB].y) ? -nDist : nDist;
            _shape_points[RECT_LB].setTo(nGuideMoveX, nGuideMoveY + nDy);
            _shape_points[RECT_RB].setTo(_shape_points[RECT_RT].x, _shape_points[RECT_LB].y);
        } else if (nGuideIdxPoint == RECT_RT) {
            int nDist = Math.abs((_shape_points[RECT_LT].x - nGuideMoveX));
            int nDy = (nGuideMoveY > _shape_points[RECT_RB].y) ? -nDist : nDist;
            _shape_points[RECT_RB].setTo(nGuideMoveX, nGuideMoveY + nDy);
            _shape_points[RECT_LB].setTo(_shape_points[RECT_LT].x, _shape_points[RECT_RB].y);
        } else if (nGuideIdxPoint == RECT_RB) {
            int nDist = Math.abs((_shape_points[RECT_LB].x - nGuideMoveX));
            int nDy = (nGuideMoveY > _shape_points[RECT_RT].y) ? -nDist : nDist;
            _shape_points[RECT_RT].setTo(nGuideMoveX, nGuideMoveY + nDy);
            _shape_points[RECT_LT].setTo(_shape_points[RECT_LB].x, _shape_points[RECT_RT].y);
        } else {
            int nDist = Math.abs((_shape_points[RECT_RB].x - nGuideMoveX));
            int nDy = (nGuideMoveY > _shape_points[RECT_LT].y) ? -nDist : nDist;
            _shape_points[RECT_LT].setTo(nGuideMoveX, nGuideMoveY + nDy);
            _shape_points[RECT_RT].setTo(_shape_points[RECT_RB].x, _shape_points[RECT_LT].y);
        }

        // Recomputes the pixel centers of all four corners from their cells, so picking matches
        // the new layout.
        for (int i = 0; i < 4; i++) {
            _shape_points[i].getClickIdx();
        }
    }

    /**
     * 정삼각형으로 변환
     */
    private void equilateralTrigangle(int nGuideIdx) {
        // Points 1 and 2 form the base and point 0 is the apex. A dragged base point is the
        // reference, so for guide 1 nSecond is 2, otherwise the reference is 2 and nSecond is 1.
        final int nRef = (nGuideIdx == 1) ? 1 : 2;
        final int nSecond = (nGuideIdx == 1) ? 2 : 1;
        // Point 0 is always rewritten. When the apex itself is dragged, guide 0 uses point 2 as
        // reference, and the apex is placed back over the base.
        final int nLast = 0;

        /**
         *     a
         *    / \
         * b ----c
         */
        // y 좌표는 기준 좌표와 같음
        _shape_points[nSecond].y = _shape_points[nRef].y;

        // 세점간의 거리(a->b:len)
        float fdx = _shape_points[nSecond].x - _shape_points[nRef].x;
        // The second base point's y was written directly, not through setY, so its pixel center
        // stays stale until the final loop. After that write fdy is zero, and the length is just
        // the horizontal gap.
        float fdy = _shape_points[nSecond].y - _shape_points[nRef].y;
        float flen = (float) Math.sqrt((fdx * fdx) + (fdy * fdy));
        // If both base points share a column, the base has no length. The method then returns
        // before touching the apex or refreshing any pixel center.
        if (flen <= 0.0001f) {
            return;
        }

        // 값 저장
        int nBasePoint = nRef;
        float fFoot_x = (float) (_shape_points[nSecond].x + _shape_points[nBasePoint].x) * 0.5f;
        float fFoot_y = (float) (_shape_points[nSecond].y + _shape_points[nBasePoint].y) * 0.5f;

        // 밑변 중점에서 높이(len * sin60)만큼 위로 꼭지점 배치
        // 0.86603 is sin 60°. Example: point 1 at x=0, point 2 at (10,20). The base is 10, the
        // foot is (5,20), and the apex becomes (5, 20-8.66) = (5,11) after truncation.
        final float fTanvalue = 0.86603f;   // 60도의 sin
        int nx = (int) (fFoot_x);
        int ny = (int) (fFoot_y - (flen * fTanvalue));
        _shape_points[nLast].setTo(nx, ny);

        // Refreshes pixel centers for all three points, including the base point whose y was
        // written directly.
        for (int i = 0; i < 3; i++) {
            _shape_points[i].getClickIdx();
        }
    }

    /*
    <사각형 일때>
            RECT_LT       RECT_RT

            RECT_LB		  RECT_RB

    1. 사각인경우 3번점 선택시(RECT_LB) RECT_LT 의 x축값과 같고 : x && RECT_RB의 y축값과 같아야 한다 : y
     */

    /**
     * 발남 여부 예외처리
     */
    public boolean setWork(int nXid, int nYid, float fX, float fY) {
        // Routes a touch to the current shape's work method with the pop flag off. The first call
        // after a reset seeds the shape instead of moving a point. Every work method returns true,
        // so false comes only from a shape type not listed.
        if (_cur_shape == SHAPE.LINE) {
            return workLine(false, nXid, nYid, fX, fY);
        } else if (_cur_shape == SHAPE.RECTANGLE) {
            return workRect(false, nXid, nYid, fX, fY);
        } else if (_cur_shape == SHAPE.CIRCLE) {
            return workCircle(false, nXid, nYid, fX, fY);
        } else if (_cur_shape == SHAPE.TRIANGLE) {
            return workTriangle(false, nXid, nYid, fX, fY);
        } else if (_cur_shape == SHAPE.POLYGON) {
            return workFreeStyle(false, nXid, nYid, fX, fY);
        }
        return false;
    }

    /**
     * 드래그 여부 예외처리
     */
    public boolean dragWork(int nXid, int nYid, float fX, float fY) {
        // Same routing and pop flag as setWork, so a drag event and a press event act alike here.
        if (_cur_shape == SHAPE.LINE) {
            return workLine(false, nXid, nYid, fX, fY);
        } else if (_cur_shape == SHAPE.RECTANGLE) {
            return workRect(false, nXid, nYid, fX, fY);
        } else if (_cur_shape == SHAPE.CIRCLE) {
            return workCircle(false, nXid, nYid, fX, fY);
        } else if (_cur_shape == SHAPE.TRIANGLE) {
            return workTriangle(false, nXid, nYid, fX, fY);
        } else if (_cur_shape == SHAPE.POLYGON) {
            return workFreeStyle(false, nXid, nYid, fX, fY);
        }
        return false;
    }

    /**
     * 터치 UP, Pop 여부 예외처리
     */
    public boolean popWork(int nXid, int nYid, float fX, float fY) {
        // The pop flag set here makes the work method release the selected point after moving it,
        // so the next touch searches again.
        if (_cur_shape == SHAPE.LINE) {
            return workLine(true, nXid, nYid, fX, fY);
        } else if (_cur_shape == SHAPE.RECTANGLE) {
            return workRect(true, nXid, nYid, fX, fY);
        } else if (_cur_shape == SHAPE.CIRCLE) {
            return workCircle(true, nXid, nYid, fX, fY);
        } else if (_cur_shape == SHAPE.TRIANGLE) {
            return workTriangle(true, nXid, nYid, fX, fY);
        } else if (_cur_shape == SHAPE.POLYGON) {
            return workFreeStyle(true, nXid, nYid, fX, fY);
        }
        return false;
    }

    /**
     * 선 그리기
     */
    private boolean workLine(boolean bIsPop, int nXid, int nYid, float fX, float fY) {
        // First event: both ends start on the touched cell and the second end is selected, so the
        // drag that follows stretches the line out from the first end.
        if (_step == WORK_STEP.NONE) {
            _step = WORK_STEP.ADJUST;
            ret_point = new ShapePoint[2];
            for (int i = 0; i < ret_point.length; i++) {
                setPoint(i, nXid, nYid);
                ret_point[i] = _shape_points[i];
            }

            _selected_point = _shape_points[1];
            _add_point_idx = 2;
            // A line counts as closed from the start, since it never adds points.
            _is_closed_polygon = true;
            _is_create_drag = true; //==== 최초 클릭된 좌표는 무시하기 위해서
            return true;
        }

        if (_step == WORK_STEP.ADJUST) {
            if (_selected_point == null) { //==== ACTION_DOWN시에 검출이 안된 경우
                _selected_point = searchNearestPoint(fX, fY);
            }

            if (_selected_point != null) {
                // The point moves to the cell nXid, nYid; fX and fY are used only for picking.
                _selected_point.setTo(nXid, nYid);

                if (bIsPop) {
                    _is_create_drag = false; //==== 최초 UP한 좌표는 무시하기 위해서
                    _selected_point = null;
                }
            }
        } else {
            // Any other step moves nothing and only clears the drag flag.
            _is_create_drag = false;
        }

        return true;
    }

    /**
     * 사각형 그리기
     */
    private boolean workRect(boolean bIsPop, int nXid, int nYid, float fX, float fY) {
        /* 필기 모드: 시작 상태 처리 */
        if (_step == WORK_STEP.NONE) {
            _step = WORK_STEP.ADJUST;

            // All four corners start on the press cell, with RB selected. Since dragging RB only
            // shifts LB.y and RT.x, LT stays at the press cell and the rectangle opens toward the
            // finger.
            ret_point = new ShapePoint[4];
            for (int i = 0; i < 4; i++) {
                setPoint(i, nXid, nYid);
                ret_point[i] = _shape_points[i];
            }

            /* 필기 모드: 사각 필기 조정 모드 */
            // 먼저 ACTION_DOWN(여기서는 drag) 하면 선택된 지점이 셋팅이 되고, 마우스가 끌어지는 상태가 되면 값을 변경한다.
            _selected_point = _shape_points[RECT_RB];
            // Four matches the rectangle's point count, so the finish check sees the shape as
            // full.
            _add_point_idx = 4;
            _is_create_drag = true; //==== 최초 클릭된 좌표는 무시하기 위해서
            _is_closed_polygon = true;
            return true;
        }

        if (_step == WORK_STEP.ADJUST) {
            if (_selected_point == null) { //==== ACTION_DOWN시에 검출이 안된 경우
                _selected_point = searchNearestPoint(fX, fY);
            }

            if (_selected_point != null) {
                _selected_point.setTo(nXid, nYid);

                /* 사각 필기: 마우스로 선택된 지점이랑 x축 또는 y축 일치 처리 */
                if (_selected_point.idx == RECT_LT) {
                    // Dragging a corner moves its row neighbour to the same y and its column
                    // neighbour to the same x. The diagonal corner never moves, so the four stay
                    // axis-aligned.
                    _shape_points[RECT_RT].setY(_selected_point.y);
                    _shape_points[RECT_LB].setX(_selected_point.x);
                } else if (_selected_point.idx == RECT_RT) {
                    _shape_points[RECT_LT].setY(_selected_point.y);
                    _shape_points[RECT_RB].setX(_selected_point.x);
                } else if (_selected_point.idx == RECT_RB) {
                    _shape_points[RECT_LB].setY(_selected_point.y);
                    _shape_points[RECT_RT].setX(_selected_point.x);
                } else if (_selected_point.idx == RECT_LB) {
                    _shape_points[RECT_RB].setY(_selected_point.y);
                    _shape_points[RECT_LT].setX(_selected_point.x);
                }

                /* 사각 필기: 정사각 처리 */
                if (_is_square) {
                    // The opposite corner is passed as guide, so it and its row neighbour stay
                    // fixed. The width the drag produced is kept, and the dragged corner's row is
                    // recomputed so that height equals width.
                    switch (_selected_point.idx) {
                        case RECT_LT:   // 마우스가 찍힌 지점과 반대편의 가로길이, 세로길이가 서로 일치상태를 유지해야한다.
                            makeToSquare(RECT_RB);
                            break;
                        case RECT_RT:
                            makeToSquare(RECT_LB);
                            break;
                        case RECT_RB:
                            makeToSquare(RECT_LT);
                            break;
                        case RECT_LB:
                            makeToSquare(RECT_RT);
                            break;
                    }
                }

                // Pop ends this drag; the next touch must pick a point again.
                if (bIsPop) {
                    _is_create_drag = false; //==== 최초 UP한 좌표는 무시하기 위해서
                    _selected_point = null;
                }
            }
        } else {
            _is_create_drag = false;
        }

        return true;
    }

    /**
     * 원 그리기
     */
    private boolean workCircle(boolean bIsPop, int nXid, int nYid, float fX, float fY) {
        /* 필기 모드: 시작 상태 처리 */
        if (_step == WORK_STEP.NONE) {
            _step = WORK_STEP.ADJUST;

            // Circles use the same four-corner box as rectangles, which centerOfCircleX/Y,
            // rectWith and rectHeight read.
            ret_point = new ShapePoint[4];
            for (int i = 0; i < 4; i++) {
                setPoint(i, nXid, nYid);
                ret_point[i] = _shape_points[i];
            }

            /* 필기 모드: 사각 필기 조정 모드 */
            _selected_point = _shape_points[RECT_RB];
            _add_point_idx = 4;
            _is_create_drag = true; //==== 최초 클릭된 좌표는 무시하기 위해서
            _is_closed_polygon = true;
            return true;
        }

        if (_step == WORK_STEP.ADJUST) {
            if (_selected_point == null) { //==== ACTION_DOWN시에 검출이 안된 경우
                _selected_point = searchNearestPoint(fX, fY);
            }

            if (_selected_point != null) {
                // The alignment and square rules below match workRect step for step.
                _selected_point.setTo(nXid, nYid);

                /* 사각 필기: 마우스로 선택된 지점이랑 x축 또는 y축 일치 처리 */
                if (_selected_point.idx == RECT_LT) {
                    _shape_points[RECT_RT].setY(_selected_point.y);
                    _shape_points[RECT_LB].setX(_selected_point.x);
                } else if (_selected_point.idx == RECT_RT) {
                    _shape_points[RECT_LT].setY(_selected_point.y);
                    _shape_points[RECT_RB].setX(_selected_point.x);
                } else if (_selected_point.idx == RECT_RB) {
                    _shape_points[RECT_LB].setY(_selected_point.y);
                    _shape_points[RECT_RT].setX(_selected_point.x);
                } else if (_selected_point.idx == RECT_LB) {
                    _shape_points[RECT_RB].setY(_selected_point.y);
                    _shape_points[RECT_LT].setX(_selected_point.x);
                }

                /* 사각 필기: 정사각 처리(원 : 좌상의 크기가 서로 일치상태를 유지해야한다.) */
                if (_is_square) {
                    switch (_selected_point.idx) {
                        case RECT_LT:   // 마우스가 찍힌 지점과 반대편의 가로길이, 세로길이가 서로 일치상태를 유지해야한다.
                            makeToSquare(RECT_RB);
                            break;
                        case RECT_RT:
                            makeToSquare(RECT_LB);
                            break;
                        case RECT_RB:
                            makeToSquare(RECT_LT);
                            break;
                        case RECT_LB:
                            makeToSquare(RECT_RT);
                            break;
                    }
                }

                if (bIsPop) {
                    _is_create_drag = false; //==== 최초 UP한 좌표는 무시하기 위해서
                    _selected_point = null;
                }
            }
        } else {
            _is_create_drag = false;
        }
        return true;
    }

    /**
     * 삼각형 그리기
     */
    private boolean workTriangle(boolean bIsPop, int nXid, int nYid, float fX, float fY) {
        /* 필기 모드: 시작 상태 처리 */
        if (_step == WORK_STEP.NONE) {
            _step = WORK_STEP.ADJUST;

            // Three points start on one cell with slot 2 selected, a base point, so the first drag
            // spreads the base while the apex is rebuilt above it.
            ret_point = new ShapePoint[3];
            for (int i = 0; i < 3; i++) {
                setPoint(i, nXid, nYid);
                ret_point[i] = _shape_points[i];
            }

            /* 필기 모드: 마우스 선택 지점 조정 모드 */
            _selected_point = _shape_points[RECT_LB];
            _add_point_idx = 3;
            _is_create_drag = true; //==== 최초 클릭된 좌표는 무시하기 위해서
            _is_closed_polygon = true;

            // The center starts at the press cell; later moves recompute it from the placed
            // points.
            setShapeCenter(nXid, nYid);
            return true;
        }

        if (_step == WORK_STEP.ADJUST) {
            if (_selected_point == null) { //==== ACTION_DOWN시에 검출이 안된 경우
                _selected_point = searchNearestPoint(fX, fY);
            }

            if (_selected_point != null) {
                // The center is recomputed from the positions before this move, so it lags one
                // event behind the drag.
                getShapeCenter();
                _selected_point.setTo(nXid, nYid);
                // During the creation drag, or in square mode, the triangle is rebuilt as
                // equilateral around the moved point. After a pop without square mode, points move
                // freely.
                if (_is_square || _is_create_drag) {
                    equilateralTrigangle(_selected_point.idx);
                }

                if (bIsPop) {
                    _is_create_drag = false; //==== 최초 UP한 좌표는 무시하기 위해서
                    _selected_point = null;
                }
            }
        } else {
            _is_create_drag = false;
        }
        return true;
    }

    /**
     * 다각형 그리기
     */
    private boolean workFreeStyle(boolean bIsPop, int nXid, int nYid, float fX, float fY) {
        /* 필기 모드: 시작 상태 처리 */
        if (_step == WORK_STEP.NONE) {
            _step = WORK_STEP.ADJUST;

            // Only point 0 is placed now, but ret_point covers all twenty slots because the final
            // vertex count is not known yet.
            ret_point = new ShapePoint[_shape_points.length];
            for (int i = 0; i < ret_point.length; i++) {
                ret_point[i] = _shape_points[i];
            }

            _selected_point = _shape_points[0];
            setPoint(0, nXid, nYid);
            _add_point_idx = 1;
            _is_create_drag = true; //==== 최초 클릭된 좌표는 무시하기 위해서
            // A new polygon is open, so later taps away from existing points add vertices.
            _is_closed_polygon = false;
            setShapeCenter(nXid, nYid);
            return true;
        }

        if (_step == WORK_STEP.ADJUST) {
            if (_selected_point == null) { //==== ACTION_DOWN시에 검출이 안된 경우
                _selected_point = searchNearestPoint(fX, fY);
                if (_selected_point != null) {
                    // Picking point 0 again closes the polygon; no vertices are added after that.
                    if (_selected_point.idx == 0) {
                        _is_closed_polygon = true;
                    }
                }
            }

            if (_selected_point == null) {
                // A touch that picks nothing adds a vertex only while the polygon is open and a
                // free slot follows the leading run.
                if (((getLastWorkedIdx() + 1) < _shape_points.length) && !_is_closed_polygon) {
                    // addPoint returns false while the pool still has room, and the new vertex is
                    // then selected so the rest of the drag moves it. A true result means the pool
                    // just filled, which closes the polygon.
                    boolean bIsAdded = addPoint(nXid, nYid);
                    if (!bIsAdded) {
                        int nIdx = getLastWorkedIdx();
                        // This guard covers an empty leading run, where getLastWorkedIdx gives -1.
                        if (nIdx >= 0) {
                            _selected_point = _shape_points[nIdx];
                        }
                    } else {
                        if (!_is_closed_polygon) {
                            _is_closed_polygon = true;
                        }
                    }
                }
            } else {
                // Same center-then-move order as the triangle, but polygons are never reshaped;
                // the picked vertex just moves.
                getShapeCenter();
                _selected_point.setTo(nXid, nYid);

                if (bIsPop) {
                    _is_create_drag = false; //==== 최초 UP한 좌표는 무시하기 위해서
                    _selected_point = null;
                }
            }
        } else {
            _is_create_drag = false;
        }

        return true;
    }


    /**
     * 도형 종류 정의
     */
    public enum SHAPE {
        /**
         * POLYGON is the starting type until setTo chooses another.
         */
        POLYGON,
        TRIANGLE,
        RECTANGLE,
        CIRCLE,
        LINE,
    }


    /**
     * 작업 단계 정의
     */
    public enum WORK_STEP {
        NOT_WORK,
        /**
         * This class assigns only NONE and ADJUST: NONE waits for the first event, and ADJUST
         * moves points.
         */
        NONE,
        ADJUST,
        SETTLED,
    }

    /**
     * 도형을 이루는 꼭지점 정의
     */
    public class ShapePoint {
        /**
         * Pixel center of the point's cell, kept in step with x and y by the setters and used for
         * hit testing.
         */
        public float click_x;
        public float click_y;
        /**
         * Grid cell column and row.
         */
        public int x;
        public int y;
        /**
         * Whether this slot holds a placed point. Scans over the pool stop at the first slot where
         * it is false.
         */
        public boolean is_worked;
        /**
         * Slot index in the pool, fixed at construction. The drag code uses it to tell which
         * corner was picked.
         */
        public int idx;

        public ShapePoint(int n_idx) {
            this.idx = n_idx;
        }

        /**
         * 해당 포인트 셋팅 초기화
         */
        public void reset() {
            // Only the flag is cleared; coordinates keep their old values until the next setter.
            is_worked = false;
        }

        /**
         * 해당 포인트의 x, y 셋팅
         */
        public void setTo(int x, int y) {
            // Writing coordinates through a setter marks the point placed and refreshes the
            // matching pixel center.
            this.x = x;
            this.y = y;
            is_worked = true;
            click_x = getHardWarePixelCoordX(x);
            click_y = getHardWarePixelCoordY(y);
        }

        /**
         * 해당 포인트의 x 셋팅
         */
        public void setX(int x) {
            // Only click_x is refreshed; click_y keeps its previous value.
            this.x = x;
            is_worked = true;
            click_x = getHardWarePixelCoordX(x);
        }

        /**
         * 해당 포인트의 y 셋팅
         */
        public void setY(int y) {
            this.y = y;
            is_worked = true;
            click_y = getHardWarePixelCoordY(y);
        }

        /**
         * 현재 x, y 로 클릭지점 픽셀좌표 갱신
         */
        public void getClickIdx() {
            // Recomputes both pixel centers from the current cells. This is needed after x or y
            // are written directly.
            click_x = getHardWarePixelCoordX(x);
            click_y = getHardWarePixelCoordY(y);
        }

        /**
         * @return 해당 클릭지점의 x픽셀좌표 얻기
         */
        private float getHardWarePixelCoordX(int nCellNum) {
            // Pixel center of a cell: board origin plus cell index times grid size, plus half a
            // cell. Example: origin 100, grid 20 and cell 3 give 100 + 60 + 10 = 170.
            float nRxPos = MileNoConfig.work_board_start_screen[0]
                    + ((nCellNum) * MileNoConfig.getGridSize());
            return nRxPos + MileNoConfig.getGridSize() * 0.5f;
        }

        /**
         * @return 해당 클릭지점의 y픽셀좌표 얻기
         */
        private float getHardWarePixelCoordY(int nCellNum) {
            // Same mapping on the y axis, using the board origin's second component.
            float nRyPos = MileNoConfig.work_board_start_screen[1]
                    + ((nCellNum) * MileNoConfig.getGridSize());
            return nRyPos + MileNoConfig.getGridSize() * 0.5f;
        }
    }


}
