/*
 * Declares an empty class with no fields or methods.
 */
package com.jalrotro.kommander.cmd;

public class KS8000 {
}
