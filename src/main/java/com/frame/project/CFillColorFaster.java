/*
 * Marks the same 4-connected same-colour region as CFillColor, but runFrame works from a list
 * instead of scanning the grid. check_list holds coordinates of reached pixels with unsettled
 * directions. A matching neighbour gets a flag array with its back direction set and is appended
 * to the list. An entry is flagged ALL and removed once its four directions settle. Colour
 * matching branches on whether MileNoWorkClipboard.work_data is in indexed-colour mode.
 * runFrameUnChecked is a grid-scan variant that leaves check_list untouched.
 */
package com.frame.project;

import com.config.PxUtil;
import com.data.MileNoWorkClipboard;
import com.mileno.PxWorkBoard;

import java.util.ArrayList;
import java.util.List;

public class CFillColorFaster {
	public final int LEFT = 0;
	public final int RIGHT = 1;
	public final int UP = 2;
	public final int DOWN = 3;
	public final int ALL = 4;
	public final int MAX = 5;

	/**
	 * Read only by runFrameUnChecked; runFrame limits itself by list index instead.
	 */
	public final int search_count_per_frame = 10;

	public boolean[][][] direction_checked = null;
	public int[] seed_coord = { 0, 0 };
	public int[] cur_coord = { 0, 0 };
	public int[] size = { 0, 0 };

	public int target_color = 0;
	/**
	 * Raw list of CNode entries in insertion order, starting with the seed; an entry leaves once
	 * its pixel is flagged ALL.
	 */
	public List check_list = null;

	/**
	 * As a non-static inner class, each node also holds a reference to its enclosing fill object.
	 */
	public class CNode {
		public int x;
		public int y;

		public CNode(int x, int y) {
			this.x = x;
			this.y = y;
		}
	};

	public CFillColorFaster(int w, int h, int x, int y, int color) {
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

		check_list = new ArrayList();

		{
			// The seed must lie inside the w by h grid or this index throws.
			direction_checked[cur_coord[0]][cur_coord[1]] = new boolean[MAX];
			insertCheck(cur_coord[0], cur_coord[1]);
			for (int i = 0; i < MAX; i++) {
				direction_checked[cur_coord[0]][cur_coord[1]][i] = false;
			}
		}
		// The first slice runs here, so the seed's neighbours may already be queued when the
		// constructor returns.
		runFrame();
	}

	public void insertCheck(int x, int y) {
		CNode check = new CNode(x, y);
		check_list.add(check);
	}

	// Marks the direction pointing back to the pixel the neighbour was reached from.
	public void checkedNeighbor(int cur_x, int cur_y, int dir, int color) {
		// dir is the step taken from the source pixel, so the opposite flag is set: dir 0 (LEFT)
		// means the source lies to the right, so RIGHT is marked. The target's flag array must
		// already exist.
		switch (dir) {
		case 0:
			direction_checked[cur_x][cur_y][RIGHT] = true;
			break;
		case 1:
			direction_checked[cur_x][cur_y][LEFT] = true;
			break;
		case 2:
			direction_checked[cur_x][cur_y][DOWN] = true;
			break;
		case 3:
			direction_checked[cur_x][cur_y][UP] = true;
			break;
		default:
			PxUtil.logError("[checkedNeighbor IMPOSSBILE] " + dir);
			break;
		}
	}

