/*
 * Keeps a rectangular clipboard for a pixel editor. A selection is built through new-start, begin,
 * drag and end calls, then nowCopyToClipbaord copies the pixels inside it from the work board into
 * a row-major int array. A target rectangle is then placed by its corner or its centre. The static
 * step field records the current stage and is shared by every instance. When the image uses
 * indexed colour, copying also snapshots the palette, and stored values are then read as palette
 * indices. Pasting dispatches on paste_type to overwrite, blend-over or fill-under routines, each
 * recording new and old pixels into an EditList as one edit.
 */
package com.mileno;

import android.content.Context;

import com.config.PxUtil;
import com.data.EditList;
import com.data.MileNoWorkClipboard;
import com.data.PxPallete;

public class EditClipBoard
{
	/**
	 * Stages of building the source selection (NEW_START to END_POINT), then of placing the paste
	 * target (TAR_*), with COPYED set once pixels have been copied.
	 */
	public static enum STEP
	{
		NONE,
		NEW_START,		// 新しく作成するための開始
		BEGIN_POINT,	// 開始点が設定された
		DRAG_POINT,		// 途中の位置で設定された
		END_POINT,		// 選択範囲が設定された

		TAR_NEW_START,			// クリップボードから貼り付けるための新しい開始
		TAR_BEGIN_POINT,		// ターゲットの開始点が設定された
		TAR_DRAG_POINT,
		TAR_END_POINT,			// 貼り付け先の範囲が設定された。
		TAR_CENTER_POINT,		// 貼り付け先の中心点が設定された。
		COPYED,					// ワークボードのデータがクリップボードへコピーされている。
	}



	/**
	 * Positions within json_tag, pairing each field with its key name.
	 */
	static public final int EC_VERISON = 0;
	static public final int EC_WIDTH = 1;
	static public final int EC_HEIGHT = 2;
	static public final int EC_PIXELS = 3;

	static public final String json_tag[] = {
		"version",
		"width",
		"height",
		"pixel"
	};

	private final String _pref_key = "EClipBrd";

	public String version = "A1";

	/**
	 * Selection size; w and h are ex minus sx and ey minus sy, so the end corner is exclusive.
	 */
	public int w = 0;
	public int h = 0;
	public int sx = 0;
	public int sy = 0;
	public int ex = 0;
	public int ey = 0;
	/**
	 * Paste target corners and size, which setTarBeginPoint and setTarCenterPoint copy from w and
	 * h.
	 */
	public int tsx = 0;
	public int tsy = 0;
	public int tex = 0;
	public int tey = 0;
	public int tw = 0;
	public int th = 0;
	/**
	 * Row-major pixels of size w*h, where (x, y) sits at y*w + x; null until nowCopyToClipbaord
	 * runs.
	 */
	public int data[] = null;

	/**
	 * Static, so every instance and the class-qualified writes in newStartPoint share one stage
	 * value.
	 */
	static public STEP step = STEP.NONE;
	public Context context = null;
	/**
	 * Chooses the paste routine: 0 overwrite, 1 blend over, 2 blend under; the initial -1 makes
	 * pasteToWorkBoard log an error and return false.
	 */
	public int paste_type = -1;
	private EditList _edit_list = null;

	//
	//	インデックスカラーで利用する。
	//
	private PxPallete m_pallete = null;

	/**
	 * LIMIT makes controlLimitMin and controlLimitMax clamp to the min/max fields; only the
	 * four-argument newStartPoint sets it.
	 */
	enum TYPE { UNLIMIT, LIMIT };
	TYPE type = TYPE.UNLIMIT;
	// 座標の値制限
	public int min_x;
	public int min_y;
	public int max_x;
	public int max_y;

	// 空の色を示す値
	private final int EMPTY_COLOR = -99;

	static public EditClipBoard static_this;

	public EditClipBoard()
	{
	}



	/**
	 * NEW_START and TAR_NEW_START go through their reset methods, so fields are cleared as well as
	 * the stage set; NEW_START always takes the unlimited reset.
	 */
	public void setStep(STEP in_)
	{
		if( in_ == STEP.NEW_START )
			newStartPoint();
		else if( in_ == STEP.TAR_NEW_START )
			newTarStartPoint();
		else
			step = in_;
	}

