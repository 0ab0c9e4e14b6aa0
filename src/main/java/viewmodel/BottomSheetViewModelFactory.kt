/*
 * Returns a fresh BottomSheetViewModel for any requested class, cast unchecked to T.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class BottomSheetViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = BottomSheetViewModel() as T
}
