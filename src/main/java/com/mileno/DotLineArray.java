/*
 * Samples evenly spaced points along a line segment between a start and finish position, keeping
 * everything in shared static fields. The caller sets the spacing and endpoints, calls
 * calculateNow, reads points by index, then calls finishForNextWork so the next segment continues
 * from this one's end.
 */
package com.mileno;

public class DotLineArray 
{
	public static float[] start_position = {-1,-1};
	public static float[] finish_posision = {-1,-1};
	public static float[] n = {0, 0};
	private static float  check_dist = 1;
	public static int check_count = 0;
	
	public static float [][] ret_data=null; //sampled x, y positions along the line
	
	public static void SetCheckDistance(float d) 
	{
		check_dist = d;
		// The floor is the smallest normal positive float, which keeps the later division by
		// check_dist finite and non-zero.
		if(check_dist < 1.175494351e-38f )
			check_dist = 1.175494351e-38f;
	}
	
	public static void startPosition(float x, float y) 
	{
		start_position[0] = x;
		start_position[1] = y;
	}
	
	public static void finishPosition(float x, float y) 
	{
		finish_posision[0] = x;
		finish_posision[1] = y;
	}

	public static boolean calculateNow() 
	{
		float dx =  finish_posision[0] - start_position[0];
		float dy =  finish_posision[1] - start_position[1];
		float D  = (float) Math.sqrt( (double)dx*(double)dx + (double)dy*(double)dy );
		// Coincident endpoints give no direction to sample along.
		if( D < 1.175494351e-38f )
			return false;
		n[0] = dx/D;
		n[1] = dy/D;
		// For example, start (0,0), finish (10,0) and spacing 3 give D=10, so 4 points at x=0, 3,
		// 6 and 9. The finish is included only when D is an exact multiple of the spacing.
		check_count = (int)(D/check_dist) + 1;
		
		// For a very small spacing, the int cast saturates at Integer.MAX_VALUE and adding 1 wraps
		// negative, and this check catches that.
		if( check_count <= 0 )
		{
			return false;
		}
		
		ret_data = new float[ check_count ][2];
		for(int i=0; i<check_count; i++)
		{
			ret_data[i][0] = start_position[0] + n[0]*check_dist*i;
			ret_data[i][1] = start_position[1] + n[1]*check_dist*i;
		}
		return true;
	}

	/**
	 * Out-of-range indices give 0 rather than throwing.
	 */
	public static float getXIndex(int i) 
	{
		if(i < 0 || i >= check_count )
			return 0;
		return ret_data[i][0];
	}

	public static float getYIndex(int i) 
	{
		if(i < 0 || i >= check_count )
			return 0;
		return ret_data[i][1];
	}

	public static void finishForNextWork() 
	{
		start_position[0] = finish_posision[0];
		start_position[1] = finish_posision[1];
	}
}
