package com.data;

/**
 * The palette pages of a true-colour work (saved as truepal0..3). A page is unused until it is
 * created; callers may ask about page numbers beyond the set.
 */
public class PxTrueColorPalette
{
	public PxPallete[] palette_pages = null;

	public PxTrueColorPalette( int page_count )
	{
		// Every page starts null, that is, unused.
		this.palette_pages = new PxPallete[page_count];
	}

	public int getPageCount()
	{
		return this.palette_pages.length;
	}

	public boolean isPageUsed( int page )
	{
		return page >= 0 && page < this.palette_pages.length && this.palette_pages[page] != null;
	}

	public void createEmptyPage( int page, int color_count )
	{
		// page must be within 0 to getPageCount() - 1. This replaces any earlier page.
		this.palette_pages[page] = new PxPallete( color_count );
	}

	/**
	 * The page becomes a copy of pal_data, so later edits of the page leave the stored palette
	 * alone.
	 */
	public void setPaletteToPage( int page, PxPallete pal_data )
	{
		createEmptyPage( page, pal_data.colorCount() );
		for ( int i=0; i < pal_data.colorCount(); i++ )
		{
			this.palette_pages[page].setColor( i, pal_data.getColor( i ) );
		}
	}

	public boolean setColor( int page, int idx, int color )
	{
		if ( !isPageUsed( page ) )
			return false;

		return this.palette_pages[page].setColor( idx, color );
	}

	public int getColorCountInPage( int page )
	{
		if ( !isPageUsed( page ) )
			return 0;

		return this.palette_pages[page].colorCount();
	}

	public int getTotalColorCount()
	{
		int total = 0;
		for ( int page=0; page < this.palette_pages.length; page++ )
		{
			// Unused pages count as 0.
			total += getColorCountInPage( page );
		}
		return total;
	}
}
