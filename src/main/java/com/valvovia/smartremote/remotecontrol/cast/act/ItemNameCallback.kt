/*
 * Name-selection listener whose handler ignores the chosen name and does nothing.
 */
package com.valvovia.smartremote.remotecontrol.cast.act

internal class ItemNameCallback : RemoteHomeActivity.NameSelectListener {
    override fun onNameSelected(itemName: String) {}
}
