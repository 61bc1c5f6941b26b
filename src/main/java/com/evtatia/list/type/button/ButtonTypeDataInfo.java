package com.evtatia.list.type.button;

import com.evtatia.list.ListItemInst;

/**
 * <pre>
 *     ButtonTypeDataInfo
 *     버튼아이템 리스트 ListItemInst 클래스
 * </pre>
 */
public class ButtonTypeDataInfo extends ListItemInst{
	
	// 버튼에 표시할 텍스트
	public String button_text;


}
