/*
 * Six PTZ commands, four directional and two zoom; values equal names.
 */
package com.fendatra.main.net.config

object CameraAction {
	val PTZ_UP = "PTZ_UP"
	
	val PTZ_DOWN = "PTZ_DOWN"
	
	val PTZ_LEFT = "PTZ_LEFT"
	
	val PTZ_RIGHT = "PTZ_RIGHT"
	
	val PTZ_ZOOM_ADD = "PTZ_ZOOM_ADD"
	
	val PTZ_ZOOM_DEC = "PTZ_ZOOM_DEC"
}
