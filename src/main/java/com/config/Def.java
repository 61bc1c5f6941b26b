package com.config;

/**
 * Shared enums and constants.
 */
public class Def {

	/** Kind of a work or a folder. */
	public enum PROECT_TYPE {
		NORMAL_IMG,		// true colour
		THREE_BYTE_IMG,	// 256 index colours
		ONE_BYTE_IMG,	// 16 index colours
		GIF_ANI,
		DIRECTORY
	}

	/** Tool mode of the editor. */
	public enum EDWIN_MODE {
		WORK,
		ERASE,
		FILL_COLOR,
		COLOR_PICKER,
		SPOIDE,
		MOVE,
		CROP,
		SET_CLIP_SRC_RECT,
		SET_CLIP_TAR_RECT,
		SHAPE,
		SHIFT,
		GRADIENT
	}

	/** What a colour picked in the editor is applied to. */
	public enum EDWIN_SUB_MODE {
		None,
		Top_Palette_Color,
		Right_Palette_Bar,
		Background_Color
	}

	public enum EDIT_ACTION {
		None,
		SHIFT,
		FLIP_CANVAS_HORIZONTAL,
		FLIP_CANVAS_VERTICAL
	}

	/** Where the editor draws the preview. */
	public enum PREVIEW_TYPE {
		/**
		 * The only placement, and the default of MileNoConfig.preview_position_type.
		 */
		RIGHT_BOTTOM
	}

	/** Minimum size of a top menu card in dp: [0] width, [1] height. */
	public static final float[] TOPMENU_CARD_SIZE = { 140.0f, 120.0f };

	/** "More apps" link; filled once it has been fetched. */
	public static String our_app_url = "";
}
