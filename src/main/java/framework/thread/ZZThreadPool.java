/*
 * Runs ZZSafeThread tasks on one static cached pool, which reuses idle threads and makes new ones
 * when none is free.
 */
package framework.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's shared background pool.
 */
public class ZZThreadPool {

	private static final ExecutorService pool = Executors.newCachedThreadPool();

	public static void execute(ZZSafeThread task) {
		pool.execute(task);
	}
}
