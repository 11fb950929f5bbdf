/*
 * Empty type with no fields or methods.
 */
package com.jalrotro.kommander.model;

public class VenueLocation {
}
