package framework.thread;

import com.brasadex.util.LogUtil;

/**
 * A task for ZZThreadPool: deal() runs on a pool thread and nothing it throws escapes.
 */
public abstract class ZZSafeThread implements Runnable {

	public abstract void deal();

	@Override
	public final void run() {
		try {
			deal();
		} catch (Exception e) {
			LogUtil.w(e);
		}
	}
}
