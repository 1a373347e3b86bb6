/*
 * Mutable holder for four download-progress counters: the current and maximum size and the current
 * and maximum page. All four start at zero. The setters store values as given and never check that
 * a current value stays at or below its maximum.
 */
package de.syvelin.shark.lib;

public class DownloadStat {
	
	private int DownloadSize = 0;
	private int DownloadMaxSize = 0;
	private int DownloadPage = 0;
	private int DownloadMaxPage = 0;
	
	public int getDownloadSize() {
		return DownloadSize;
	}
	public void setDownloadSize(int downloadSize) {
		DownloadSize = downloadSize;
	}
	
	public int getDownloadMaxSize() {
		return DownloadMaxSize;
	}
	public void setDownloadMaxSize(int downloadMaxSize) {
		DownloadMaxSize = downloadMaxSize;
	}
	public int getDownloadPage() {
		return DownloadPage;
	}
	public void setDownloadPage(int downloadPage) {
		DownloadPage = downloadPage;
	}
	
	public int getDownloadMaxPage() {
		return DownloadMaxPage;
	}
	public void setDownloadMaxPage(int downloadMaxPage) {
		DownloadMaxPage = downloadMaxPage;
	}
	
}
