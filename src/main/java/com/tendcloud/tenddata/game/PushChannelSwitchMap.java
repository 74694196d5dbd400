/*
 * Static lookup table that turns a push channel into a small int for switch statements, indexed by
 * enum ordinal.
 */
package com.tendcloud.tenddata.game;

// Maps push channels to their switch case indices.
class PushChannelSwitchMap {
	static final int[] CASES = new int[TalkingDataMessageReceiver.PushChannel.values().length];

	static {
		// Each assignment is guarded, so an enum constant missing at run time leaves its slot at
		// zero instead of failing class initialization.
		try {
			CASES[TalkingDataMessageReceiver.PushChannel.baidu.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			CASES[TalkingDataMessageReceiver.PushChannel.getui.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			CASES[TalkingDataMessageReceiver.PushChannel.jpush.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			CASES[TalkingDataMessageReceiver.PushChannel.nick.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
	}
}
