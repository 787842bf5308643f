package com.ixderex.music.cancel;

/**
 * 可取消的事物接口
 *
 */
public interface Cancelable {
	/**
	 * 判断是否被取消了
	 * @return true-表示已经被取消了 false-没有被取消
	 */
	boolean isCancel();

}
