/*
 * Recycles ComBuffers. Buffers leave through reqBuffer, or allocBuffer when nothing pooled fits,
 * and come back through relBuffer. checkAndFreeIdleBuffer ages the pooled entries and drops stale
 * ones, and relaseAll drops every pooled entry at once. The one lock guards the list and both
 * counters.
 */
package com.ixtavik.cbox.module;

import com.ixtavik.cbox.util.Log;

import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Pool of reusable ComBuffers guarded by lock. freeBufNum counts buffers in the list, and
 * totalBufNum counts buffers created here and not yet dropped as idle or by relaseAll.
 */
public class ComBufferPool {
	

	/**
	 * Only released buffers live here; buffers handed out are no longer in the list until
	 * relBuffer returns them.
	 */
	private LinkedList<ComBuffer> bufferPoolList = new LinkedList<ComBuffer>();
	private ComBufferCompare compare = new ComBufferCompare();
	private int freeBufNum = 0;
	private int totalBufNum = 0;
	private ReentrantLock lock = new ReentrantLock();
	
	
	@Override
	public String toString() {
		return "ComBufferPool [bufferPoolList=" + bufferPoolList + "]";
	}
	
	public String toStatString(){
		return "ComBufferPool [totalBufNum=" + totalBufNum  + " freeNum=" + freeBufNum + "]";
	}
	
	/**
	 * Always creates a new buffer without looking at the pool; only the count is updated under
	 * the lock.
	 */
	public ComBuffer allocBuffer(int size) {
		// Built outside the lock; only the counter update needs it.
		ComBuffer buffer = new ComBuffer(size);
		lock.lock();
		try {
			totalBufNum ++;
		} finally {
			lock.unlock();
		}
		return buffer;
	}
	
	/**
	 * Forgets pooled buffers only, so buffers still held by callers stay counted; for example
	 * total 10 with 4 free leaves total 6 and free 0.
	 */
	public void relaseAll() {
		lock.lock();
		try {
			totalBufNum -= freeBufNum;
			freeBufNum = 0;
			bufferPoolList.clear();
		} finally {
			lock.unlock();
		}
	}

	// reuse the first pooled buffer large enough, otherwise allocate a new one
	public ComBuffer reqBuffer(int size) {
		lock.lock();
		try {
			ComBuffer buffer;
			// First fit by cap in list order, for example pooled caps [4096, 1024] and size 2000
			// take the 4096 buffer.
			Iterator<ComBuffer> iterator = bufferPoolList.iterator();
			while (iterator.hasNext()) {
				buffer = iterator.next();
				if (buffer.cap >= size) {
					iterator.remove();
					freeBufNum --;
					// A reused buffer restarts its idle age at zero.
					buffer.resetLevel();
					return buffer;
				}
			}
		} finally {
			lock.unlock();
		}
		// Reached only on a miss, after the lock is released; the new buffer's cap equals size
		// exactly.
		return allocBuffer(size);
	}

	public void relBuffer(ComBuffer buffer) {
		// Zeroes len, ts and level before the buffer rejoins the list.
		buffer.reset();
		lock.lock();
		try {
			freeBufNum ++;
			ListIterator<ComBuffer> iterator = bufferPoolList.listIterator();
			while (iterator.hasNext()) {
				ComBuffer comBuffer = iterator.next();
				// Buffers enter the list only through this method, which first zeroes len, so the
				// first element already passes this test; previous() then steps back and add
				// places the new buffer at the head. An empty list takes the final add instead.
				if (comBuffer.getLen() >= buffer.getLen()) {
					if (iterator.hasPrevious()) {
						iterator.previous();
						iterator.add(buffer);
					} else {
						bufferPoolList.addFirst(buffer);
					}
					return;
				}
			}

			bufferPoolList.add(buffer);
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Drops every pooled buffer whose level has reached the given value, decrementing both counts
	 * for each.
	 */
	private void relIdleBuffer(int level) {
		lock.lock();
		try {
			Iterator<ComBuffer> iterator = bufferPoolList.iterator();
			while (iterator.hasNext()) {
				ComBuffer comBuffer = iterator.next();
				if (comBuffer.level >= level) {
					iterator.remove();
					freeBufNum --;
					totalBufNum --;
				}
			}
		} finally {
			lock.unlock();
		}
	}
	
	private static class ComBufferCompare implements Comparator<ComBuffer>{

		@Override
		public int compare(ComBuffer o1, ComBuffer o2) {
			if (o1.getCap() < o2.getCap()) {
				return -1;
			} else if (o1.getCap() > o2.getCap()) {
				return 1;
			} else {
				return 0;
			}
		}
	}
	
	public void checkAndFreeIdleBuffer() {
		// Aging happens only while 30 or more buffers are pooled.
		if (bufferPoolList.size() >= 30) {
			int relIdleBufNum = 0;
			lock.lock();
			try {
				Iterator<ComBuffer> iterator = bufferPoolList.iterator();
				while (iterator.hasNext()) {
					ComBuffer comBuffer = iterator.next();
					// Each qualifying call ages every pooled buffer by one, so a buffer left in a
					// pool of at least 30 through 30 such calls is dropped on the 30th.
					comBuffer.level ++;
					if (comBuffer.level >= 30) {
						iterator.remove();
						freeBufNum --;
						totalBufNum --;
						relIdleBufNum ++;
					}
				}
			} finally {
				lock.unlock();
			}

			if (relIdleBufNum > 0) {
				Log.i("bufpool","checkAndFreeIdleBuffer: rel " + relIdleBufNum + " idle buf");
			}
		}
	}
}
