package com.evtatia.list;

/**
 * <pre>
 *     ListItemViewHolder 
 *     리스트 아이템 뷰홀더 클래스
 * </pre>
 */
public class ListItemViewHolder {

}
