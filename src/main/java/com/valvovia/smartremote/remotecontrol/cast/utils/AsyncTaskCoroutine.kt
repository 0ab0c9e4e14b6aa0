/*
 * Runs onPreExecute on the main thread, then runs doInBackground on the IO dispatcher. When that
 * finishes, its value is passed to onResult on the main thread.
 */
package com.valvovia.smartremote.remotecontrol.cast.utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

abstract class AsyncTaskCoroutine<I, O> {

    /**
     * Written by the background job and read when onResult is called. Each execute overwrites it.
     */
    var result: O? = null

    fun <T> execute(vararg input: I) {
        GlobalScope.launch(Dispatchers.Main) {
            onPreExecute()
            callAsync(*input)
        }
    }

    abstract fun doInBackground(vararg input: I): O?

    open fun onResult(result: O?) {}

    open fun onPreExecute() {}

    private suspend fun callAsync(vararg input: I) {

        // The result is stored from the background job, then delivered on the main thread
        GlobalScope.async(Dispatchers.IO) {
            result = doInBackground(* input)

        }.await()

        GlobalScope.launch(Dispatchers.Main) {
            onResult(result)
        }
    }
}
