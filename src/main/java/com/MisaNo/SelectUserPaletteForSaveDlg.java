/*
 * Lets the user choose where to save the current work's palette. Prev and next walk the palettes
 * in MileNoWorkClipboard.m_palette_db, and each is drawn as a colour grid with its title and
 * colour count. The user can overwrite a user palette whose colour count matches the work, delete
 * a user palette, or start a new save. Overwrite and delete both ask for confirmation first and
 * then hand the work to MileNoEditActivity by palette uid. Each index change redraws the grid and
 * rechecks which buttons are enabled.
 */
package com.MisaNo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.config.PxUtil;
import com.data.PaletteDB;
import com.data.MileNoWorkClipboard;
import com.data.PxPallete;
import com.heatonhead.fingerart.pro.R;
import com.mileno.MileNoEditActivity;

public class SelectUserPaletteForSaveDlg extends Dialog implements View.OnClickListener {

	/**
	 * The back button is wired to onClick only when the constructor allows it; the other three are
	 * always wired.
	 */
	private int[] btn_id_arr = {
			R.id.select_palette_back_btn,
			R.id.palette_overwrite_now_btn,
			R.id.delete_palette_btn,
			R.id.palette_new_save_btn    /* 新規保存の設定 */
	};

	/**
	 * m_cur_palette_idx indexes the palette list in MileNoWorkClipboard.m_palette_db and wraps
	 * around in both directions.
	 */
	private Context m_context = null;
	private int     m_cur_palette_idx = 0;
	private Def.PROECT_TYPE   m_project_type;  // プロジェクトのタイプ

	/**
	 * Created on the first draw at the ImageView's size then, and reused with its canvas for every
	 * later palette.
	 */
	private Bitmap      m_palette_bmp = null;
	private Paint       m_paint = null;
	private Canvas      m_canvas = null;
    private Button      m_save_new_btn = null;
    private Button      m_overwrite_btn = null;
    private Button      m_delete_btn = null;
    private ImageButton m_prev_btn = null;
    private ImageButton m_next_btn = null;
    /**
     * Colour count of the work's palette, read once in the constructor; overwrite requires the
     * browsed palette's total to equal it.
     */
    private int         m_current_color_count = 0;

    public static boolean is_open_now = false;

	//------------------------------------------------------------
	//
	//------------------------------------------------------------
	public SelectUserPaletteForSaveDlg(Context context,
	                                   Def.PROECT_TYPE  project_type ,
	                                   boolean enable_enable_back_btn) {
		super(context);
		m_context      = context;
		m_project_type = project_type;   // プロジェクトの種類
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.layout_save_user_pal);


		Button btn ;
		for( int i = 0 ; i  < btn_id_arr.length ; i++ ) {
			btn = (Button)findViewById(btn_id_arr[i]);
			// A disabled back button is made INVISIBLE rather than GONE, so it still takes its
			// place in the layout.
			if( btn_id_arr[i] == R.id.select_palette_back_btn ) {
				if(enable_enable_back_btn) btn.setOnClickListener(this);
				else {
					btn.setEnabled(false);
					btn.setVisibility(View.INVISIBLE);
				}
			} else {
				btn.setOnClickListener(this);
			}

			// These references are kept so that checkOkBtnState can enable or disable the buttons
			// for each palette.
			if( btn_id_arr[i] == R.id.palette_overwrite_now_btn ) {
                m_overwrite_btn = btn;
            } else if( btn_id_arr[i] == R.id.palette_new_save_btn ) {
                m_save_new_btn = btn;
            } else if( btn_id_arr[i] == R.id.delete_palette_btn ) {
                m_delete_btn = btn;
            }

		}

		m_prev_btn = (ImageButton)findViewById(R.id.palette_selct_prv_btn);
        m_prev_btn.setOnClickListener(this);
        m_next_btn = (ImageButton)findViewById(R.id.palette_selct_next_btn);
        m_next_btn.setOnClickListener(this);

        m_current_color_count = MileNoWorkClipboard.work_data.getPaletteColorCount();
        // Browsing always starts at the first palette in the list.
        m_cur_palette_idx     = 0;

