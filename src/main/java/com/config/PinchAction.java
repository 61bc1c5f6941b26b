package com.config;

/**
 * Tracks the fingers on the editor's board and turns their movement into a pan or a zoom.
 *
 * A gesture starts as PINCH with the start point of every finger (inputStart). pinchAction
 * decides, once the fingers have moved far enough, whether it is a drag (one finger, or fingers
 * moving together) or a zoom (the distance between two fingers changes). dragAction then gives
 * the movement since the last call as a direction (result_normal) and a length (result_value);
 * zoomAction gives the change of the distance between the first two fingers (result_value,
 * positive when they spread). The caller sets act itself; resetAll leaves it as it is.
 */
public class PinchAction {

	public enum ACT {
		NONE,
		PINCH,
		PINCH_DRAG,
		PINCH_ZOOM
	}

	public static ACT act = ACT.NONE;
	public static float result_value = 0;
	public static float[] result_normal = new float[2];

	private static final int MAX_POINTER = 10;
	// distance, in screen pixels, fingers move before the gesture counts as a drag or a zoom
	private static final float START_MOVE_DISTANCE = 10.0f;
	// change of the finger distance that makes one zoom step in the editor
	private static final float ZOOM_STEP_DISTANCE = 4.0f;

	/**
	 * Slots are indexed by tracking order, not by pointer id. searchInStart maps one to the other.
	 */
	private static final int[] pointer_id = new int[MAX_POINTER];
	private static final float[][] start_coord = new float[MAX_POINTER][2];
	private static final float[][] cur_coord = new float[MAX_POINTER][2];
	private static int pointer_count = 0;

	public static void createNow() {
		act = ACT.NONE;
		resetAll();
	}

	/** Forgets the fingers and the results. act is left as it is. */
	public static void resetAll() {
		// Only the first pointer_count slots are read, so old coordinates need no clearing.
		pointer_count = 0;
		result_value = 0;
		result_normal[0] = 0;
		result_normal[1] = 0;
	}

	/** Records where a finger starts; a finger already tracked starts again from here. */
	public static void inputStart(int id, float x, float y) {
		int idx = searchInStart(id);
		if (idx < 0) {
			// Fingers past MAX_POINTER are ignored.
			if (pointer_count >= MAX_POINTER) {
				return;
			}
			idx = pointer_count++;
			pointer_id[idx] = id;
		}
		start_coord[idx][0] = x;
		start_coord[idx][1] = y;
		cur_coord[idx][0] = x;
		cur_coord[idx][1] = y;
	}

	/** Index of a tracked finger, -1 when it was not recorded by inputStart. */
	public static int searchInStart(int id) {
		for (int i = 0; i < pointer_count; i++) {
			if (pointer_id[i] == id) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * idx is a slot from searchInStart, not a pointer id.
	 */
	public static void setCoord(int idx, float x, float y) {
		cur_coord[idx][0] = x;
		cur_coord[idx][1] = y;
	}

	/** Decides between drag and zoom once the num tracked fingers have moved far enough. */
	public static void pinchAction(int num) {
		// Zoom is tested first, and only on the first two slots. Two fingers that both move and
		// spread therefore count as a zoom.
		if (num >= 2 && Math.abs(curDistance() - startDistance()) > START_MOVE_DISTANCE) {
			act = ACT.PINCH_ZOOM;
			return;
		}
		// For moves of (12, 0) and (10, 0), the mean is (11, 0) and its length 11 is above 10, so
		// it is a drag.
		float[] move = meanMove(num);
		if (Math.hypot(move[0], move[1]) > START_MOVE_DISTANCE) {
			act = ACT.PINCH_DRAG;
		}
	}

	/** Average movement of the num tracked fingers since the last call. */
	public static void dragAction(int num) {
		float[] move = meanMove(num);
		float length = (float) Math.hypot(move[0], move[1]);
		if (length > 0) {
			result_normal[0] = move[0] / length;
			result_normal[1] = move[1] / length;
		} else {
			result_normal[0] = 0;
			result_normal[1] = 0;
		}
		result_value = length;
		// The next call then reports only the movement made after this one.
		rebase();
	}

	/**
	 * Change of the distance between the first two fingers. It is measured from where the last
	 * zoom step was made, so slow moves add up to a step.
	 */
	public static void zoomAction() {
		result_value = curDistance() - startDistance();
		// If the distance grows by 3 and then by 2 more, the first call reports 3 and keeps the
		// base, and the second reports 5 and rebases.
		if (Math.abs(result_value) > ZOOM_STEP_DISTANCE) {
			rebase();
		}
	}

	private static float startDistance() {
		// Reads slots 0 and 1, so at least two fingers must be tracked.
		return (float) Math.hypot(start_coord[1][0] - start_coord[0][0], start_coord[1][1] - start_coord[0][1]);
	}

	private static float curDistance() {
		return (float) Math.hypot(cur_coord[1][0] - cur_coord[0][0], cur_coord[1][1] - cur_coord[0][1]);
	}

	private static float[] meanMove(int n) {
		float[] move = new float[2];
		for (int i = 0; i < n; i++) {
			move[0] += cur_coord[i][0] - start_coord[i][0];
			move[1] += cur_coord[i][1] - start_coord[i][1];
		}
		// n must be at least 1, because 0 makes the mean NaN.
		move[0] /= n;
		move[1] /= n;
		return move;
	}

	// the current points become the start points
	private static void rebase() {
		for (int i = 0; i < pointer_count; i++) {
			start_coord[i][0] = cur_coord[i][0];
			start_coord[i][1] = cur_coord[i][1];
		}
	}
}
