/*
 * Holds three strings for a badge: its id, QR code and barcode.
 */
package com.syravel.events;

/**
 * Plain holder. All fields are null until set.
 */
public final class Badge {

	public String badgeId;
	public String qrCode;
	public String barCode;
}
