/*
 * Marks, a slice at a time, the 4-connected region of pixels whose board colour equals
 * target_color, starting from the seed. direction_checked is the only record of progress: a pixel
 * is in the region once its entry is non-null. runFrame scans the grid and, for each reached pixel
 * not yet settled, tests its unchecked neighbours against the board. A matching neighbour gets its
 * own flag array. The caller keeps calling runFrame until it returns true.
 */
package com.frame.project;

import com.config.PxUtil;
import com.mileno.PxWorkBoard;

public class CFillColor {
	/**
	 * Indices into each pixel's flag array: the first four name a neighbour direction, ALL marks a
	 * pixel whose four directions are settled, and MAX is the array length.
	 */
	public final int LEFT = 0;
	public final int RIGHT = 1;
	public final int UP = 2;
	public final int DOWN = 3;
	public final int ALL = 4;
	public final int MAX = 5;

	/**
	 * Cap on newly reached pixels per runFrame call; hitting it returns early, and the flags left
	 * behind let the next call resume.
	 */
	public final int search_count_per_frame = 500;

	/**
	 * Indexed [x][y]; null means not reached, a non-null five-flag array means the pixel belongs
	 * to the region.
	 */
	public boolean[][][] direction_checked = null;
	public int[] seed_coord = { 0, 0 };
	public int[] cur_coord = { 0, 0 };
	public int[] size = { 0, 0 };

	public int target_color = 0;

	public CFillColor(int w, int h, int x, int y, int color) {
		direction_checked = new boolean[w][h][];

		this.target_color = color;
		this.seed_coord[0] = x;
		this.seed_coord[1] = y;
		this.cur_coord[0] = x;
		this.cur_coord[1] = y;
		this.size[0] = w;
		this.size[1] = h;

		for (int xx = 0; xx < w; xx++) {
			for (int yy = 0; yy < h; yy++) {
				direction_checked[xx][yy] = null;
			}
		}

		{
			// The seed must lie inside the w by h grid or this index throws; its own colour is not
			// compared with target_color.
			direction_checked[cur_coord[0]][cur_coord[1]] = new boolean[MAX];
			for (int i = 0; i < MAX; i++) {
				direction_checked[cur_coord[0]][cur_coord[1]][i] = false;
			}
		}
		// The first slice runs here, so a new object may already have reached up to 500 pixels.
		runFrame();
	}

	// Returns true once a full pass finds no new pixel to fill.
	public boolean runFrame() {
		if (direction_checked == null) {
			return true;
		}

		int[] near_x = new int[4];
		int[] near_y = new int[4];

		near_x[0] = cur_coord[0] - 1;
		near_x[1] = cur_coord[0] + 1;
		near_x[2] = cur_coord[0];
		near_x[3] = cur_coord[0];
		near_y[0] = cur_coord[0];
		near_y[1] = cur_coord[0];
		near_y[2] = cur_coord[0] - 1;
		near_y[3] = cur_coord[0] + 1;

		int checked_count = 0;

		// Row-major scan: a pixel reached during this pass at a later position is visited in the
		// same pass, so one call can spread far.
		for (int yy = 0; yy < size[1]; yy++) {
			for (int xx = 0; xx < size[0]; xx++) {
				boolean[] cur_checked = direction_checked[xx][yy];
				if (cur_checked == null) {
					continue;
				}
				if (cur_checked[ALL] == true) {
					continue;
				}

				// cur_coord is scratch: it holds this pixel, then each neighbour in turn below.
				cur_coord[0] = xx;
				cur_coord[1] = yy;

				near_x[0] = cur_coord[0] - 1;
				near_x[1] = cur_coord[0] + 1;
				near_x[2] = cur_coord[0];
				near_x[3] = cur_coord[0];
				near_y[0] = cur_coord[1];
				near_y[1] = cur_coord[1];
				near_y[2] = cur_coord[1] - 1;
				near_y[3] = cur_coord[1] + 1;

				for (int dir = 0; dir < near_x.length; dir++) {
					if (cur_checked[dir] == true) {
						continue;
					}

					cur_coord[0] = near_x[dir];
					cur_coord[1] = near_y[dir];

					// Off-grid, differently coloured and already-reached neighbours only settle
					// the direction and are not counted.
					if (cur_coord[0] < 0 || cur_coord[0] >= size[0]
							|| cur_coord[1] < 0 || cur_coord[1] >= size[1]) {
						cur_checked[dir] = true;
						continue;
					}
					
					if (PxWorkBoard.getPixel(cur_coord[0], cur_coord[1]) != target_color) {
						cur_checked[dir] = true;
						continue;
					}

					if (direction_checked[cur_coord[0]][cur_coord[1]] != null) {
						cur_checked[dir] = true;
						continue;
					}

					{
						direction_checked[cur_coord[0]][cur_coord[1]] = new boolean[MAX];
						for (int i = 0; i < MAX; i++) {
							direction_checked[cur_coord[0]][cur_coord[1]][i] = false;
						}
						// the neighbour does not need to look back at the pixel it came from
						switch (dir) {
						case 0:
							direction_checked[cur_coord[0]][cur_coord[1]][RIGHT] = true;
							break;
						case 1:
							direction_checked[cur_coord[0]][cur_coord[1]][LEFT] = true;
							break;
						case 2:
							direction_checked[cur_coord[0]][cur_coord[1]][DOWN] = true;
							break;
						case 3:
							direction_checked[cur_coord[0]][cur_coord[1]][UP] = true;
							break;
						default:
							PxUtil.logError("[IMPOSSBILE] " + dir);
							break;
						}
					}

					cur_checked[dir] = true;
					checked_count++;

					// Example: the 500th new pixel returns false at once; this pixel's later
					// directions stay unchecked and ALL stays false, so a later scan revisits it.
					if (checked_count >= search_count_per_frame) {
						return false;
					}
				}

				if (cur_checked[LEFT] && cur_checked[RIGHT]
						&& cur_checked[UP] && cur_checked[DOWN]) {
					cur_checked[ALL] = true;
				}
			}
		}

		// Any new pixel means another call is needed; a pass reaching none means the region is
		// complete.
		if (checked_count > 0) {
			return false;
		} else {
			return true;
		}
	}
}
