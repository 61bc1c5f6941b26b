/*
 * Builds and holds one global eraser brush: a square grid of per-pixel opacities (0 to 255) chosen
 * by brush type and size, plus two same-sized scratch grids for last blended values and previous
 * colors. MakeEraser must run first, because it clamps the request, works out the brush center and
 * allocates all three grids. Every later accessor reads that shared static state. Calling
 * MakeEraser again replaces the grids, so stored blended values and colors go back to zero.
 */
package com.mileno;

import com.config.PxUtil;

public class DotEraser 
{
	public enum TYPE
	{
		DOT_RECT(0),
		DOT_CIRCLE(1),
		CIRCLE(2),  //antia-circle
		UNKNOWN(-1); //unknown;

		private final int  value;
		private TYPE(int value){
			this.value   = value;
		}
	}
	
	/**
	 * Only declared here; nothing in this class assigns it.
	 */
	public static DotEraser static_this;
	private static TYPE _cur_type = TYPE.DOT_RECT;
	private static int _cur_size = 1;
	private static int _cx = 0;
	private static int _cy = 0;
	public static final int SIZE_MIN = 1;
	public static final int SIZE_MAX = 5;
	public static final int CIRCLE_SIZE_MIN = 3;
	
	/**
	 * Hard-edged round masks: each cell is either 0 (untouched) or 255 (full opacity), one table
	 * per allowed circle size.
	 */
	private static int[][] dot_circle_brush_3 = 
	{ {0, 255, 0},
	  {255, 255, 255},
	  {0, 255, 0} };
	
	private static int[][] dot_circle_brush_4 =
	{ {0, 255, 255, 0},
	  {255, 255, 255, 255},
	  {255, 255, 255, 255},
	  {0, 255, 255, 0} };
	
	private static int[][] dot_circle_brush_5 = 
	{ {0, 255, 255, 255, 0},
	  {255, 255, 255, 255, 255},
	  {255, 255, 255, 255, 255},
	  {255, 255, 255, 255, 255},
	  {0, 255, 255, 255, 0} };
	
	/**
	 * Soft-edged masks whose opacity falls off toward the rim and corners, so strokes blend into
	 * their surroundings.
	 */
	private static int[][] circle_brush_3 = 
	{ {50, 150, 50},
	  {150, 255, 150},
	  {50, 150, 50} };
	
	private static int[][] circle_brush_4 =
	{ {50, 150, 150, 50},
	  {150, 255, 255, 150},
	  {150, 255, 255, 150},
	  {50, 150, 150, 50} };
	
	private static int[][] circle_brush_5 = 
	{ {0, 160, 180, 160, 0},
	  {160, 235, 255, 235, 160},
	  {180, 255, 255, 255, 180},
	  {160, 235, 255, 235, 160},
	  {0, 160, 180, 160, 0} };	
	
	private static int[][] eraser = null;  //per-pixel brush opacity 0 ~ 255
	private static int[][] last_blended = null;
	private static int[][] old_colors = null;
	
	/**
	 * Brush types other than DOT_RECT, DOT_CIRCLE and CIRCLE match no branch. After
	 * setType_n_Size, though, UNKNOWN has already become DOT_RECT, so one of the three builders
	 * always runs.
	 */
	public static void MakeEraser(TYPE type, int size) 
	{
		setType_n_Size(type, size);
	    
		if(_cur_type==TYPE.DOT_RECT)
		{
			setDotRect();
		}
		else
		if(_cur_type==TYPE.DOT_CIRCLE)
		{
			setDotCircle();
		}
		else
		if(_cur_type==TYPE.CIRCLE)
		{
			setCircle();
		}
	}
	
	/**
	 * Full square brush: every cell gets 255, whatever the size from 1 to 5.
	 */
	private static void setDotRect() 
	{
		DotEraser.eraser = new int[ _cur_size ][ _cur_size ];
		last_blended =     new int[ _cur_size ][ _cur_size ];
		old_colors =       new int[ _cur_size ][ _cur_size ];
		for(int j=0; j< _cur_size; j++)
		{
			for(int i=0; i< _cur_size; i++)
			{
				eraser[j][i] = 255;
			}
		}
	}

	/**
	 * Copies the fixed table for the current size into a fresh grid. Clamping in setType_n_Size
	 * keeps circle sizes within 3 to 5, which are the sizes that have tables.
	 */
	private static void setDotCircle() 
	{
		DotEraser.eraser = new int[ _cur_size ][ _cur_size ];
		last_blended =     new int[ _cur_size ][ _cur_size ];
		old_colors =       new int[ _cur_size ][ _cur_size ];

		int[][]  risefrom = null;
		if( _cur_size == 3 )
			risefrom = dot_circle_brush_3;
		else
		if( _cur_size  == 4 )
			risefrom = dot_circle_brush_4;
		else
		if( _cur_size  == 5 )
			risefrom = dot_circle_brush_5;
		
		for(int j=0; j< risefrom.length; j++)
		{
			for(int i=0; i< risefrom[0].length; i++)
			{
				eraser[j][i] = risefrom[j][i];
			}
		}
	}
	