		// Drawing is posted and runs later, while the button state is set at once; both read the
		// same index.
		setToBitmapCurPalette();
		checkOkBtnState();
	}

	//------------------------------------------------------------
	//
	//------------------------------------------------------------
	@Override
	public void onClick(View v) {
		switch( v.getId() ) {
			case R.id.palette_selct_prv_btn :   gotoPrv();			break;
			case R.id.palette_selct_next_btn :  gotoNext();			break;
			case R.id.select_palette_back_btn :  gotoBack();		break;
			case R.id.palette_overwrite_now_btn :overwriteNow();	break;
			case R.id.delete_palette_btn : 	    deleteNow();        break;
            case R.id.palette_new_save_btn :    newSave();          break;
			default:break;
		}
	}

	//------------------------------------------------------------
	//
	//------------------------------------------------------------
	private void setToBitmapCurPalette() {

		//-------------------------------------------
		//
		//-------------------------------------------
		final ImageView iv = (ImageView)findViewById(R.id.palette_color_img_view );
		if( iv == null ) {
			PxUtil.log("> iv is null") ;
			return ;
		}

        // Posting to the view runs the drawing after layout, so getWidth and getHeight are nonzero
        // when the bitmap is first created.
        Runnable eventListener = new Runnable() {
            @Override
            public void run() {
                ImageView iv = (ImageView)findViewById(R.id.palette_color_img_view );
                if( iv == null ) {
                    PxUtil.log("> iv is null") ;
                }

                if( m_palette_bmp == null ) {
                    m_palette_bmp =  Bitmap.createBitmap(iv.getWidth(), iv.getHeight(),
                            Bitmap.Config.ARGB_8888);
                }

                if( m_paint == null ) {
                    m_paint = new Paint();
                    m_paint.setAntiAlias(false);
                    m_paint.setFilterBitmap(false);
                    m_paint.setStyle(Paint.Style.FILL);
                }

                if (m_canvas == null )
	            {
	                m_canvas = new Canvas(m_palette_bmp);
	            }


				// Clears the whole bitmap to dark grey before the cells are drawn, so nothing from
				// the previous palette remains.
				m_palette_bmp.eraseColor(0xff303030);

                PaletteDB.PALETTE_DATA palette_data = MileNoWorkClipboard.m_palette_db.getPaletteDB(m_cur_palette_idx);

                // Grid shape by palette type: 16 colours as 8 x 2, 64 as 16 x 4, and any other
                // type as 32 x 8, which is 256 cells.
                int w_count = 8;
                int h_count = 2;
                if( palette_data != null ) {
                    if( palette_data.m_type == PxPallete.TYPE.COLOR_16 ) {
                        w_count = 8;
                        h_count = 2;
                    } else if( palette_data.m_type == PxPallete.TYPE.COLOR_64 ) {
                        w_count = 16;
                        h_count = 4;
                    } else {
                        w_count = 32;
                        h_count = 8;
                    }
                } else {
                    // エラーなので、16に矯正する
                    w_count = 16;
                }

                // Cell size as a float; for example, a 320 px wide view with 16 columns gives 20
                // px per cell.
                float xs = ((float)m_palette_bmp.getWidth()) / ((float)w_count);
                float ys = ((float)m_palette_bmp.getHeight()) / ((float)h_count);

                //-------------------------------------------
                // パレットを書き込む
                //-------------------------------------------
                for( int y = 0 ; y < h_count ; y++ ) {
                    for( int x = 0 ; x < w_count ; x++ ) {
                        // Each edge is computed from its own index instead of adding up sizes, so
                        // rounding errors do not build up across the row, and neighbouring cells
                        // share an edge.
                        int sx = (int)((float)x * xs);
                        int sy = (int)((float)y * ys);
                        int ex = (int)((float)(x+1) * xs);
                        int ey = (int)((float)(y+1) * ys);

                        // Keeps the last column and row inside the bitmap by clamping them to the
                        // final pixel.
                        if( ex >= m_palette_bmp.getWidth() ) {
                            ex = m_palette_bmp.getWidth()  - 1;
                        }

                        if( ey >= m_palette_bmp.getHeight() ) {
                            ey = m_palette_bmp.getHeight() - 1;
                        }

                        // Row-major index into the palette; in an 8-wide grid, x 3 and y 1 give
                        // colour 11.
                        int color = palette_data.getColor((y*w_count) + x);

                        m_paint.setColor(color);
                        m_canvas.drawRect(sx , sy, ex , ey, m_paint);
                    }
                }

                iv.setImageBitmap(m_palette_bmp);

                TextView tv = (TextView)findViewById(R.id.select_palette_cur_title_text);
                if( tv != null ) {
                    // A null or empty title shows as NO TITLE.
                    if( palette_data.m_title != null && palette_data.m_title.length() > 0 ) {
                        tv.setText(palette_data.m_title  );
                    } else {
                        tv.setText("NO TITLE");
                    }
                }

                tv = (TextView)findViewById(R.id.select_palette_cur_info_text);
                if( tv != null ) {
                    String text  = String.format("%d color", palette_data.totalColor());
                    // Adds the over_256_color note only when the work uses index colour with a
                    // 16-entry palette and the browsed palette is not of type COLOR_16.
                    if( MileNoWorkClipboard.work_data.isIndexColor() && MileNoWorkClipboard.work_data.palette.m_palette.length == 16 ) {
                        if( palette_data.m_type != PxPallete.TYPE.COLOR_16 ) {
                            text += "\n" + m_context.getString(R.string.over_256_color);
                        }
                    }


                    tv.setText(text);
                }
            }
        };


		iv.post(eventListener);
	}

	//------------------------------------------------------------
	//
	//------------------------------------------------------------
	private void checkOkBtnState() {
        // Overwrite needs a user palette and an equal colour count, while delete needs only a user
        // palette. For example, a 64-colour user palette with a 16-colour work allows delete but
        // not overwrite.
        PaletteDB.PALETTE_DATA palette_data = MileNoWorkClipboard.m_palette_db.getPaletteDB(m_cur_palette_idx);

        if( !palette_data.isUserData() ) {
            m_overwrite_btn.setEnabled(false);
        } else {
            if( m_current_color_count != palette_data.totalColor() ) {
                // 色数が違うと、ダメック
                m_overwrite_btn.setEnabled(false);
            } else {
                m_overwrite_btn.setEnabled(true);
            }
        }
        m_delete_btn.setEnabled(palette_data.isUserData());
    }

	//------------------------------------------------------------
	//
	//------------------------------------------------------------
	private void gotoBack() {
		this.dismiss();
	}

	//------------------------------------------------------------
	//
	//------------------------------------------------------------
	private void gotoNext() {
		m_cur_palette_idx++;
		// Modulo wraps forward; with 5 palettes, index 4 goes to 0.
		m_cur_palette_idx %= MileNoWorkClipboard.m_palette_db.m_palette_list.size();

        PxUtil.log("PAL " + m_cur_palette_idx);
		setToBitmapCurPalette();
		checkOkBtnState() ;
	}

	//------------------------------------------------------------
	//
	//------------------------------------------------------------
	private void gotoPrv() {

		// Going back from the first palette jumps to the last one.
		if (m_cur_palette_idx == 0) m_cur_palette_idx = MileNoWorkClipboard.m_palette_db.m_palette_list.size() - 1;
		else  m_cur_palette_idx--;

        PxUtil.log("PAL " + m_cur_palette_idx);
		setToBitmapCurPalette();
		checkOkBtnState();
	}

	//------------------------------------------------------------
	//
	//------------------------------------------------------------
	private void overwriteNow() {
        //--------------------------
        // 上書きの確認ダイアログ。
        //--------------------------

        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        // Marked non-cancelable, so only OK or Cancel closes the prompt; OK continues in
        // confirmOverwrite.
        builder.setTitle(" ")
                .setMessage(R.string.overwrite_confirm_msg)
                .setCancelable(false)
                .setPositiveButton(R.string.confirm_is_ok_str_id, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SelectUserPaletteForSaveDlg.this.confirmOverwrite();
                    }
                })
                .setNegativeButton(R.string.cancel_msg_str_id, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        // Finally create the alert dialog:
        AlertDialog alert = builder.create();

        // And finally show it
        alert.show();
    }

	//------------------------------------------------------------
	//
	//------------------------------------------------------------
	private void confirmOverwrite() {
        // Reads the palette at the current index when OK is pressed.
        PaletteDB.PALETTE_DATA palette_data = MileNoWorkClipboard.m_palette_db.getPaletteDB(m_cur_palette_idx);

        // The overwrite itself is done through the edit activity's static instance using the
        // palette uid, and this dialog then closes.
        MileNoEditActivity.static_cls.OverwriteUserPalette(palette_data.m_uid);
        dismiss();
    }


	//------------------------------------------------------------
	//
	//------------------------------------------------------------
	private void newSave() {
        // A new save is handed to the edit activity's save-as dialog, and this one closes.
        MileNoEditActivity.static_cls.ShowSaveAsPaletteDlg();
        dismiss();
    }

	//------------------------------------------------------------
	//
	//------------------------------------------------------------
	private void deleteNow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        // Same non-cancelable confirmation pattern as overwrite; OK continues in confirmDelete.
        builder.setTitle(" ")
                .setMessage(R.string.delete_palette_q)
                .setCancelable(false)
                .setPositiveButton(R.string.confirm_is_ok_str_id, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SelectUserPaletteForSaveDlg.this.confirmDelete();
                    }
                })
                .setNegativeButton(R.string.cancel_msg_str_id, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        // Finally create the alert dialog:
        AlertDialog alert = builder.create();

        // And finally show it
        alert.show();
    }

	//------------------------------------------------------------
	//
	//------------------------------------------------------------
	private void confirmDelete() {
        PaletteDB.PALETTE_DATA palette_data = MileNoWorkClipboard.m_palette_db.getPaletteDB(m_cur_palette_idx);

        // Deletes by uid through the static method and then closes, so the list is not redrawn
        // here.
        MileNoEditActivity.deletePalette(palette_data.m_uid);

        dismiss();
    }
}
