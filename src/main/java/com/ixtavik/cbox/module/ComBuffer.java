/*
 * Byte array paired with a valid length, a capacity, a timestamp and an idle counter that
 * ComBufferPool uses to age buffers while they sit in its list.
 */
package com.ixtavik.cbox.module;

public class ComBuffer {
	public byte[] buffer;
	public int len;
	public int cap;
	/**
	 * Counts ComBufferPool idle checks while the buffer is pooled; the pool drops the buffer at
	 * 30, and reqBuffer and reset set it back to zero.
	 */
	public int level;
	
	
	
	public ComBuffer(int cap) {
		super();
		buffer = new byte[cap];
		len = 0;
		this.cap = cap;
		ts = 0;
		level = 0;
	}

	/**
	 * Stores the caller's array as given, and cap is set to len rather than buf.length, so the
	 * pool's cap test sees only the valid bytes.
	 */
	public ComBuffer(byte[] buf, int len,long ts) {
		super();
		this.buffer = buf;
		this.len = len;
		this.cap = len;
		this.ts = ts;
		level = 0;
	}
	
	/**
	 * Keeps buffer and cap, so ComBufferPool can reuse the storage for any later request up to
	 * cap.
	 */
	public void reset(){
		len = 0;
		ts = 0;
		level = 0;
	}

	public byte[] getBuffer() {
		return buffer;
	}

	public void setBuffer(byte[] buffer) {
		this.buffer = buffer;
	}

	public int getLen() {
		return len;
	}

	public void setLen(int len) {
		this.len = len;
	}

	public int getCap() {
		return cap;
	}

	public void setCap(int cap) {
		this.cap = cap;
	}

	public long getTs() {
		return ts;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}

	public long ts;
	
	public int getLevel() {
		return level;
	}

	public void incLevel() {
		this.level ++;
	}
	
	/**
	 * Package-private, so only code in this package, such as ComBufferPool.reqBuffer, can zero the
	 * level.
	 */
	void resetLevel(){
		this.level = 0;
	}
	
	public String toString() {
		return "ComBuffer{" +
				", len=" + len +
				", cap=" + cap +
				", ts=" + ts + '}';
	}
}
