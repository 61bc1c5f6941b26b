package com.data;

/**
 * An index palette: the palette of a 16 or 256 colour work, or one page of a true-colour work's
 * palette set. PaletteDB.PALETTE_DATA extends it with the uid and title of a stored palette.
 */
public class PxPallete
{
	public enum TYPE
	{
		COLOR_16,
		COLOR_64,
		COLOR_256,
		TRUE_COLOR
	}

	public PaletteDB.COLOR[] m_palette = null;

	/**
	 * Slot count of an index type. TRUE_COLOR has no index palette and gives -1.
	 */
	public static int colorCount( TYPE type )
	{
		switch ( type )
		{
			case COLOR_16:
				return 16;
			case COLOR_64:
				return 64;
			case COLOR_256:
				return 256;
			default:
				return -1;
		}
	}

	/**
	 * For TRUE_COLOR, m_palette stays null.
	 */
	public PxPallete( TYPE type )
	{
		// TRUE_COLOR gives -1, which the int constructor takes as "no palette".
		this( colorCount( type ) );
	}

	public PxPallete( int color_count )
	{
		// A negative count leaves m_palette null. colorCount, setColor, getColor and searchIndex
		// must then not be called.
		if ( color_count < 0 )
			return;

		this.m_palette = new PaletteDB.COLOR[color_count];
		for ( int i=0; i < this.m_palette.length; i++ )
		{
			// Slots start as index i with all channels 0, so c is 0 (fully transparent) until
			// setColor is called.
			this.m_palette[i] = new PaletteDB.COLOR( i, 0, 0, 0, 0 );
		}
	}

	public int colorCount()
	{
		return this.m_palette.length;
	}

	public boolean setColor( int idx, int color )
	{
		if ( idx >=0 && idx < this.m_palette.length )
		{
			// Only the RGB bits of color are kept, and alpha is forced to 0xff.
			this.m_palette[idx].setColor( color );
			return true;
		}
		return false;
	}

	public boolean setColor( int idx, int a, int r, int g, int b )
	{
		if ( idx >=0 && idx < this.m_palette.length )
		{
			this.m_palette[idx].setColor( a, r, g, b );
			return true;
		}
		return false;
	}

	public int getColor( int idx )
	{
		if ( idx >=0 && idx < this.m_palette.length )
		{
			return this.m_palette[idx].c;
		}
		// Returning 0 for an out-of-range index cannot be told apart from a stored transparent
		// black.
		return 0;
	}

	/**
	 * First slot with the same RGB as color (alpha is ignored), or -1.
	 */
	public int searchIndex( int color )
	{
		for ( int i=0; i < this.m_palette.length; i++ )
		{
			if ( this.m_palette[i].isSame( color ) )
				return i;
		}
		return -1;
	}

	/**
	 * Copies the first palette of the same size from the clipboard's palette DB, which lists the
	 * built-in palettes first.
	 */
	public void makeDefaultPaletteColor()
	{
		// m_palette_db must be built by makePaletteDB first.
		for ( PaletteDB.PALETTE_DATA pd : MileNoWorkClipboard.m_palette_db.m_palette_list )
		{
			if ( pd.colorCount() != colorCount() )
				continue;

			for ( int i=0; i < this.m_palette.length; i++ )
			{
				setColor( i, pd.getColor( i ) );
			}
			// Only the first match is copied. With no match, the slots keep their colours.
			return;
		}
	}
}