	/**
	 * No bounds check: x must be below w or the write lands in the next row, e.g. w=4, (1,2)
	 * writes index 9.
	 */
	public void setData(int x_, int y_, int col_)
	{
		data[(y_ * w) + x_] = col_;
	}

	public int getData(int x_, int y_)
	{
		return data[(y_ * w) + x_];
	}



	/**
	 * Clamps only the end corner's upper bound, which is enough after setEndPoint has sorted the
	 * corners so that the end is the larger one.
	 */
	private void controlLimitMax()
	{
		if( type != TYPE.LIMIT )
			return;
		if( this.ex > max_x )
			this.ex = max_x;
		if( this.ey > max_y )
			this.ey = max_y;
	}
	/**
	 * Clamps the start corner into [min, max] on both axes.
	 */
	private void controlLimitMin()
	{
		if( type != TYPE.LIMIT )
			return;
		if( this.sx < min_x )
			this.sx = min_x;
		else if( this.sx > max_x ) {
			this.sx = max_x;
		}
		if( this.sy < min_y )
			this.sy = min_y;
		else if( this.sy > max_y )
			this.sy = max_y;
	}



	// ------------
	//  Clip Area
	// ------------
	public void newStartPoint()
	{
		type = TYPE.UNLIMIT;
		EditClipBoard.step = STEP.NEW_START;
		// Chained assignment zeroes all six; nulling data makes DoesExitData false until the next
		// copy.
		this.w =
			this.h =
			this.ex =
			this.sx =
			this.ey =
			this.sy = 0;
		this.data = null;
	}

	//
	//	限定された場所だけ有効にする場合
	//
	public void newStartPoint(int min_x_, int min_y_, int max_x_, int max_y_)
	{
		type = TYPE.LIMIT;
		EditClipBoard.step = STEP.NEW_START;
		this.min_x = min_x_;
		this.min_y = min_y_;
		this.max_x = max_x_;
		this.max_y = max_y_;
		this.w =
			this.h = 0;
		// Start and end both begin at the allowed minimum corner.
		this.sx =
			this.ex = this.min_x;
		this.sy =
			this.ey = this.min_y;
		this.data = null;
	}

	public boolean setBeginPoint(int x_, int y_)
	{
		EditClipBoard.step = STEP.BEGIN_POINT;
		this.sx = x_;
		this.sy = y_;

		// Clamping before copying into ex/ey makes the drag start from the clamped point.
		this.controlLimitMin();

		this.ex = this.sx;
		this.ey = this.sy;
		return true;
	}

	/**
	 * No clamping here; it returns false when the point is unchanged since the last call, while
	 * the stage is set to DRAG_POINT either way.
	 */
	public boolean setDragPoint(int ex_, int ey_)
	{
		step = STEP.DRAG_POINT;
		if( this.ex == ex_ && this.ey == ey_ )
			return false;
		this.ex = ex_;
		this.ey = ey_;
		return true;
	}

	public boolean setEndPoint(int ex_, int ey_)
	{
		this.ex = ex_;
		this.ey = ey_;

		// Sorts the corners so the selection works whatever the drag direction, e.g. begin (10,5),
		// end (3,8) gives sx=3, ex=10, sy=5, ey=8, so w=7 and h=3.
		int tmp;
		if( sx > ex ) {
			tmp = this.sx;
			this.sx = this.ex;
			this.ex = tmp;
		}
		if( sy > ey ) {
			tmp = this.sy;
			this.sy = this.ey;
			this.ey = tmp;
		}

		// Clamping after the sort means min limits act on the start corner and max limits on the
		// end corner.
		this.controlLimitMin();
		this.controlLimitMax();

		this.w = ex - sx;
		this.h = ey - sy;

		step = STEP.END_POINT;
		return true;
	}



	// ---------------------
	//	PASTE CLIP AREA
	// ---------------------
	public void newTarStartPoint()
	{
		// Clears only the target size; the copied data and its w and h are kept for the next
		// placement.
		step = STEP.TAR_NEW_START;
		tw = th = 0;
	}

	public boolean setTarBeginPoint(int x_, int y_)
	{
		step = STEP.TAR_BEGIN_POINT;
		// The target always takes the clipboard's size; tex and tey are exclusive like ex and ey.
		this.tw = this.w;
		this.th = this.h;
		this.tsx = x_;
		this.tsy = y_;
		this.tex = this.tsx + this.tw;
		this.tey = this.tsy + this.th;
		return true;
	}

