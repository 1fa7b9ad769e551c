/*
 * Callback for a long click on a bitmap, which receives its data URI.
 */
package com.pridatra.view.webview;

public interface IWebViewLongClickEvent {
	public abstract void bitmapLongClick(String dataUri);
}
