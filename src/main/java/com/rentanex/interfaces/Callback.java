/*
 * One-method listener whose string argument carries the side menu's state.
 */
package com.rentanex.interfaces;

/**
 * 侧滑菜单打开/关闭通知："open" 为打开，其他为关闭
 */
public interface Callback {
	void getOpenClose(String state);
}