	public boolean setTarCenterPoint(int x_, int y_)
	{
		step = STEP.TAR_CENTER_POINT;
		this.tw = this.w;
		this.th = this.h;
		// Integer halving biases odd sizes: w=7 centred at x=20 gives tsx=17, tex=24.
		this.tsx = x_ - (this.tw / 2);
		this.tsy = y_ - (this.th / 2);
		this.tex = this.tsx + this.tw;
		this.tey = this.tsy + this.th;
		return true;
	}

	public boolean IsEnableToCopy()
	{
		return ((this.w > 0) && (this.h > 0));
	}

	public boolean IsEnableToPasteNow()
	{
		return ((this.tw > 0) && (this.th > 0));
	}

	/**
	 * Needs w and h from setEndPoint; the palette copy keeps paste decoding tied to the colours
	 * present at copy time, not to later palette edits.
	 */
	public void nowCopyToClipbaord()
	{
		//
		//	インデックスカラーあれば、そのパレットをカラーにコピー
		//
		if( !MileNoWorkClipboard.work_data.isIndexColor() ) {
			m_pallete = null;
		} else {
			// パレットを複写
			if( MileNoWorkClipboard.work_data.palette.m_palette.length  == 16 ) {
				m_pallete = new PxPallete(PxPallete.TYPE.COLOR_16);
			} else {
				m_pallete = new PxPallete(PxPallete.TYPE.COLOR_256);
			}
			for( int ii = 0; ii < MileNoWorkClipboard.work_data.palette.m_palette.length; ii++ ) {
				m_pallete.setColor(ii, MileNoWorkClipboard.work_data.palette.getColor(ii));
			}
		}

		data = new int[w * h];
		for (int yy = 0; yy < h; yy++)
		{
			for (int xx = 0; xx < w; xx++)
			{
				// Reads from the work board at the selection origin, so sx and sy must be sorted
				// first.
				data[(yy * w) + xx] = PxWorkBoard.getPixel(sx + xx, sy + yy);
			}
		}
		step = STEP.COPYED;
	}

	public boolean DoesExitData()
	{
		// Needs both copied data and a positive size.
		if (data == null)
			return false;
		return (w > 0) && (h > 0);
	}



	//
	//	クリップボードからワークボードに貼り付け
	//
	public boolean pasteToWorkBoard(EditList lst_)
	{
		if (data == null) {
			PxUtil.log("    no exist clipboard data");
			return false;
		}
		// Kept in a field because the private paste routines write to it rather than taking it as
		// an argument.
		this._edit_list = lst_;

		switch (paste_type)
		{
			case 0 :
				clear_pasteTo();
				break;
			case 1 :
				pasteSpriteToForward();
				break;
			case 2 :
				pasteSpriteToBackward();
				break;
			default:
				PxUtil.logError("[Need] coding: " + paste_type);
				return false;
		}
		return true;
	}

	/**
	 * Decodes one clipboard pixel and finds or inserts its colour in the work board's palette. It
	 * returns that index, EMPTY_COLOR for a transparent pixel, or -1 for a position outside data.
	 * Without a snapshot palette, a zero alpha byte means empty; with one, a negative stored index
	 * means empty.
	 */
	private int convertColorByIndex(int data_pos_)
	{
		if( !(this.data != null && data_pos_ >= 0 && data_pos_ < this.data.length) )
			return -1;
		int ret_color;

		if( m_pallete == null ) {
			ret_color = data[data_pos_];
			if( (0xff000000 & ret_color) == 0 )
				return EMPTY_COLOR;
		} else {
			if( data[data_pos_] < 0 )
				return EMPTY_COLOR;
			else {
				ret_color = m_pallete.getColor(data[data_pos_]);
			}
		}

		// 一致するカラーを検索、無料ならば、最後にカラーセットする。
		int idx = PxWorkBoard.searchAndInsertToPalette(ret_color);
		return idx;
	}

