/*
 * Declares an empty public class named demo with no members of its own.
 */
package com.evvotec.childjournal.model.services;

public class demo {
}