	private static void setCircle() 
	{
		DotEraser.eraser = new int[ _cur_size ][ _cur_size ];
		last_blended =     new int[ _cur_size ][ _cur_size ];
		old_colors =       new int[ _cur_size ][ _cur_size ];

		int[][]  risefrom = null;
		if( _cur_size == 3 )
			risefrom = circle_brush_3;
		else
		if( _cur_size  == 4 )
			risefrom = circle_brush_4;
		else
		if( _cur_size  == 5 )
			risefrom = circle_brush_5;
		
		for(int j=0; j< risefrom.length; j++)
		{
			for(int i=0; i< risefrom[0].length; i++)
			{
				eraser[j][i] = risefrom[j][i];
			}
		}
	}	
	
	/**
	 * Clamps size to at most SIZE_MAX, and to at least SIZE_MIN for DOT_RECT or CIRCLE_SIZE_MIN
	 * for circle types. For example, a CIRCLE request of size 1 becomes 3, and size 9 becomes 5.
	 */
	private static void setType_n_Size(TYPE type, int size)
	{
		if( type == TYPE.UNKNOWN )
			DotEraser._cur_type = TYPE.DOT_RECT;
		else
			DotEraser._cur_type = type;
		
		DotEraser._cur_size = size;

		if( DotEraser._cur_size > SIZE_MAX )
			_cur_size = SIZE_MAX;
		else
			if( _cur_type == TYPE.DOT_RECT  )
			{
				if( DotEraser._cur_size < SIZE_MIN )
					DotEraser._cur_size =  SIZE_MIN;
			}
			else
			{
				if( DotEraser._cur_size  < CIRCLE_SIZE_MIN )
					DotEraser._cur_size = CIRCLE_SIZE_MIN;
			}

		// The center is the middle cell for odd sizes and the upper-left of the middle four cells
		// for even sizes. For example, size 5 gives 5/2-1=1, and the odd adjustment makes it 2;
		// size 4 gives 1; size 1 gives -1, then 0.
		DotEraser._cx = DotEraser._cur_size/2 - 1;
		DotEraser._cy = DotEraser._cur_size/2 - 1;
		if( DotEraser._cur_size % 2 != 0 )
		{
			DotEraser._cx++;
			DotEraser._cy++;
		}
	}
	
	public DotEraser()
	{
		PxUtil.log("DotEraser--created!");
	}
	
	/**
	 * Reports UNKNOWN as DOT_RECT and stores that mapping.
	 */
	public static TYPE GetCurretType() 
	{
		if(_cur_type == TYPE.UNKNOWN )
			_cur_type = TYPE.DOT_RECT;
		return _cur_type;
	}

	public static int GetCurSize() { return _cur_size; }
	public static int centerX() { return _cx; }
	public static int centerY() { return _cy; }

	/**
	 * Coordinates are relative to the brush grid's top-left cell. Anything outside the current
	 * square counts as opacity 0.
	 */
	public static int getBrushOpa(int x, int y) 
	{
		int self_size = _cur_size;
		if( y<0 || y >= self_size || x < 0 || x >= self_size )
			return 0;
		return eraser[y][x];
	}

	/**
	 * Returns 0 when no grid exists yet or when x or y lies past the far edge.
	 */
	public static int lastBlendedPoint(int x, int y) 
	{
		if( last_blended == null)
			return 0;
		else
		{
			if( last_blended.length <= y || last_blended.length < 0 )
				return 0;
			else
			if( last_blended[0].length <= x || last_blended[0].length < 0 )
				return 0;
			return last_blended[y][x];
		}
	}

	/**
	 * Writes past the far edge, or made before any grid exists, are silently dropped.
	 */
	public static void setLastBlendedPoint(int x, int y, int lastop) 
	{
		if( last_blended == null)
			return;
		else
		{
			if( last_blended.length <= y || last_blended.length < 0 )
				return;
			else
			if( last_blended[0].length <= x || last_blended[0].length < 0 )
				return;
			last_blended[y][x] = lastop;
		}
	}

	public static void setOldColors(int x, int y, int c) 
	{
		if( old_colors == null)
			return;
		else
		{
			if( old_colors.length <= y || old_colors.length < 0 )
				return;
			else
			if( old_colors[0].length <= x || old_colors[0].length < 0 )
				return;
			old_colors[y][x] = c;
		}
	}

	public static int lastOldColors(int x, int y) 
	{
		if( old_colors == null)
			return 0;
		else
		{
			if( old_colors.length <= y || old_colors.length < 0 )
				return 0;
			else
			if( old_colors[0].length <= x || old_colors[0].length < 0 )
				return 0;
			return old_colors[y][x];
		}
	};	
}
