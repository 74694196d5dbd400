/*
 * Only logs and stores; Unity calls the method on the named game object.
 */
package com.unity3d.player;

// Stand-in for Unity's player class (Unity, the host program of GalveraUnity3DWrapper), which the
// wrapper finds by reflection. Compiled against for tests only; never packaged in the library jar,
// where it would clash with Unity's own class. It prints and records each message Unity would deliver.

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
	// Each entry: { gameObject, method, message }.
	public static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<String[]>());

	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println("[unity] " + gameObject + "." + method + "(" + message + ")");
		sentMessages.add(new String[] { gameObject, method, message });
	}
}
