/**
 * 多键输入计时器: 约一秒后结束当前按键的字符选择
 */
final class RepeatTimer extends Thread {
	private TextInputCanvas canvas;
	/**
	 * Volatile because cancel is called from a thread other than the one running run.
	 */
	private volatile boolean cancelled = false;

	RepeatTimer(TextInputCanvas canvas) {
		this.canvas = canvas;
	}

	void cancel() {
		cancelled = true;
	}

	public void run() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		// An interrupt only shortens the wait; unless cancelled, the pending key choice is still
		// cleared.
		if (!cancelled) {
			canvas.selectedKey = -1;
			canvas.keyCharIndex = -1;
			canvas.repaint();
		}
	}
}