	// Returns true once no pending pixel produced a new one.
	public boolean runFrame() {
		if (direction_checked == null) {
			return true;
		}
		// An empty list means every queued pixel has settled.
		if (check_list.size() <= 0) {
			return true;
		}
		// Offsets per direction index: LEFT (-1,0), RIGHT (+1,0), UP (0,-1), DOWN (0,+1).
		final int[] near_x = { -1, 1, 0, 0 };
		final int[] near_y = { 0, 0, -1, 1 };

		int checked_count = 0;

		// size() is re-read each step, so entries appended during this call can be visited in it
		// if k gets that far.
		for (int k = 0; k < check_list.size(); k++) {
			// The call stops once index k passes 10; removed entries do not advance k.
			if(k > 10){
				// Example: with 30 open entries and none removed, indices 0 to 10 are handled
				// (eleven pixels) and the call returns false when k reaches 11.
				return false;
			}
			CNode node = (CNode) check_list.get(k);
			if (node == null) {
				continue;
			}
			int xx = node.x;
			int yy = node.y;

			boolean[] cur_checked = direction_checked[xx][yy];

			if (cur_checked == null) {
				continue;
			}
			if (cur_checked[ALL] == true) {
				// After remove(k) the next entry shifts to index k, so k is stepped back to visit it.
				check_list.remove(k);
				k--;
				continue;
			}

			int dir;
			for (dir = 0; dir < near_x.length; dir++) {
				if (cur_checked[dir] == true) {
					continue;
				}

				int target_x = near_x[dir] + xx;
				int target_y = near_y[dir] + yy;

				{
					// Off-grid neighbours settle the direction without being queued.
					if (target_x < 0 || target_x >= size[0]
							|| target_y < 0 || target_y >= size[1]) {
						cur_checked[dir] = true;
						continue;
					}

					int color = PxWorkBoard.getPixel(target_x, target_y);
					
					if (MileNoWorkClipboard.work_data.isIndexColor() == false) {
						
						if ( color != target_color) {
							cur_checked[dir] = true;
							continue;
						}
						
						// A matching neighbour already reached also gets its back direction
						// marked, so it will not later look back at this pixel.
						if (direction_checked[target_x][target_y] != null) {
							checkedNeighbor(target_x, target_y, dir,
									target_color);
							cur_checked[dir] = true;
							continue;
						}
					}else{
						
						// In indexed mode a negative target is rejected against any positive pixel
						// value before the equality test.
						if( target_color < 0 && color > 0){
							cur_checked[dir] = true;
							continue;
						}
						
						if ( color  != target_color) {
							cur_checked[dir] = true;
							continue;
						}
						
						if (direction_checked[target_x][target_y] != null) {
							checkedNeighbor(target_x, target_y, dir,
									target_color);
							cur_checked[dir] = true;
							continue;
						}
					
					}
				}

				{
					// New region pixel: fresh flags, back direction settled, then appended to
					// check_list so a later index visits it.
					direction_checked[target_x][target_y] = new boolean[MAX];
					for (int i = 0; i < MAX; i++) {
						direction_checked[target_x][target_y][i] = false;
					}

					checkedNeighbor(target_x, target_y, dir, target_color);
					cur_checked[dir] = true;
					insertCheck(target_x, target_y);
					// Counts only newly reached pixels, which decides the return value.
					checked_count++;
				}

			}
			// Removing the entry and stepping k back keeps the shifted next entry from being
			// skipped.
			if (cur_checked[LEFT] && cur_checked[RIGHT] && cur_checked[UP]
					&& cur_checked[DOWN]) {
				cur_checked[ALL] = true;
				check_list.remove(k);
				k--;
			}

		}

		// A call that queued no new pixel reports done.
		if (checked_count > 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Grid-scan variant: it revisits every reached pixel not flagged ALL in row-major order and
	 * stops after search_count_per_frame new pixels. It never adds to check_list.
	 */
	public boolean runFrameUnChecked() {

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

		for (int yy = 0; yy < size[1]; yy++) {
			for (int xx = 0; xx < size[0]; xx++) {
				boolean[] cur_checked = direction_checked[xx][yy];
				if (cur_checked == null) {
					continue;
				}
				if (cur_checked[ALL] == true) {
					continue;
				}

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

					// With a cap of 10, the tenth new pixel returns false with this pixel's later
					// directions still open.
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

		if (checked_count > 0) {
			return false;
		} else {
			return true;
		}
	}
}
