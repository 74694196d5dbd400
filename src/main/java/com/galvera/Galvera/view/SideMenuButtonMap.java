package com.galvera.Galvera.view;

// Maps each side menu layout mode to its switch case in SideMenuButton.setLayoutMode()
final class SideMenuButtonMap {
	static final int[] stateIndexes;
	
	static {
		stateIndexes = new int[SideMenuButton.SideMenuLayout.values().length];
		try {
			// HIDDEN is 1, so it fills slot 0; each slot stores its own layout value.
			stateIndexes[SideMenuButton.SideMenuLayout.HIDDEN - 1] = 1;
		} catch (java.lang.NoSuchFieldError e) {

		}
		try {
			stateIndexes[SideMenuButton.SideMenuLayout.SHOWN - 1] = 2;
		} catch (java.lang.NoSuchFieldError e) {

		}
	}
}
