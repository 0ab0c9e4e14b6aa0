package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.castsdk.device.ConnectableDevice

/** Shared by the home screen and its tabs: the connected TV and the request to show the text dialog. */
class BottomSheetViewModel : ViewModel() {
    private val connectedDevice = MutableLiveData<ConnectableDevice>()
    private val connection = MutableLiveData<Boolean>()
    private val searchDialogEvent = MutableLiveData<Boolean>()

    fun getConnectedDevice(): LiveData<ConnectableDevice> = connectedDevice

    fun getConnectionLiveData(): LiveData<Boolean> = connection

    fun getSearchDialogEvent(): LiveData<Boolean> = searchDialogEvent

    fun onDeviceConnected(device: ConnectableDevice) {
        connectedDevice.value = device
        connection.value = device.isConnected
    }

    fun setKeyboardVisible(visible: Boolean) {
        searchDialogEvent.value = visible
    }
}