	/**
	 * Same decoding as convertColorByIndex, but it only searches the current palette and never
	 * inserts; the position is not bounds-checked.
	 */
	private int searchPaletteIndex(int data_pos_)
	{
		int colr;
		if( m_pallete == null ) {
			colr = data[data_pos_];
			if( (0xff000000 & colr) == 0 )
				return EMPTY_COLOR;
		} else {
			if (data[data_pos_] < 0)
				return EMPTY_COLOR;
			else
				colr = m_pallete.getColor(data[data_pos_]);
		}
		return MileNoWorkClipboard.work_data.palette.searchIndex(colr);
	}

	/**
	 * Only the upper bound is checked, so an x past the width wraps into the next row: with w=4,
	 * (5,0) reads position 5, which is row 1 column 1.
	 */
	public int getClipboardPixel(int xx, int yy)
	{
		if( data == null )
			return 0;
		int pos = (yy * w) + xx;
		if(pos >= data.length )
			return 0;
		return convertColor(pos);
	}
	/**
	 * Always returns ARGB: raw data without a palette, otherwise the palette colour forced opaque,
	 * with 0 for a negative index.
	 */
	private int convertColor(int data_pos_)
	{
		if (data == null || data_pos_ < 0 || data_pos_ >= data.length)
			return 0;

		if( m_pallete == null )
			return data[data_pos_];

		if (data[data_pos_] < 0)
			return 0;
		else
			return m_pallete.getColor(data[data_pos_]) | 0xff000000;
	}


	/**
	 * Overwrites every in-bounds target pixel, transparent ones included, recording new and old
	 * values so the paste can be undone as a single edit.
	 */
	private void clear_pasteTo()
	{
		int colr;
		int copy;
		int idx;
		boolean is_found = false;
		boolean tr_flg = false;
		if( !MileNoWorkClipboard.work_data.isIndexColor() ) {
			for( int yy = 0; yy < h; yy++ ) {
				for( int xx = 0; xx < w; xx++ ) {

					int drawx = tsx + xx;
					int drawy = tsy + yy;

					// 描画範囲内であること＝＝条件＝＝
					if (PxWorkBoard.IsInner(drawx, drawy) == false)
						continue;
					copy = PxWorkBoard.getPixel(drawx, drawy);

					// ピクセルを上書き
					colr = convertColor((yy * w) + xx);
					PxWorkBoard.setPixelNoMask(drawx, drawy, colr);

					// The first written pixel opens the edit with newBegin; endEdit runs only if
					// at least one pixel was recorded.
					if (tr_flg == false) {
						is_found = true;
						_edit_list.newBegin(PxWorkBoard.GetCurrentLayerIndex(), -1, -1, -1, false);
						_edit_list.add_Unconditionally(drawx, drawy, PxWorkBoard.getPixel(drawx, drawy), copy);
						tr_flg = true;
					} else {
						_edit_list.add_Unconditionally(drawx, drawy, PxWorkBoard.getPixel(drawx, drawy), copy);
					}

				}
			}
		} else {
			boolean new_created_palette = false;
			for( int yy = 0; yy < h; yy++ ) {
				for( int xx = 0; xx < w; xx++ ) {

					int drawx = tsx + xx;
					int drawy = tsy + yy;

					// 描画範囲内であること＝＝条件＝＝
					if( PxWorkBoard.IsInner(drawx, drawy) == false )
						continue;
					copy = PxWorkBoard.getPixel(drawx, drawy);

					if( !new_created_palette ) {
						idx = convertColorByIndex((yy * w) + xx);
						if( idx < 0 && idx != EMPTY_COLOR ) {
							// 新しくパレットが引けなかったのでサーチモードに変更する。
							// PxWorkBoard.searchAndInsertToPalette でパレットに追加された情報が
							// 反映されないので、サーチモードにしないといけない。
							new_created_palette = true;
						}
					} else {
						idx = searchPaletteIndex((yy * w) + xx);
					}

					// ピクセルを上書き
					if( idx == EMPTY_COLOR )
						idx = -1;
					else if( idx < 0 )
						idx = MileNoWorkClipboard.work_data.palette.m_palette.length - 1;
					PxWorkBoard.setPixelToIndex(drawx, drawy, idx);

					if (tr_flg == false) {
						is_found = true;
						tr_flg = true;
						_edit_list.newBegin(PxWorkBoard.GetCurrentLayerIndex(), -1, -1, -1, false);
					}
					_edit_list.add_Unconditionally(drawx, drawy, PxWorkBoard.getPixel(drawx, drawy), copy);
				}

			}
			// The palette may have grown during the paste, so the colour buttons are refreshed.
			MileNoEditActivity.static_cls.refreshColorBtns();
		}

		if (is_found)
			_edit_list.endEdit();
	}

