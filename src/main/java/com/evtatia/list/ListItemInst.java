package com.evtatia.list;

/**
 * <pre>
 *     ListItemInst
 *     리스트 아이템 클래스
 * </pre>
 */
public class ListItemInst {

}
