package com.meldenor.a.v5.pojo;

/**
 * Work that MeldenorV5Activity.submitPriority runs on its background thread.
 */
public interface GeneralTask {
	/**
	 * The value given back by the Future that submitPriority returns; null is allowed.
	 */
	public Object run();
}