	/**
	 * Draws only non-transparent clipboard pixels, blending the clipboard colour over the existing
	 * one.
	 */
	private void pasteSpriteToForward()
	{
		boolean is_found = false;
		boolean tr_flg = false;

		if( !MileNoWorkClipboard.work_data.isIndexColor() ) {
			int colr;
			int copy;
			for( int yy = 0; yy < h; yy++ ) {
				for( int xx = 0; xx < w; xx++ ) {

					int drawx = tsx + xx;
					int drawy = tsy + yy;

					// 描画範囲内であること＝＝条件＝＝
					if (PxWorkBoard.IsInner(drawx, drawy) == false)
						continue;

					// クリップボードの色取得
					int dt = convertColor((yy * w) + xx);
					// mask_ is nonzero only for visible pixels: the alpha byte without a palette,
					// or opaque when the stored index is non-negative.
					int mask_;
					if( m_pallete == null ) {
						mask_ = data[(yy * w) + xx] & 0xff000000;
						dt = data[(yy * w) + xx]; // 255.255.255 のマスクがここで
					} else {
						if( data[(yy * w) + xx] < 0 )
							mask_ = 0;
						else {
							dt = dt | 0xff000000;
							mask_ = 0xff000000;
						}
					}

					if( mask_ != 0 ) {
						// 値が存在するのでセットする。
						copy = PxWorkBoard.getPixel(drawx, drawy); // 既存の色
						// Clipboard colour first, existing colour second; pasteSpriteToBackward
						// passes them in the opposite order.
						colr = MileNoColor.colorBlendForLayer(dt, copy);
						PxWorkBoard.setPixelNoMask(drawx, drawy, colr);

						if( tr_flg == false ) {
							is_found = true;
							_edit_list.newBegin(PxWorkBoard.GetCurrentLayerIndex(), -1, -1, -1, false);
							_edit_list.add_Unconditionally(drawx, drawy, PxWorkBoard.getPixel(drawx, drawy), copy);
							tr_flg = true;
						} else {
							_edit_list.add_Unconditionally(drawx, drawy, PxWorkBoard.getPixel(drawx, drawy), copy);
						}
					}
				}
			}

		} else { // 下にはインデックスカラーが存在する。
			boolean new_created_palette = false;
			for( int yy = 0; yy < h; yy++ )
			{

				for( int xx = 0; xx < w; xx++ ) {

					int drawx = tsx + xx;
					int drawy = tsy + yy;

					// 描画範囲内であること＝＝条件＝＝
					if (PxWorkBoard.IsInner(drawx, drawy) == false)
						continue;
					int copy = PxWorkBoard.getPixel(drawx, drawy);
					int idx;

					if( !new_created_palette ) {
						idx = convertColorByIndex((yy * w) + xx);
						if( idx < 0 && idx != EMPTY_COLOR ) {
							// 新しくパレットが引けなかったのでサーチモードに変更する。
							// PxWorkBoard.searchAndInsertToPalette でパレットに追加された情報が
							// 反映されないので、サーチモードにしないといけない。
							new_created_palette = true;
						}
					} else {
						idx = searchPaletteIndex((yy * w) + xx);
					}

					// ピクセルを上書き（EmptyColor は設定しない）
					if( idx == EMPTY_COLOR )
						idx = -1;
					else if( idx < 0 )
						idx = MileNoWorkClipboard.work_data.palette.m_palette.length - 1;

					// Unlike clear_pasteTo, empty clipboard pixels are skipped rather than written
					// as -1.
					if (idx >= 0) {
						PxWorkBoard.setPixelToIndex(drawx, drawy, idx);
						if( tr_flg == false ) {
							is_found = true;
							_edit_list.newBegin(PxWorkBoard.GetCurrentLayerIndex(), -1, -1, -1, false);
							_edit_list.add_Unconditionally(drawx, drawy, PxWorkBoard.getPixel(drawx, drawy), copy);
							tr_flg = true;
						} else {
							_edit_list.add_Unconditionally(drawx, drawy, PxWorkBoard.getPixel(drawx, drawy), copy);
						}
					}
				}
			}
			MileNoEditActivity.static_cls.refreshColorBtns();
		}

		if( is_found )
			_edit_list.endEdit();
	}

