/*
 * Lets the user step through the palettes in MileNoWorkClipboard.m_palette_db and pick one for the
 * editor. The previous and next buttons move m_cur_palette_idx around the list with wraparound.
 * After each move, setToBitmapCurPalette redraws the colour grid and info text, and
 * checkOkBtnState decides whether the select button can be used. Selecting passes the index to
 * MileNoEditActivity.static_cls and closes the dialog. The bitmap, paint and canvas are created on
 * first draw and reused for every later palette.
 */
package com.MisaNo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.config.Def;
import com.config.MileNoConfig;
import com.config.PxUtil;
import com.data.PaletteDB;
import com.data.MileNoWorkClipboard;
import com.data.PxPallete;
import com.heatonhead.fingerart.pro.R;
import com.mileno.MileNoEditActivity;

public class PaletteSelectDlg extends Dialog implements View.OnClickListener {
	public static boolean is_open_now = false; 
	private Def.PROECT_TYPE m_project_type = Def.PROECT_TYPE.NORMAL_IMG;	
	private int[] btn_id_arr = { R.id.select_palette_back_btn , R.id.palette_selct_now_btn };
	private Context m_context = null;
	private int m_cur_palette_idx = 0;
	private Bitmap m_palette_bmp = null;
	private Paint m_paint = null;
	private Canvas m_canvas = null;
	private Button m_ok_btn = null;
	private ImageButton m_prev_btn = null;
	private ImageButton m_next_btn = null;
	
	public PaletteSelectDlg(final Context context , final Def.PROECT_TYPE project_type  , final boolean is_load ) {
		
		super(context);
		m_context = context;
		m_project_type = project_type;
		
		this.requestWindowFeature( Window.FEATURE_NO_TITLE );
		this.setContentView( R.layout.palette_select_dlg );

		TextView tv = (TextView) findViewById( R.id.tv_title );
		if( is_load ){
			String msg = m_context.getString( R.string.load_palette );
			tv.setText( msg );
		}else{
			String msg = m_context.getString( R.string.select_palette );
			tv.setText( msg );	
		}
	
		// In select mode the back button is hidden and disabled and gets no listener. The select
		// button is kept in m_ok_btn so checkOkBtnState can toggle it.
		for( int i=0;i<btn_id_arr.length;i++){
			Button b = (Button) findViewById( btn_id_arr[i] );
			if( btn_id_arr[i] == R.id.select_palette_back_btn ){
				if( is_load ){
					b.setOnClickListener( this );
				}else{
					b.setEnabled( false );
					b.setVisibility( View.INVISIBLE  );
				}
			}else{
				b.setOnClickListener( this );
			}
			if( btn_id_arr[i] == R.id.palette_selct_now_btn ){
				m_ok_btn = b;
			}
		}
	
		m_prev_btn = (ImageButton) findViewById( R.id.palette_selct_prv_btn );
		m_prev_btn.setOnClickListener( this );
		
		m_next_btn = (ImageButton) findViewById( R.id.palette_selct_next_btn );
		m_next_btn.setOnClickListener( this );

		// Drawing is deferred by setToBitmapCurPalette, while the button state is set at once.
		m_cur_palette_idx = 0;
		setToBitmapCurPalette();
		checkOkBtnState();
	}

	public void onClick(View v) {
	
		switch(v.getId()) {
		case R.id.select_palette_back_btn:
			gotoBack();
			break;
		case R.id.palette_selct_next_btn:
			gotoNext();
			break;
		case R.id.palette_selct_prv_btn:
			gotoPrv();
			break;
		case R.id.palette_selct_now_btn:
			selectNow();
			break;
		default:
			break;
		}
	}
	
