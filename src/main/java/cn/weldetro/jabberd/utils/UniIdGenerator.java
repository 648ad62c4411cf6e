/*
 * Process-wide singleton that hands out increasing Long ids starting at 1. getNextId is
 * synchronized, so concurrent callers do not share an id.
 */
package cn.weldetro.jabberd.utils;

public final class UniIdGenerator {
	private static final Long floor = 1L;
	private static final Long ceiling = Long.MAX_VALUE;
	private static UniIdGenerator generator = new UniIdGenerator(floor);

	private Long id;

	private UniIdGenerator(Long startPoint) {
		// A start point of zero or below falls back to floor, which is 1.
		if (startPoint <= 0) {
			this.id = floor;
		} else {
			this.id = startPoint;
		}
	}

	public synchronized Long getNextId() {
		Long returnId = id;
		id++;
		if (id > ceiling) {
			id = floor;
		}
		return returnId;
	}

	public static UniIdGenerator getInstance() {
		return generator;
	}
}