	/**
	 * Same as pasteSpriteToForward, except the clipboard colour is blended beneath the existing
	 * one.
	 */
	private void pasteSpriteToBackward()
	{
		boolean is_found = false;
		boolean tr_flg = false;

		if( !MileNoWorkClipboard.work_data.isIndexColor() ) {
			int colr;
			int copy;
			for( int yy = 0; yy < h; yy++ ) {
				for( int xx = 0; xx < w; xx++ ) {

					int drawx = tsx + xx;
					int drawy = tsy + yy;

					// 描画範囲内であること＝＝条件＝＝
					if( PxWorkBoard.IsInner(drawx, drawy) == false )
						continue;

					// クリップボードの色取得
					int dt = convertColor((yy * w) + xx);
					int mask_;
					if( m_pallete == null ) {
						mask_ = data[(yy * w) + xx] & 0xff000000;
						dt = data[(yy * w) + xx]; // 255.255.255 のマスクがここで
					} else {
						if (data[(yy * w) + xx] < 0)
							mask_ = 0;
						else {
							dt = dt | 0xff000000;
							mask_ = 0xff000000;
						}
					}

					if (mask_ != 0)
					{
						// 値が存在するのでセットする。
						copy = PxWorkBoard.getPixel(drawx, drawy); // 既存の色
						// Existing colour first, so the clipboard pixel ends up beneath what is
						// already drawn.
						colr = MileNoColor.colorBlendForLayer(copy, dt);
						PxWorkBoard.setPixelNoMask(drawx, drawy, colr);

						if( tr_flg == false ) {
							is_found = true;
							_edit_list.newBegin( PxWorkBoard.GetCurrentLayerIndex(), -1, -1, -1, false);
							_edit_list.add_Unconditionally(drawx, drawy, PxWorkBoard.getPixel(drawx, drawy), copy);
							tr_flg = true;
						} else {
							_edit_list.add_Unconditionally(drawx, drawy, PxWorkBoard.getPixel(drawx, drawy), copy);
						}
					}
				}
			}


		} else { // 下にはインデックスカラーが存在する。
			boolean new_created_palette = false;
			for( int yy = 0; yy < h; yy++ ) {
				for( int xx = 0; xx < w; xx++ ) {

					int drawx = tsx + xx;
					int drawy = tsy + yy;

					// 描画範囲内であること＝＝条件＝＝
					if( PxWorkBoard.IsInner(drawx, drawy) == false )
						continue;
					int copy = PxWorkBoard.getPixel(drawx, drawy);
					int idx;

					if( !new_created_palette ) {
						idx = convertColorByIndex((yy * w) + xx);
						if( idx < 0 && idx != EMPTY_COLOR ) {
							// 新しくパレットが引けなかったのでサーチモードに変更する。
							// PxWorkBoard.searchAndInsertToPalette でパレットに追加された情報が
							// 反映されないので、サーチモードにしないといけない。
							new_created_palette = true;
						}
					} else {
						idx = searchPaletteIndex((yy * w) + xx);
					}

					// ピクセルを上書き（EmptyColor は設定しない）
					if( idx == EMPTY_COLOR )
						idx = -1;
					else if( idx < 0 )
						idx = MileNoWorkClipboard.work_data.palette.m_palette.length - 1;

					// Writes only where getPixel returned a negative value for the existing pixel
					// and the clipboard pixel resolved to an index.
					if (copy < 0 && idx >= 0) {
						PxWorkBoard.setPixelToIndex(drawx, drawy, idx);
						if( tr_flg == false ) {
							is_found = true;
							_edit_list.newBegin(PxWorkBoard.GetCurrentLayerIndex(), -1, -1, -1, false);
							_edit_list.add_Unconditionally(drawx, drawy, PxWorkBoard.getPixel(drawx, drawy), copy);
							tr_flg = true;
						} else {
							_edit_list.add_Unconditionally(drawx, drawy, PxWorkBoard.getPixel(drawx, drawy), copy);
						}
					}
				}
			}
			MileNoEditActivity.static_cls.refreshColorBtns();
		}

		if (is_found)
			_edit_list.endEdit();
	}

}
