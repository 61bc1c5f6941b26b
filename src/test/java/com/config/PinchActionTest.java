package com.config;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The fingers on the editor's board, fed as the editor's touch handling feeds them. */
@RunWith(RobolectricTestRunner.class)
public class PinchActionTest {

	@Before
	public void newEditor() {
		// PinchAction keeps its state in statics, so each test starts from a new one.
		PinchAction.createNow();
	}

	@Test
	public void fingersThatMoveTogetherDragAndFingersThatMoveApartZoom() {
		// one finger: a small shake is no gesture yet, a longer move is a drag
		down(100, 100);
		// A move of 5 across and 4 down stays PINCH. The move 20 down that follows becomes a drag.
		move(105, 104);
		assertEquals(PinchAction.ACT.PINCH, PinchAction.act);
		move(100, 120);
		assertEquals(PinchAction.ACT.PINCH_DRAG, PinchAction.act);

		// two fingers side by side moving the same way
		down(100, 100, 200, 100);
		// Both fingers move 30 down and their distance stays 100, so this is a drag.
		move(100, 130, 200, 130);
		assertEquals(PinchAction.ACT.PINCH_DRAG, PinchAction.act);

		// one finger held, the other moving away from it
		down(100, 100, 200, 100);
		// The distance grows from 100 to 130, so this is a zoom.
		move(100, 100, 230, 100);
		assertEquals(PinchAction.ACT.PINCH_ZOOM, PinchAction.act);
	}

	@Test
	public void dragAndZoomReportTheMoveSinceTheLastStep() {
		down(100, 100);
		move(100, 120);
		// 1 is the finger count. The step is 20 straight down, with normal (0, 1).
		PinchAction.dragAction(1);
		assertEquals(20f, PinchAction.result_value, 0.001f);
		assertEquals(1f, PinchAction.result_normal[1], 0.001f);
		PinchAction.setCoord(0, 95, 120);
		// From (100, 120) to (95, 120) is 5 to the left, with normal x -1. The drag counts from
		// the last step, not from the touch down.
		PinchAction.dragAction(1);
		assertEquals(5f, PinchAction.result_value, 0.001f);
		assertEquals(-1f, PinchAction.result_normal[0], 0.001f);

		// the editor zooms one step when the distance has changed by more than 4
		down(100, 100, 200, 100);
		move(100, 100, 220, 100);
		// The distance goes from 100 to 120, a change of 20.
		PinchAction.zoomAction();
		assertEquals(20f, PinchAction.result_value, 0.001f);
		// small moves add up until they make a step
		PinchAction.setCoord(1, 223, 100);
		PinchAction.zoomAction();
		// 3 is under 4, so no step is taken and the start distance stays 120.
		assertEquals(3f, PinchAction.result_value, 0.001f);
		PinchAction.setCoord(1, 226, 100);
		PinchAction.zoomAction();
		// 6 is measured from 120 again and passes 4, so the step is taken here.
		assertEquals(6f, PinchAction.result_value, 0.001f);
		// fingers closing zoom out
		PinchAction.setCoord(1, 224, 100);
		PinchAction.zoomAction();
		// This is measured from 126, the distance at the last step: 124 - 126 = -2.
		assertEquals(-2f, PinchAction.result_value, 0.001f);
	}

	@Test
	public void liftingAFingerEndsTheGestureButKeepsItsKind() {
		down(100, 100, 200, 100);
		move(100, 100, 230, 100);
		PinchAction.resetAll();
		// the editor paints no dot on the last lift after a pinch, and ignores the finger left down
		assertEquals(PinchAction.ACT.PINCH_ZOOM, PinchAction.act);
		// No finger is mapped any more, so a finger still down finds no slot.
		assertEquals(-1, PinchAction.searchInStart(0));
		assertEquals(-1, PinchAction.searchInStart(1));
	}

	// fingers 0, 1, ... touch down at x, y pairs
	private static void down(float... xy) {
		// Each touch down clears the fingers and starts as PINCH.
		PinchAction.resetAll();
		PinchAction.act = PinchAction.ACT.PINCH;
		for (int i = 0; i < xy.length / 2; i++) {
			PinchAction.inputStart(i, xy[2 * i], xy[2 * i + 1]);
		}
	}

	// fingers 0, 1, ... move to x, y pairs, then the gesture is classified
	private static void move(float... xy) {
		int num = xy.length / 2;
		for (int i = 0; i < num; i++) {
			// searchInStart maps finger i to the slot it got at touch down.
			PinchAction.setCoord(PinchAction.searchInStart(i), xy[2 * i], xy[2 * i + 1]);
		}
		PinchAction.pinchAction(num);
	}
}
