/*
 * Result callback delivering its successful result as a String.
 */
package com.galvera.Galvera.communication;

public interface StringListener extends ResultListener<String> {

}
