package com.taltavel.lmtpdecorder.help;

/**
 * 
 * 一个用于循环执行任务的线程
 *
 */
public class CycleThread extends Thread {

	public volatile boolean isRunning = false;

	/**
	 * 重写此函数，前置初始化操作
	 */
	public void begin() {

	}

	/**
	 * 循环体
	 */
	public void tick() {

	}

	/**
	 * 重写此函数，后置清理操作
	 */
	public void end() {

	}

	/**
	 * 线程执行
	 */
	@Override
	public final void run() {
		begin();
		// isRunning is true while running: start sets it, cancel clears it, and the loop ends after
		// the current tick.
		while (isRunning) {
			try {
				tick();
			} catch (Exception e) {
				// An exception in one tick is printed and the loop keeps going.
				e.printStackTrace();
			}
		}
		end();
	}

	/**
	 * 启动线程
	 */
	@Override
	public synchronized void start() {
		isRunning = true;
		super.start();
	}

	/**
	 * 取消
	 */
	public void cancel() {
		if (!isRunning)
			return;
		isRunning = false;
	}

}
