package com.mileno.result;

/**
 * Why the last board or parse operation failed, for the caller to report.
 */
public class MileNoResult {

	public enum TYPE {
		SUCCESS,
		WORK_BOARD_SIZE,				// width or height not a valid board size
		OVER_THAN_WORK_BOARD_SIZE,		// width or height above the largest board
		JSON_PARSE
	}

	/**
	 * Static, so there is one value per process; each operation overwrites it.
	 */
	public static TYPE result = TYPE.SUCCESS;

	/** Values that go with result, e.g. the rejected width and height. */
	public static int[] itg_arr = new int[2];
}
