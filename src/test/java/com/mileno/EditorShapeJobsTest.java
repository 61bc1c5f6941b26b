package com.mileno;

import static com.heatonhead.fingerart.pro.AppFlow.board;
import static com.heatonhead.fingerart.pro.AppFlow.dots;
import static com.heatonhead.fingerart.pro.AppFlow.layer;
import static com.heatonhead.fingerart.pro.AppFlow.openNewCanvas;
import static com.heatonhead.fingerart.pro.AppFlow.picture;
import static com.heatonhead.fingerart.pro.AppFlow.stroke;
import static com.heatonhead.fingerart.pro.AppFlow.tap;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.EditText;

import com.heatonhead.fingerart.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The editor's shapes, drawn through its shape bar and board touches, with real pixels (native graphics). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorShapeJobsTest {

	/** The shape bar's button, a kind of shape, then the option check boxes given. */
	static void shape(MileNoEditActivity ed, int kind, int... checks) {
		tap(ed, R.id.pxdotedit_shape);
		tap(ed, kind);
		for (int check : checks)
			tap(ed, check);
	}

	/** One frame of the board view, as the screen draws it: the shape's picture is made there. */
	static void show(MileNoEditActivity ed) {
		// Without this frame the settle has no shape picture to put on the layer.
		board(ed).draw(new Canvas(Bitmap.createBitmap(board(ed).getWidth(), board(ed).getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** Settles the shape and returns the layer's picture; it is in the pen's colour, and one undo takes it away. */
	static String settle(MileNoEditActivity ed) {
		show(ed);
		tap(ed, R.id.pxdotedit_shape_settle_btn_id);
		String settled = picture(16, 16);
		// A picture has 17 characters a row, so the first '#' at 36 is x 36 % 17 = 2, y 36 / 17 =
		// 2.
		int first = settled.indexOf('#');
		assertEquals(MileNoColor.getRealColor(), layer(first % 17, first / 17));
		// The undo leaves the layer empty, so each shape is checked alone.
		tap(ed, R.id.pxdotedit_undo_btn_id);
		assertEquals(dots(16), picture(16, 16));
		return settled;
	}

	/** The picture's pixels at the given points (x, y pairs): '#' set, '.' not. */
	static String at(String picture, int... xy) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < xy.length; i += 2)
			sb.append(picture.charAt(xy[i + 1] * 17 + xy[i]));
		return sb.toString();
	}

	@Test
	public void shapesSettleOntoTheLayerOrAreCancelled() {
		MileNoEditActivity ed = openNewCanvas(R.id.radio_normal_img_btn, 16);
		shape(ed, R.id.pxdotedit_line_draw);
		stroke(ed, 2, 2, 5, 5, 9, 9);
		// Every diagonal pixel from 2,2 to 9,9; the drag through 5,5 stays on the same line.
		assertEquals(dots(16, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9), settle(ed));

		shape(ed, R.id.pxdotedit_rectangle_draw);
		stroke(ed, 2, 3, 7, 5, 12, 8);
		show(ed);
		tap(ed, R.id.pxdotedit_shape_cancel_btn_id);
		// A cancelled shape leaves the layer empty.
		assertEquals(dots(16), picture(16, 16));

		// corners and edges; inside and outside
		shape(ed, R.id.pxdotedit_rectangle_draw);
		stroke(ed, 2, 3, 7, 5, 12, 8);
		// The four corners, 7,3 on the top edge and 2,5 on the left edge are set; 7,5 inside, 13,8
		// and 12,9 outside are not.
		assertEquals("######...", at(settle(ed), 2, 3, 12, 3, 2, 8, 12, 8, 7, 3, 2, 5, 7, 5, 13, 8, 12, 9));

		// filled, square (down to row 13 from a drag to row 8), corners rounded off
		shape(ed, R.id.pxdotedit_rectangle_draw, R.id.filled_shape_check, R.id.square_shape_check);
		((EditText) ed.findViewById(R.id.shape_conner_round_r_edit)).setText("3");
		stroke(ed, 2, 2, 7, 5, 13, 8);
		// Square makes the drag 2..13 wide and 2..13 high; 3,3, 7,7, 7,13 and 2,7 are set, while
		// the rounded corners 2,2 and 13,13 and the outside 7,14 and 14,7 are not.
		assertEquals("####....", at(settle(ed), 3, 3, 7, 7, 7, 13, 2, 7, 2, 2, 13, 13, 7, 14, 14, 7));

		shape(ed, R.id.pxdotedit_circle_draw);
		stroke(ed, 2, 2, 12, 12);
		// Four points on the outline are set; the middle 7,7, the corner 2,2 of the drag and 12,7
		// are not.
		assertEquals("####...", at(settle(ed), 7, 2, 2, 7, 11, 7, 7, 11, 7, 7, 2, 2, 12, 7));

		// filled and equilateral: the apex above the middle of the base dragged out
		shape(ed, R.id.pxdotedit_triangle_draw, R.id.filled_shape_check);
		stroke(ed, 2, 12, 12, 12);
		assertEquals("####...", at(settle(ed), 7, 4, 7, 8, 2, 11, 11, 11, 7, 2, 2, 5, 12, 5));

		// equilateral, a corner of the base dragged: the apex moves over the new base
		shape(ed, R.id.pxdotedit_triangle_draw, R.id.filled_shape_check, R.id.square_shape_check);
		stroke(ed, 2, 12, 12, 12);
		stroke(ed, 2, 12, 4, 12);
		assertEquals("####..", at(settle(ed), 8, 7, 4, 11, 11, 11, 7, 9, 3, 11, 7, 4));

		// one tap a corner; a tap on the first closes the polygon
		shape(ed, R.id.pxdotedit_polygon_draw);
		// Four taps, the last back on 2,2.
		for (int[] corner : new int[][] { { 2, 2 }, { 13, 2 }, { 13, 13 }, { 2, 2 } })
			stroke(ed, corner);
		// The corner 2,2, the edges at 7,2 and 13,7 and the diagonal at 7,7 are set; 10,5 and 5,10
		// are off the outline.
		assertEquals("####..", at(settle(ed), 2, 2, 7, 2, 13, 7, 7, 7, 10, 5, 5, 10));
	}
}
