/*
 * Result callback delivering its successful result as a raw InputStream.
 */
package com.galvera.Galvera.communication;

import java.io.InputStream;

public interface InputStreamListener extends ResultListener<InputStream> {

}
