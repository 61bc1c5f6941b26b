/*
 * Keeps 40 by 40 thumbnail previews for three drawing layers, each with its own bitmap, canvas and
 * paint plus visibility and enabled flags, and tracks which layer is active. Thumbnails are
 * nearest-sample copies of the work image, read through PxWorkBoard.getLayerPixelColor at
 * positions scaled by the ratios that makeCalculateInfo takes from MileNoWorkClipboard.work_data.
 * setLayer must run for a layer before anything refreshes it, because refreshLayer draws into the
 * bitmap, canvas, paint and view that setLayer supplies. Each state change redraws the affected
 * thumbnail, and changing the active layer redraws all of them so the frame follows.
 */
package com.mileno;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.config.PxUtil;
import com.data.MileNoWorkClipboard;
import com.heatonhead.fingerart.pro.R;

public class LayerPreView
{
	public class Layer
	{
		/**
		 * Per-layer state; is_enable starts false, so a layer shows the dark red fill until
		 * setLayerEnable turns it on.
		 */
		public boolean is_visible = true;
		public boolean is_enable = false;
		public int     layer_id = -1;
		public ImageView view = null;
		public Bitmap  worked_bmp = null;
		public Canvas  canvas = null;
		public Paint   paint = null;
		public int     check_btn_id = -1;
		public CheckBox check_box = null;
	}

	private final int THUMBNAIL_W = 40;
	private final int THUMBNAIL_H = 40;
	private Layer[] _layers = null;
	private int img_w = 0;
	private int img_h = 0;
	/**
	 * Work-image pixels per thumbnail pixel on each axis, set by makeCalculateInfo.
	 */
	private float wf = 0;
	private float hf = 0;
	private int _active_layer = 0;
	private Bitmap _close_eye_bmp = null;

