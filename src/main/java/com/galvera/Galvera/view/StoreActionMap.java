package com.galvera.Galvera.view;

// Maps each store mode to its switch case in StoreOpenTask.run()
final class StoreActionMap {
	static final int[] actionIndexes;
	
	static {
		actionIndexes = new int[StoreOpenTask.StoreMode.values().length];
		try {
			// PLAY_STORE is 1, so it fills slot 0 with case 1; each slot holds its own mode value.
			actionIndexes[StoreOpenTask.StoreMode.PLAY_STORE - 1] = 1;
		} catch (java.lang.NoSuchFieldError e) {

		}
		try {
			actionIndexes[StoreOpenTask.StoreMode.BROWSER - 1] = 2;
		} catch (java.lang.NoSuchFieldError e) {

		}
	}
}
