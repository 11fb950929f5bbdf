/*
 * Holds one eagerly created private static instance of itself and declares nothing else.
 */
package com.jalrotro.kommander.cmd.model;

public class KSDataHelper {

    private final static KSDataHelper _instance = new KSDataHelper();

}