	public LayerPreView(Context ctx)
	{
		// fixed number of preview layers
		_layers = new Layer[3];
		for (int li = 0; li < _layers.length; li++)
		{
			_layers[li] = new Layer();
			_layers[li].layer_id = li;
		}

		_active_layer = 0;

		makeCalculateInfo();

		if (_close_eye_bmp == null)
		{
			_close_eye_bmp  =  BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.layer_invisble_icon);
		}
	}

	public int  getLayerCount()
	{  return _layers.length; }

	public void setLayerEnable(int layer_id, boolean in_is_enable)
	{
		PxUtil.log("setLayerEnable [" + layer_id + "] in_is_enable! <" + in_is_enable);
		if (layer_id >= 0  &&  layer_id < _layers.length )
		{
			_layers[layer_id].is_enable = in_is_enable;
			refreshLayer(layer_id);
		}
	}

	public void setCheckBox(int layer_id, CheckBox cb, int btn_id)
	{
		if (layer_id >= 0  &&  layer_id < _layers.length )
		{
			_layers[layer_id].check_box = cb;
			_layers[layer_id].check_btn_id = btn_id;
		}

	}

	public int getActiveLayer()
	{
		return _active_layer;
	}

	/**
	 * Stores new_active and redraws every thumbnail so that only that layer is framed, then
	 * returns the previous index; returns -1 and changes nothing when the stored active index is
	 * outside the layer range.
	 */
	public int setActiveLayer(int new_active)
	{
		if (_active_layer < 0  ||  _active_layer >= _layers.length)
		{  return -1; }
		else
		{
			int old_active = _active_layer;
			_active_layer = new_active;
			setToWorkCheck();
			return old_active;
		}
	}

	public void toggleViewVisible(int layer_id)
	{
		PxUtil.log("toggleViewVisible [" + layer_id + "]" );
		if (layer_id >= 0  &&  layer_id < _layers.length )
		{
			_layers[layer_id].is_visible = !(_layers[layer_id].is_visible);
			refreshLayer(layer_id);
		}
	}

	public boolean isVisibleLayer(int layer_id)
	{
		if (layer_id >= 0  &&  layer_id < _layers.length )
		{	return _layers[layer_id].is_visible;  }
		else
		{  return false; }
	}

	/**
	 * Binds a layer to its views and creates its thumbnail bitmap and drawing tools; layer_id is
	 * not range-checked here, so it must be 0, 1 or 2.
	 */
	public void setLayer(int layer_id, ImageView view, CheckBox check_box)
	{
		PxUtil.log("setLayer [" + layer_id + "]" );
		_layers[layer_id].view = view;
		_layers[layer_id].check_box = check_box;
		_layers[layer_id].worked_bmp = Bitmap.createBitmap(THUMBNAIL_W, THUMBNAIL_H, Bitmap.Config.ARGB_8888);
		_layers[layer_id].canvas = new Canvas(_layers[layer_id].worked_bmp);
		_layers[layer_id].is_visible = true;

		//
		// Set PAINT
		//
		_layers[layer_id].paint = new Paint();
		_layers[layer_id].paint.setAntiAlias(false);
		_layers[layer_id].paint.setFilterBitmap(false);
		_layers[layer_id].paint.setStyle(Paint.Style.STROKE);
		_layers[layer_id].paint.setStrokeWidth(1.0f);
		// refreshLayer replaces this color with the frame color before any frame is drawn.
		_layers[layer_id].paint.setColor(0xFFFFFF00);

		refreshLayer(layer_id);
	}

	/**
	 * Example: a 320 by 200 work image gives wf 8 and hf 5, so thumbnail pixel (10,3) samples work
	 * pixel (80,15); rerun whenever the work image size changes.
	 */
	public void makeCalculateInfo()
	{
		img_w = MileNoWorkClipboard.work_data.getSize(0);
		img_h = MileNoWorkClipboard.work_data.getSize(1);
		wf = img_w / (float)(THUMBNAIL_W);
		hf = img_h / (float)(THUMBNAIL_H);
	}

	public void refreshAll()
	{
		PxUtil.log("refreshAll " );
		for (int layer_id = 0; layer_id < _layers.length; layer_id++)
		{
			refreshLayer(layer_id);
		}
	}

	public void refreshLayer(final int layer_id)
	{
		Layer layer = _layers[layer_id];

		boolean is_skip = false;
		if (layer.is_enable == false)
		{
			// disabled layer: filled, but still framed and shown below
			layer.worked_bmp.eraseColor(0xFF880000);
		}
		else if (layer.is_visible == false)
		{
			// A hidden layer is cleared to transparent, and is_skip suppresses both the frame and
			// the ImageView update below.
			layer.worked_bmp.eraseColor(0x00000000);
			layer.worked_bmp.eraseColor(0x00000000);
			is_skip = true;
		}
		else
		{
			int real_x;
			int real_y;
			for (int y = 0; y < THUMBNAIL_H; y++)
			{
				for (int x = 0; x < THUMBNAIL_W; x++)
				{
					real_x = (int) (wf * x);
					real_y = (int) (hf * y);
					layer.worked_bmp.setPixel(x, y, PxWorkBoard.getLayerPixelColor(layer_id, real_x, real_y));
				}
			}
		}

		if (is_skip == false)
		{
			// The frame is a one-pixel stroke on the bitmap's outermost pixels, drawn over
			// disabled and sampled thumbnails alike.
			if (layer_id == _active_layer)
			{
				layer.paint.setColor(0xFFEEEEFF);
				layer.canvas.drawRect(0, 0,
									  layer.worked_bmp.getWidth() - 1,
									  layer.worked_bmp.getHeight() - 1,
									  layer.paint);
				PxUtil.log("refreshLayer [" + layer_id + "] drawRect! <" + _active_layer);
			}
			else
			{
				PxUtil.log("refreshLayer [" + layer_id + "] NO drawRect <" + _active_layer + ">");
			}

			_layers[layer_id].view.setImageBitmap(_layers[layer_id].worked_bmp);
		}
	}

	/**
	 * Unlike toggleViewVisible, this also syncs the layer's check box, which must have been
	 * supplied by setLayer or setCheckBox.
	 */
	public void setViewTo(int layer_id, boolean is_visible)
	{
		PxUtil.log("setViewTo [" + layer_id + "] in_visible! <" + is_visible);
		if (layer_id >= 0  &&  layer_id < _layers.length )
		{
			_layers[layer_id].is_visible = is_visible;
			_layers[layer_id].check_box.setChecked(_layers[layer_id].is_visible);
			refreshLayer(layer_id);
		}
	}

	private void setToWorkCheck()
	{
		refreshAll();
	}
}
