package com.syravel.events;

/**
 * Has no fields, so an instance carries no data.
 */
public final class EmptyModel {
	// This class is empty.
}