	private void setToBitmapCurPalette(){
		final ImageView iv = (ImageView) findViewById( R.id.palette_color_img_view );
		if( iv == null ){
			PxUtil.log("PaletteSelectDlg> iv is null" );
			return;
		}
		
		// Posted to the view's queue so the width and height are read after layout instead of
		// during construction, when they are still zero.
		iv.post(new Runnable() {
            @Override
            public void run() {
            	ImageView inner_iv = (ImageView) findViewById( R.id.palette_color_img_view );
        		if( inner_iv == null ){
        			PxUtil.log("PaletteSelectDlg> iv is null" );
        		}
				// The bitmap is sized once from the first measured view and reused for every later
				// palette.
				if( m_palette_bmp == null ){
					m_palette_bmp = Bitmap.createBitmap( inner_iv.getWidth() , inner_iv.getHeight() , Bitmap.Config.ARGB_8888 );
				}
				if( m_paint == null ){
					m_paint = new Paint();
					m_paint.setAntiAlias(false);
					m_paint.setFilterBitmap(false);
					m_paint.setStyle( Paint.Style.FILL );
				}
				if( m_canvas == null ){
					m_canvas = new Canvas( m_palette_bmp);
				}
				
				// Cleared to a fixed background before each redraw so a smaller grid leaves no
				// cells from the previous palette.
				m_palette_bmp.eraseColor( -13619152 );
				// Grid shape follows the palette type: 16 colours give 8x2, 64 give 16x4, and any
				// other type gives 32x8.
				int w_c = 8;
				int h_c = 2;
				PaletteDB.PALETTE_DATA pd = MileNoWorkClipboard.m_palette_db.getPaletteDB( m_cur_palette_idx );
				if( pd != null ){
					if( pd.m_type == PxPallete.TYPE.COLOR_16 ){
						w_c = 8;
						h_c = 2;
					}else if( pd.m_type == PxPallete.TYPE.COLOR_64 ){
						w_c = 16;
						h_c = 4;						
					}else{
						w_c = 32;
						h_c = 8;						
					}
				}else{
					w_c = 16;
				}
				// Cell size is kept as a float so the cells spread evenly. For example, a 400 px
				// width with 16 columns gives 25 px cells, and column 3 spans 75 to 100.
				float w = (float) m_palette_bmp.getWidth() / (float) w_c;
				float h = (float) m_palette_bmp.getHeight() / (float) h_c;
				for(int j=0;j<h_c;j++ ){
					for(int i=0;i<w_c;i++ ){
						int l = (int) (i*w);
						int t = (int) (j*h);
						int r = (int) ((i+1)*w);
						int b = (int) ((j+1)*h);
						// The right and bottom edges are clamped to the last pixel. For example,
						// the last column's computed r of 400 becomes 399.
						if( r >= (int) m_palette_bmp.getWidth() ){
							r = (int) (m_palette_bmp.getWidth() - 1);
						}
						if( b >= (int) m_palette_bmp.getHeight() ){
							b = (int) (m_palette_bmp.getHeight() - 1);
						}
						// Colours are read row-major. In an 8-wide grid, row 1, column 3 uses
						// colour 11.
						m_paint.setColor( pd.getColor( j*w_c +i ) );
						m_canvas.drawRect( l , t , r , b , m_paint );
					}
				}
				inner_iv.setImageBitmap( m_palette_bmp );
				TextView tv = (TextView) findViewById( R.id.select_palette_cur_title_text );
				if( tv != null ){
					if( pd.m_title == null || pd.m_title.length() <= 0 ){
						tv.setText( "NO TITLE" );
					}else{
						tv.setText( pd.m_title );						
					}
				}
				
				tv = (TextView) findViewById( R.id.select_palette_cur_info_text );
				if( tv != null ){
					// Starts with the colour count and adds a note for each blocking case: a
					// non-16-colour palette on a 16-entry indexed work, or a paid palette without
					// the pro version. Any note also switches the text to a warning colour.
					String str = String.format( "%d color" , pd.totalColor() );
					int info_color = -6447726;
					if( MileNoWorkClipboard.work_data.isIndexColor() ){
						if( MileNoWorkClipboard.work_data.palette.m_palette.length == 16 && pd.m_type != PxPallete.TYPE.COLOR_16 ){
							str += ( "\n" + m_context.getString( R.string.over_256_color ) );
							info_color = -24416;
						}
					}
					if( ( !pd.isFree() ) && ( MileNoConfig.GetThisProVersion( m_context ) != MileNoConfig.PRO_STATE.YES ) ){
						str += ( "\n" + m_context.getString( R.string.need_pro_pack ) );
						info_color = -24416;
					}
					tv.setText( str );
					tv.setTextColor( info_color );
				}
            }
        });
	}
	
	/**
	 * Disables select in the same two cases the info text warns about. Here the size test also
	 * requires work_data.palette to be non-null and does not consult isIndexColor.
	 */
	private void checkOkBtnState(){
		PaletteDB.PALETTE_DATA pd = MileNoWorkClipboard.m_palette_db.getPaletteDB( m_cur_palette_idx );
		if( ( !pd.isFree() ) && ( MileNoConfig.GetThisProVersion( m_context ) != MileNoConfig.PRO_STATE.YES ) ){
			m_ok_btn.setEnabled( false );
		}else{
			if( MileNoWorkClipboard.work_data.palette != null && MileNoWorkClipboard.work_data.palette.m_palette.length == 16 && pd.m_type != PxPallete.TYPE.COLOR_16 ){
				m_ok_btn.setEnabled( false );
			}else{
				m_ok_btn.setEnabled( true );
			}
		}
	}
	
	private void gotoBack(){
		dismiss();
	}
	
	private void gotoNext(){
		// Wraps forward. With 5 palettes, index 4 goes to 0.
		m_cur_palette_idx = ( m_cur_palette_idx + 1 ) % MileNoWorkClipboard.m_palette_db.m_palette_list.size() ;
		setToBitmapCurPalette();
		checkOkBtnState();
	}
	
	private void gotoPrv(){
		// Adds the list size before subtracting so the result never goes negative. With 5
		// palettes, 0 becomes (0+5-1)%5 = 4.
		m_cur_palette_idx = ( m_cur_palette_idx + MileNoWorkClipboard.m_palette_db.m_palette_list.size() - 1 ) % MileNoWorkClipboard.m_palette_db.m_palette_list.size() ;
		setToBitmapCurPalette();
		checkOkBtnState();		
	}
	
	private void selectNow(){
		// The chosen index goes to the editor's static instance, so that instance must exist when
		// select is pressed.
		MileNoEditActivity.static_cls.selectedPaletteSet( m_cur_palette_idx );
		dismiss();
	}
}
